// Stand-in for the Paper server API (org.bukkit.enchantments): a few enchantments, by their API field names.
package org.bukkit.enchantments;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike Paper's Enchantment, which is abstract and not Serializable, this is a final,
 * serializable class.
 */
public final class Enchantment implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Map<String, Enchantment> byName = new LinkedHashMap<>();

    public static final Enchantment PROTECTION_ENVIRONMENTAL = register("PROTECTION_ENVIRONMENTAL", "protection", 4);
    public static final Enchantment DAMAGE_ALL = register("DAMAGE_ALL", "sharpness", 5);
    public static final Enchantment DIG_SPEED = register("DIG_SPEED", "efficiency", 5);
    public static final Enchantment SILK_TOUCH = register("SILK_TOUCH", "silk_touch", 1);
    public static final Enchantment DURABILITY = register("DURABILITY", "unbreaking", 3);
    public static final Enchantment LOOT_BONUS_BLOCKS = register("LOOT_BONUS_BLOCKS", "fortune", 3);
    public static final Enchantment ARROW_INFINITE = register("ARROW_INFINITE", "infinity", 1);
    public static final Enchantment LUCK = register("LUCK", "luck_of_the_sea", 3);
    public static final Enchantment MENDING = register("MENDING", "mending", 1);

    private final String name;
    private final String key;
    private final int maxLevel;

    private Enchantment(String name, String key, int maxLevel) {
        this.name = name;
        this.key = key;
        this.maxLevel = maxLevel;
    }

    private static Enchantment register(String name, String key, int maxLevel) {
        Enchantment enchantment = new Enchantment(name, key, maxLevel);
        byName.put(name, enchantment);
        return enchantment;
    }

    /** The API field name, e.g. DURABILITY. */
    public String getName() { return name; }

    /** The game's key without namespace, e.g. unbreaking. */
    public String getKeyName() { return key; }

    public int getMaxLevel() { return maxLevel; }

    public static Enchantment getByName(String name) {
        return byName.get(name);
    }

    /**
     * Gives only the nine constants declared here, unlike the server, which lists every registered
     * enchantment.
     */
    public static Enchantment[] values() {
        return byName.values().toArray(new Enchantment[0]);
    }

    /** Deserialised enchantments are the constants themselves. */
    private Object readResolve() throws ObjectStreamException {
        return byName.get(name);
    }

    @Override
    public String toString() {
        return "Enchantment[minecraft:" + key + ", " + name + "]";
    }
}
