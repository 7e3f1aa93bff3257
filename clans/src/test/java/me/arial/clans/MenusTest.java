/*
 * Checks the clan menus end to end on a test server: the main menu's figures and top list,
 * permission editing in the members menu, and the level, resource-trade and level-buy menus. Each
 * test opens menus with console-style commands, clicks slots by number, reads the rendered view
 * lines and polls the database for the stored result. The shared helpers in StorageMenuTest create
 * clans, add members, buy levels and wait for menus to fill.
 */
package me.arial.clans;

import static me.arial.clans.StorageMenuTest.buyLevel;
import static me.arial.clans.StorageMenuTest.clan;
import static me.arial.clans.StorageMenuTest.member;
import static me.arial.clans.StorageMenuTest.view;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 16 and 17: the main menu, the members menu's permission editing, the level, trade and level-buy menus. */
class MenusTest {

    /**
     * Reads one member's fifteen permission columns; awaitSql compares them as one "|"-joined line
     * whose last field, available_homes, is empty when no home is granted.
     */
    private static final String PERMS = "select check_balance, withdraw_money, deposit_money, invite_members, kick_members, toggle_pvp_mode,"
            + " change_clan_name, add_home_point, remove_home_point, use_inventory, toggle_member_permission, change_prefix,"
            + " clan_chat_message, clan_chat_view, available_homes from clan_members where member_id = ";

    @Test
    void mainMenuShowsClanFiguresAndTop(@TempDir Path dir) throws SQLException {
        try (TestServer s = TestServer.start(dir)) {
            clan(s, "Alice", "Wolves");
            // Any extra argument after menu gets the help text instead of opening the menu.
            s.await(s.lang("command.clan.menu.help"), "Alice /clan menu now");
            member(s, "Alice", "Bob");
            s.join("Dave");
            s.await(s.lang("command.clan.menu.without-clan"), "Dave /clan menu");
            clan(s, "Carol", "Bears");
            // Buying level 2 gives Carol's clan 1500 exp, which puts Bears above Wolves in the
            // top.
            buyLevel(s, "Carol", 2);
            s.awaitSql("select exp from clans where clan_id = 'Carol'", "1500");
            s.run("Alice /clan invest 500");
            s.run("Alice /clan menu");
            List<String> view = view(s, "Alice", "10: ", "13: ");
            String info = line(view, "10: "), top = line(view, "13: ");
            // Slot 10 is the clan info item: name, the 2/3 figure, 0 exp on level 1 and the $500
            // just invested.
            assertTrue(info.contains("Wolves") && info.contains("2/3") && info.contains("(0 XP)") && info.contains("$500"), info);
            // Slot 13 is the top, ranking Bears (1500 XP) before Wolves.
            assertTrue(top.contains(" 2 ") && top.indexOf("[Bears], ") < top.indexOf("[Wolves], ") && top.contains("Carol, 1500 XP"), top);
            s.assertNoErrors();
        }
    }

    @Test
    void membersMenuFlipsPermissionsAndHomesOnlyForMembersWithTheRight(@TempDir Path dir) throws SQLException {
        try (TestServer s = TestServer.start(dir)) {
            clan(s, "Alice", "Wolves");
            member(s, "Alice", "Bob");
            member(s, "Alice", "Carol");
            s.run("Alice /clan sethome base");
            // Bob lacks the toggle right, so his clicks on Carol's head in slot 12 must leave her
            // row untouched, as checked further down.
            openMembers(s, "Bob");
            s.run("click Bob 12 SHIFT_LEFT");
            s.run("click Bob 12");
            openMembers(s, "Alice");
            // A right click moves the selection from the first permission to the second; the left
            // click then flips that one, withdraw_money, turning Bob's 1|0|1 defaults into 1|1|1.
            s.run("click Alice 11 RIGHT");
            s.run("click Alice 11");
            s.awaitSql(PERMS + "'Bob'", "1|1|1|0|0|0|0|0|0|0|0|0|0|0|");
            // Shift-left turns all permissions and homes off, and a second shift-left turns all
            // on, granting the one home "base" too.
            s.run("click Alice 11 SHIFT_LEFT");
            s.awaitSql(PERMS + "'Bob'", "0|0|0|0|0|0|0|0|0|0|0|0|0|0|");
            s.run("click Alice 11 SHIFT_LEFT");
            s.awaitSql(PERMS + "'Bob'", "1|1|1|1|1|1|1|1|1|1|1|1|1|1|base");
            // Thirteen more right clicks move the selection from withdraw_money, the second entry,
            // to the fifteenth, the home "base".
            for (int i = 0; i < 13; i++)
                s.run("click Alice 11 RIGHT");
            assertTrue(line(s.run("view Alice"), "11: ").contains(" base: ["));
            // With the home selected a left click drops it, leaving every permission on but
            // available_homes empty.
            s.run("click Alice 11");
            s.awaitSql(PERMS + "'Bob'", "1|1|1|1|1|1|1|1|1|1|1|1|1|1|");
            assertEquals(List.of("1|0|1|0|0|0|0|0|0|0|0|0|0|0|"), s.sql(PERMS + "'Carol'"));

            s.restart();
            s.join("Alice");
            openMembers(s, "Alice");
            // After a restart the selection is back on the first permission, so a plain click
            // flips Carol's check_balance from 1 to 0.
            s.run("click Alice 12");
            s.awaitSql(PERMS + "'Carol'", "0|0|1|0|0|0|0|0|0|0|0|0|0|0|");
            s.assertNoErrors();
        }
    }

    @Test
    void levelMenuTradesResourcesAndSellsLevelsForPoints(@TempDir Path dir) throws SQLException {
        try (TestServer s = TestServer.start(dir)) {
            clan(s, "Alice", "Wolves");
            s.run("Alice /clan menu");
            view(s, "Alice", "12: DIAMOND");
            s.run("click Alice 12");
            List<String> view = view(s, "Alice", "5: CHEST");
            // In the level menu slot 10 is the reached level (CHEST_MINECART) and slot 11 the next
            // one (FURNACE_MINECART) with 0 of 1500 exp and 2190.
            assertTrue(line(view, "10: ").startsWith("10: CHEST_MINECART"), view::toString);
            String level2 = line(view, "11: ");
            assertTrue(level2.startsWith("11: FURNACE_MINECART") && level2.contains("0/1500") && level2.contains("2190"), level2);

            s.run("click Alice 5");
            // Slot 5 opens the trade menu; its slot 11 refuses without the resources and, with 100
            // diamonds, takes them all for 1500 exp.
            s.await(s.lang("menu.trade-resource.lack-of-resources"), "click Alice 11");
            s.run("give Alice DIAMOND 100");
            s.run("click Alice 11");
            assertEquals(List.of("[inv] empty"), s.run("inv Alice"));
            s.awaitSql("select exp from clans", "1500");
            s.run("click Alice 4");
            view = s.run("view Alice");
            // Back in the level menu, level 2 is now reached and slot 12 offers the next.
            assertTrue(line(view, "11: ").startsWith("11: CHEST_MINECART") && line(view, "12: ").startsWith("12: FURNACE_MINECART"), view::toString);

            s.run("points Alice 100");
            s.run("click Alice 12");
            s.await(s.lang("menu.buy-lvl.not-enough-money"), "click Alice 11");
            s.run("points Alice 5000");
            s.run("click Alice 12");
            s.await(s.lang("menu.buy-lvl.success"), "click Alice 11");
            // After a failed buy on 100 points, the successful one leaves exactly 2210 points and
            // raises clan exp to 4000.
            assertEquals(List.of("points Alice = 2210"), s.run("points Alice"));
            assertTrue(line(view(s, "Alice", "5: CHEST"), "12: ").startsWith("12: CHEST_MINECART"));
            s.awaitSql("select exp from clans", "4000");
            s.assertNoErrors();
        }
    }

    /**
     * Opens the members menu through the totem in main-menu slot 11 and waits until the heads in
     * slots 11 and 12 are drawn.
     */
    private static void openMembers(TestServer s, String player) {
        s.run(player + " /clan menu");
        view(s, player, "11: TOTEM");
        s.run("click " + player + " 11");
        view(s, player, "11: PLAYER_HEAD", "12: PLAYER_HEAD");
    }

    /**
     * Returns the first view line with the given slot prefix, or "" so a missing slot fails the
     * caller's contains or startsWith check rather than throwing.
     */
    private static String line(List<String> view, String start) {
        return view.stream().filter(l -> l.startsWith(start)).findFirst().orElse("");
    }
}
