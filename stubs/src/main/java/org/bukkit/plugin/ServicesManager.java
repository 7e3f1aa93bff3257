// Stand-in for the Paper server API (org.bukkit.plugin): services plug-ins offer each other (e.g. an Economy).
package org.bukkit.plugin;

public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    /** The registration with the highest priority, or null. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);

    /** The provider with the highest priority, or null. */
    <T> T getProvider(Class<T> service);

    void unregisterAll(Plugin plugin);
}
