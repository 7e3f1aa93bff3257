// Stand-in for ProtocolLib (not the real ProtocolLib): listener priorities, run in this order.
package com.comphenix.protocol.events;

public enum ListenerPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
