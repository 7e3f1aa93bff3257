// Stand-in for ProtocolLib (not the real ProtocolLib): equipment slots.
package com.comphenix.protocol.wrappers;

public final class EnumWrappers {

    public enum ItemSlot {
        MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
    }
}
