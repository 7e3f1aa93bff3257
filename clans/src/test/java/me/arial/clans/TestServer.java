package me.arial.clans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;

import net.md_5.bungee.api.ChatColor;
import standin.server.StandInServer;

/**
 * The stand-in server in-process, with the plug-in as built (its plugin.yml and classes in
 * target/classes), in a folder of its own. Lines are fed as on the server's console.
 */
class TestServer implements AutoCloseable {

    private static final int BOUND = 400;

    final Path dir;
    private final Set<String> without;
    private StandInServer server;

    private TestServer(Path dir, Set<String> without) {
        this.dir = dir;
        this.without = without;
        server = new StandInServer(dir, without);
        server.start(new File("target/classes"));
    }

    static TestServer start(Path dir, String... without) {
        return new TestServer(dir, Set.of(without));
    }

    /** Starts with DatabaseConfig pointing at the MariaDB on localhost (see .ci/run). */
    static TestServer startMySQL(Path dir) throws IOException, SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/clans?useSSL=false", "root", "")) {
            for (String table : List.of("clans", "clan_homes", "clan_inventory", "clan_members"))
                c.createStatement().execute("DROP TABLE IF EXISTS " + table);
        }
        Files.createDirectories(dir.resolve("plugins/Clans"));
        Files.writeString(dir.resolve("plugins/Clans/DatabaseConfig.yml"), "type: mysql\n");
        return start(dir);
    }

    /** Stops and starts again on the same folder (the data must survive). */
    void restart() {
        server.stop();
        server = new StandInServer(dir, without);
        server.start(new File("target/classes"));
    }

    /** Runs one console line; returns what it printed at once. */
    List<String> run(String line) {
        return server.run(line);
    }

    /** Runs the lines, then waits until a line printed since the last one contains the text. */
    String await(String text, String... lines) {
        for (String line : lines)
            server.run(line);
        String found = server.waitFor(l -> l.contains(text), BOUND);
        assertNotNull(found, () -> "no line with \"" + text + "\" in " + tail());
        return found;
    }

    /** The player joins; returns once the plug-in has registered them (asynchronously). */
    void join(String name) {
        server.run("join " + name);
        for (int i = 0; i < BOUND && ClansPlugin.getInstance().playerManager().getPlayer(name) == null; i++)
            server.waitFor(l -> false, 1);
        assertNotNull(ClansPlugin.getInstance().playerManager().getPlayer(name), name + " not registered");
    }

    /** Lets ticks and async work run. */
    void tick(int ticks) {
        server.waitFor(l -> false, ticks);
    }

    /** Ticks (bounded) until the query on the SQLite file gives these rows for 10 ticks in a row (async writes may land out of order). */
    void awaitSql(String query, String... rows) throws SQLException {
        for (int i = 0, stable = 0; i < BOUND && stable < 10; i++) {
            stable = sql(query).equals(List.of(rows)) ? stable + 1 : 0;
            tick(1);
        }
        assertEquals(List.of(rows), sql(query), query);
    }

    /** Lets the plug-in's last async writes end, then checks that no plug-in code threw. */
    void assertNoErrors() {
        settle();
        assertFalse(output().stream().anyMatch(l -> l.startsWith("ERROR")), () -> String.join("\n", output()));
    }

    /** Ticks (bounded) until the SQLite file has had no write for 40 ticks, so the plug-in's async writes have ended. */
    void settle() {
        File db = dir.resolve("plugins/Clans/ClansDatabase.db").toFile();
        File journal = dir.resolve("plugins/Clans/ClansDatabase.db-journal").toFile();
        long modified = db.lastModified();
        for (int i = 0, quiet = 0; i < BOUND && quiet < 40; i++) {
            quiet = journal.exists() || db.lastModified() != modified ? 0 : quiet + 1;
            modified = db.lastModified();
            tick(1);
        }
    }

    /** Sets one key of a file under plugins/Clans (null removes it). */
    void edit(String file, String key, Object value) throws IOException {
        File config = dir.resolve("plugins/Clans").resolve(file).toFile();
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(config);
        yml.set(key, value);
        yml.save(config);
    }

    /** Every line printed so far. */
    List<String> output() {
        return server.output();
    }

    /** A language text as a player reads it (colours stripped), cut before its first placeholder. */
    String lang(String key) {
        YamlConfiguration lang = YamlConfiguration.loadConfiguration(dir.resolve("plugins/Clans/Lang.yml").toFile());
        String text = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', lang.getString(key)));
        return text.contains("%") ? text.substring(0, text.indexOf('%')) : text;
    }

    /** The rows of a query on the plug-in's SQLite file, each row joined with "|". */
    List<String> sql(String query) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/Clans/ClansDatabase.db"));
             ResultSet rs = c.createStatement().executeQuery(query)) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.add(rs.getString(i));
                rows.add(String.join("|", row));
            }
        }
        return rows;
    }

    private String tail() {
        List<String> out = server.output();
        return String.join("\n", out.subList(Math.max(0, out.size() - 30), out.size()));
    }

    @Override
    public void close() {
        server.stop();
    }
}
