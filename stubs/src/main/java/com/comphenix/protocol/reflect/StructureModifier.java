// Stand-in for ProtocolLib (not the real ProtocolLib): read/write access to a packet's fields of one kind.
package com.comphenix.protocol.reflect;

import java.util.ArrayList;
import java.util.List;

public class StructureModifier<T> {

    private final List<T> fields;

    public StructureModifier(List<T> fields) {
        this.fields = new ArrayList<>(fields);
    }

    public T read(int index) {
        return fields.get(index);
    }

    public StructureModifier<T> write(int index, T value) {
        fields.set(index, value);
        return this;
    }
}
