/*
 * Checks the player commands beyond the clan lifecycle. Each test starts from clanOfTwo, a
 * scripted server where Alice owns Wolves, Bob is a member with no rights and Carl has no clan.
 * Tests drive chat commands, tab completion, hits, block breaks, teleports and config edits
 * through TestServer, then read replies with says and stored state with awaitSql. Rights are
 * granted directly through ClansAPI's player manager. Config changes are written to files and
 * applied with /clan-admin reload, and each test ends by asserting that the server logged no
 * errors.
 */
package me.arial.clans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import me.arial.api.ClansAPI;
import me.arial.api.clan.ClanPermission;

/** Jobs 3, 10, 11, 12, 15, 20: help and tab completion, pvp, rename, homes, top/info/locate/prefix, clan chat. */
class CommandsTest {

    @Test
    void helpAndTabCompletionOfferWhatThePlayerMayUse(@TempDir Path dir) throws Exception {
        // Help text is built per player: each owner-only line must be absent for Bob, while Carl
        // sees the create line but not the menu line.
        try (TestServer s = clanOfTwo(dir)) {
            List<String> owner = s.run("Alice /clan"), member = s.run("Bob /clan"), none = s.run("Carl /clan");
            for (String key : List.of("withdraw", "pvp", "storage", "set-home", "invite", "kick", "prefix", "rename", "disband")) {
                says(owner, "Alice", s.lang("command.clan.help." + key));
                assertFalse(member.contains("[Bob] " + s.lang("command.clan.help." + key)), key);
            }
            for (String key : List.of("menu", "money", "invest", "home"))
                says(member, "Bob", s.lang("command.clan.help." + key));
            says(none, "Carl", s.lang("command.clan.help.create"));
            assertFalse(none.contains("[Carl] " + s.lang("command.clan.help.menu")));
            // An unknown subcommand falls back to the same help.
            assertEquals(owner, s.run("Alice /clan nonsense"));
            // Granting KICK_MEMBERS is enough for Bob's help to list kick.
            ClansAPI.getPlayerManager().getPlayer("Bob").setPermission(ClanPermission.KICK_MEMBERS, true);
            says(s.run("Bob /clan"), "Bob", s.lang("command.clan.help.kick"));

            // Completion offers only the subcommands the player may use; Bob's list includes kick
            // because of the right just granted.
            assertEquals(List.of("[tab] top, create"), s.run("tab Carl /clan"));
            assertEquals(List.of("[tab] top, menu, leave, money, invest, home, kick, info"), s.run("tab Bob /clan "));
            // A typed prefix filters the list, here to the subcommands starting with d.
            assertEquals(List.of("[tab] delhome, disband"), s.run("tab Alice /clan d"));
            s.run("Alice /clan sethome base");
            assertEquals(List.of("[tab] base"), s.run("tab Alice /clan home "));
            // Bob has no grant for the base home, so completing a home name offers him nothing.
            assertEquals(List.of("[tab]"), s.run("tab Bob /clan home "));
            assertEquals(List.of("[tab] Bob"), s.run("tab Alice /clan kick B"));
            // Only players without a clan are offered for invite, which leaves Carl.
            assertEquals(List.of("[tab] Carl"), s.run("tab Alice /clan invite "));
            // The admin command completes nothing until Bob is an operator. After that, control
            // completes clan names, and the home argument completes that clan's homes.
            assertEquals(List.of("[tab]"), s.run("tab Bob /clan-admin "));
            s.run("op Bob");
            assertEquals(List.of("[tab] reload, control"), s.run("tab Bob /clan-admin "));
            assertEquals(List.of("[tab] Wolves"), s.run("tab Bob /clan-admin control "));
            assertEquals(List.of("[tab] base"), s.run("tab Bob /clan-admin control Wolves home "));
            s.assertNoErrors();
        }
    }

    @Test
    void pvpToggleDecidesWhetherClanMatesMayHurtEachOther(@TempDir Path dir) throws Exception {
        try (TestServer s = clanOfTwo(dir)) {
            // Clan mates cannot hurt each other by melee or by shooting, while Carl, who has no
            // clan, can hit Bob.
            assertEquals(List.of("hit cancelled"), s.run("hit Alice Bob"));
            assertEquals(List.of("shoot cancelled"), s.run("shoot Bob Alice"));
            assertEquals(List.of("hit Carl -> Bob"), s.run("hit Carl Bob"));
            s.run("money Carl 100000");
            s.await(s.lang("command.clan.create.success"), "Carl /clan create Bears");
            // Once Carl has founded Bears, members of different clans may fight each other.
            assertEquals(List.of("hit Bob -> Carl"), s.run("hit Bob Carl"));
            assertEquals(List.of("shoot Carl -> Alice"), s.run("shoot Carl Alice"));
            says(s.run("Bob /clan pvp"), "Bob", s.lang("command.clan.pvp.no-perm"));

            // The owner's toggle lets members damage each other, and the setting is stored as
            // ally_damage 1.
            says(s.run("Alice /clan pvp"), "Alice", s.lang("command.clan.pvp.enabled"));
            assertEquals(List.of("hit Alice -> Bob"), s.run("hit Alice Bob"));
            assertEquals(List.of("shoot Bob -> Alice"), s.run("shoot Bob Alice"));
            s.awaitSql("SELECT ally_damage FROM clans WHERE clan_id = 'Alice'", "1");

            List<String> off = s.run("Alice /clan pvp");
            says(off, "Alice", s.lang("command.clan.pvp.disabled"));
            // The two messages must differ, or the feature-disabled check below could pass on an
            // ordinary toggle.
            assertNotEquals(s.lang("command.clan.pvp.feature-disabled"), s.lang("command.clan.pvp.disabled"));
            assertEquals(List.of("shoot cancelled"), s.run("shoot Alice Bob"));
            Path config = dir.resolve("plugins/Clans/ClansConfig.yml");
            // With clan-pvp off in the config, the toggle is refused outright after the reload.
            Files.writeString(config, Files.readString(config).replace("clan-pvp: true", "clan-pvp: false"));
            s.run("console /clan-admin reload");
            says(s.run("Alice /clan pvp"), "Alice", s.lang("command.clan.pvp.feature-disabled"));
            s.assertNoErrors();
        }
    }

    @Test
    void renameFollowsTheLevelsLengthAndColours(@TempDir Path dir) throws Exception {
        try (TestServer s = clanOfTwo(dir)) {
            // At the starting level a new name may have 0 letters, so any rename is refused; the
            // reply shows the allowed length.
            says(s.run("Alice /clan rename Foxes"), "Alice", s.lang("command.clan.rename.out-of-rename-length") + "0");
            says(s.run("Bob /clan rename Foxes"), "Bob", s.lang("command.clan.rename.no-perm"));
            says(s.run("Alice /clan rename"), "Alice", s.lang("command.clan.rename.help"));
            for (int i = 0; i < 17; i++) // level 6, the first with 5 letters for a new name
                s.run("break Alice STONE");
            // Foxesss has 7 letters, against the 5 allowed at this level.
            says(s.run("Alice /clan rename Foxesss"), "Alice", s.lang("command.clan.rename.out-of-rename-length") + "5");
            // Length is counted without colour codes, so &7Ab is too short. Colours not yet
            // unlocked are named in the refusal (c here), and a hex colour is refused as well.
            says(s.run("Alice /clan rename &7Ab"), "Alice", s.lang("command.clan.create.name-is-short") + "Ab");
            says(s.run("Alice /clan rename &cFox"), "Alice", s.lang("command.clan.rename.unavailable-colors") + "c");
            says(s.run("Alice /clan rename &#ff0000Fox"), "Alice", s.lang("command.clan.rename.unavailable-colors"));
            s.run("money Carl 100000");
            s.await(s.lang("command.clan.create.success"), "Carl /clan create Bears");
            // BEARS clashes with Bears regardless of case; the check completes asynchronously, so
            // the reply is awaited.
            s.await(s.lang("command.clan.rename.already-exists"), "Alice /clan rename BEARS");
            s.await("[Bob] " + s.lang("command.clan.rename.clan-message") + "Fox", "Alice /clan rename &7Fox");
            // The stored name keeps its colour, with & turned into the section sign.
            s.awaitSql("SELECT name FROM clans WHERE clan_id = 'Alice'", "§7Fox");

            // 1500000 more exp raises the level until the hex colour is accepted. It is stored in
            // the section-sign x form, with one section-sign pair per hex digit.
            s.run("break Alice DIAMOND_ORE");
            s.await(s.lang("command.clan.rename.success") + "Foxy", "Alice /clan rename &#ff0000Foxy");
            s.awaitSql("SELECT name FROM clans WHERE clan_id = 'Alice'", "§x§f§f§0§0§0§0Foxy");
            s.assertNoErrors();
        }
    }

    @Test
    void homesFollowLevelRegionsAndGrants(@TempDir Path dir) throws Exception {
        try (TestServer s = clanOfTwo(dir)) {
            // sethome without a name only prints help, and Bob lacks the right to add homes.
            says(s.run("Alice /clan sethome"), "Alice", s.lang("command.clan.set-home.help"));
            says(s.run("Bob /clan sethome camp"), "Bob", s.lang("command.clan.set-home.no-perm"));
            // The first home is announced to the clan; a second name is refused because only one
            // home is allowed at this level.
            says(s.run("Alice /clan sethome base"), "Bob", s.lang("command.clan.set-home.clan-message") + "base");
            says(s.run("Alice /clan sethome camp"), "Alice", s.lang("command.clan.set-home.out-of-homes"));
            s.awaitSql("SELECT home_name, home_location FROM clan_homes", "base|world 0.5 64.0 0.5");
            s.run("tp Alice world 50 70 50");
            // Setting an existing name again moves that home and reports its old spot in whole
            // blocks: 0 64 0 for the stored 0.5 64.0 0.5.
            says(s.run("Alice /clan sethome base"), "Alice", s.lang("command.clan.set-home.old-location") + "0 64 0");
            s.awaitSql("SELECT home_name, home_location FROM clan_homes", "base|world 50.0 70.0 50.0");

            s.run("tp Bob world 7 64 7");
            // A member needs a grant for each home before teleporting to it; an unknown name is
            // reported as not existing.
            says(s.run("Bob /clan home base"), "Bob", s.lang("command.clan.home.no-perm"));
            says(s.run("Bob /clan home nowhere"), "Bob", s.lang("command.clan.home.not-exists"));
            ClansAPI.getPlayerManager().getPlayer("Bob").addAvailableHome("base");
            says(s.run("Bob /clan home base"), "Bob", "teleported to world 50.0 70.0 50.0");
            s.run("tp Alice world 0 64 0");
            // The owner teleports without any grant.
            says(s.run("Alice /clan home base"), "Alice", "teleported to world 50.0 70.0 50.0");

            // Three STONE breaks give 4500 exp, enough for a second home. The region around the
            // origin lists only Alice, so Bob is refused there even with ADD_HOME_POINT, while
            // Alice succeeds.
            s.run("break Alice STONE");
            s.run("break Alice STONE");
            s.run("break Alice STONE");
            s.run("region spawn world -10 0 -10 10 100 10 Alice");
            s.run("tp Bob world 0 64 0");
            ClansAPI.getPlayerManager().getPlayer("Bob").setPermission(ClanPermission.ADD_HOME_POINT, true);
            says(s.run("Bob /clan sethome camp"), "Bob", s.lang("command.clan.set-home.not-region-member"));
            s.run("tp Alice world 0 64 0");
            says(s.run("Alice /clan sethome camp"), "Alice", s.lang("command.clan.set-home.clan-message") + "camp");

            s.awaitSql("SELECT count(*) FROM clan_homes", "2");
            // Deleting needs its own right. A second delete of camp finds nothing, which leaves
            // only base.
            says(s.run("Bob /clan delhome camp"), "Bob", s.lang("command.clan.del-home.no-perm"));
            says(s.run("Alice /clan delhome camp"), "Alice", s.lang("command.clan.del-home.success") + "camp");
            says(s.run("Alice /clan delhome camp"), "Alice", s.lang("command.clan.del-home.not-exists"));
            s.awaitSql("SELECT group_concat(home_name) FROM clan_homes", "base");
            s.assertNoErrors();
        }
    }

    @Test
    void topInfoLocateAndPrefix(@TempDir Path dir) throws Exception {
        try (TestServer s = clanOfTwo(dir)) {
            s.run("money Carl 100000");
            s.await(s.lang("command.clan.create.success"), "Carl /clan create Bears");
            s.run("break Carl STONE");
            // One STONE break gives Carl's clan 1500 exp, so Bears ranks above Wolves, which has
            // 0.
            s.awaitSql("SELECT exp FROM clans WHERE clan_id = 'Carl'", "1500");
            String second = s.await("[Alice] ② [Wolves], лидер: Alice, 0 XP", "Alice /clan top");
            // The first-place line must appear in the output before the second-place one.
            int first = s.output().indexOf("[Alice] ① [Bears], лидер: Carl, 1500 XP");
            assertTrue(first >= 0 && first < s.output().indexOf(second));

            says(s.run("Bob /clan prefix Alice Boss"), "Bob", s.lang("command.clan.prefix.no-perm"));
            // Prefixes can be set only for members of the owner's clan, and leaving out the prefix
            // text prints help.
            says(s.run("Alice /clan prefix Carl Spy"), "Alice", s.lang("command.clan.prefix.player-not-founded"));
            says(s.run("Alice /clan prefix Bob"), "Alice", s.lang("command.clan.prefix.help"));
            // The member name matches regardless of case and the reply uses the stored spelling,
            // Bob; the prefix is stored with its colour.
            says(s.run("Alice /clan prefix bob &cScout"), "Alice", s.lang("command.clan.prefix.success") + "Bob");
            s.awaitSql("SELECT prefix FROM clan_members WHERE member_id = 'Bob'", "§cScout");
            // Info lists members with their prefixes uncoloured, and the owner with the default
            // owner prefix.
            assertTrue(s.await("[Scout]Bob", "Bob /clan info").contains("[" + s.lang("clan.prefix.default-owner-value") + "]Alice, "));
            assertTrue(s.output().contains("[Bob] #\"Wolves\" #2"));
            says(s.run("Carl /clan info extra"), "Carl", s.lang("command.clan.info.help"));

            // Locate is off by default and then answers nothing.
            assertEquals(List.of(), s.run("Alice /clan locate"));
            Path config = dir.resolve("plugins/Clans/ClansConfig.yml");
            Files.writeString(config, Files.readString(config).replace("clan-locate: false", "clan-locate: true"));
            s.run("console /clan-admin reload");
            s.run("tp Alice world 12 70 -3");
            List<String> located = s.run("Alice /clan locate");
            // Once enabled, it sends clan mates a line whose hover shows Alice's world and block
            // coordinates, and it sends nothing to Carl, who belongs to another clan.
            assertTrue(located.stream().anyMatch(l -> l.startsWith("[Bob] ") && l.endsWith("{hover: world, 12, 70, -3}")), located::toString);
            assertFalse(located.stream().anyMatch(l -> l.startsWith("[Carl]")));
            says(s.run("Alice /clan"), "Alice", s.lang("command.clan.help.locate"));
            // An extra argument prints the help.
            says(s.run("Carl /clan locate now"), "Carl", s.lang("command.clan.locate.help"));
            s.assertNoErrors();
        }
    }

    @Test
    void clanChatReachesMembersWithTheViewRight(@TempDir Path dir) throws Exception {
        try (TestServer s = clanOfTwo(dir)) {
            // With clan chat off, the message is delivered to no one, not even echoed back.
            assertFalse(s.run("Alice /cc hello").stream().anyMatch(l -> l.contains("hello")));
            Path config = dir.resolve("plugins/Clans/ClansConfig.yml");
            Files.writeString(config, Files.readString(config).replace("clan-chat: false", "clan-chat: true"));
            s.run("console /clan-admin reload");

            // /clan-chat and /cc run the same command; the owner's line carries the default owner
            // prefix.
            List<String> first = s.run("Alice /clan-chat hello all");
            says(first, "Alice", "[" + s.lang("clan.prefix.default-owner-value") + "] Alice > hello all");
            // Bob lacks CLAN_CHAT_VIEW, so Alice's message does not reach him, and without
            // CLAN_CHAT_MESSAGE he cannot send.
            assertFalse(first.stream().anyMatch(l -> l.startsWith("[Bob]")));
            says(s.run("Bob /cc hi"), "Bob", s.lang("command.clan-chat.perm-error"));
            says(s.run("Carl /cc hi"), "Carl", s.lang("command.clan-chat.without-clan"));
            says(s.run("Carl /cc"), "Carl", s.lang("command.clan-chat.help"));
            ClansAPI.getPlayerManager().getPlayer("Bob").setPermission(ClanPermission.CLAN_CHAT_VIEW, true);
            ClansAPI.getPlayerManager().getPlayer("Bob").setPermission(ClanPermission.CLAN_CHAT_MESSAGE, true);
            s.run("Alice /clan prefix Bob &aScout");
            // With both rights, Bob's message reaches every member, himself included, headed by
            // his prefix without its colour.
            List<String> chat = s.run("Bob /cc hi");
            says(chat, "Alice", "[Scout] Bob > hi");
            says(chat, "Bob", "[Scout] Bob > hi");
            s.awaitSql("SELECT prefix FROM clan_members WHERE member_id = 'Bob'", "§aScout");
            s.run("quit Bob");
            // A prefix set while Bob is offline is stored and used once he rejoins.
            s.run("Alice /clan prefix Bob &eSpy");
            s.awaitSql("SELECT prefix FROM clan_members WHERE member_id = 'Bob'", "§eSpy");
            s.join("Bob");
            says(s.run("Bob /cc back"), "Alice", "[Spy] Bob > back");

            // Switching the feature off again silences /cc.
            Files.writeString(config, Files.readString(config).replace("clan-chat: true", "clan-chat: false"));
            s.run("console /clan-admin reload");
            assertFalse(s.run("Alice /cc again").stream().anyMatch(l -> l.contains("again")));
            s.assertNoErrors();
        }
    }

    /** Alice owns Wolves, Bob is a fresh member, Carl has no clan; breaking STONE gives 1500 exp, DIAMOND_ORE 1500000; configs reload on /clan-admin reload only. */
    static TestServer clanOfTwo(Path dir) throws Exception {
        // The files are written before the server starts, so the plugin reads them when it loads.
        Files.createDirectories(dir.resolve("plugins/Clans"));
        Files.writeString(dir.resolve("plugins/Clans/ClansConfig.yml"), "auto-reload: false\n");
        Files.writeString(dir.resolve("plugins/Clans/PlaceBreakBlockExp.yml"),
                "blocks:\n  STONE:\n    exp-on-break: 1500\n  DIAMOND_ORE:\n    exp-on-break: 1500000\n");
        TestServer s = TestServer.start(dir);
        for (String name : List.of("Alice", "Bob", "Carl"))
            s.join(name);
        s.run("money Alice 100000");
        // Alice's 100000 covers the create price. The creation and the accept are each awaited
        // before the membership row is checked.
        s.await(s.lang("command.clan.create.success"), "Alice /clan create Wolves");
        s.run("Alice /clan invite Bob");
        s.await(s.lang("invite.accept-player-message"), "Bob /clan inviteaccept Alice Alice");
        s.awaitSql("SELECT clan_id FROM clan_members WHERE member_id = 'Bob'", "Alice");
        return s;
    }

    static void says(List<String> out, String who, String text) {
        // Matches on the start of a line and, on failure, reports the whole output along with the
        // missing text.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[" + who + "] " + text)), () -> who + " not told \"" + text + "\" in " + out);
    }
}
