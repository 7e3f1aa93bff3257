// Stand-in for ProtocolLib (not the real ProtocolLib): a listener for outgoing packets.
package com.comphenix.protocol.events;

import java.util.Set;

import com.comphenix.protocol.PacketType;

public interface PacketListener {

    void onPacketSending(PacketEvent event);

    ListenerPriority getSendingPriority();

    Set<PacketType> getSendingTypes();
}
