/*
 * Drives a scripted server through a clan's whole life and, at each step, checks three things: the
 * chat lines each player receives, the players' money, and the rows the plugin writes to its
 * database. Each test gets a fresh TestServer in its own temporary folder. The helpers create,
 * member and kick build the state a test needs, and told and inClan read it back from chat.
 * Database checks go through awaitSql because writes land asynchronously, while chat replies are
 * read directly from what run returns. Any line starting with ERROR in the server output fails the
 * test once the server is closed.
 */
package me.arial.clans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import me.arial.api.ClansAPI;
import me.arial.api.clan.ClanPermission;

/** Jobs 4-9: create, disband, invite, leave, kick (also by an admin), clan money. */
class ClanLifecycleTest {

    /**
     * JUnit supplies a new empty directory for every test, so each server starts with no clans and
     * an empty database.
     */
    @TempDir
    Path dir;
    TestServer s;

    @BeforeEach
    void start() {
        s = TestServer.start(dir);
    }

    @AfterEach
    void stop() {
        // Errors are gathered first and asserted only after close, so the server is shut down even
        // when this check fails.
        List<String> errors = s.output().stream().filter(l -> l.startsWith("ERROR")).toList();
        s.close();
        assertEquals(List.of(), errors);
    }

    @Test
    void createTakesThePriceAndStoresTheClan() throws SQLException {
        s.join("Alice");
        s.run("money Alice 15000");
        // Alice is given 15000 and is left with 5000, so creating a clan costs 10000. The colour
        // code in &aAlpha is dropped from the stored name, and the clan id is the owner's name.
        s.await("[Alice] " + s.lang("command.clan.create.success") + "Alpha", "Alice /clan create &aAlpha");
        assertEquals(List.of("money Alice = 5000.0"), s.run("money Alice"));
        s.awaitSql("select clan_id, name from clans", "Alice|Alpha");
        s.awaitSql("select clan_id from clan_members where member_id = 'Alice'", "Alice");
    }

    @Test
    void createRefusesPoorPlayersBadOrTakenNamesAndClanMembers() throws SQLException {
        create("Alice", "Alpha");
        assertTrue(told(s.run("Alice /clan create Gamma"), "Alice", s.lang("command.clan.create.with-clan")));
        s.join("Bob");
        s.run("money Bob 9999");
        assertTrue(told(s.run("Bob /clan create Beta"), "Bob", s.lang("command.clan.create.not-enough-money")));
        s.run("money Bob 10000");
        // &a&bAb counts as Ab once its colour codes are removed, which is too short;
        // Abcdefghijklmn has 14 letters, which is too long. Both replies echo the name they
        // measured.
        assertTrue(told(s.run("Bob /clan create &a&bAb"), "Bob", s.lang("command.clan.create.name-is-short") + "Ab"));
        assertTrue(told(s.run("Bob /clan create Abcdefghijklmn"), "Bob", s.lang("command.clan.create.name-is-long") + "Abcdefghijklmn"));
        // aLPHA clashes with Alpha regardless of case; this check completes asynchronously, so the
        // reply is awaited rather than read from run.
        s.await("[Bob] " + s.lang("command.clan.create.already-exists") + "aLPHA", "Bob /clan create &caLPHA");
        // None of the refusals charged Bob, and Alice's clan is still the only one.
        assertEquals(List.of("money Bob = 10000.0"), s.run("money Bob"));
        assertEquals(List.of("Alice|Alpha"), s.sql("select clan_id, name from clans"));

        // The name lookup is asynchronous: a second create, or money spent, in the meantime.
        s.run("money Bob 20000");
        s.run("Bob /clan create Beta");
        // Gamma gets the with-clan reply once Beta has gone through. 20000 minus a single price of
        // 10000 leaves Bob 10000, which shows he was charged only once.
        s.run("Bob /clan create Gamma");
        s.await("[Bob] " + s.lang("command.clan.create.with-clan"));
        assertEquals(List.of("money Bob = 10000.0"), s.run("money Bob"));
        s.join("Carl");
        s.run("money Carl 10000");
        s.run("Carl /clan create Delta");
        // Carl's money drops to 0 while his name lookup is still pending, so he is refused for
        // lack of money and Delta is never stored.
        s.run("money Carl 0");
        s.await("[Carl] " + s.lang("command.clan.create.not-enough-money"));
        s.awaitSql("select clan_id from clans order by clan_id", "Alice", "Bob");
    }

    @Test
    void disbandConfirmDeletesTheClanAndPaysItsBalanceToTheOwner() throws SQLException {
        create("Alice", "Alpha");
        member("Alice", "Bob");
        s.run("money Alice 1000");
        // Alice keeps 700 after investing 300, and the clan gets a home, so disbanding has a row
        // in clan_homes to remove.
        s.run("Alice /clan invest 300");
        s.run("Alice /clan sethome base");
        s.awaitSql("select home_name from clan_homes", "base");
        // Only the owner may confirm, even when confirming without having been asked first.
        assertTrue(told(s.run("Bob /clan disbandconfirm"), "Bob", s.lang("command.clan.disband.not-owner")));
        List<String> asked = s.run("Alice /clan disband");
        assertTrue(told(asked, "Alice", s.lang("command.clan.disband.confirm")));
        // The question comes with two click buttons that run the confirm and abort subcommands.
        assertTrue(asked.stream().anyMatch(l -> l.startsWith("[Alice]")
                && l.endsWith("{click: /clan disbandconfirm} {click: /clan disbandabort}")));
        assertTrue(told(s.run("Alice /clan disbandabort"), "Alice", s.lang("command.clan.disband.abort")));
        assertTrue(inClan("Bob"));

        // Confirming tells each member, deletes the clan and pays its 300 to Alice: 700 plus 300
        // gives the 1000 checked below.
        List<String> done = s.run("Alice /clan disbandconfirm");
        assertTrue(told(done, "Bob", s.lang("command.clan.disband.clan-message")));
        assertTrue(told(done, "Alice", s.lang("command.clan.disband.success")));
        assertEquals(List.of("money Alice = 1000.0"), s.run("money Alice"));
        // The sum of the three counts is 0 only when the clan row, its home and every member link
        // are all gone.
        s.awaitSql("select (select count(*) from clans) + (select count(*) from clan_homes)"
                + " + (select count(*) from clan_members where clan_id is not null)", "0");
        assertFalse(inClan("Bob"));
    }

    @Test
    void inviteAcceptJoinsAndDenyDropsTheInvite() throws SQLException {
        create("Alice", "Alpha");
        s.join("Bob");
        s.join("Carol");
        // The inviter is told as well, with the invitee's name appended.
        assertTrue(told(s.run("Alice /clan invite Bob"), "Alice", s.lang("command.clan.invite.message-to-inviter") + "Bob"));
        s.run("Alice /clan invite Carol");
        // Each button carries the clan id, which is the owner's name, followed by the inviter's
        // name.
        assertTrue(s.output().stream().anyMatch(l -> l.startsWith("[Bob]")
                && l.endsWith("{click: /clan inviteaccept Alice Alice} {click: /clan invitedeny Alice Alice}")));

        List<String> accepted = s.run("Bob /clan inviteaccept Alice Alice");
        assertTrue(told(accepted, "Bob", s.lang("invite.accept-player-message") + "Alpha"));
        assertTrue(told(accepted, "Alice", s.lang("invite.accept-clan-message") + "Bob"));
        s.awaitSql("select clan_id from clan_members where member_id = 'Bob'", "Alice");

        assertTrue(told(s.run("Carol /clan invitedeny Alice Alice"), "Carol", s.lang("invite.deny")));
        // A denied invite is dropped, so accepting it afterwards gets no reply at all.
        assertEquals(List.of(), s.run("Carol /clan inviteaccept Alice Alice"));
        assertFalse(inClan("Carol"));

        // With INVITE_MEMBERS, Bob can invite while the owner is offline, and Bob then appears as
        // the second button argument.
        ClansAPI.getPlayerManager().getPlayer("Bob").setPermission(ClanPermission.INVITE_MEMBERS, true);
        s.run("quit Alice");
        s.join("Dave");
        s.run("Bob /clan invite Dave");
        assertTrue(told(s.run("Dave /clan inviteaccept Alice Bob"), "Dave", s.lang("invite.accept-player-message") + "Alpha"));
    }

    @Test
    void acceptIsRefusedWhenFullOrTheClanIsGoneAndAnInviteLapsesAfterAMinute() throws SQLException {
        create("Alice", "Alpha");
        for (String name : List.of("Bob", "Carol", "Dave", "Eve")) {
            s.join(name);
            s.run("Alice /clan invite " + name);
        }
        // Alice, Bob and Carol fill the clan at three members, so Dave is refused. Carol then
        // leaves to free a place, so the lapse is the only reason left for Eve to fail.
        s.run("Bob /clan inviteaccept Alice Alice");
        s.run("Carol /clan inviteaccept Alice Alice");
        assertTrue(told(s.run("Dave /clan inviteaccept Alice Alice"), "Dave", s.lang("invite.is-max-members")));
        assertFalse(inClan("Dave"));
        s.run("Carol /clan leaveconfirm");

        // 1201 ticks is just over a minute at twenty ticks a second, so Eve's invite has lapsed
        // and her accept gets no reply.
        s.tick(1201);
        assertEquals(List.of(), s.run("Eve /clan inviteaccept Alice Alice"));
        assertFalse(inClan("Eve"));

        s.join("Frank");
        s.run("Alice /clan invite Frank");
        // Once the clan is disbanded, Frank's accept is silent and puts him in no clan.
        s.run("Alice /clan disbandconfirm");
        assertEquals(List.of(), s.run("Frank /clan inviteaccept Alice Alice"));
        assertFalse(inClan("Frank"));
        s.awaitSql("select count(*) from clans", "0");
    }

    @Test
    void leaveAsksThenRemovesTheMemberButNotTheOwner() throws SQLException {
        create("Alice", "Alpha");
        member("Alice", "Bob");
        // leaveconfirm is checked even without a prior leave: the owner is refused and stays in
        // the clan.
        List<String> owner = s.run("Alice /clan leaveconfirm");
        assertTrue(told(owner, "Alice", s.lang("command.clan.leave.is-clan-owner")));
        assertTrue(inClan("Alice"));

        List<String> asked = s.run("Bob /clan leave");
        assertTrue(told(asked, "Bob", s.lang("command.clan.leave.confirm")));
        assertTrue(asked.stream().anyMatch(l -> l.startsWith("[Bob]")
                && l.endsWith("{click: /clan leaveconfirm} {click: /clan leaveabort}")));
        assertTrue(told(s.run("Bob /clan leaveabort"), "Bob", s.lang("command.clan.leave.abort")));

        // Confirming tells both the leaver and the remaining members; Bob's row stays in the
        // database with a null clan.
        List<String> left = s.run("Bob /clan leaveconfirm");
        assertTrue(told(left, "Bob", s.lang("command.clan.leave.success")));
        assertTrue(told(left, "Alice", s.lang("command.clan.leave.clan-message") + "Bob"));
        assertFalse(inClan("Bob"));
        s.awaitSql("select clan_id from clan_members where member_id = 'Bob'", "null");
    }

    @Test
    void kickMenuRemovesAMemberButNotTheOwnerAndNeedsThePermission() throws SQLException {
        create("Alice", "Alpha");
        member("Alice", "Bob");
        member("Alice", "Carol");
        // A plain member can open the confirmation, but clicking accept is refused because he
        // lacks the kick right.
        assertTrue(told(kick("Bob", "/clan kick Carol"), "Bob", s.lang("command.clan.kick.no-perm")));
        assertTrue(inClan("Carol"));
        assertTrue(told(kick("Alice", "/clan kick Alice"), "Alice", s.lang("command.clan.kick.cant-kick-owner")));

        // The kicked player and the rest of the clan get different messages; Bob sees the clan
        // message naming Carol.
        List<String> kicked = kick("Alice", "/clan kick Carol");
        assertTrue(told(kicked, "Carol", s.lang("command.clan.kick.message-to-kicked")));
        assertTrue(told(kicked, "Bob", s.lang("command.clan.kick.message-to-clan") + "Carol"));
        assertFalse(inClan("Carol"));
        assertTrue(inClan("Bob"));
        s.awaitSql("select clan_id from clan_members where member_id = 'Carol'", "null");

        member("Alice", "Bobby");
        s.run("quit Bob"); // Bob is away; the online Bobby only starts with his name
        // The kick must pick the offline Bob by his exact name, not the online Bobby whose name
        // starts with it. Afterwards Bob and the earlier kicked Carol are the only rows with no
        // clan.
        kick("Alice", "/clan kick Bob");
        assertTrue(inClan("Bobby"));
        s.awaitSql("select member_id from clan_members where clan_id is null order by member_id", "Bob", "Carol");
    }

    @Test
    void adminWithoutAClanKicksAMemberOfAnotherClan() throws SQLException {
        create("Alice", "Alpha");
        member("Alice", "Bob");
        s.join("Dan");
        s.run("op Dan");
        // Dan is an operator with no clan; the owner cannot be kicked, even through the admin
        // control.
        assertTrue(told(kick("Dan", "/clan-admin control Alpha kick Alice"), "Dan", s.lang("clan-admin.kick.cant-kick-owner")));
        // The clan is found by name regardless of case: alpha reaches Alpha.
        List<String> kicked = kick("Dan", "/clan-admin control alpha kick Bob");
        assertTrue(told(kicked, "Bob", s.lang("clan-admin.kick.message-to-kicked")));
        assertTrue(told(kicked, "Alice", s.lang("clan-admin.kick.message-to-clan") + "Bob"));
        assertFalse(inClan("Bob"));
        s.awaitSql("select clan_id from clan_members where member_id = 'Bob'", "null");
    }

    @Test
    void investAndWithdrawMoveVaultMoneyThroughTheClan() throws SQLException {
        create("Alice", "Alpha");
        member("Alice", "Bob");
        s.run("money Alice 5000");
        // Investing 1000 moves it from Alice's 5000 into the clan balance, and every member is
        // told who invested.
        List<String> invested = s.run("Alice /clan invest 1000");
        assertTrue(told(invested, "Bob", s.lang("command.clan.invest.clan-message") + "Alice"));
        assertEquals(List.of("money Alice = 4000.0"), s.run("money Alice"));
        s.awaitSql("select balance from clans", "1000");

        // Withdrawing 400 moves money back: Alice has 4000 plus 400, and the clan has 1000 minus
        // 400, which is 600. Any member can read that balance with /clan money.
        assertTrue(told(s.run("Alice /clan withdraw 400"), "Bob", s.lang("command.clan.withdraw.clan-message") + "Alice"));
        assertEquals(List.of("money Alice = 4400.0"), s.run("money Alice"));
        assertTrue(told(s.run("Bob /clan money"), "Bob", s.lang("command.clan.money.success") + "600"));
        s.awaitSql("select balance from clans", "600");
    }

    @Test
    void moneyRefusesBadAmountsOverTheLimitAndWithoutPermission() throws Exception {
        create("Alice", "Alpha");
        member("Alice", "Bob");
        s.run("money Alice 200000");
        // Each refusal names its reason: abc is no number, 0 is not positive, and -5 counts as not
        // a number rather than as a negative one.
        assertTrue(told(s.run("Alice /clan invest abc"), "Alice", s.lang("command.clan.invest.argument-is-not-number") + "abc"));
        assertTrue(told(s.run("Alice /clan invest 0"), "Alice", s.lang("command.clan.invest.argument-mast-be-positive")));
        assertTrue(told(s.run("Alice /clan withdraw -5"), "Alice", s.lang("command.clan.withdraw.argument-is-not-number") + "-5"));
        assertTrue(told(s.run("Alice /clan withdraw 0"), "Alice", s.lang("command.clan.withdraw.argument-mast-be-positive")));
        // 200001 is more than Alice's 200000. 100001 fits her purse but exceeds the clan's balance
        // limit, so the limit at the starting level is 100000, which the next invest reaches
        // exactly.
        assertTrue(told(s.run("Alice /clan invest 200001"), "Alice", s.lang("command.clan.invest.not-enough-money") + "200001"));
        assertTrue(told(s.run("Alice /clan invest 100001"), "Alice", s.lang("command.clan.invest.out-of-balance-limit")));
        assertTrue(told(s.run("Alice /clan invest 100000"), "Alice", s.lang("command.clan.invest.clan-message")));
        // The clan now holds 100000, so withdrawing 100001 is refused, and Bob lacks the withdraw
        // right.
        assertTrue(told(s.run("Alice /clan withdraw 100001"), "Alice", s.lang("command.clan.withdraw.not-enough-money") + "100001"));
        assertTrue(told(s.run("Bob /clan withdraw 10"), "Bob", s.lang("command.clan.withdraw.no-perm")));
        // Only the single 100000 invest went through, leaving Alice 100000 and Bob nothing.
        assertEquals(List.of("money Alice = 100000.0"), s.run("money Alice"));
        assertEquals(List.of("money Bob = 0.0"), s.run("money Bob"));
        // Raising the first level's limit to 200000 in ClanSettings.yml takes effect after the
        // reload, so a second 100000 fits.
        s.edit("ClanSettings.yml", "settings.1.balance-limit", 200000);
        s.run("console /clan-admin reload");
        assertTrue(told(s.run("Alice /clan invest 100000"), "Alice", s.lang("command.clan.invest.clan-message")));
    }

    /**
     * Gives the owner exactly the 10000 a clan costs, creates the clan and waits until the
     * database links the owner to a clan id equal to the owner's name.
     */
    private void create(String owner, String name) throws SQLException {
        s.join(owner);
        s.run("money " + owner + " 10000");
        s.await("[" + owner + "] " + s.lang("command.clan.create.success"), owner + " /clan create " + name);
        s.awaitSql("select clan_id from clan_members where member_id = '" + owner + "'", owner);
    }

    /**
     * Invites the player and accepts with the owner as both clan id and inviter, then waits for
     * the member's row to point at the owner's clan.
     */
    private void member(String owner, String name) throws SQLException {
        s.join(name);
        s.run(owner + " /clan invite " + name);
        s.run(name + " /clan inviteaccept " + owner + " " + owner);
        s.awaitSql("select clan_id from clan_members where member_id = '" + name + "'", owner);
    }

    /** Opens the kick confirmation with the command and clicks its accept button. */
    private List<String> kick(String name, String command) {
        // The command must open an inventory. view lists its slots as "slot: item", and the line
        // with the lime pane is the accept button; the number before the colon is the slot that
        // gets clicked.
        assertTrue(s.run(name + " " + command).stream().anyMatch(l -> l.startsWith("[" + name + "] opened")));
        String accept = s.run("view " + name).stream().filter(l -> l.contains("LIME_STAINED_GLASS_PANE")).findFirst().orElseThrow();
        return s.run("click " + name + " " + accept.substring(0, accept.indexOf(':')));
    }

    /**
     * Probes with leaveabort: the player counts as in a clan unless the reply is without-clan.
     */
    private boolean inClan(String name) {
        return !told(s.run(name + " /clan leaveabort"), name, s.lang("command.clan.leave.without-clan"));
    }

    /**
     * Matches on the start of a line, because messages can end with extra text such as names or
     * click markers.
     */
    private static boolean told(List<String> lines, String name, String text) {
        return lines.stream().anyMatch(l -> l.startsWith("[" + name + "] " + text));
    }
}
