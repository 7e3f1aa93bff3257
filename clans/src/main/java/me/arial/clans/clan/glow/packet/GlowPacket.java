/*
 * Makes chosen players see another player's armor as leather dyed in a given color, without
 * touching the real items. A static map keeps, per target, the fake pieces each viewer should see.
 * applyPacketFor fills that map and sends fake equipment, and drop empties it and resends the real
 * armor. A ProtocolLib listener rewrites each later equipment packet for a mapped target, so the
 * server's own equipment updates do not undo the fake look. Each constructed instance registers
 * its own listener, while the map is shared by all of them.
 */
package me.arial.clans.clan.glow.packet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.arial.clans.ClansPlugin;
import me.arial.util.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GlowPacket {

    /**
     * Static, so all GlowPacket instances share it. Keys are target UUIDs and are never removed
     * here; entries leave the lists only in drop.
     */
    private static Map<UUID, List<Viewer>> map = new HashMap<>();
    public GlowPacket() {
        final ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();

        // Replaces armor in outgoing equipment packets with the colored copies stored for that viewer
        protocolManager.addPacketListener(new PacketAdapter(ClansPlugin.getInstance(), ListenerPriority.NORMAL, PacketType.Play.Server.ENTITY_EQUIPMENT) {
            @Override
            public void onPacketSending(PacketEvent e)
            {
                PacketContainer container = e.getPacket();
                int entityID = container.getIntegers().read(0);
                Player packetViewer = e.getPlayer();
                // Linear search over online players by entity ID. A non-player entity gives null,
                // and its packet goes out unchanged.
                Player target = Bukkit.getOnlinePlayers().stream().filter(onlinePlayer -> onlinePlayer.getEntityId() == entityID)
                        .findFirst()
                        .orElse(null);
                if (target == null) return;
                List<Viewer> viewerList = map.get(target.getUniqueId());
                if (viewerList == null) return;
                for(Viewer viewer : viewerList) {
                    // Only the first entry for this recipient is applied, because the loop breaks
                    // after rewriting.
                    if (viewer.getViewer().equals(packetViewer.getUniqueId())) {
                        // Only the four armor slots are handled below; hand slots keep whatever
                        // the server sent.
                        List<Pair<EnumWrappers.ItemSlot, ItemStack>> stackPairs = container.getSlotStackPairLists().read(0);
                        for (Pair<EnumWrappers.ItemSlot, ItemStack> pair : stackPairs) {
                            ItemStack item = pair.getSecond();
                            EnumWrappers.ItemSlot itemSlot = pair.getFirst();
                            // Empty slots stay empty, so taking a piece off shows nothing rather
                            // than fake armor.
                            if(item.getType() == Material.AIR) continue;
                            switch(itemSlot) {
                                case HEAD:
                                    // A null stored piece means this slot was not faked, so the
                                    // real item stays; continue moves on to the next pair.
                                    if(viewer.getHead() == null) continue;
                                    pair.setSecond(viewer.getHead());
                                    break;
                                case CHEST:
                                    if(viewer.getChest() == null) continue;
                                    pair.setSecond(viewer.getChest());
                                    break;
                                case LEGS:
                                    if(viewer.getLegs() == null) continue;
                                    pair.setSecond(viewer.getLegs());
                                    break;
                                case FEET:
                                    if(viewer.getFeet() == null) continue;
                                    pair.setSecond(viewer.getFeet());
                                    break;
                            }
                        }
                        // The pairs were changed in place, then written into a deep copy that
                        // replaces the outgoing packet for this recipient only.
                        PacketContainer newPacket = container.deepClone();
                        newPacket.getSlotStackPairLists().write(0,stackPairs);
                        e.setPacket(newPacket);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Each recipient gets its own packet and map entry; the target itself is skipped inside
     * applyPacketFor.
     */
    public void send(Player target, Color color, Collection<Player> recipients) {
        for (Player player : recipients) {
            applyPacketFor(player, target, color);
        }
    }

    /**
     * Sends the target's real armor and forgets the fake pieces stored for these recipients.
     */
    public void drop(Player target, Collection<Player> recipients) {
        final ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();

        final PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.ENTITY_EQUIPMENT);
        packet.getIntegers().write(0, target.getEntityId());
        List<Pair<EnumWrappers.ItemSlot, ItemStack>> equipment = new ArrayList<>();
        int count = 0;
        // Slots where the inventory getter returns null are left out of the packet instead of
        // being sent as empty.
        if(target.getInventory().getHelmet() != null) {
            equipment.add(new Pair(EnumWrappers.ItemSlot.HEAD, target.getInventory().getHelmet()));
            count++;
        }
        if(target.getInventory().getChestplate() != null) {
            equipment.add(new Pair(EnumWrappers.ItemSlot.CHEST, target.getInventory().getChestplate()));
            count++;
        }
        if(target.getInventory().getLeggings() != null) {
            equipment.add(new Pair(EnumWrappers.ItemSlot.LEGS, target.getInventory().getLeggings()));
            count++;
        }
        if(target.getInventory().getBoots() != null) {
            equipment.add(new Pair(EnumWrappers.ItemSlot.FEET, target.getInventory().getBoots()));
            count++;
        }
        packet.getSlotStackPairLists().write(0, equipment);

        // Viewers who went offline get no packet, so their fake pieces go now; they would
        // otherwise still apply when they come back.
        if (map.containsKey(target.getUniqueId())) {
            map.get(target.getUniqueId()).removeIf(viewer -> !Bukkit.getOfflinePlayer(viewer.getViewer()).isOnline());
        }
        for (Player player : recipients) {
            // The target is never sent its own armor. With no armor pieces, nothing is sent, but
            // the recipient's fake pieces still go.
            if (player.equals(target)) {
                continue;
            } else if (map.containsKey(target.getUniqueId())) {
                // Only this recipient's entry goes. Other viewers keep their fake pieces.
                map.get(target.getUniqueId()).removeIf(viewer -> viewer.getViewer().equals(player.getUniqueId()));
            }
            if (count != 0) protocolManager.sendServerPacket(player, packet);
        }
    }

    /**
     * Builds and sends one recipient's fake equipment for the target, and records it so the
     * listener keeps it in place. A slot is faked only when its material name ends with the
     * matching piece name. So a DIAMOND_HELMET becomes a dyed LEATHER_HELMET, while a pumpkin on
     * the head or an elytra in the chest slot still shows as itself.
     */
    public void applyPacketFor(Player receiver, Player target, Color color) {
        // A player never sees fake armor on themselves.
        if (receiver.equals(target)) {
            return;
        }
        final ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
        final PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.ENTITY_EQUIPMENT);
        packet.getIntegers().write(0, target.getEntityId());
        List<Pair<EnumWrappers.ItemSlot, ItemStack>> equipment = new ArrayList<>();
        int count = 0;
        ItemStack head = null;
        ItemStack chest = null;
        ItemStack legs = null;
        ItemStack feet = null;
        if (target.getInventory().getHelmet() != null
                && target.getInventory().getHelmet().getType().toString().endsWith("HELMET")) {
            head = new ItemBuilder(Material.LEATHER_HELMET).setLeatherColor(color).build();
            equipment.add(new Pair(EnumWrappers.ItemSlot.HEAD, head));
            count++;
        }
        if (target.getInventory().getChestplate() != null
                && target.getInventory().getChestplate().getType().toString().endsWith("CHESTPLATE")) {
            chest = new ItemBuilder(Material.LEATHER_CHESTPLATE).setLeatherColor(color).build();
            equipment.add(new Pair(EnumWrappers.ItemSlot.CHEST, chest));
            count++;
        }
        if (target.getInventory().getLeggings() != null
                && target.getInventory().getLeggings().getType().toString().endsWith("LEGGINGS")) {
            legs = new ItemBuilder(Material.LEATHER_LEGGINGS).setLeatherColor(color).build();
            equipment.add(new Pair(EnumWrappers.ItemSlot.LEGS, legs));
            count++;
        }
        if (target.getInventory().getBoots() != null
                && target.getInventory().getBoots().getType().toString().endsWith("BOOTS")) {
            feet= new ItemBuilder(Material.LEATHER_BOOTS).setLeatherColor(color).build();
            equipment.add(new Pair(EnumWrappers.ItemSlot.FEET, feet));
            count++;
        }
        packet.getSlotStackPairLists().write(0, equipment);
        // With no fakeable piece, nothing is stored or sent, and pieces stored earlier for this
        // recipient stay as they were.
        if (count != 0) {
            if(map.containsKey(target.getUniqueId())) {
                List<Viewer> list = map.get(target.getUniqueId());
                boolean found = false;
                // The loop does not stop at a match, so every entry for this recipient is
                // overwritten; slots not faked this time become null.
                for (Viewer viewer : list) {
                    if(viewer.getViewer().equals(receiver.getUniqueId())) {
                        viewer.setHead(head);
                        viewer.setChest(chest);
                        viewer.setLegs(legs);
                        viewer.setFeet(feet);
                        found = true;
                    }
                }
                if (!found) list.add(new Viewer(receiver.getUniqueId(), head, chest, legs, feet));
            } else {
                // A mutable ArrayList is needed because later calls add to this list and removeIf
                // from it.
                map.put(target.getUniqueId(), new ArrayList<>(List.of(new Viewer(receiver.getUniqueId(), head, chest, legs, feet))));
            }
            // The entry is stored before sending, so each later equipment packet for this target
            // is already rewritten for this recipient.
            protocolManager.sendServerPacket(receiver, packet);
        }

    }

    /**
     * One recipient's view of a target: the recipient's UUID plus one dyed leather piece per armor
     * slot, each null when that slot keeps its real item.
     */
    private static class Viewer {
        private UUID viewer;
        private ItemStack head;
        private ItemStack chest;
        private ItemStack legs;
        private ItemStack feet;

        public Viewer(UUID viewer, ItemStack head, ItemStack chest, ItemStack legs, ItemStack feet) {
            this.viewer = viewer;
            this.head = head;
            this.chest = chest;
            this.legs = legs;
            this.feet = feet;
        }

        public UUID getViewer() {
            return viewer;
        }

        public void setViewer(UUID viewer) {
            this.viewer = viewer;
        }

        public ItemStack getHead() {
            return head;
        }

        public void setHead(ItemStack head) {
            this.head = head;
        }

        public ItemStack getChest() {
            return chest;
        }

        public void setChest(ItemStack chest) {
            this.chest = chest;
        }

        public ItemStack getLegs() {
            return legs;
        }

        public void setLegs(ItemStack legs) {
            this.legs = legs;
        }

        public ItemStack getFeet() {
            return feet;
        }

        public void setFeet(ItemStack feet) {
            this.feet = feet;
        }

        @Override
        public String toString() {
            // The name comes through getOfflinePlayer, so this works while the viewer is offline.
            // The name can be null for a UUID the server has never seen.
            return Bukkit.getOfflinePlayer(viewer).getName();
        }
    }

}
