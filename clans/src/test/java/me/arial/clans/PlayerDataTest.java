/*
 * Tests what other plug-ins and placeholders get from the clans plug-in: PlaceholderAPI answers
 * for the top and a player's clan name, clan data restored when a player joins after a restart,
 * and the live managers handed out by ClansAPI. The tests change state both through chat commands
 * on the test server and directly through the API objects, then check that each side sees the
 * other's change, that the database rows match, and that a restart rebuilds new objects from the
 * database.
 */
package me.arial.clans;

import static me.arial.clans.CommandsTest.clanOfTwo;
import static me.arial.clans.CommandsTest.says;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.Color;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import me.arial.api.ClansAPI;
import me.arial.api.clan.Clan;
import me.arial.api.clan.ClanManager;
import me.arial.api.clan.ClanPermission;
import me.arial.api.player.ClanPlayer;

/** Jobs 23, 24: PlaceholderAPI answers; join restores a player's clan data from the database; ClansAPI hands out the live managers. */
class PlayerDataTest {

    @Test
    void placeholdersAnswerTheTopAndThePlayersClanName(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("plugins/Clans"));
        // Lang.yml is written before the server starts, so the first two top lines use these
        // templates: pipe-separated fields for place 1 and "#place name" for place 2.
        Files.writeString(dir.resolve("plugins/Clans/Lang.yml"), "misc:\n  expansion:\n    top-lines:\n"
                + "      '1': '%clan_place%|%clan_name%|%clan_owner%|%clan_exp%'\n      '2': '#%clan_place% %clan_name%'\n");
        try (TestServer s = clanOfTwo(dir)) {
            s.run("money Carl 100000");
            s.await(s.lang("command.clan.create.success"), "Carl /clan create Bears");
            s.run("break Carl STONE");
            s.awaitSql("SELECT exp FROM clans WHERE clan_id = 'Carl'", "1500");
            assertEquals(List.of("papi clans_top_1 = 1|Bears|Carl|1500"), s.run("papi Bob clans_top_1"));
            assertEquals(List.of("papi clans_top_2 = #2 Wolves"), s.run("papi Bob clans_top_2"));
            // A place with no clan in it gives an empty answer.
            assertEquals(List.of("papi clans_top_3 = "), s.run("papi Bob clans_top_3"));
            assertEquals(List.of("papi clans_clan_name = Wolves"), s.run("papi Bob clans_clan_name"));
            assertEquals(List.of("papi clans_clan_name_with_default = Bears"), s.run("papi Carl clans_clan_name_with_default"));
            s.join("Dave");
            // A player without a clan gets an empty name, while the _with_default variant falls
            // back to the Lang default text.
            assertEquals(List.of("papi clans_clan_name = "), s.run("papi Dave clans_clan_name"));
            assertEquals(List.of("papi clans_clan_name_with_default = " + s.lang("misc.expansion.player-clan-name.default")),
                    s.run("papi Dave clans_clan_name_with_default"));
            s.assertNoErrors();
        }
    }

    @Test
    void joinAfterRestartBringsBackClanPermissionsHomesPrefixAndColour(@TempDir Path dir) throws Exception {
        try (TestServer s = clanOfTwo(dir)) {
            s.restart();
            s.run("join Alice");
            s.join("Bob");
            s.tick(20);
            ClanPlayer bob = ClansAPI.getPlayerManager().getPlayer("Bob");
            // Both players loaded after the restart must share one Clan instance.
            assertSame(bob.getClan(), ClansAPI.getPlayerManager().getPlayer("Alice").getClan());
            // Changes are made through the API object and through commands; the query waits until
            // all four reach Bob's row, with &c turned into § and the colour stored as "10 20 30".
            bob.setPermission(ClanPermission.KICK_MEMBERS, true);
            bob.setColor(Color.fromRGB(10, 20, 30));
            s.run("tp Alice world 20 65 20");
            s.run("Alice /clan sethome base");
            bob.addAvailableHome("base");
            s.run("Alice /clan prefix Bob &cScout");
            s.awaitSql("SELECT kick_members, color, prefix, trim(available_homes) FROM clan_members WHERE member_id = 'Bob'",
                    "1|10 20 30|§cScout|base");

            s.restart();
            s.join("Bob");
            s.join("Carl");
            ClanPlayer back = ClansAPI.getPlayerManager().getPlayer("Bob");
            // The restart must build a new ClanPlayer from the database rather than keep the old
            // one.
            assertNotSame(bob, back);
            assertEquals("Wolves", back.getClan().getName());
            assertEquals("§cScout", back.getPrefix());
            assertEquals(Color.fromRGB(10, 20, 30), back.getColor());
            List<String> help = s.run("Bob /clan");
            // Only KICK_MEMBERS was granted, so the help lists kick but not withdraw.
            says(help, "Bob", s.lang("command.clan.help.kick"));
            assertFalse(help.contains("[Bob] " + s.lang("command.clan.help.withdraw")));
            says(s.run("Bob /clan home base"), "Bob", "teleported to world 20.0 65.0 20.0");
            assertFalse(ClansAPI.getPlayerManager().getPlayer("Carl").hasClan());
            s.assertNoErrors();
        }
    }

    @Test
    void clansApiHandsOtherPluginsTheLiveManagers(@TempDir Path dir) throws Exception {
        try (TestServer s = clanOfTwo(dir)) {
            ClanManager before = ClansAPI.getClanManager();
            // getClan answers with a CompletionStage, so the test blocks on it for at most ten
            // seconds.
            Clan clan = before.getClan("Alice").toCompletableFuture().get(10, TimeUnit.SECONDS);
            assertEquals("Wolves", clan.getName());
            assertSame(clan, ClansAPI.getPlayerManager().getPlayer("Bob").getClan());
            clan.invest(4321);
            // Money invested through the API shows up in /clan money, printed with digit grouping
            // as 4,321.
            says(s.run("Bob /clan money"), "Bob", s.lang("command.clan.money.success") + "4,321");
            ClansAPI.getPlayerManager().getPlayer("Bob").setPermission(ClanPermission.WITHDRAW_MONEY, true);
            says(s.run("Bob /clan"), "Bob", s.lang("command.clan.help.withdraw"));
            s.awaitSql("SELECT withdraw_money FROM clan_members WHERE member_id = 'Bob'", "1");
            // getJdbi exposes the plug-in's own database, here counting one clans row.
            int clans = ClansAPI.getJdbi().withHandle(h -> h.createQuery("SELECT count(*) FROM clans").mapTo(Integer.class).one());
            assertEquals(1, clans);
            assertSame(ClansPlugin.getInstance().getMenuManager(), ClansAPI.getMenuManager());

            s.restart();
            // A restart replaces the clan manager, so the old reference held by another plug-in is
            // not the new one.
            assertNotSame(before, ClansAPI.getClanManager());
            s.join("Bob");
            Clan reloaded = ClansAPI.getClanManager().getClan("Alice").toCompletableFuture().get(10, TimeUnit.SECONDS);
            assertSame(reloaded, ClansAPI.getPlayerManager().getPlayer("Bob").getClan());
            // The reloaded clan keeps the balance and the withdraw right given before the restart.
            assertEquals(4321, reloaded.getBalance());
            says(s.run("Bob /clan"), "Bob", s.lang("command.clan.help.withdraw"));
            s.assertNoErrors();
        }
    }
}
