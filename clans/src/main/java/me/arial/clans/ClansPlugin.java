/*
 * Sets up the clans plugin on a Bukkit server. onEnable first requires the Vault economy and
 * PlayerPoints hooks. It then opens a MySQL or SQLite pool through Hikari and Jdbi, and builds
 * configs, managers, menus, the listener and the commands so that each object exists before
 * anything that takes it. Last, it registers players who are already online. Every object is kept
 * in a field so that reload() can re-read all configs and pass the same managers and executor back
 * into each menu, listener and command. A repeating server-thread task hashes the data-folder
 * files and calls reload() on a change. onDisable drains the database threads before it closes the
 * connection pool.
 */
package me.arial.clans;

import com.jeff_media.armorequipevent.ArmorEquipEvent;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import me.arial.api.clan.ClanManager;
import me.arial.api.clan.ClanSettings;
import me.arial.api.menu.MenuManager;
import me.arial.api.player.ClanPlayerManager;
import me.arial.clans.clan.glow.GlowUpdater;
import me.arial.clans.clan.glow.packet.GlowPacket;
import me.arial.clans.clan.impl.ClanManagerImpl;
import me.arial.clans.command.AdminCommandClan;
import me.arial.clans.command.ClanChatCommand;
import me.arial.clans.command.CommandClan;
import me.arial.clans.configuration.ClanSettingsConfig;
import me.arial.clans.configuration.ClansConfig;
import me.arial.clans.configuration.DatabaseConfig;
import me.arial.clans.configuration.KillEntityExpConfig;
import me.arial.clans.configuration.LangConfig;
import me.arial.clans.configuration.PlaceBreakBlockExpConfig;
import me.arial.clans.configuration.menu.ClanGlobalGlowMenuConfig;
import me.arial.clans.configuration.menu.ClanGlowMemberMenuConfig;
import me.arial.clans.configuration.menu.ClanGlowMemberSelectorMenuConfig;
import me.arial.clans.configuration.menu.ClanKickConfirmationMenuConfig;
import me.arial.clans.configuration.menu.ClanLevelBuyAcceptMenuConfig;
import me.arial.clans.configuration.menu.ClanLevelMenuConfig;
import me.arial.clans.configuration.menu.ClanMainMenuConfig;
import me.arial.clans.configuration.menu.ClanMemberMenuConfig;
import me.arial.clans.configuration.menu.ClanStorageMenuConfig;
import me.arial.clans.configuration.menu.ClanTradeItemMenuConfig;
import me.arial.clans.database.ClansDao;
import me.arial.clans.database.ConnectionInfo;
import me.arial.clans.database.mysql.ClansDaoMySQL;
import me.arial.clans.database.sqlite.ClansDaoSQLite;
import me.arial.clans.listener.GameListener;
import me.arial.clans.menu.ClanGlobalGlowMenu;
import me.arial.clans.menu.ClanGlowMemberMenu;
import me.arial.clans.menu.ClanGlowMemberSelectorMenu;
import me.arial.clans.menu.ClanKickConfirmationMenu;
import me.arial.clans.menu.ClanLevelMenu;
import me.arial.clans.menu.ClanLvlBuyAcceptMenu;
import me.arial.clans.menu.ClanMainMenu;
import me.arial.clans.menu.ClanMemberMenu;
import me.arial.clans.menu.ClanMenuManager;
import me.arial.clans.menu.ClanStorageMenu;
import me.arial.clans.menu.ClanTradeResourceMenu;
import me.arial.clans.player.impl.ClanPlayerManagerImpl;
import me.arial.menu.MenuManagerImpl;

import net.milkbowl.vault.economy.Economy;

import org.black_ixx.playerpoints.PlayerPoints;
import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.jdbi.v3.cache.caffeine.CaffeineCachePlugin;
import org.jdbi.v3.core.Jdbi;
import org.jdbi.v3.core.async.JdbiExecutor;
import org.jdbi.v3.sqlobject.SqlObjectPlugin;

public class ClansPlugin extends JavaPlugin {

    /**
     * Set by initMySQL or initSQLite. It stays null if onEnable returned early because a
     * dependency was missing.
     */
    private Jdbi jdbi;
    private JdbiExecutor jdbiExecutor;
    /**
     * Closed in onDisable, and only after the executor threads that use it have stopped.
     */
    private HikariDataSource dataSource;
    /**
     * Fixed pool of 8 threads behind jdbiExecutor, where every asynchronous DAO call runs.
     */
    private ExecutorService executorService;
    private Economy economy;
    private PlayerPointsAPI ppAPI;
    private ClanSettings clanSettings;
    private MenuManager menuManager;
    private ClanManager clanManager;
    private ClanPlayerManager playerManager;
    private ClanMenuManager clanMenuManager;
    private GlowUpdater glowUpdater;
    private LangConfig langConfig;
    private ClansConfig clansConfig;
    /**
     * Assigned as the first step of onEnable. Static callers such as Placeholders get null before
     * that point.
     */
    private static ClansPlugin instance;
    private ClanMainMenuConfig mainMenuConfig;
    private ClanSettingsConfig settingsConfig;
    private ClanLevelMenuConfig levelMenuConfig;
    private ClanTradeItemMenuConfig tradeItemMenuConfig;
    private ClanLevelBuyAcceptMenuConfig levelBuyAcceptMenuConfig;
    private ClanStorageMenuConfig clanStorageMenuConfig;
    private PlaceBreakBlockExpConfig placeBreakBlockExpConfig;
    private KillEntityExpConfig killEntityExpConfig;
    private ClanMemberMenuConfig memberMenuConfig;
    private ClanGlobalGlowMenuConfig globalGlowMenuConfig;
    private ClanGlowMemberSelectorMenuConfig glowMemberSelectorMenuConfig;
    private ClanGlowMemberMenuConfig glowMemberMenuConfig;
    private ClanKickConfirmationMenuConfig kickConfirmationMenuConfig;
    private GameListener gameListener;
    private CommandClan commandClan;
    private AdminCommandClan adminCommandClan;
    private ClanChatCommand clanChatCommand;
    private ClanMemberMenu clanMemberMenu;
    private ClanTradeResourceMenu tradeResourceMenu;
    private ClanLvlBuyAcceptMenu lvlBuyAcceptMenu;
    private ClanLevelMenu clanLevelMenu;
    private ClanGlowMemberMenu glowMemberMenu;
    private ClanGlowMemberSelectorMenu glowMemberSelectorMenu;
    private ClanGlobalGlowMenu clanGlobalGlowMenu;
    private ClanMainMenu clanMainMenu;
    private ClanKickConfirmationMenu kickConfirmationMenu;

    /**
     * Lowercase hex SHA-256 of each watched file, keyed by File. Filled once by loadHashes at
     * startup, then updated by checkFiles after each reload.
     */
    private Map<File, String> fileHashes = new HashMap<>();
    /**
     * Copy of the config's auto-reload flag. The timer keeps running when it is false and only
     * skips checkFiles.
     */
    private boolean isAutoReloadEnabled = false;

    @Override
    public void onEnable() {
        instance = this;

        // The data folder must exist before the menu subfolder and the SQLite file are created
        // inside it.
        if (!getDataFolder().exists())
            getDataFolder().mkdirs();

        final File menuFolder = new File(this.getDataFolder(), "menu");
        if (!menuFolder.exists())
            menuFolder.mkdirs();

        // Vault is checked before PlayerPoints. Either failure disables the plugin and returns, so
        // the database, the managers and the hash task are never set up.
        if (!setupEconomy()) {
            this.getLogger()
                    .severe(String.format("[%s] - Disabled due to no Vault dependency found!", this.getDescription().getName()));
            this.getServer().getPluginManager().disablePlugin(this);
            return;
        }

        if (!setUpPlayerPoints()) {
            this.getLogger()
                    .severe(String.format("[%s] - Disabled due to no PlayerPoints dependency found!", this.getDescription().getName()));
            this.getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // The database comes first because initDB assigns jdbiExecutor, which ClansConfig, the
        // managers and several menus receive.
        final DatabaseConfig databaseConfig = new DatabaseConfig(this);
        initDB(databaseConfig.getConnectionInfo());
        // The supplier lets ClansConfig reach clanManager, which is assigned only further down.
        // Calling it before that assignment yields null.
        this.clansConfig = new ClansConfig(this, jdbiExecutor, () -> clanManager);
        this.langConfig = new LangConfig(this);
        this.mainMenuConfig = new ClanMainMenuConfig(this);
        this.settingsConfig = new ClanSettingsConfig(this);
        // Takes settingsConfig, so the settings config has to be built before the level menu
        // config.
        this.levelMenuConfig = new ClanLevelMenuConfig(this, settingsConfig);
        this.tradeItemMenuConfig = new ClanTradeItemMenuConfig(this);
        this.levelBuyAcceptMenuConfig = new ClanLevelBuyAcceptMenuConfig(this);
        this.clanStorageMenuConfig = new ClanStorageMenuConfig(this);
        this.placeBreakBlockExpConfig = new PlaceBreakBlockExpConfig(this);
        this.killEntityExpConfig = new KillEntityExpConfig(this);
        this.memberMenuConfig = new ClanMemberMenuConfig(this);
        this.globalGlowMenuConfig = new ClanGlobalGlowMenuConfig(this);
        this.glowMemberSelectorMenuConfig = new ClanGlowMemberSelectorMenuConfig(this);
        this.glowMemberMenuConfig = new ClanGlowMemberMenuConfig(this);
        this.kickConfirmationMenuConfig = new ClanKickConfirmationMenuConfig(this);

        // The menu manager is built before any menu, and its click sound comes from the already
        // loaded clansConfig.
        this.menuManager = new MenuManagerImpl(this);
        menuManager.clickSound(clansConfig.getMenuItemClickSound());

        // Built from settingsConfig here, and refreshed from it again in reload().
        this.clanSettings = new ClanSettings(settingsConfig);
        // The supplier defers access to clanMenuManager, which is created only after all the menus
        // below.
        final ClanStorageMenu clanStorageMenu = new ClanStorageMenu(this, clanStorageMenuConfig, menuManager, () -> clanMenuManager, langConfig);
        this.clanManager = new ClanManagerImpl(jdbiExecutor, clanSettings, clanStorageMenu, clansConfig);
        this.playerManager = new ClanPlayerManagerImpl(jdbiExecutor, langConfig);
        this.glowUpdater = new GlowUpdater(playerManager, new GlowPacket());
        // Menus are built child before parent, because each one receives the menus it opens. The
        // trade and buy-accept menus come before the level menu, the glow member menu before its
        // selector, and the member, level and global glow menus before the main menu.
        this.clanMemberMenu = new ClanMemberMenu(memberMenuConfig, menuManager, playerManager, jdbiExecutor, langConfig);
        this.tradeResourceMenu = new ClanTradeResourceMenu(tradeItemMenuConfig, menuManager, langConfig);
        this.lvlBuyAcceptMenu = new ClanLvlBuyAcceptMenu(levelBuyAcceptMenuConfig, menuManager, langConfig, ppAPI);
        this.clanLevelMenu = new ClanLevelMenu(levelMenuConfig, tradeResourceMenu, lvlBuyAcceptMenu, menuManager, jdbiExecutor, settingsConfig.getSettings().values());
        this.glowMemberMenu = new ClanGlowMemberMenu(glowMemberMenuConfig, menuManager, playerManager, glowUpdater, jdbiExecutor, langConfig);
        this.glowMemberSelectorMenu = new ClanGlowMemberSelectorMenu(glowMemberSelectorMenuConfig, glowMemberMenu, menuManager, playerManager, langConfig, jdbiExecutor);
        this.clanGlobalGlowMenu = new ClanGlobalGlowMenu(globalGlowMenuConfig, glowMemberSelectorMenu, menuManager, playerManager, glowUpdater);
        this.clanMainMenu = new ClanMainMenu(menuManager, clanMemberMenu, clanLevelMenu, clanGlobalGlowMenu, playerManager, mainMenuConfig, jdbiExecutor, langConfig, clansConfig);
        this.kickConfirmationMenu = new ClanKickConfirmationMenu(kickConfirmationMenuConfig, menuManager, playerManager, langConfig, glowUpdater);
        this.clanMenuManager = new ClanMenuManager(clanMainMenu, clanMemberMenu);
        
        // The armor-equip-event library fires ArmorEquipEvent only once its listener is registered.
        ArmorEquipEvent.registerListener(this);
        // The listener and commands are created after every manager and menu, since their
        // constructors take them.
        this.gameListener = new GameListener(this, playerManager, clanManager, placeBreakBlockExpConfig, killEntityExpConfig, glowUpdater, clansConfig);
        this.commandClan = new CommandClan(this, langConfig, clansConfig, playerManager, clanManager, clanMenuManager, economy, glowUpdater, jdbiExecutor, kickConfirmationMenu);
        this.adminCommandClan = new AdminCommandClan(this, langConfig, clansConfig, playerManager, clanManager, clanMenuManager, economy, glowUpdater, jdbiExecutor, kickConfirmationMenu);
        this.clanChatCommand = new ClanChatCommand(this, langConfig, clansConfig, playerManager);

        // PlaceholderAPI is optional, and the expansion is registered only when that plugin is
        // present.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new Placeholders().register();
        }

        // Covers players who are online when the plugin enables. Each one unknown to playerManager
        // is registered, and join blocks the server thread until that registration finishes. A
        // failed registration prints its stack trace and yields null, so the loop goes on to the
        // next player.
        Bukkit.getOnlinePlayers().forEach(player -> {
            if (!playerManager.hasPlayer(player)) {
                playerManager.register(player, clanManager)
                        .exceptionally(ex -> { ex.printStackTrace(); return null; })
                        .toCompletableFuture().join();
            }
        });

        // Started last, so a reload triggered by the timer finds every field assigned.
        startHashTask();
    }

    @Override
    public void onDisable() {
        // The null checks cover an onEnable that returned early before these fields were set.
        if (menuManager != null)
            menuManager.onDisable();
        // Queued database work ends before the pool that it runs on is closed.
        if (executorService != null) {
            executorService.shutdown();
            try {
                // Waits up to 10 seconds. The boolean result is not checked, so the data source is
                // closed either way.
                executorService.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that awaitTermination cleared.
                Thread.currentThread().interrupt();
            }
        }
        if (dataSource != null)
            dataSource.close();
    }

    // Watches the plugin's files every second and reloads when one of them changes
    private void startHashTask() {
        // Read before the first tick. reload() refreshes it afterwards.
        isAutoReloadEnabled = clansConfig.isAutoReloadEnabled();
        // The set of watched files is fixed here. Files created later are not in the map and are
        // not checked.
        loadHashes(this.getDataFolder());
        BukkitRunnable runnable = new BukkitRunnable() {
            @Override
            public void run() {
                if (isAutoReloadEnabled)
                    checkFiles();
            }
        };
        // No delay, then every 20 ticks, about once a second at 20 TPS. It runs on the server
        // thread, so reload() never changes configs, menus and listeners under a running command.
        runnable.runTaskTimer(this, 0L, 20L);
    }

    /**
     * Recurses into subdirectories and skips the SQLite file and the database config by name at
     * any depth. Edits to those two files therefore never cause a reload.
     */
    private void loadHashes(File dir) {
        for (File file : dir.listFiles()) {
            if (file.getName().equals("ClansDatabase.db"))
                continue;
            if (file.getName().equals("DatabaseConfig.yml"))
                continue;

            if (file.isDirectory())
                loadHashes(file);
            else {
                // A failed read stores null. Any later successful hash then differs from it and
                // causes a reload.
                final String hash = getFileChecksum(file);
                fileHashes.put(file, hash);
            }
        }
    }

    /**
     * Each watched file is rehashed on every tick. Each changed file triggers its own full
     * reload(), so two files edited within the same second reload twice.
     */
    private void checkFiles() {
        for (Map.Entry<File, String> entry : fileHashes.entrySet()) {
            File file = entry.getKey();
            if (file.getName().equals("ClansDatabase.db"))
                continue;
            if (file.getName().equals("DatabaseConfig.yml"))
                continue;

            String currentHash = getFileChecksum(file);
            // A null hash, from a deleted or unreadable file, is ignored and the old hash is kept.
            if (currentHash != null && !currentHash.equals(entry.getValue())) {
                getLogger().info("Замечены изменения в \"" + file.getPath() + "\", перезагрузка плагина");
                reload();
                // put on a key that already exists only replaces the value and does not change the
                // map's structure, so the iteration continues safely.
                fileHashes.put(file, currentHash);
            }
        }
    }

    /**
     * Streams the file in 1024-byte chunks into SHA-256. Returns 64 lowercase hex characters, or
     * null after printing any exception.
     */
    private String getFileChecksum(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            FileInputStream fis = new FileInputStream(file);
            byte[] byteArray = new byte[1024];
            int bytesCount = 0;
            while ((bytesCount = fis.read(byteArray)) != -1)
                digest.update(byteArray, 0, bytesCount);
            fis.close();
            byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes)
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Steps run in dependency order. Configs reload first, then clanSettings from the reloaded
     * settingsConfig, then the menus in the same child-before-parent order as onEnable, then
     * clanMenuManager, the listener and the commands. All of these get the same manager, executor,
     * economy and points instances as at startup.
     */
    public void reload() {
        clansConfig.reload();
        langConfig.reload();
        mainMenuConfig.reload();
        settingsConfig.reload();
        levelMenuConfig.reload();
        tradeItemMenuConfig.reload();
        levelBuyAcceptMenuConfig.reload();
        clanStorageMenuConfig.reload();
        placeBreakBlockExpConfig.reload();
        killEntityExpConfig.reload();
        memberMenuConfig.reload();
        globalGlowMenuConfig.reload();
        glowMemberSelectorMenuConfig.reload();
        glowMemberMenuConfig.reload();
        kickConfirmationMenuConfig.reload();
        clanSettings.reload(settingsConfig);

        clanMemberMenu.reload(memberMenuConfig, menuManager, playerManager, jdbiExecutor, langConfig);
        tradeResourceMenu.reload(tradeItemMenuConfig, menuManager, langConfig);
        lvlBuyAcceptMenu.reload(levelBuyAcceptMenuConfig, menuManager, langConfig, ppAPI);
        clanLevelMenu.reload(levelMenuConfig, tradeResourceMenu, lvlBuyAcceptMenu, menuManager, jdbiExecutor, settingsConfig.getSettings().values());
        glowMemberMenu.reload(glowMemberMenuConfig, menuManager, playerManager, glowUpdater, jdbiExecutor, langConfig);
        glowMemberSelectorMenu.reload(glowMemberSelectorMenuConfig, glowMemberMenu, menuManager, playerManager, langConfig, jdbiExecutor);
        clanGlobalGlowMenu.reload(globalGlowMenuConfig, glowMemberSelectorMenu, menuManager, playerManager, glowUpdater);
        clanMainMenu.reload(menuManager, clanMemberMenu, clanLevelMenu, clanGlobalGlowMenu, playerManager, mainMenuConfig, jdbiExecutor, langConfig, clansConfig);
        kickConfirmationMenu.reload(kickConfirmationMenuConfig, menuManager, playerManager, langConfig, glowUpdater);

        clanMenuManager.reload(clanMainMenu, clanMemberMenu);

        gameListener.reload(this, playerManager, clanManager, placeBreakBlockExpConfig, killEntityExpConfig, glowUpdater, clansConfig);
        commandClan.reload(this, langConfig, clansConfig, playerManager, clanManager, clanMenuManager, economy, glowUpdater, jdbiExecutor, kickConfirmationMenu);
        adminCommandClan.reload(this, langConfig, clansConfig, playerManager, clanManager, clanMenuManager, economy, glowUpdater, jdbiExecutor, kickConfirmationMenu);
        clanChatCommand.reload(this, langConfig, clansConfig, playerManager);

        // Refreshed last, so switching auto-reload off in the config takes effect from the next
        // timer tick.
        isAutoReloadEnabled = clansConfig.isAutoReloadEnabled();
    }

    public static ClansPlugin getInstance() { return instance; }

    public ClansConfig getClansConfig() { return clansConfig; }

    /**
     * Returns false if the Vault plugin is absent or no Economy provider is registered with the
     * services manager.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null)
            return false;
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null)
            return false;
        economy = rsp.getProvider();
        return economy != null;
    }

    /**
     * Only requires PlayerPoints to be enabled, and takes its API from the plugin's static
     * instance.
     */
    private boolean setUpPlayerPoints() {
        if (Bukkit.getPluginManager().isPluginEnabled("PlayerPoints")) {
            ppAPI = PlayerPoints.getInstance().getAPI();
            return true;
        }
        return false;
    }

    /**
     * Returns the same object as getJdbiExecutor().
     */
    public JdbiExecutor executor() {return jdbiExecutor;}

    public LangConfig lang() {return langConfig;}

    public ClanPlayerManager playerManager() {return playerManager;}

    public Jdbi getJdbi() { return jdbi; }

    public JdbiExecutor getJdbiExecutor() { return jdbiExecutor; }

    public MenuManager getMenuManager() { return menuManager; }

    public ClanManager getClanManager() { return clanManager; }

    /**
     * The DAO class chosen here is the one that withExtension calls, such as the top query in
     * Placeholders, use for the matching SQL dialect.
     */
    private void initDB(ConnectionInfo info) {
        if (info.isMySQL()) {
            this.initMySQL(info);
            ClansDao.DAO_CLASS.clazz = ClansDaoMySQL.class;
        } else {
            this.initSQLite(info);
            ClansDao.DAO_CLASS.clazz = ClansDaoSQLite.class;
        }
    }

    private void initMySQL(ConnectionInfo info) {
        HikariConfig config = new HikariConfig();
        // Host, port, database, user and password all come from DatabaseConfig's ConnectionInfo.
        config.setJdbcUrl("jdbc:mysql://" + info.host() + ":" + info.port() + "/" + info.database() + "?autoReconnect=true&useSSL=false&characterEncoding=utf8");
        config.setUsername(info.user());
        config.setPassword(info.password());
        // Raises the GROUP_CONCAT result length limit to 1,000,000 on every pooled connection.
        config.setConnectionInitSql("SET @@group_concat_max_len = 1000000");
        this.dataSource = new HikariDataSource(config);
        this.jdbi = Jdbi.create(dataSource);
        this.jdbi.installPlugin(new CaffeineCachePlugin());
        this.jdbi.installPlugin(new SqlObjectPlugin());
        // template.sql is read from the plugin jar and run as one script on every start. An
        // IOException is rethrown unchecked and aborts onEnable.
        try (InputStream inputStream = this.getClass().getResourceAsStream("/template.sql")) {
            this.jdbi.useHandle(handle -> handle.createScript(new String(inputStream.readAllBytes())).execute());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The executor is created only after the schema script has run, so queued DAO work finds
        // the tables in place.
        this.executorService = Executors.newFixedThreadPool(8);
        this.jdbiExecutor = JdbiExecutor.create(this.jdbi, executorService);
    }

    private void initSQLite(ConnectionInfo info) {
        // Kept in the data folder and excluded from file hashing by its name.
        File db = new File(this.getDataFolder(), "ClansDatabase.db");
        if (!db.exists()) {
            try {
                db.createNewFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        HikariConfig config = new HikariConfig();
        config.setDriverClassName("org.sqlite.JDBC");
        // Hikari runs SELECT 1 to check a connection is alive.
        config.setConnectionTestQuery("SELECT 1");
        config.setJdbcUrl("jdbc:sqlite:" + db);
        this.dataSource = new HikariDataSource(config);
        this.jdbi = Jdbi.create(dataSource);
        this.jdbi.installPlugin(new CaffeineCachePlugin());
        this.jdbi.installPlugin(new SqlObjectPlugin());
        try (InputStream inputStream = this.getClass().getResourceAsStream("/template.sql")) {
            this.jdbi.useHandle(handle -> handle.createScript(new String(inputStream.readAllBytes())).execute());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        this.executorService = Executors.newFixedThreadPool(8);
        this.jdbiExecutor = JdbiExecutor.create(this.jdbi, executorService);
    }

}
