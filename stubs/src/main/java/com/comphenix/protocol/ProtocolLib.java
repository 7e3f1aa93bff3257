// Stand-in for the ProtocolLib plug-in (not the real ProtocolLib): on enable it starts a fresh protocol manager and
// tells the stand-in server how to show a wearer's armour to a receiver (an equipment packet through the manager).
package com.comphenix.protocol;

import java.util.ArrayList;
import java.util.List;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers.ItemSlot;
import com.comphenix.protocol.wrappers.Pair;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import standin.server.Host;

public class ProtocolLib extends JavaPlugin {

    @Override
    public void onEnable() {
        ProtocolLibrary.reset();
        Host.setEquipmentSender((receiver, wearer) -> {
            ProtocolManager manager = ProtocolLibrary.getProtocolManager();
            PacketContainer packet = manager.createPacket(PacketType.Play.Server.ENTITY_EQUIPMENT);
            packet.getIntegers().write(0, wearer.getEntityId());
            PlayerInventory inventory = wearer.getInventory();
            List<Pair<ItemSlot, ItemStack>> equipment = new ArrayList<>();
            equipment.add(new Pair<>(ItemSlot.HEAD, orAir(inventory.getHelmet())));
            equipment.add(new Pair<>(ItemSlot.CHEST, orAir(inventory.getChestplate())));
            equipment.add(new Pair<>(ItemSlot.LEGS, orAir(inventory.getLeggings())));
            equipment.add(new Pair<>(ItemSlot.FEET, orAir(inventory.getBoots())));
            packet.getSlotStackPairLists().write(0, equipment);
            manager.sendServerPacket(receiver, packet);
        });
    }

    private static ItemStack orAir(ItemStack item) {
        return item != null ? item : new ItemStack(Material.AIR);
    }
}
