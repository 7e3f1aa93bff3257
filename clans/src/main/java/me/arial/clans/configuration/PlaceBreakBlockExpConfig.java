/*
 * Backs the PlaceBreakBlockExp config, which holds blacklisted worlds and separate exp values for
 * placing and breaking each block material, and reads them back as per-material maps. Defaults are
 * filled in without overwriting existing entries.
 */
package me.arial.clans.configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.arial.api.configuration.Config;

import org.bukkit.Material;
import org.bukkit.plugin.Plugin;

public class PlaceBreakBlockExpConfig extends Config {
    public PlaceBreakBlockExpConfig(Plugin plugin) {
        super(plugin, "PlaceBreakBlockExp");
    }

    @Override
    protected void onFirstLoad() {}

    @Override
    protected void checkDefault() {
        setIfNotExists("blacklist-worlds", List.of("ExampleWorld", "TwoExample"));
        for(Material material : Material.values()) {
            // Only non-legacy block materials get defaults, two keys each, both set to 5 when
            // missing.
            if (material.isBlock() && !material.isLegacy()) {
                setIfNotExists("blocks."+material.name()+".exp-on-place", 5);
                setIfNotExists("blocks."+material.name()+".exp-on-break", 5);
            }
        }
    }

    /**
     * Each key under blocks must be an exact Material constant name or valueOf throws; values stay
     * as unparsed strings, and an entry without exp-on-place maps to null.
     */
    public Map<Material, String> getPlaceExpMap() {
        Map<Material, String> placeExpMap = new HashMap<>();
        for (String material : config.getConfigurationSection("blocks").getKeys(false)) {
            String expOnPlace = config.getString("blocks." + material + ".exp-on-place");
            placeExpMap.put(Material.valueOf(material), expOnPlace);
        }
        return placeExpMap;
    }

    /**
     * Reads the same blocks section as the place map but takes the exp-on-break value.
     */
    public Map<Material, String> getBreakExpMap() {
        Map<Material, String> breakExpMap = new HashMap<>();
        for (String material : config.getConfigurationSection("blocks").getKeys(false)) {
            String expOnBreak = config.getString("blocks." + material + ".exp-on-break");
            breakExpMap.put(Material.valueOf(material), expOnBreak);
        }
        return breakExpMap;
    }

    public List<String> getBlackListWorlds() {
        List<String> result = new ArrayList<>();

        // A missing or non-list key gives an empty list rather than null.
        if (config.getList("blacklist-worlds") == null) return result;
        result = config.getStringList("blacklist-worlds");

        return result;
    }

}
