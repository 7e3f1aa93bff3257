// Stand-in Paper server (not the real server): loads the stand-in plug-ins and one plug-in jar (or classes
// folder), runs console lines as players and the console would, and ticks the scheduler. Runs from the command line
// (20 ticks a second, console lines from stdin) or in-process from tests (ticks on demand, output kept in memory).
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer implements Server {

    /** The stand-in plug-ins, enabled in this order before the plug-in jar. */
    private static final String[][] STAND_INS = {
            {"Vault", "net.milkbowl.vault.Vault"},
            {"PlayerPoints", "org.black_ixx.playerpoints.PlayerPoints"},
            {"ProtocolLib", "com.comphenix.protocol.ProtocolLib"},
            {"WorldGuard", "com.sk89q.worldguard.bukkit.WorldGuardPlugin"},
            {"PlaceholderAPI", "me.clip.placeholderapi.PlaceholderAPIPlugin"},
    };

    /** A tick of the running server, and of "wait" in-process. */
    private static final long TICK_MILLIS = 50;

    /** Real time given to async work per tick while waitFor polls. */
    private static final long POLL_TICK_MILLIS = 5;

    private final Path workDir;
    private final Set<String> without = new HashSet<>();
    private final boolean commandLine;
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Logger logger = Logger.getLogger("Minecraft");

    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private final List<StandInPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> seenNames = new ConcurrentHashMap<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    private final Map<StandInPlayer, String> armourShown = new ConcurrentHashMap<>();
    private final AtomicInteger entityIds = new AtomicInteger();
    private final List<Plugin> loaded = new ArrayList<>();

    private SimplePluginManager pluginManager;
    private SimpleServicesManager servicesManager;
    private Scheduler scheduler;
    private Console console;
    private URLClassLoader pluginLoader;
    private Handler logHandler;
    private Handler[] rootHandlers;
    private volatile boolean started;
    private volatile boolean stopped;
    private int runMark;
    /** Command line only: ticks before the next console line is read. */
    private long waitTicks;

    /** A server for use in-process: output is kept in memory (see output()) and echoed to stdout. */
    public StandInServer(Path workDir, Set<String> without) {
        this(workDir, without, false);
    }

    private StandInServer(Path workDir, Set<String> without, boolean commandLine) {
        this.workDir = workDir.toAbsolutePath();
        for (String name : without)
            this.without.add(name.toLowerCase(Locale.ROOT));
        this.commandLine = commandLine;
    }

    // ------------------------------------------------------------------ life cycle

    /**
     * Starts the server: worlds, the stand-in plug-ins (all but the left-out ones), then the plug-in from the jar
     * or classes folder (null: none), each enabled. Prints "Done" when ready.
     */
    public void start(File plugin) {
        if (started)
            throw new IllegalStateException("already started");
        started = true;
        Bukkit.setServer(this);
        Host.clearConsoleCommands();
        Host.setSink(commandLine ? line -> {
            System.out.println(line);
            System.out.flush();
        } : line -> {
            output.add(line);
            System.out.println(line);
        });
        installLogging();
        pluginManager = new SimplePluginManager(this);
        servicesManager = new SimpleServicesManager();
        scheduler = new Scheduler();
        console = new Console(this);
        for (String name : List.of("world", "world_nether", "world_the_end"))
            worlds.put(name, new StandInWorld(this, name));
        workDir.resolve("plugins").toFile().mkdirs();

        for (String[] standIn : STAND_INS) {
            if (without.contains(standIn[0].toLowerCase(Locale.ROOT)))
                continue;
            try {
                JavaPlugin instance = (JavaPlugin) Class.forName(standIn[1]).getDeclaredConstructor().newInstance();
                enable(instance, new PluginDescriptionFile(standIn[0], "1.0", standIn[1]), getClass().getClassLoader());
            } catch (ReflectiveOperationException | LinkageError e) {
                logger.log(Level.SEVERE, "Could not load stand-in plug-in " + standIn[0], e);
            }
        }
        if (plugin != null)
            load(plugin);
        logger.info("Done");
    }

    private void load(File file) {
        try {
            pluginLoader = new URLClassLoader(new URL[] {file.getAbsoluteFile().toURI().toURL()}, getClass().getClassLoader());
            URL yml = pluginLoader.findResource("plugin.yml");
            if (yml == null)
                throw new IOException("no plugin.yml in " + file);
            PluginDescriptionFile description;
            try (InputStream in = yml.openStream()) {
                description = new PluginDescriptionFile(in);
            }
            JavaPlugin instance = (JavaPlugin) Class.forName(description.getMain(), true, pluginLoader)
                    .getDeclaredConstructor().newInstance();
            enable(instance, description, pluginLoader);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Could not load '" + file + "'", e);
        }
    }

    private void enable(JavaPlugin plugin, PluginDescriptionFile description, ClassLoader loader) {
        plugin.init(this, description, workDir.resolve("plugins").resolve(description.getName()).toFile(), loader);
        pluginManager.addPlugin(plugin);
        loaded.add(plugin);
        pluginManager.enablePlugin(plugin);
    }

    /** Disables the plug-ins (last loaded first), ends the tasks and leaves the static hooks clean. */
    public void stop() {
        if (!started || stopped)
            return;
        stopped = true;
        logger.info("Stopping the server");
        List<Plugin> reversed = new ArrayList<>(loaded);
        Collections.reverse(reversed);
        for (Plugin plugin : reversed)
            pluginManager.disablePlugin(plugin);
        for (StandInPlayer player : online)
            player.setOnline(false);
        online.clear();
        scheduler.shutdown();
        try {
            if (pluginLoader != null)
                pluginLoader.close();
        } catch (IOException e) {
            logger.log(Level.WARNING, "Could not close the plug-in's class loader", e);
        }
        Host.clearConsoleCommands();
        removeLogging();
        Bukkit.setServer(null);
    }

    public boolean isStopped() {
        return stopped;
    }

    // ------------------------------------------------------------------ in-process use

    /**
     * Runs one console line on the calling thread (as the main thread) and returns the lines printed meanwhile
     * (async work may add lines of its own).
     */
    public List<String> run(String consoleLine) {
        if (!started || stopped)
            throw new IllegalStateException("server not running");
        int start;
        synchronized (output) {
            start = output.size();
        }
        runMark = start;
        execute(consoleLine);
        synchronized (output) {
            return new ArrayList<>(output.subList(start, output.size()));
        }
    }

    /** Every line printed so far (in-process). */
    public List<String> output() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    /** Runs n ticks at once, without waiting. */
    public void tick(int n) {
        for (int i = 0; i < n && !stopped; i++)
            tickOnce();
    }

    /**
     * Ticks (giving async work a few milliseconds per tick) until a line printed since the start of the last run(..)
     * matches, or maxTicks have passed. Returns the first matching line, or null.
     */
    public String waitFor(Predicate<String> lineMatcher, int maxTicks) {
        for (int i = 0; ; i++) {
            synchronized (output) {
                for (String line : output.subList(Math.min(runMark, output.size()), output.size()))
                    if (lineMatcher.test(line))
                        return line;
            }
            if (i >= maxTicks || stopped)
                return null;
            pause(POLL_TICK_MILLIS);
            tickOnce();
        }
    }

    // ------------------------------------------------------------------ shared by both modes

    void execute(String line) {
        try {
            console.execute(line);
        } catch (Throwable e) {
            Text.error("console line \"" + line + "\"", e);
        }
        checkArmour();
    }

    /**
     * wait TICKS: on the command line the console pauses that long; in-process the ticks run now, each after a
     * tick's real time (50 ms) so async work keeps pace as on a running server.
     */
    void waitTicks(long ticks) {
        if (commandLine) {
            waitTicks = ticks;
            return;
        }
        for (long i = 0; i < ticks && !stopped; i++) {
            pause(TICK_MILLIS);
            tickOnce();
        }
    }

    private void tickOnce() {
        scheduler.tick();
        checkArmour();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Whoever's armour changed since it was last shown is shown again to everyone else. */
    private void checkArmour() {
        for (StandInPlayer player : online) {
            String now = Arrays.toString(player.getInventory().getArmorContents());
            String before = armourShown.put(player, now);
            if (before != null && !before.equals(now))
                for (StandInPlayer other : online)
                    if (other != player)
                        Host.sendEquipment(other, player);
        }
    }

    // ------------------------------------------------------------------ players

    StandInPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        seenNames.put(id, name);
        StandInWorld world = worlds.get("world");
        StandInPlayer player = new StandInPlayer(this, name, id, entityIds.incrementAndGet(),
                new Location(world, 0.5, 64, 0.5));
        online.add(player);
        armourShown.put(player, Arrays.toString(player.getInventory().getArmorContents()));
        return player;
    }

    void quit(StandInPlayer player) {
        player.setOnline(false);
        online.remove(player);
        armourShown.remove(player);
    }

    /** The online player with exactly this name (any case), or null. */
    StandInPlayer playerExact(String name) {
        for (StandInPlayer player : online)
            if (player.getName().equalsIgnoreCase(name))
                return player;
        return null;
    }

    StandInPlayer player(UUID id) {
        for (StandInPlayer player : online)
            if (player.getUniqueId().equals(id))
                return player;
        return null;
    }

    boolean isOp(UUID id) {
        return ops.contains(id);
    }

    void setOp(UUID id, boolean op) {
        if (op)
            ops.add(id);
        else
            ops.remove(id);
    }

    int nextEntityId() {
        return entityIds.incrementAndGet();
    }

    Collection<StandInWorld> worlds() {
        return worlds.values();
    }

    // ------------------------------------------------------------------ logging

    /** Plug-in loggers print "[Name] message"; warnings and errors show the level; exceptions their trace. */
    private void installLogging() {
        Logger root = Logger.getLogger("");
        rootHandlers = root.getHandlers();
        for (Handler handler : rootHandlers)
            root.removeHandler(handler);
        SimpleFormatter formatter = new SimpleFormatter();
        logHandler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record))
                    return;
                String name = record.getLoggerName();
                String prefix = name == null || name.isEmpty() || name.equals("Minecraft") ? "" : "[" + name + "] ";
                String message = prefix + formatter.formatMessage(record);
                if (record.getThrown() != null)
                    Text.error(message, record.getThrown());
                else if (record.getLevel().intValue() >= Level.WARNING.intValue())
                    Host.out(record.getLevel().getName() + " " + message);
                else
                    Host.out(message);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logHandler.setLevel(Level.INFO);
        root.addHandler(logHandler);
    }

    private void removeLogging() {
        Logger root = Logger.getLogger("");
        root.removeHandler(logHandler);
        for (Handler handler : rootHandlers)
            root.addHandler(handler);
    }

    // ------------------------------------------------------------------ Server

    @Override
    public String getVersion() {
        return "git-Paper-496 (MC: 1.20.6)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.20.6-R0.1-SNAPSHOT";
    }

    @Override
    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public SimpleServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<>(online));
    }

    /** The exact name (any case), else the online player whose name starts with it and is closest in length. */
    @Override
    public Player getPlayer(String name) {
        Player found = playerExact(name);
        if (found != null)
            return found;
        String lower = name.toLowerCase(Locale.ROOT);
        int delta = Integer.MAX_VALUE;
        for (StandInPlayer player : online) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lower)) {
                int current = Math.abs(player.getName().length() - lower.length());
                if (current < delta) {
                    found = player;
                    delta = current;
                }
            }
        }
        return found;
    }

    /** The online player with exactly this name (any case), no prefix match. */
    @Override
    public Player getPlayerExact(String name) {
        return playerExact(name);
    }

    /** The online player, else an offline player with the offline-mode UUID of the name. */
    @Override
    @Deprecated
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = playerExact(name);
        if (player != null)
            return player;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return new StandInOfflinePlayer(this, name, id);
    }

    /** The online player, else an offline player whose name is known if the server saw it. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer player = player(id);
        if (player != null)
            return player;
        return new StandInOfflinePlayer(this, seenNames.get(id), id);
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0)
            throw new IllegalArgumentException("Invalid inventory size (" + size + "); must be a positive multiple of 9 between 9 and 54");
        return new StandInInventory(InventoryType.CHEST, owner, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size) {
        return createInventory(owner, size, InventoryType.CHEST.getDefaultTitle());
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    // ------------------------------------------------------------------ command line

    /**
     * java -jar stubs-1.0-server.jar [--without PLUGIN]... [PLUGIN_JAR]: a server in the working directory; console
     * lines from stdin; ends on "stop" or the end of the input.
     */
    public static void main(String[] args) {
        Set<String> without = new LinkedHashSet<>();
        File jar = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--without") && i + 1 < args.length)
                without.add(args[++i]);
            else if (jar == null && !args[i].startsWith("--"))
                jar = new File(args[i]);
            else {
                System.err.println("usage: java -jar stubs-1.0-server.jar [--without PLUGIN]... [PLUGIN_JAR]");
                System.exit(2);
            }
        }
        StandInServer server = new StandInServer(Paths.get(""), without, true);
        server.start(jar);

        BlockingQueue<Input> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null)
                    lines.add(new Input(line));
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(new Input(null));
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (!server.stopped) {
            if (server.waitTicks > 0)
                server.waitTicks--;
            else {
                Input line;
                while (!server.stopped && server.waitTicks == 0 && (line = lines.poll()) != null) {
                    if (line.text == null)
                        server.stop();
                    else
                        server.execute(line.text);
                }
            }
            if (server.stopped)
                break;
            server.tickOnce();
            next += TimeUnit.MILLISECONDS.toNanos(TICK_MILLIS);
            long sleep = next - System.nanoTime();
            if (sleep > 0)
                pause(TimeUnit.NANOSECONDS.toMillis(sleep));
            else
                next = System.nanoTime();
        }
        // The plug-in's own executors are not daemon threads.
        System.exit(0);
    }

    /** A console line, or null for the end of the input. */
    private record Input(String text) {
    }
}
