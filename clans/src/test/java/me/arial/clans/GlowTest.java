/*
 * Drives a test server through clan glow, where members see each other's armour as leather dyed in
 * a clan or member colour, and through the glow menus that switch it and pick colours. Each step
 * runs console-style commands on the shared TestServer and waits for the "[viewer] sees ... on
 * wearer" lines it prints, or polls the database until the glow and colour columns settle. The
 * first test follows who sees the dyed armour as players equip, change worlds, quit, rejoin and
 * leave the clan. The second walks the global, member-selector and member menus by slot number.
 */
package me.arial.clans;

import static me.arial.clans.StorageMenuTest.buyLevel;
import static me.arial.clans.StorageMenuTest.clan;
import static me.arial.clans.StorageMenuTest.configure;
import static me.arial.clans.StorageMenuTest.member;
import static me.arial.clans.StorageMenuTest.view;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 14 and 18: clan glow (leather armour in the clan or member colour as members see it) and the glow menus. */
class GlowTest {

    /**
     * A bought clan level of 4 is what makes glow usable; the second test shows the menu refusing
     * it before that.
     */
    @Test
    void membersSeeEachOthersArmourInTheClanColour(@TempDir Path dir) throws SQLException {
        try (TestServer s = TestServer.start(dir)) {
            clan(s, "Gwen", "Glowers");
            member(s, "Gwen", "Hugo");
            member(s, "Gwen", "Ivy");
            buyLevel(s, "Gwen", 4);
            wear(s, "Gwen", "IRON_HELMET");
            wear(s, "Hugo", "IRON_HELMET");
            s.await("[Gwen] sees HEAD=IRON_HELMET on Hugo");

            // Toggling sends both members the dyed version at once; white (#ffffff) is what they
            // see while no colour has been chosen.
            s.await(s.lang("command.clan.glow.enabled"), "Gwen /clan glow");
            s.await("[Gwen] sees HEAD=LEATHER_HELMET#ffffff on Hugo");
            s.await("[Hugo] sees HEAD=LEATHER_HELMET#ffffff on Gwen");
            // The on state is kept as 1 in the clans row and goes back to 0 when switched off at
            // the end.
            s.awaitSql("select glow from clans", "1");
            // Armour equipped after glow is on must be dyed too, so the boots join the helmet in
            // Gwen's view of Hugo.
            wear(s, "Hugo", "IRON_BOOTS");
            s.await("[Gwen] sees HEAD=LEATHER_HELMET#ffffff FEET=LEATHER_BOOTS#ffffff on Hugo");
            // A world change re-sends equipment, and Hugo must still get Gwen's dyed helmet rather
            // than her iron one.
            s.await("[Hugo] sees HEAD=LEATHER_HELMET#ffffff on Gwen", "tp Hugo world_nether 5 70 5");

            s.run("quit Hugo");
            wear(s, "Gwen", "IRON_CHESTPLATE");
            s.tick(2); // the equip refresh, a tick later, runs while Hugo is away
            s.join("Hugo");
            s.await("[Hugo] sees HEAD=LEATHER_HELMET#ffffff CHEST=LEATHER_CHESTPLATE#ffffff on Gwen");

            s.run("quit Ivy"); // away while Hugo leaves, so only her return can show his real armour
            s.run("Hugo /clan leave");
            // Once the leave is confirmed Hugo is no longer a member, so he must be sent Gwen's
            // real iron pieces.
            s.await("[Hugo] sees HEAD=IRON_HELMET CHEST=IRON_CHESTPLATE on Gwen", "Hugo /clan leaveconfirm");
            s.join("Ivy");
            s.tick(2);
            s.run("give Hugo IRON_HELMET"); // his armour went when he quit
            s.run("hold Hugo 0");
            // The output of the use command holds every equipment packet it caused, which the
            // checks below search.
            List<String> worn = s.run("use Hugo");
            // Ivy, back after Hugo left, and Gwen both see him in plain iron with empty slots
            // reported as AIR.
            assertTrue(worn.contains("[Ivy] sees HEAD=IRON_HELMET CHEST=AIR LEGS=AIR FEET=AIR on Hugo"), worn::toString);
            assertTrue(worn.contains("[Gwen] sees HEAD=IRON_HELMET CHEST=AIR LEGS=AIR FEET=AIR on Hugo"), worn::toString);
            // Teleporting Gwen re-sends her armour to each viewer, which splits by membership:
            // ex-member Hugo gets iron, member Ivy gets leather.
            List<String> tp = s.run("tp Gwen world 1 64 1");
            assertTrue(tp.contains("[Hugo] sees HEAD=IRON_HELMET CHEST=IRON_CHESTPLATE LEGS=AIR FEET=AIR on Gwen"), tp::toString);
            assertTrue(tp.contains("[Ivy] sees HEAD=LEATHER_HELMET#ffffff CHEST=LEATHER_CHESTPLATE#ffffff LEGS=AIR FEET=AIR on Gwen"), tp::toString);

            s.await(s.lang("command.clan.glow.disabled"), "Gwen /clan glow");
            s.awaitSql("select glow from clans", "0");
            s.assertNoErrors();
        }
    }

    @Test
    void glowMenusSwitchAndColourTheClanAndItsMembers(@TempDir Path dir) throws IOException, SQLException {
        try (TestServer s = TestServer.start(dir)) {
            // The member menu's head name is set to "%prefix% %player_name%" so the check on slot
            // 5 below can match the rendered prefix and name.
            configure(s, "menu/GlowMemberMenu.yml", "player-item.name", "%prefix% %player_name%");
            clan(s, "Iris", "Shiners");
            member(s, "Iris", "Jack");
            wear(s, "Iris", "IRON_HELMET");
            s.run("Iris /clan menu");
            view(s, "Iris", "19: LEATHER_CHESTPLATE");
            // Slot 19 of the main menu is the glow button; at level 1 a click only answers with
            // the not-accessible message.
            s.await(s.lang("command.clan.glow.is-not-accessible"), "click Iris 19");

            buyLevel(s, "Iris", 4);
            s.run("Iris /clan menu");
            view(s, "Iris", "19: LEATHER_CHESTPLATE");
            s.run("click Iris 19");
            // In the global glow menu slot 3 is the switch: RED_DYE while off, LIME_DYE once
            // clicked on.
            assertTrue(s.run("view Iris").stream().anyMatch(l -> l.startsWith("3: RED_DYE")));
            s.await("[Jack] sees HEAD=LEATHER_HELMET#ffffff on Iris", "click Iris 3");
            assertTrue(s.run("view Iris").stream().anyMatch(l -> l.startsWith("3: LIME_DYE")));
            // Slot 10 picks red, shown as #ff0000 and stored as the space-separated RGB "255 0 0".
            s.await("[Jack] sees HEAD=LEATHER_HELMET#ff0000 on Iris", "click Iris 10");
            s.awaitSql("select glow, color from clans", "1|255 0 0");
            // Slot 4 clears the colour, so the column becomes null and viewers fall back to white.
            s.await("[Jack] sees HEAD=LEATHER_HELMET#ffffff on Iris", "click Iris 4");
            s.awaitSql("select glow, color from clans", "1|null");

            // Slot 5 opens the member selector, one head per member with the prefix in brackets
            // before the name.
            s.run("click Iris 5");
            List<String> view = view(s, "Iris", "10: PLAYER_HEAD", "11: PLAYER_HEAD");
            assertTrue(view.contains("10: PLAYER_HEAD x1 \"[" + s.lang("clan.prefix.default-owner-value") + "] Iris\""), view::toString);
            assertTrue(view.contains("11: PLAYER_HEAD x1 \"[" + s.lang("clan.prefix.default-value") + "] Jack\""), view::toString);
            s.run("click Iris 10");
            // Clicking Iris's head opens her own glow menu, whose slot 5 head uses the configured
            // name format without brackets.
            view = view(s, "Iris", "5: PLAYER_HEAD", "11: LEATHER_CHESTPLATE");
            assertTrue(view.contains("5: PLAYER_HEAD x1 \"" + s.lang("clan.prefix.default-owner-value") + " Iris\" | "), view::toString);
            s.run("click Iris 3");
            // In the member menu slots 3 and 11 give Iris an orange glow, kept on her clan_members
            // row rather than the clan's.
            s.await("[Jack] sees HEAD=LEATHER_HELMET#ff6600 on Iris", "click Iris 11");
            s.awaitSql("select glow, color from clan_members where member_id = 'Iris'", "1|255 102 0");

            // Jack's current flag is read first so the check at the end can expect its opposite
            // whichever way it started.
            String glow = s.sql("select glow from clan_members where member_id = 'Jack'").get(0);
            s.run("quit Jack"); // his glow menu is opened while he is away; he comes back before the switch
            s.run("Iris /clan menu");
            view(s, "Iris", "19: LEATHER_CHESTPLATE");
            s.run("click Iris 19");
            s.run("click Iris 5");
            view(s, "Iris", "11: PLAYER_HEAD");
            s.run("click Iris 11");
            s.join("Jack");
            s.run("click Iris 3");
            // The switch must act on Jack's stored row even though the menu was built while he was
            // offline.
            s.awaitSql("select glow from clan_members where member_id = 'Jack'", glow.equals("1") ? "0" : "1");
            s.assertNoErrors();
        }
    }

    /**
     * Equips a piece by giving it, holding hotbar slot 0 and using it.
     */
    private static void wear(TestServer s, String player, String armour) {
        s.run("give " + player + " " + armour);
        s.run("hold " + player + " 0");
        s.run("use " + player);
        // An empty slot 0 afterwards proves the piece left the hand and was worn.
        assertFalse(s.run("inv " + player).stream().anyMatch(l -> l.startsWith("[inv] 0:")));
    }
}
