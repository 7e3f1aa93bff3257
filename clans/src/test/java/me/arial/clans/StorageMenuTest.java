/*
 * Tests the clan storage: who may open it, the slot count, moving items by click, shift-click,
 * off-hand and number-key swaps, locked slots shown as RED_DYE, banned items, drags, and
 * persistence across restarts. The static helpers below are shared by the other menu test classes:
 * they create a clan, add a member, buy a level through the level menus, change a config key, and
 * poll a menu view until it is drawn.
 */
package me.arial.clans;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 13: the clan storage (command and main-menu button), slots by level, banned items, drags, persistence. */
class StorageMenuTest {

    @Test
    void storageKeepsItemsAcrossARestart(@TempDir Path dir) throws SQLException {
        try (TestServer s = TestServer.start(dir)) {
            clan(s, "Alice", "Wolves");
            member(s, "Alice", "Bob");
            // Bob lacks the storage right, and an extra argument after storage gets the help text.
            s.await(s.lang("command.clan.storage.no-perm"), "Bob /clan storage");
            s.await(s.lang("command.clan.storage.help"), "Alice /clan storage now");
            assertTrue(s.run("Alice /clan storage").get(0).endsWith("(45 slots)"));
            s.run("give Alice DIAMOND 10");
            // Slot 72 is where the first given item lands in the player's part of the view;
            // clicking it and then slot 10 moves the diamonds into storage.
            s.run("click Alice 72");
            s.run("click Alice 10");
            s.run("give Alice STONE 5");
            s.run("click Alice 72 SHIFT_LEFT");
            // The shift-click puts the stone in the next free slot, so rows 10 and 11 hold items.
            s.awaitSql("select slot from clan_inventory where item is not null order by slot", "10", "11");
            s.run("click Alice 11 SWAP_OFFHAND"); // the stone to the off-hand
            s.awaitSql("select slot from clan_inventory where item is not null order by slot", "10");
            s.run("click Alice 11 SWAP_OFFHAND"); // and back into the empty slot
            s.run("give Alice GOLD_INGOT 2");
            s.run("click Alice 10 NUMBER_KEY 0"); // gold in, the diamonds out to the player
            s.run("close Alice");
            // After the number-key swap slot 10 holds the gold, and closing must leave both rows
            // still filled.
            s.awaitSql("select slot from clan_inventory where item is not null order by slot", "10", "11");

            s.restart();
            s.join("Alice");
            s.run("Alice /clan menu");
            // Slot 34 of the main menu is the storage button.
            view(s, "Alice", "34: ENDER_CHEST");
            s.run("click Alice 34");
            List<String> view = view(s, "Alice", "10: GOLD_INGOT x2");
            assertTrue(view.contains("11: STONE x5"), view::toString);
            // At level 1 slot 12 is locked, drawn as RED_DYE.
            assertTrue(view.stream().anyMatch(l -> l.startsWith("12: RED_DYE")), view::toString);
            s.assertNoErrors();
        }
    }

    @Test
    void lockedSlotsBannedItemsAndDragsOverLockedSlotsSaveNothing(@TempDir Path dir) throws IOException, SQLException {
        try (TestServer s = TestServer.start(dir)) {
            // The locked-slot item's name is removed so its view line reads plainly as "12:
            // RED_DYE x1".
            configure(s, "menu/StorageMenu.yml", "block-slot-item.name", null);
            clan(s, "Alice", "Wolves");
            s.run("Alice /clan storage");
            s.run("give Alice DIAMOND 10");
            s.run("click Alice 72");
            // Clicking a locked slot places nothing and the diamonds stay on the cursor.
            s.run("click Alice 12");
            List<String> view = s.run("view Alice");
            assertTrue(view.contains("12: RED_DYE x1") && view.contains("cursor: DIAMOND x10"), view::toString);
            s.run("click Alice 72");

            s.run("give Alice SHULKER_BOX");
            // A shulker box is refused whether clicked in or swapped in from hotbar key 1, and
            // neither attempt leaves one in the view.
            s.await(s.lang("menu.storage.cant-use-this-item"), "click Alice 73");
            s.await(s.lang("menu.storage.cant-use-this-item"), "click Alice 10 NUMBER_KEY 1");
            view = s.run("view Alice");
            assertFalse(view.stream().anyMatch(l -> l.contains("SHULKER")), view::toString);

            s.run("give Alice RED_DYE 3");
            s.run("click Alice 74");
            // One locked slot in a drag cancels it all: slots 10 and 11 stay empty and the cursor
            // keeps all three dyes.
            s.run("drag Alice 10 11 12");
            view = s.run("view Alice");
            assertTrue(view.contains("12: RED_DYE x1") && view.contains("cursor: RED_DYE x3"), view::toString);
            assertFalse(view.stream().anyMatch(l -> l.startsWith("10:") || l.startsWith("11:")), view::toString);
            s.run("click Alice 74");

            // Level 3 unlocks slot 12, so the diamonds can now be saved there.
            buyLevel(s, "Alice", 3);
            s.run("Alice /clan storage");
            s.run("click Alice 72");
            s.run("click Alice 12");
            s.run("close Alice");
            s.awaitSql("select slot from clan_inventory where item is not null", "12");

            s.restart();
            s.join("Alice");
            s.run("Alice /clan storage");
            view = s.run("view Alice");
            assertTrue(view.contains("12: DIAMOND x10"), view::toString);
            assertFalse(view.stream().anyMatch(l -> l.startsWith("10:") || l.startsWith("11:")), view::toString);
            s.assertNoErrors();
        }
    }

    /** Sets one key of a config file under plugins/Clans and restarts so the plug-in reads it. */
    static void configure(TestServer s, String file, String key, Object value) throws IOException {
        s.edit(file, key, value);
        s.restart();
    }

    /**
     * Clan creation costs money, so the owner is given 100000 first.
     */
    static void clan(TestServer s, String owner, String name) {
        s.join(owner);
        s.run("money " + owner + " 100000");
        s.await(s.lang("command.clan.create.success"), owner + " /clan create " + name);
    }

    static void member(TestServer s, String owner, String member) {
        s.join(member);
        s.run(owner + " /clan invite " + member);
        s.await(s.lang("invite.accept-player-message"), member + " /clan inviteaccept " + owner);
    }

    /**
     * Opens the level menu from main-menu slot 12, picks the wanted level in slot 9 + level (level
     * 4 gives slot 13), and confirms with slot 11 of the buy menu.
     */
    static void buyLevel(TestServer s, String player, int level) {
        s.run("points " + player + " 100000");
        s.run(player + " /clan menu");
        view(s, player, "12: DIAMOND");
        s.run("click " + player + " 12");
        s.run("click " + player + " " + (9 + level));
        s.await(s.lang("menu.buy-lvl.success"), "click " + player + " 11");
    }

    /** Views the player's open menu until every text shows (menus fill in asynchronously). */
    static List<String> view(TestServer s, String player, String... texts) {
        // Gives the menu up to 400 ticks, one per try, before failing.
        for (int i = 0; i < 400; i++) {
            List<String> lines = s.run("view " + player);
            if (Stream.of(texts).allMatch(text -> lines.stream().anyMatch(l -> l.contains(text))))
                return lines;
            s.tick(1);
        }
        // fail always throws, so the return only satisfies the compiler's type check.
        return fail("no " + List.of(texts) + " in the view of " + player);
    }
}
