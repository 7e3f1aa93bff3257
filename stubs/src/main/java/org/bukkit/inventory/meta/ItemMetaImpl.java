// Stand-in for the Paper server API (org.bukkit.inventory.meta): the stand-in's plain item meta; ItemStack picks
// it (or LeatherArmorMetaImpl / SkullMetaImpl) by material. Serializable so item stacks can be stored.
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/**
 * Unlike Paper's item meta, which is stored through ConfigurationSerializable rather than plain
 * Java serialization, this class relies on java.io.Serializable, so every field it or its
 * subclasses add must itself be serializable for stored item stacks to be read back.
 */
public class ItemMetaImpl implements ItemMeta, Serializable {

    private static final long serialVersionUID = 1L;

    private String displayName;
    private ArrayList<String> lore;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();

    /**
     * A meta of the kind the material takes, with the data of the given meta (null for an empty one);
     * null for air. Data the new kind cannot hold (a colour on a non-leather item) is dropped.
     */
    public static ItemMetaImpl forType(Material type, ItemMetaImpl from) {
        if (type.isAir())
            return null;
        ItemMetaImpl meta = switch (type) {
            case LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS -> new LeatherArmorMetaImpl();
            case PLAYER_HEAD -> new SkullMetaImpl();
            default -> new ItemMetaImpl();
        };
        if (from == null)
            return meta;
        if (from.getClass() == meta.getClass())
            return from.clone();
        meta.copyBase(from);
        return meta;
    }

    private void copyBase(ItemMetaImpl from) {
        displayName = from.displayName;
        lore = from.lore == null ? null : new ArrayList<>(from.lore);
        flags = EnumSet.copyOf(from.flags);
        enchants = new LinkedHashMap<>(from.enchants);
    }

    /** True when nothing is set. */
    public boolean isEmpty() {
        return displayName == null && lore == null && flags.isEmpty() && enchants.isEmpty();
    }

    @Override
    public boolean hasDisplayName() { return displayName != null; }

    @Override
    public String getDisplayName() { return displayName == null ? "" : displayName; }

    @Override
    public void setDisplayName(String name) { this.displayName = name; }

    @Override
    public boolean hasLore() { return lore != null; }

    @Override
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) { Collections.addAll(flags, itemFlags); }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag flag : itemFlags)
            flags.remove(flag);
    }

    @Override
    public Set<ItemFlag> getItemFlags() { return Collections.unmodifiableSet(EnumSet.copyOf(flags)); }

    @Override
    public boolean hasItemFlag(ItemFlag flag) { return flags.contains(flag); }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > ench.getMaxLevel()))
            return false;
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public boolean hasEnchants() { return !enchants.isEmpty(); }

    @Override
    public boolean hasEnchant(Enchantment ench) { return enchants.containsKey(ench); }

    @Override
    public int getEnchantLevel(Enchantment ench) { return enchants.getOrDefault(ench, 0); }

    @Override
    public Map<Enchantment, Integer> getEnchants() { return Collections.unmodifiableMap(new LinkedHashMap<>(enchants)); }

    @Override
    public boolean removeEnchant(Enchantment ench) { return enchants.remove(ench) != null; }

    @Override
    public ItemMetaImpl clone() {
        try {
            ItemMetaImpl meta = (ItemMetaImpl) super.clone();
            meta.copyBase(this);
            return meta;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemMetaImpl other && other.getClass() == getClass()
                && Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && flags.equals(other.flags) && enchants.equals(other.enchants);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), displayName, lore, flags, enchants);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(getClass().getSimpleName()).append("{");
        if (displayName != null)
            text.append("display-name=").append(displayName).append(", ");
        if (lore != null)
            text.append("lore=").append(lore).append(", ");
        if (!flags.isEmpty())
            text.append("flags=").append(flags).append(", ");
        if (!enchants.isEmpty())
            text.append("enchants=").append(enchants).append(", ");
        if (text.charAt(text.length() - 1) == ' ')
            text.setLength(text.length() - 2);
        return text.append("}").toString();
    }
}
