/*
 * Starts the plug-in on a test server and checks that it writes every config file and the
 * database, answers /clan, and, when Vault or PlayerPoints is missing, disables itself with a
 * message and no error.
 */
package me.arial.clans;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: the jar loads, writes its files and answers; without Vault or PlayerPoints it refuses. */
class StartTest {

    @Test
    void startWritesEveryConfigAndTheDatabase(@TempDir Path dir) {
        try (TestServer s = TestServer.start(dir)) {
            Path data = dir.resolve("plugins/Clans");
            // Every listed file, including the ten under menu/, must be written with a .yml ending
            // on first start.
            for (String file : List.of("ClansConfig", "Lang", "ClanSettings", "PlaceBreakBlockExp", "KillEntityExp", "DatabaseConfig",
                    "menu/MainMenu", "menu/MemberMenu", "menu/LevelMenu", "menu/TradeMenu", "menu/LvlBuyMenu", "menu/StorageMenu",
                    "menu/GlowGlobalMenu", "menu/GlowMemberSelectorMenu", "menu/GlowMemberMenu", "menu/KickConfirmationMenu"))
                assertTrue(Files.exists(data.resolve(file + ".yml")), file);
            assertTrue(Files.exists(data.resolve("ClansDatabase.db")));
            s.join("Alice");
            s.await(s.lang("command.clan.help.create"), "Alice /clan");
        }
    }

    @Test
    void withoutVaultOrPlayerPointsThePluginDisablesItself(@TempDir Path dir) {
        // Each missing plug-in gets its own subdirectory, and the second start argument names the
        // dependency to leave out.
        for (String missing : List.of("Vault", "PlayerPoints"))
            try (TestServer s = TestServer.start(dir.resolve(missing), missing)) {
                assertTrue(s.output().stream().anyMatch(l -> l.contains("Disabled due to no " + missing + " dependency found!")));
                // Refusing to start must print only the dependency message, no ERROR line.
                assertFalse(s.output().stream().anyMatch(l -> l.contains("ERROR")));
            }
    }
}
