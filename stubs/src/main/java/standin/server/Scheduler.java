// Stand-in Paper server (not the real server): the scheduler. Sync tasks run on the main thread when their tick
// comes; async tasks run on a cached pool, delayed and repeating ones handed to it by the tick counter.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class Scheduler implements BukkitScheduler {

    private final AtomicInteger threads = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Scheduler async " + threads.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private final List<Task> tasks = new ArrayList<>();
    private int ids;
    private long currentTick;

    final class Task implements BukkitTask {

        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, boolean sync, long nextRun, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public int getTaskId() { return id; }

        @Override
        public Plugin getOwner() { return owner; }

        @Override
        public boolean isSync() { return sync; }

        @Override
        public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() { cancelTask(id); }

        void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                Text.error("Task #" + id + " for " + owner.getDescription().getFullName() + " generated an exception", e);
            }
        }
    }

    /** A delay below one tick runs on the next tick; a period below one tick repeats every tick. */
    private Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null || runnable == null)
            throw new IllegalArgumentException("Plugin and task cannot be null");
        if (!plugin.isEnabled())
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        synchronized (tasks) {
            Task task = new Task(++ids, plugin, runnable, sync, currentTick + Math.max(1, delay),
                    period < 0 ? -1 : Math.max(1, period));
            tasks.add(task);
            return task;
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    /** Starts at once on the pool. */
    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        if (plugin == null || task == null)
            throw new IllegalArgumentException("Plugin and task cannot be null");
        if (!plugin.isEnabled())
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task scheduled;
        synchronized (tasks) {
            scheduled = new Task(++ids, plugin, task, false, currentTick, -1);
        }
        // Starts the task at once without waiting for tick(), while Bukkit's own scheduler hands
        // an async task to its executor on the next server tick. The task is never put in the
        // list, so cancel() finds nothing: the run goes on and isCancelled() stays false, unlike
        // Bukkit, where a cancelled task reports true.
        pool.execute(scheduled::run);
        return scheduled;
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }

    @Override
    public void cancelTask(int taskId) {
        synchronized (tasks) {
            tasks.removeIf(task -> {
                if (task.id != taskId)
                    return false;
                task.cancelled = true;
                return true;
            });
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        synchronized (tasks) {
            tasks.removeIf(task -> {
                if (task.owner != plugin)
                    return false;
                task.cancelled = true;
                return true;
            });
        }
    }

    /** One tick on the calling (main) thread: due sync tasks run, due async tasks go to the pool. */
    void tick() {
        List<Task> due = new ArrayList<>();
        long tick;
        synchronized (tasks) {
            tick = ++currentTick;
            for (Task task : tasks)
                if (task.nextRun <= tick)
                    due.add(task);
        }
        due.sort(Comparator.comparingLong((Task task) -> task.nextRun).thenComparingInt(task -> task.id));
        for (Task task : due) {
            if (task.cancelled)
                continue;
            if (task.period > 0)
                task.nextRun = tick + task.period;
            else
                synchronized (tasks) {
                    tasks.remove(task);
                }
            if (task.sync)
                task.run();
            else
                pool.execute(task::run);
        }
    }

    long currentTick() {
        synchronized (tasks) {
            return currentTick;
        }
    }

    /** Cancels everything and gives running async tasks a moment to end. */
    void shutdown() {
        synchronized (tasks) {
            tasks.forEach(task -> task.cancelled = true);
            tasks.clear();
        }
        pool.shutdown();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pool.shutdownNow();
    }
}
