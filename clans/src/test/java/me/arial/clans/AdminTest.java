/*
 * Runs the /clan-admin commands against a started TestServer and checks chat lines, SQL rows and
 * money, then checks that a changed config file reloads on its own. start writes a one-level
 * ClanSettings.yml and the auto-reload flag before startup, then has Alice found Alpha and makes
 * Bob op. reply builds the exact chat lines from the live Lang.yml, so each expected text follows
 * the language file rather than a copy held in the test. The SQL helpers compare rows whose
 * columns are joined with '|'.
 */
package me.arial.clans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.md_5.bungee.api.ChatColor;

/** Jobs 21 and 22: /clan-admin reload and control, and auto-reload of changed config files. */
class AdminTest {

    /** Alice owns Alpha (level 1: balance limit 1000, one home, names up to 6, colour &7); Bob is op. */
    private static TestServer start(Path dir, boolean autoReload) throws Exception {
        // The two YAML files are written before TestServer.start, so the plugin reads these limits
        // on its first load.
        Path data = Files.createDirectories(dir.resolve("plugins/Clans"));
        Files.writeString(data.resolve("ClanSettings.yml"), """
                settings:
                  '1': {exp: 0, balance-limit: 1000, members-count: 3, homes-count: 1, storage-size: 2, rename-name-length: 6, available-colors: ['&7']}
                """);
        Files.writeString(data.resolve("ClansConfig.yml"), "auto-reload: " + autoReload + "\n");
        TestServer s = TestServer.start(dir);
        s.join("Alice");
        s.join("Bob");
        s.run("money Alice 100000");
        s.await(s.lang("command.clan.create.success"), "Alice /clan create Alpha");
        // Waiting for the membership row makes sure the clan exists in the database before any
        // test uses it.
        s.awaitSql("select member_id, clan_id from clan_members where clan_id is not null", "Alice|Alice");
        s.run("op Bob");
        return s;
    }

    /** The output lines a Lang.yml text (or list) gives when sent to who, with placeholder/value pairs put in. */
    private static List<String> reply(TestServer s, String who, String key, String... pairs) {
        YamlConfiguration lang = YamlConfiguration.loadConfiguration(s.dir.resolve("plugins/Clans/Lang.yml").toFile());
        List<String> lines = new ArrayList<>();
        // A list key gives one output line per entry, and a plain string gives one line.
        for (String text : lang.isList(key) ? lang.getStringList(key) : List.of(lang.getString(key))) {
            // Pairs are taken two at a time as placeholder then value, so an odd count would fail
            // on pairs[i + 1].
            for (int i = 0; i < pairs.length; i += 2)
                text = text.replace(pairs[i], pairs[i + 1]);
            // For example "&aMake one" sent to Alice becomes "[Alice] Make one": colour codes are
            // translated and then stripped.
            lines.add("[" + who + "] " + ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', text)));
        }
        return lines;
    }

    @Test
    void consoleAndOpReloadAndOpControlsAnyClan(@TempDir Path dir) throws Exception {
        try (TestServer s = start(dir, false)) {
            // containsAll is used because other server lines may be printed around the reply.
            assertTrue(s.run("console /clan-admin reload").containsAll(reply(s, "console", "clan-admin.reloaded")));
            assertTrue(s.run("Bob /clan-admin reload").containsAll(reply(s, "Bob", "clan-admin.reloaded")));

            s.run("money Bob 500");
            // The lower-case "alpha" still finds Alpha.
            List<String> out = s.run("Bob /clan-admin control alpha invest 400");
            assertTrue(out.containsAll(reply(s, "Alice", "clan-admin.invest.clan-message", "%player_name%", "Bob", "%invest%", "400")), out::toString);
            s.awaitSql("select balance from clans", "400");
            out = s.run("Bob /clan-admin control Alpha withdraw 150");
            assertTrue(out.containsAll(reply(s, "Alice", "clan-admin.withdraw.clan-message", "%player_name%", "Bob", "%withdraw%", "150")), out::toString);
            // Bob had 500, invested 400 and took 150 back, so he holds 250, and the clan holds 400
            // - 150 = 250.
            assertTrue(s.run("money Bob").contains("money Bob = 250.0"));
            out = s.run("Bob /clan-admin control Alpha money");
            assertTrue(out.containsAll(reply(s, "Bob", "clan-admin.money.success", "%balance%", "250")), out::toString);
            // The limit of 1000 from ClanSettings.yml is expected with a grouping separator, as
            // "1,000".
            assertTrue(out.containsAll(reply(s, "Bob", "clan-admin.money.max-balance", "%max_balance%", "1,000")), out::toString);

            // The rename keeps its &7 colour, which is the one colour allowed at level 1, and it
            // is stored as §7Beta.
            s.await(reply(s, "Bob", "clan-admin.rename.success", "%clan_name%", "§7Beta").get(0), "Bob /clan-admin control Alpha rename &7Beta");
            s.awaitSql("select name from clans", "§7Beta");
            assertTrue(s.run("Bob /clan-admin control Beta pvp").containsAll(reply(s, "Bob", "clan-admin.pvp.enabled")));
            assertTrue(s.run("Bob /clan-admin control Beta glow").containsAll(reply(s, "Bob", "clan-admin.glow.enabled")));
            out = s.run("Bob /clan-admin control Beta sethome base");
            assertTrue(out.containsAll(reply(s, "Alice", "clan-admin.set-home.clan-message", "%home_name%", "base")), out::toString);
            s.run("tp Bob world_nether 10 70 10");
            out = s.run("Bob /clan-admin control Beta home base");
            // The home is kept with its world, so teleporting from the nether lands in world at
            // the stored block centre.
            assertTrue(out.contains("[Bob] teleported to world 0.5 64.0 0.5"), out::toString);
            s.awaitSql("select balance, ally_damage, glow from clans", "250|1|1");
            s.awaitSql("select home_name, home_location from clan_homes", "base|world 0.5 64.0 0.5");

            List<String> info = reply(s, "Bob", "clan-admin.info.lines", "%clan_name%", "Beta", "%clan_top_place%", "1",
                    "%clan_lvl%", "1", "%clan_owner%", "Alice", "%clan_exp%", "0");
            // The fourth info line is awaited first, and then the first four lines are checked in
            // the whole output.
            s.await(info.get(3), "Bob /clan-admin control Beta info");
            assertTrue(s.output().containsAll(info.subList(0, 4)), info::toString);

            out = s.run("Bob /clan-admin control Beta disband");
            assertTrue(out.containsAll(reply(s, "Alice", "clan-admin.disband.clan-message")), out::toString);
            assertTrue(out.containsAll(reply(s, "Bob", "clan-admin.disband.success")), out::toString);
            // The expected 90250 checks Alice's money once the clan holding 250 is disbanded.
            assertTrue(s.run("money Alice").contains("money Alice = 90250.0"));
            // Clans, homes and clan memberships are summed, so a single leftover row in any of
            // them breaks the zero.
            s.awaitSql("select (select count(*) from clans) + (select count(*) from clan_homes)"
                    + " + (select count(*) from clan_members where clan_id is not null)", "0");
            s.assertNoErrors();
        }
    }

    @Test
    void controlRefusesBadInputAndANonOpGetsNothing(@TempDir Path dir) throws Exception {
        try (TestServer s = start(dir, false)) {
            s.join("Carol");
            s.run("money Carol 5000");
            List<String> out = new ArrayList<>(s.run("Carol /clan-admin reload"));
            out.addAll(s.run("Carol /clan-admin control Alpha invest 100"));
            // A non-op gets neither the reload message nor a line sent to Alice, and Carol's money
            // is unchanged.
            assertFalse(out.stream().anyMatch(l -> l.contains(s.lang("clan-admin.reloaded")) || l.startsWith("[Alice]")), out::toString);
            assertTrue(s.run("money Carol").contains("money Carol = 5000.0"));

            s.run("money Bob 5000");
            // Each case is the control arguments, the expected Lang key, and then any placeholder
            // pairs.
            String[][] cases = {
                    {"Gamma money", "clan-admin.clan-not-found"},
                    {"Alpha", "clan-admin.control-usage"},
                    {"Alpha fly", "clan-admin.control-usage"},
                    {"Alpha invest 1x", "clan-admin.invest.argument-is-not-number", "%invest%", "1x"},
                    {"Alpha invest 0", "clan-admin.invest.argument-mast-be-positive"},
                    {"Alpha invest 6000", "clan-admin.invest.not-enough-money", "%invest%", "6000"},
                    {"Alpha invest 1001", "clan-admin.invest.out-of-balance-limit"},
                    {"Alpha withdraw 1", "clan-admin.withdraw.not-enough-money", "%withdraw%", "1"},
                    {"Alpha rename Longest", "clan-admin.rename.out-of-rename-length", "%rename_length%", "6"},
                    {"Alpha rename &cRed", "clan-admin.rename.unavailable-colors", "%unavailable_colors%", "c"},
                    {"Alpha rename ALPHA", "clan-admin.rename.already-exists", "%clan_name%", "ALPHA"},
                    {"Alpha home base", "clan-admin.home.not-exists", "%home_name%", "base"},
                    {"Alpha sethome one", "clan-admin.set-home.clan-message", "%home_name%", "one"},
                    {"Alpha sethome two", "clan-admin.set-home.out-of-homes"}};
            // Cases run in order: sethome one fills the only home slot that level 1 allows, so
            // sethome two is refused. Invest 1001 passes the 5000 money check but goes over the
            // 1000 balance limit. Longest has 7 letters against a limit of 6.
            for (String[] c : cases) {
                // Messages whose key ends in clan-message go to the clan owner, Alice, and the
                // others go to Bob, who ran the command.
                String who = c[1].endsWith("clan-message") ? "Alice" : "Bob";
                s.await(reply(s, who, c[1], Arrays.copyOfRange(c, 2, c.length)).get(0), "Bob /clan-admin control " + c[0]);
            }
            assertTrue(s.run("money Bob").contains("money Bob = 5000.0"));
            // After all the refusals the clan keeps its name and a zero balance, and only the home
            // "one" was added.
            s.awaitSql("select name, balance, (select count(*) from clan_homes) from clans", "Alpha|0|1");
            s.assertNoErrors();
        }
    }

    @Test
    void consoleWithoutOrWithAnUnknownArgumentGetsTheAdminUsage(@TempDir Path dir) throws Exception {
        try (TestServer s = start(dir, false)) {
            for (String line : List.of("console /clan-admin", "console /clan-admin nonsense"))
                assertEquals(reply(s, "console", "clan-admin.help"), s.run(line));
            s.assertNoErrors();
        }
    }

    @Test
    void clanGlowSwitchedOffInTheConfigTurnsEveryClansGlowOffOnReload(@TempDir Path dir) throws Exception {
        try (TestServer s = start(dir, false)) {
            s.join("Carol");
            s.run("money Carol 100000");
            s.await(s.lang("command.clan.create.success"), "Carol /clan create Gamma");
            s.run("Bob /clan-admin control Alpha glow");
            s.run("Bob /clan-admin control Gamma glow");
            // Both clans have glow switched on before the feature is disabled.
            s.awaitSql("select glow from clans", "1", "1");
            // After the restart Alice joins again before the config is edited and reloaded.
            s.restart();
            s.join("Alice");
            s.edit("ClansConfig.yml", "features.clan-glow", false);
            s.await(s.lang("clan-admin.reloaded"), "console /clan-admin reload");
            // The reload itself clears glow on every clan row, not only on clans whose members are
            // online.
            s.awaitSql("select glow from clans", "0", "0");
            s.assertNoErrors();
        }
    }

    @Test
    void aChangedConfigFileIsPickedUpWithinTwoSeconds(@TempDir Path dir) throws Exception {
        try (TestServer s = start(dir, true)) {
            s.edit("Lang.yml", "command.clan.help.menu", "&aMake one");
            // Up to 20 waits of 2 ticks make 40 ticks, which is two seconds at 20 ticks per
            // second.
            for (int i = 0; i < 20 && !s.run("Alice /clan").contains("[Alice] Make one"); i++)
                s.run("wait 2");
            assertTrue(s.run("Alice /clan").contains("[Alice] Make one"), "not reloaded within 40 ticks");

            s.edit("ClansConfig.yml", "auto-reload", false);
            // The loop waits for a line naming ClansConfig.yml, taken as a sign that the
            // auto-reload switch-off has been read.
            for (int i = 0; i < 20 && s.output().stream().noneMatch(l -> l.contains("ClansConfig.yml")); i++)
                s.run("wait 2");
            s.run("wait 20");
            s.edit("Lang.yml", "command.clan.help.menu", "&aMake two");
            s.run("wait 40");
            List<String> out = s.run("Alice /clan");
            // The second edit must not show, because auto-reload is now off and "Make one" stays.
            assertTrue(out.contains("[Alice] Make one") && !out.contains("[Alice] Make two"), out::toString);
            s.assertNoErrors();
        }
    }
}
