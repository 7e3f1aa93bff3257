// Stand-in Paper server (not the real server): an online player. What reaches the player prints as
// "[NAME] text" with colours stripped; sounds, opened windows and teleports print too.
package standin.server;

import java.util.UUID;

import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.audience.MessageType;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

final class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final int entityId;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    /** The player's own view: the crafting grid over the inventory. */
    private final StandInView ownView;
    /** The view of an opened inventory, or null. */
    private volatile StandInView openView;
    private ItemStack cursor;
    private Location location;
    private EntityDamageEvent lastDamageCause;
    private volatile boolean online = true;

    StandInPlayer(StandInServer server, String name, UUID uniqueId, int entityId, Location location) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
        this.entityId = entityId;
        this.location = location.clone();
        this.ownView = new StandInView(new StandInInventory(InventoryType.CRAFTING, this, 5, "Crafting"), inventory, this);
    }

    // messages

    @Override
    public void sendMessage(String message) {
        Text.message(name, message);
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages)
            sendMessage(message);
    }

    /** Every Component message of Adventure's Audience ends here. */
    @Override
    @SuppressWarnings("deprecation")
    public void sendMessage(Identity source, Component message, MessageType type) {
        for (String line : Text.component(message).split("\n", -1))
            Host.out("[" + name + "] " + line);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Host.out("[" + name + "] sound " + sound.name());
    }

    // identity and permissions

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return uniqueId; }

    @Override
    public int getEntityId() { return entityId; }

    @Override
    public EntityType getType() { return EntityType.PLAYER; }

    @Override
    public boolean isOnline() { return online; }

    void setOnline(boolean online) { this.online = online; }

    @Override
    public Player getPlayer() { return online ? this : null; }

    @Override
    public boolean isOp() { return server.isOp(uniqueId); }

    @Override
    public void setOp(boolean value) { server.setOp(uniqueId, value); }

    /** An operator has every permission; others none. */
    @Override
    public boolean hasPermission(String permission) { return isOp(); }

    @Override
    public boolean isSneaking() { return false; }

    // position

    @Override
    public World getWorld() { return location.getWorld(); }

    @Override
    public Location getLocation() { return location.clone(); }

    /** Fires PlayerTeleportEvent; unless cancelled, closes an open window, moves and shows the player's armour again. */
    @Override
    public boolean teleport(Location destination) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), destination.clone());
        server.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;
        if (openView != null)
            closeInventory();
        location = event.getTo().clone();
        Host.out("[" + name + "] teleported to " + location.getWorld().getName() + " " + location.getX() + " "
                + location.getY() + " " + location.getZ());
        for (Player other : server.getOnlinePlayers())
            if (other != this)
                Host.sendEquipment(other, this);
        return true;
    }

    @Override
    public EntityDamageEvent getLastDamageCause() { return lastDamageCause; }

    @Override
    public void setLastDamageCause(EntityDamageEvent event) { this.lastDamageCause = event; }

    // inventory

    @Override
    public StandInPlayerInventory getInventory() { return inventory; }

    /** Closes an open window first (InventoryCloseEvent), then opens the inventory in a new view. */
    @Override
    public InventoryView openInventory(Inventory opened) {
        if (openView != null)
            closeInventory();
        StandInInventory top = (StandInInventory) opened;
        StandInView view = new StandInView(top, inventory, this);
        openView = view;
        top.addViewer(this);
        Host.out("[" + name + "] opened \"" + Text.strip(view.getTitle()) + "\" (" + top.getSize() + " slots)");
        return view;
    }

    @Override
    public InventoryView getOpenInventory() {
        StandInView view = openView;
        return view != null ? view : ownView;
    }

    /** The opened view, or null when only the player's own inventory is shown. */
    StandInView openView() {
        return openView;
    }

    /** Fires InventoryCloseEvent for an open window, closes it and puts the cursor stack back into the inventory. */
    @Override
    public void closeInventory() {
        StandInView view = openView;
        if (view == null)
            return;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (openView == view)
            openView = null;
        view.getTopInventory().removeViewer(this);
        if (cursor != null) {
            ItemStack held = cursor;
            cursor = null;
            for (ItemStack rest : inventory.addItem(held).values())
                Host.out("[" + name + "] dropped " + Text.item(rest));
        }
    }

    /** Null when the cursor is empty. */
    @Override
    public ItemStack getItemOnCursor() {
        if (cursor != null && StandInInventory.empty(cursor))
            cursor = null;
        return cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = StandInInventory.empty(item) ? null : item.clone();
    }

    /** The stand-in client always shows the server's state, so there is nothing to resend. */
    @Override
    public void updateInventory() {
    }

    // equality as on a server: same UUID, and for two online players the same entity

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OfflinePlayer other) || !uniqueId.equals(other.getUniqueId()))
            return false;
        return !(obj instanceof StandInPlayer player) || player.entityId == entityId;
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + name + "}";
    }
}
