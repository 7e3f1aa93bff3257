/*
 * Checks how clan exp is earned and what a level-up does, on a server that start sets up with
 * per-block and per-entity exp tables, blacklisted worlds and a two-member clan, Alpha. Actions by
 * either member add to the one clans row, which awaitExp polls until it holds the expected total.
 * The tables are written before the server starts, and config switches take effect only through
 * /clan-admin reload.
 */
package me.arial.clans;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.md_5.bungee.api.ChatColor;

/** Job 19: clan exp from placing/breaking blocks and killing entities, level-ups. */
class ExpTest {

    private static TestServer start(Path dir) throws Exception {
        Path data = Files.createDirectories(dir.resolve("plugins/Clans"));
        // DIRT's range of 3-3 always yields 3, which keeps the totals predictable.
        Files.writeString(data.resolve("PlaceBreakBlockExp.yml"), """
                blacklist-worlds: [world_nether]
                blocks:
                  STONE: {exp-on-place: 7, exp-on-break: 3}
                  DIRT: {exp-on-place: 3-3}
                """);
        Files.writeString(data.resolve("KillEntityExp.yml"), """
                blacklist-worlds: [world_the_end]
                entities:
                  ZOMBIE: {kill-exp: 4000}
                  PLAYER: {kill-exp: 20}
                """);
        Files.writeString(data.resolve("ClansConfig.yml"), "auto-reload: false\n");
        TestServer s = TestServer.start(dir);
        for (String name : List.of("Alice", "Bob", "Carol"))
            s.join(name);
        s.run("money Alice 100000");
        s.await(s.lang("command.clan.create.success"), "Alice /clan create Alpha");
        s.run("op Alice");
        // As an operator, Alice adds Bob through the admin control, and the accept message is
        // awaited before the rows are checked.
        s.await(s.lang("invite.accept-clan-message"), "Alice /clan-admin control Alpha invite Bob");
        s.awaitSql("select member_id, clan_id from clan_members where clan_id is not null order by member_id", "Alice|Alice", "Bob|Alice");
        return s;
    }

    private static void awaitExp(TestServer s, int exp) throws Exception {
        s.awaitSql("select exp from clans", String.valueOf(exp));
    }

    @Test
    void blocksAndKillsGiveExpAndALevelUpTellsMembersAndUnlocksStorage(@TempDir Path dir) throws Exception {
        try (TestServer s = start(dir)) {
            // 7 for placing STONE and 3 for breaking it add up to 10, whichever member acts.
            s.run("place Alice STONE");
            awaitExp(s, 7);
            s.run("break Bob STONE");
            awaitExp(s, 10);
            s.run("Alice /clan storage");
            // At this level slot 12 holds a red dye, marking where the usable storage ends.
            assertTrue(s.run("view Alice").stream().anyMatch(l -> l.startsWith("12: RED_DYE")));
            s.run("give Alice STONE 5");
            // Clicking slot 72 and then slot 11 moves the five STONE into storage slot 11, as the
            // later view confirms.
            s.run("click Alice 72");
            s.run("click Alice 11");
            s.run("close Alice");

            // The zombie's 4000 raises the total to 4010, jumping straight to level 3. Both
            // members get the level-up line, every line of level 3's message and a sound, but not
            // the third line of level 2's message.
            List<String> out = s.run("kill Bob ZOMBIE");
            awaitExp(s, 4010);
            YamlConfiguration settings = YamlConfiguration.loadConfiguration(dir.resolve("plugins/Clans/ClanSettings.yml").toFile());
            for (String name : List.of("Alice", "Bob")) {
                assertTrue(out.contains("[" + name + "] " + ChatColor.stripColor(settings.getString("lvl-up-message"))), out::toString);
                for (String line : settings.getStringList("settings.3.message"))
                    assertTrue(out.contains("[" + name + "] " + ChatColor.stripColor(line)), line);
                assertTrue(out.contains("[" + name + "] sound ENTITY_EXPERIENCE_ORB_PICKUP"));
            }
            assertFalse(out.contains("[Alice] " + ChatColor.stripColor(settings.getStringList("settings.2.message").get(2))));
            s.run("Alice /clan storage");
            List<String> view = s.run("view Alice");
            // Storage has grown by a slot: 12 is now free and the dye has moved to 13.
            assertTrue(view.contains("11: STONE x5") && !view.stream().anyMatch(l -> l.startsWith("12: ")), view::toString);
            assertTrue(view.stream().anyMatch(l -> l.startsWith("13: RED_DYE")), view::toString);
            s.assertNoErrors();
            assertFalse(s.output().stream().anyMatch(l -> l.startsWith("ERROR")));
        }
    }

    @Test
    void noExpInBlackListedWorldsForClanMatesOrWhenSwitchedOff(@TempDir Path dir) throws Exception {
        try (TestServer s = start(dir)) {
            // Killing clan mate Bob gives nothing, while killing Carol gives 20.
            s.run("kill Alice Bob");
            s.run("kill Alice Carol");
            awaitExp(s, 20);
            // STONE placed in world_nether and a zombie killed in world_the_end give nothing. Each
            // file blacklists only its own worlds, so STONE placed in the end still gives 7.
            s.run("tp Alice world_nether 0 64 0");
            s.run("place Alice STONE");
            s.run("tp Alice world_the_end 0 64 0");
            s.run("kill Alice ZOMBIE");
            s.run("place Alice STONE");
            awaitExp(s, 20 + 7);
            s.run("tp Alice world 0 64 0");
            s.run("place Alice DIRT");
            awaitExp(s, 30);

            Path config = dir.resolve("plugins/Clans/ClansConfig.yml");
            // With kill-entity-exp off, the kill adds nothing, and only the STONE's 7 takes the
            // total from 30 to 37.
            Files.writeString(config, Files.readString(config).replace("kill-entity-exp: true", "kill-entity-exp: false"));
            s.await(s.lang("clan-admin.reloaded"), "console /clan-admin reload");
            s.run("kill Alice Carol");
            s.run("place Alice STONE");
            awaitExp(s, 37);
            s.assertNoErrors();
            assertFalse(s.output().stream().anyMatch(l -> l.startsWith("ERROR")));
        }
    }
}
