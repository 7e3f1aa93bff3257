// Stand-in for ProtocolLib (not the real ProtocolLib): the protocol manager. Sending a packet runs the listeners
// registered for its type (LOWEST first, MONITOR last) and, unless one cancelled it, prints what the receiver sees:
// "[RECEIVER] sees SLOT=MATERIAL#rrggbb ... on OTHER" (#rrggbb only for dyed leather).
package com.comphenix.protocol;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.Pair;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.LeatherArmorMetaImpl;
import standin.server.Host;

public class ProtocolLibrary {

    private static volatile ProtocolManager manager = new Manager();

    public static ProtocolManager getProtocolManager() {
        return manager;
    }

    /** A fresh manager (no listeners) for each start of the ProtocolLib plug-in. */
    static void reset() {
        manager = new Manager();
    }

    private static final class Manager implements ProtocolManager {

        private final List<PacketListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void addPacketListener(PacketListener listener) {
            listeners.add(listener);
        }

        @Override
        public PacketContainer createPacket(PacketType type) {
            return new PacketContainer(type);
        }

        @Override
        public void sendServerPacket(Player receiver, PacketContainer packet) {
            PacketEvent event = new PacketEvent(packet, receiver);
            List<PacketListener> ordered = new ArrayList<>(listeners);
            ordered.sort(Comparator.comparing(PacketListener::getSendingPriority));
            for (PacketListener listener : ordered)
                if (listener.getSendingTypes().contains(packet.getType()))
                    listener.onPacketSending(event);
            if (!event.isCancelled())
                deliver(receiver, event.getPacket());
        }

        /**
         * ProtocolLib writes a sent packet to the receiver's connection; this stub only prints a
         * line naming each slot's material, with a colour for dyed leather, and the wearer's name
         * or, if no online player has that entity id, the bare id.
         */
        private void deliver(Player receiver, PacketContainer packet) {
            StringBuilder line = new StringBuilder("[" + receiver.getName() + "] sees");
            for (Pair<EnumWrappers.ItemSlot, ItemStack> pair : packet.getSlotStackPairLists().read(0)) {
                ItemStack item = pair.getSecond();
                line.append(' ').append(pair.getFirst().name()).append('=').append(item.getType());
                // Undyed leather shows no colour.
                if (item.getItemMeta() instanceof LeatherArmorMeta meta
                        && !meta.getColor().equals(LeatherArmorMetaImpl.DEFAULT_LEATHER_COLOR)) {
                    Color color = meta.getColor();
                    line.append(String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()));
                }
            }
            int entityId = packet.getIntegers().read(0);
            String other = Bukkit.getOnlinePlayers().stream()
                    .filter(player -> player.getEntityId() == entityId)
                    .map(Player::getName)
                    .findFirst()
                    .orElse(String.valueOf(entityId));
            Host.out(line.append(" on ").append(other).toString());
        }
    }
}
