package me.arial.clans.clan.glow.packet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.EnumWrappers.ItemSlot;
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

/**
 * Shows a target's armor to chosen receivers as leather pieces dyed one color, without touching
 * the real inventory. The state is per target and per receiver, so different receivers can see
 * different colors on the same target.
 */
public class GlowPacket {

    /**
     * Key is the target's UUID, and the value is one Viewer per receiver. This map is static, so
     * every GlowPacket instance and every listener it registers share it.
     */
    private static Map<UUID, List<Viewer>> map = new HashMap<>();

    /**
     * Each construction registers one more equipment listener with ProtocolLib.
     */
    public GlowPacket() {
        ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();

        // Swaps the target's armor in outgoing equipment packets for the colored copies stored for that viewer
        protocolManager.addPacketListener(new PacketAdapter(ClansPlugin.getInstance(), ListenerPriority.HIGHEST, PacketType.Play.Server.ENTITY_EQUIPMENT) {
            @Override
            public void onPacketSending(PacketEvent e) {
                PacketContainer container = e.getPacket();
                int entityID = container.getIntegers().read(0);
                Player packetViewer = e.getPlayer();

                // Looks up the target by entity id among online players only. Equipment packets
                // for mobs and other entities find no match here and go out unchanged.
                Player target = Bukkit.getOnlinePlayers().stream().filter(onlinePlayer -> onlinePlayer.getEntityId() == entityID).findFirst().orElse(null);
                if(target == null)
                    return;

                List<Viewer> viewerList = map.get(target.getUniqueId());
                if(viewerList == null)
                    return;

                for (Viewer viewer : viewerList) {
                    // Only the receiver that has a stored Viewer gets substituted items. Everyone
                    // else sees the real armor.
                    if(viewer.getViewer().equals(packetViewer.getUniqueId())) {
                        List<Pair<EnumWrappers.ItemSlot, ItemStack>> stackPairs = container.getSlotStackPairLists().read(0);
                        for(Pair<EnumWrappers.ItemSlot, ItemStack> pair : stackPairs) {

                            ItemStack item = pair.getSecond();
                            EnumWrappers.ItemSlot itemSlot = pair.getFirst();

                            // An AIR slot stays AIR, so taking a piece off is never masked by a
                            // colored copy. A null stored copy keeps the real item for that slot.
                            if(item.getType() != Material.AIR)
                                switch (itemSlot) {
                                    case HEAD:
                                        if(viewer.getHead() != null) {
                                            pair.setSecond(viewer.getHead());
                                        }
                                        break;
                                    case CHEST:
                                        if(viewer.getChest() != null) {
                                            pair.setSecond(viewer.getChest());
                                        }
                                        break;

                                    case LEGS:
                                        if(viewer.getLegs() != null) {
                                            pair.setSecond(viewer.getLegs());
                                        }
                                        break;

                                    case FEET:
                                    if(viewer.getFeet() != null) {
                                        pair.setSecond(viewer.getFeet());
                                    }
                                    break;

                                }
                        }
                        // The edited list is written into a clone, which replaces the packet for
                        // this receiver only.
                        PacketContainer newPacket = container.deepClone();
                        newPacket.getSlotStackPairLists().write(0, stackPairs);
                        e.setPacket(newPacket);
                        // At most one Viewer per receiver is expected, so the first match ends the
                        // scan.
                        return;
                    }
                }
            }
        });
    }

    public void send(Player target, Color color, Collection<Player> recipients) {

        for (Player player : recipients)
            applyPacketFor(player, target, color);

    }

    /**
     * Restores the real armor for each recipient and forgets all stored copies for the target.
     * Null slots are left out. If the target wears nothing, or the target is the only recipient,
     * nothing is sent and the map entry stays.
     */
    public void drop(Player target, Collection<Player> recipients) {

        ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();

        PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.ENTITY_EQUIPMENT);
        packet.getIntegers().write(0, target.getEntityId());

        List<Pair<ItemSlot, ItemStack>> equipment = new ArrayList<>();

        int count = 0;

        if (target.getInventory().getHelmet() != null) {
            equipment.add(new Pair<>(ItemSlot.HEAD, target.getInventory().getHelmet()));
            count++;
        }

        if (target.getInventory().getChestplate() != null) {
            equipment.add(new Pair<>(ItemSlot.CHEST, target.getInventory().getChestplate()));
            count++;
        }

        if (target.getInventory().getLeggings() != null) {
            equipment.add(new Pair<>(ItemSlot.LEGS, target.getInventory().getLeggings()));
            count++;
        }


        if (target.getInventory().getBoots() != null) {
            equipment.add(new Pair<>(ItemSlot.FEET, target.getInventory().getBoots()));
            count++;
        }

        packet.getSlotStackPairLists().write(0, equipment);

        for (Player player : recipients)
            if (!player.equals(target) && count != 0) {
                // The entry is removed before sending. Otherwise the listener above would swap the
                // colored copies back into this packet.
                map.remove(target.getUniqueId());
                protocolManager.sendServerPacket(player, packet);
            }
    }


    /**
     * The target is never sent a fake of its own armor. Only pieces whose material name ends in
     * the slot word are faked. For example, DIAMOND_HELMET becomes a LEATHER_HELMET in the given
     * color, while a pumpkin in the head slot is skipped and stays null.
     */
    public void applyPacketFor(Player receiver, Player target, Color color) {

        if(receiver.equals(target))
            return;

        ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
        PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.ENTITY_EQUIPMENT);
        packet.getIntegers().write(0, target.getEntityId());

        List<Pair<ItemSlot, ItemStack>> equipment = new ArrayList<>();

        int count = 0;
        ItemStack head = null, chest = null, legs = null, feet = null;

        if (target.getInventory().getHelmet() != null && target.getInventory().getHelmet().getType().toString().endsWith("HELMET")) {
            head = new ItemBuilder(Material.LEATHER_HELMET).setLeatherColor(color).build();
            equipment.add(new Pair<>(ItemSlot.HEAD, head));
            count++;
        }


        if (target.getInventory().getChestplate() != null && target.getInventory().getChestplate().getType().toString().endsWith("CHESTPLATE")) {
            chest = new ItemBuilder(Material.LEATHER_CHESTPLATE).setLeatherColor(color).build();
            equipment.add(new Pair<>(ItemSlot.CHEST, chest));
            count++;
        }

        if (target.getInventory().getLeggings() != null && target.getInventory().getLeggings().getType().toString().endsWith("LEGGINGS")) {
            legs = new ItemBuilder(Material.LEATHER_LEGGINGS).setLeatherColor(color).build();
            equipment.add(new Pair<>(ItemSlot.LEGS, legs));
            count++;
        }


        if (target.getInventory().getBoots() != null && target.getInventory().getBoots().getType().toString().endsWith("BOOTS")) {
            feet = new ItemBuilder(Material.LEATHER_BOOTS).setLeatherColor(color).build();
            equipment.add(new Pair<>(ItemSlot.FEET, feet));
            count++;
        }

        packet.getSlotStackPairLists().write(0, equipment);

        // With no qualifying piece, nothing is stored or sent, and any earlier entry for this
        // receiver is kept as it was.
        if (count != 0) {

            if(map.containsKey(target.getUniqueId())) {
                List<Viewer> list = map.get(target.getUniqueId());
                boolean found = false;
                for (Viewer viewer : list) {
                    // All four slots are overwritten, including with null, so a piece the target
                    // no longer wears stops being faked.
                    if(viewer.getViewer().equals(receiver.getUniqueId())) {
                        viewer.setHead(head);
                        viewer.setChest(chest);
                        viewer.setLegs(legs);
                        viewer.setFeet(feet);
                        found = true;
                    }
                }
                if(!found)
                    list.add(new Viewer(receiver.getUniqueId(), head, chest, legs, feet));
            } else
                map.put(target.getUniqueId(), new ArrayList<>(List.of(new Viewer(receiver.getUniqueId(), head, chest, legs, feet))));

            // The map is updated before sending, so when this packet passes the listener it finds
            // the same colored items and keeps them.
            protocolManager.sendServerPacket(receiver, packet);
        }
    }

    /**
     * Holds the colored copies sent to one receiver. A null slot means that slot shows the real
     * item.
     */
    private static class Viewer {
        private UUID viewer;

        private ItemStack head, chest, legs, feet;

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
            return Bukkit.getOfflinePlayer(viewer).getName();
        }
    }
}
