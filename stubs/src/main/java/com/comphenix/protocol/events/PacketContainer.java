// Stand-in for ProtocolLib (not the real ProtocolLib): a packet with the equipment packet's fields, one int field
// (the entity id) and one list of slot/item pairs.
package com.comphenix.protocol.events;

import java.util.ArrayList;
import java.util.List;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.Pair;
import org.bukkit.inventory.ItemStack;

public class PacketContainer {

    private final PacketType type;
    private final StructureModifier<Integer> integers = new StructureModifier<>(List.of(0));
    private final StructureModifier<List<Pair<EnumWrappers.ItemSlot, ItemStack>>> slotStackPairLists =
            new StructureModifier<>(List.of(new ArrayList<>()));

    public PacketContainer(PacketType type) {
        this.type = type;
    }

    public PacketType getType() {
        return type;
    }

    public StructureModifier<Integer> getIntegers() {
        return integers;
    }

    public StructureModifier<List<Pair<EnumWrappers.ItemSlot, ItemStack>>> getSlotStackPairLists() {
        return slotStackPairLists;
    }

    /** A copy whose lists, pairs and items are new objects. */
    public PacketContainer deepClone() {
        PacketContainer copy = new PacketContainer(type);
        copy.integers.write(0, integers.read(0));
        List<Pair<EnumWrappers.ItemSlot, ItemStack>> pairs = new ArrayList<>();
        for (Pair<EnumWrappers.ItemSlot, ItemStack> pair : slotStackPairLists.read(0))
            pairs.add(new Pair<>(pair.getFirst(), pair.getSecond() == null ? null : pair.getSecond().clone()));
        copy.slotStackPairLists.write(0, pairs);
        return copy;
    }
}
