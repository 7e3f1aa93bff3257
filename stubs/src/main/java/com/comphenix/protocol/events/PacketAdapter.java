// Stand-in for ProtocolLib (not the real ProtocolLib): a packet listener for the given types at one priority.
package com.comphenix.protocol.events;

import java.util.Set;

import com.comphenix.protocol.PacketType;
import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter implements PacketListener {

    private final ListenerPriority priority;
    private final Set<PacketType> types;

    public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
        this.priority = priority;
        this.types = Set.of(types);
    }

    @Override
    public ListenerPriority getSendingPriority() {
        return priority;
    }

    @Override
    public Set<PacketType> getSendingTypes() {
        return types;
    }
}
