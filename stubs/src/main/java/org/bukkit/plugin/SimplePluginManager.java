// Stand-in for the Paper server API (org.bukkit.plugin): keeps the plug-ins and dispatches events to their
// @EventHandler methods, LOWEST priority first, MONITOR last.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class SimplePluginManager implements PluginManager {

    /** One @EventHandler method of a registered listener. */
    private record RegisteredHandler(Plugin plugin, Listener listener, Method method, Class<?> eventType,
            EventPriority priority, boolean ignoreCancelled) {
    }

    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<RegisteredHandler> handlers = new CopyOnWriteArrayList<>();

    public SimplePluginManager(Server server) {
        this.server = server;
    }

    /** Stand-in: makes a plug-in known (not yet enabled). */
    public synchronized void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName().toLowerCase(), plugin);
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return plugins.get(name.replace(' ', '_').toLowerCase());
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return isPluginEnabled(getPlugin(name));
    }

    @Override
    public synchronized boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.containsValue(plugin) && plugin.isEnabled();
    }

    /** Runs onEnable; if it throws, the error is logged and the plug-in disabled again. */
    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled())
            return;
        // Unlike Bukkit, neither this method nor disablePlugin calls a PluginEnableEvent or
        // PluginDisableEvent.
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            disablePlugin(plugin);
        }
    }

    /** Runs onDisable, then drops the plug-in's listeners, tasks and services. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled())
            return;
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
        handlers.removeIf(handler -> handler.plugin() == plugin);
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
    }

    /** Registers every method annotated @EventHandler that takes one Event parameter. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException here; the stub throws IllegalStateException
        // instead.
        if (!plugin.isEnabled())
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>();
        for (Method method : listener.getClass().getMethods())
            methods.add(method);
        for (Method method : listener.getClass().getDeclaredMethods())
            methods.add(method);
        List<RegisteredHandler> found = new ArrayList<>();
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic())
                continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName()
                        + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString()
                        + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            found.add(new RegisteredHandler(plugin, listener, method, method.getParameterTypes()[0],
                    annotation.priority(), annotation.ignoreCancelled()));
        }
        handlers.addAll(found);
    }

    /**
     * Calls every handler whose parameter type accepts the event, by priority (registration order within one
     * priority). Handlers with ignoreCancelled are skipped once the event is cancelled. A handler's exception is
     * logged and dispatch goes on.
     */
    @Override
    public void callEvent(Event event) {
        // Handlers are matched with isInstance, so a handler that takes a parent event type also
        // gets the events of its subclasses. Bukkit instead calls only the handlers on the event's
        // own HandlerList, and it needs a static getHandlerList on the registered event type.
        List<RegisteredHandler> matching = new ArrayList<>();
        for (RegisteredHandler handler : handlers)
            if (handler.eventType().isInstance(event))
                matching.add(handler);
        matching.sort(Comparator.comparing(RegisteredHandler::priority));
        for (RegisteredHandler handler : matching) {
            if (!handler.plugin().isEnabled())
                continue;
            if (handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled())
                continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException ex) {
                logEventError(event, handler, ex.getCause());
            } catch (Throwable ex) {
                logEventError(event, handler, ex);
            }
        }
    }

    private void logEventError(Event event, RegisteredHandler handler, Throwable cause) {
        handler.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                + handler.plugin().getDescription().getFullName(), cause);
    }
}
