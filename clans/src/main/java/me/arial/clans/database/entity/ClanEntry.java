/*
 * Holds one clan loaded from storage, decoding packed string columns into Bukkit types in the
 * constructor. The color is stored as "r g b", homes as comma-separated "name world x y z"
 * entries, members as a comma list, and inventory as comma-separated "slot base64" entries. A null
 * column becomes an empty collection or a null color. The getters return the internal collections
 * themselves, so changes made through them alter this entry.
 */
package me.arial.clans.database.entity;

import java.beans.ConstructorProperties;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import me.arial.clans.misc.SerializeInventory;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ClanEntry {
    private String owner;
    private String name;

    private long balance;
    private int exp;
    private boolean allyDamage;

    private boolean glow;
    private Color color;

    private Map<String, Location> homes;
    private List<String> members;

    private Map<Integer, ItemStack> inventorySlots;

    /**
     * The names map storage columns to parameters by position; clan_id fills the owner field.
     */
    @ConstructorProperties({"clan_id", "name", "balance", "exp", "ally_damage", "homes", "members", "inventory", "glow", "color"})
    public ClanEntry(String owner, String name, long balance, int exp, boolean allyDamage, String homes, String members, String inventory, boolean glow, String color) {
        this.owner = owner;
        this.name = name;
        this.balance = balance;
        this.exp = exp;
        this.allyDamage = allyDamage;

        this.glow = glow;
        // For example, "255 128 0" gives an orange Color; each component must be within 0–255, or
        // Color.fromRGB throws.
        this.color = color == null ? null : Optional.of(color).map(clr-> {
            String[] rgb = clr.split(" ");
            int r = Integer.valueOf(rgb[0]);
            int g = Integer.valueOf(rgb[1]);
            int b = Integer.valueOf(rgb[2]);
            return Color.fromRGB(r,g,b);
        }).get();

        if(homes != null) {
            // For example, "base world 10 64 -5,mine world 0 12 0" gives two homes;
            // Bukkit.getWorld returns null for a world that is not loaded, leaving a Location
            // without a world.
            this.homes = Arrays.stream(homes.split(",")).map(wrapped -> {
                String[] args = wrapped.split(" ");
                String homeName = args[0];
                String worldName = args[1];
                double x = Double.valueOf(args[2]);
                double y = Double.valueOf(args[3]);
                double z = Double.valueOf(args[4]);
                return new AbstractMap.SimpleEntry<>(homeName, new Location(Bukkit.getWorld(worldName), x, y, z));
            }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        } else {
            this.homes = new HashMap<>();
        }

        if(members != null) {
            // An empty string here yields one member with an empty name rather than an empty list.
            this.members = Arrays.stream(members.split(",")).collect(Collectors.toList());
        } else {
            this.members = new ArrayList<>();
        }

        if(inventory != null) {
            this.inventorySlots = Arrays.stream(inventory.split(",")).map(wrapped -> {
                String[] args = wrapped.split(" ");
                // Each entry is a slot number and a Base64 item separated by one space; a repeated
                // slot makes toMap throw.
                Integer slot = Integer.valueOf(args[0]);
                ItemStack item = SerializeInventory.itemStackFromBase64(args[1]);
                return new AbstractMap.SimpleEntry<>(slot, item);
            }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        } else {
            this.inventorySlots = new HashMap<>();
        }
    }

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public long getBalance() {
        return balance;
    }

    public int getExp() {
        return exp;
    }

    public boolean isAllyDamage() {
        return allyDamage;
    }

    public Map<String, Location> getHomes() {
        return homes;
    }

    public List<String> getMembers() {
        return members;
    }

    public Map<Integer, ItemStack> getInventorySlots() {
        return inventorySlots;
    }

    public boolean isGlow() {
        return glow;
    }

    public Color getColor() {
        return color;
    }
}
