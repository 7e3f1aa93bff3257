/*
 * Backs the KillEntityExp config, which holds a list of blacklisted worlds and a kill-exp value
 * for each living entity type (default 15), and reads both back.
 */
package me.arial.clans.configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.arial.api.configuration.Config;

import org.bukkit.entity.EntityType;
import org.bukkit.plugin.Plugin;

public class KillEntityExpConfig extends Config {
    public KillEntityExpConfig(Plugin plugin) {
        super(plugin, "KillEntityExp");
    }

    @Override
    protected void onFirstLoad() {}

    @Override
    protected void checkDefault() {
        setIfNotExists("blacklist-worlds", List.of("ExampleWorld", "TwoExample"));
        // Defaults are only written for missing keys, so edited values are kept, and living entity
        // types missing from the file are added.
        for(EntityType entityType : EntityType.values()) {
            if (entityType.isAlive()) {
                setIfNotExists("entities."+entityType.name()+".kill-exp", 15);
            }
        }
    }

    public Map<EntityType, String> getKillExpMap() {
        Map<EntityType, String> killExpMap = new HashMap<>();
        for (String entityTypeKey : config.getConfigurationSection("entities").getKeys(false)) {
            // valueOf throws IllegalArgumentException if a key under entities is not an exact
            // EntityType constant name.
            EntityType entityType = EntityType.valueOf(entityTypeKey);
            // The value is returned as the raw string and is not parsed into a number.
            String exp = config.getString("entities." + entityTypeKey + ".kill-exp");
            killExpMap.put(entityType, exp);
        }
        return killExpMap;
    }

    public List<String> getBlackListWorlds() {
        List<String> result = new ArrayList<>();

        // A missing or non-list key gives an empty list rather than null.
        if (config.getList("blacklist-worlds") == null) return result;
        result = config.getStringList("blacklist-worlds");

        return result;
    }
}
