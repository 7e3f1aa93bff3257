/*
 * Checks that clan data written on SQLite and on MySQL survives a restart and that /clan top ranks
 * clans by exp. Each test fills the database through game commands, polls it directly over JDBC
 * until the rows exist, restarts, and checks the home, the stored item and the ranking through
 * commands again.
 */
package me.arial.clans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2: clan data survives a restart on SQLite and on MySQL; `/clan top` ranks by exp. */
class StorageTest {

    @Test
    void sqliteKeepsClanDataOverARestartAndTopRanksByExp(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            fill(s, "jdbc:sqlite:" + dir.resolve("plugins/Clans/ClansDatabase.db"));
            s.restart();
            check(s);
        }
    }

    @Test
    void mysqlKeepsClanDataOverARestart(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.startMySQL(dir)) {
            // The MySQL test expects a server on localhost port 3306 with a clans database.
            fill(s, "jdbc:mysql://localhost:3306/clans?useSSL=false");
            s.restart();
            check(s);
        }
    }

    /** Beta is made first with no exp; Alpha gets a home, a stored item and 5 exp (one broken block). */
    private static void fill(TestServer s, String url) throws Exception {
        // Bob goes first so Beta is created before Alpha, and the top must still put Alpha first
        // on exp.
        for (String owner : List.of("Bob", "Alice")) {
            s.join(owner);
            s.run("money " + owner + " 10000");
            s.await(s.lang("command.clan.create.success"), owner + " /clan create " + (owner.equals("Bob") ? "Beta" : "Alpha"));
        }
        s.run("Alice /clan sethome base");
        s.run("give Alice DIAMOND 5");
        assertTrue(s.run("Alice /clan storage").stream().anyMatch(l -> l.startsWith("[Alice] opened")));
        s.run("click Alice 72 SHIFT_LEFT");
        s.run("close Alice");
        s.run("break Alice STONE");
        // Sums four counts that should come to 5: one clan with 5 exp, two members in a clan, one
        // home and one filled storage slot.
        String query = "select (select count(*) from clans where exp = 5) + (select count(*) from clan_members where clan_id is not null)"
                + " + (select count(*) from clan_homes) + (select count(*) from clan_inventory where item is not null)";
        int rows = 0;
        // Writes land asynchronously, so the sum is re-read each tick for up to 200 ticks until it
        // reaches 5.
        for (int i = 0; i < 200 && rows != 5; i++) {
            s.tick(1);
            try (Connection c = DriverManager.getConnection(url, "root", ""); ResultSet rs = c.createStatement().executeQuery(query)) {
                rs.next();
                rows = rs.getInt(1);
            }
        }
        assertEquals(5, rows, query);
    }

    private static void check(TestServer s) {
        s.join("Alice");
        // The home was set where Alice stood, so teleporting there reports 0.5 64.0 0.5.
        assertTrue(s.run("Alice /clan home base").stream().anyMatch(l -> l.startsWith("[Alice] teleported to world 0.5 64.0 0.5")));
        s.run("Alice /clan storage");
        assertTrue(s.run("view Alice").stream().anyMatch(l -> l.matches("\\d+: DIAMOND x5.*")));
        s.await("② [Beta]", "Alice /clan top");
        List<String> out = s.output();
        // The last line with ① comes from the /clan top just run, and it must show Alpha with 5
        // XP.
        String first = out.stream().filter(l -> l.contains("① [")).reduce((a, b) -> b).orElseThrow();
        assertTrue(first.contains("① [Alpha]") && first.contains(" 5 XP"), first);
        assertTrue(out.stream().noneMatch(l -> l.startsWith("ERROR")));
    }
}
