package me.arial.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import me.arial.api.misc.ColorParser;

import org.apache.commons.lang3.EnumUtils;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Mutable, chained item builder. Every build() returns a new ItemStack, so one builder can be
 * built many times. With parseColor set, the name and lore go through ColorParser when built; the
 * builder itself keeps them as given, and so does save.
 */
public class ItemBuilder {

    private final ItemStack item;
    private final boolean parseColor;
    private String name = "";
    private List<String> lore = new ArrayList<>();
    private boolean glow;
    private boolean hideFlags;
    private Color leatherColor;
    private OfflinePlayer owner;
    private Sound clickSound;

    public ItemBuilder(Material material) {
        this(new ItemStack(material), false);
    }

    /**
     * The stack is copied; its name and lore become the builder's, everything else on it is kept.
     */
    public ItemBuilder(ItemStack item) {
        this(item, false);
    }

    public ItemBuilder(ItemStack item, boolean parseColor) {
        this.item = item.clone();
        this.parseColor = parseColor;

        ItemMeta meta = this.item.getItemMeta();
        if (meta != null) {
            if (meta.hasDisplayName()) {
                this.name = meta.getDisplayName();
            }
            if (meta.hasLore()) {
                this.lore = new ArrayList<>(meta.getLore());
            }
        }
    }

    /**
     * Reads a section written by save, parsing colours of the name and lore when built. Other
     * keys in the section, such as action or price, are ignored.
     */
    public static ItemBuilder fromConfig(ConfigurationSection section) {
        return fromConfigParseColor(section, true);
    }

    public static ItemBuilder fromConfigParseColor(ConfigurationSection section, boolean parseColor) {
        Material material = Material.valueOf(section.getString("material", Material.AIR.name()));
        ItemBuilder builder = new ItemBuilder(new ItemStack(material), parseColor);

        builder.amount(section.getInt("amount", 1));
        builder.name(section.getString("name", ""));
        builder.lore(section.getStringList("lore"));
        builder.glow(section.getBoolean("glow", false));
        if (section.getBoolean("hide-flags", false)) {
            builder.hideFlags();
        }
        if (section.contains("color")) {
            builder.setLeatherColor(Color.fromRGB(section.getInt("color.r"), section.getInt("color.g"), section.getInt("color.b")));
        }
        String soundName = section.getString("click-sound");
        // An unknown or missing sound name leaves the item without a click sound.
        if (EnumUtils.isValidEnum(Sound.class, soundName)) {
            builder.setClickSound(Sound.valueOf(soundName));
        }

        return builder;
    }

    /**
     * Writes the item into the section. Keys left at their defaults are not written.
     */
    public void save(ConfigurationSection section) {
        section.set("material", item.getType().name());
        if (item.getAmount() != 1) {
            section.set("amount", item.getAmount());
        }
        if (!name.isEmpty()) {
            section.set("name", name);
        }
        if (!lore.isEmpty()) {
            section.set("lore", lore);
        }
        if (glow) {
            section.set("glow", true);
        }
        if (hideFlags) {
            section.set("hide-flags", true);
        }
        if (leatherColor != null) {
            section.set("color.r", leatherColor.getRed());
            section.set("color.g", leatherColor.getGreen());
            section.set("color.b", leatherColor.getBlue());
        }
        if (clickSound != null) {
            section.set("click-sound", clickSound.name());
        }
    }

    /**
     * An empty name means no custom name.
     */
    public ItemBuilder name(String name) {
        this.name = name == null ? "" : name;
        return this;
    }

    /**
     * Returns the name as given, or an empty string when there is none.
     */
    public String name() {
        return name;
    }

    public ItemBuilder lore(List<String> lore) {
        this.lore = lore == null ? new ArrayList<>() : new ArrayList<>(lore);
        return this;
    }

    /**
     * Returns the lines as given, never null.
     */
    public List<String> lore() {
        return lore;
    }

    public ItemBuilder addLore(String... lines) {
        lore.addAll(Arrays.asList(lines));
        return this;
    }

    public ItemBuilder amount(int amount) {
        item.setAmount(amount);
        return this;
    }

    /**
     * Adds an enchantment glint without showing the enchantment.
     */
    public ItemBuilder glow(boolean glow) {
        this.glow = glow;
        return this;
    }

    public ItemBuilder hideFlags() {
        this.hideFlags = true;
        return this;
    }

    /**
     * Only leather armour takes the colour; other items ignore it.
     */
    public ItemBuilder setLeatherColor(Color color) {
        this.leatherColor = color;
        return this;
    }

    /**
     * Only a player head takes the owner; other items ignore it.
     */
    public ItemBuilder setOwner(OfflinePlayer owner) {
        this.owner = owner;
        return this;
    }

    public ItemBuilder setClickSound(Sound clickSound) {
        this.clickSound = clickSound;
        return this;
    }

    public Sound getClickSound() {
        return clickSound;
    }

    /**
     * AIR has no meta, so it is returned as a plain stack.
     */
    public ItemStack build() {
        ItemStack result = item.clone();
        ItemMeta meta = result.getItemMeta();
        if (meta == null) {
            return result;
        }

        String displayName = parseColor ? ColorParser.parse(name) : name;
        meta.setDisplayName(displayName.isEmpty() ? null : displayName);
        List<String> displayLore = parseColor ? lore.stream().map(ColorParser::parse).collect(Collectors.toList()) : new ArrayList<>(lore);
        meta.setLore(displayLore.isEmpty() ? null : displayLore);

        if (glow) {
            meta.addEnchant(Enchantment.DURABILITY, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        if (hideFlags) {
            meta.addItemFlags(ItemFlag.values());
        }
        if (leatherColor != null && meta instanceof LeatherArmorMeta leatherMeta) {
            leatherMeta.setColor(leatherColor);
        }
        if (owner != null && meta instanceof SkullMeta skullMeta) {
            skullMeta.setOwningPlayer(owner);
        }

        result.setItemMeta(meta);
        return result;
    }
}
