// Stand-in for the Paper server API (org.bukkit.inventory.meta): the stand-in's meta for leather armour.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.Color;

public class LeatherArmorMetaImpl extends ItemMetaImpl implements LeatherArmorMeta {

    private static final long serialVersionUID = 1L;

    /** The colour of undyed leather. */
    public static final Color DEFAULT_LEATHER_COLOR = Color.fromRGB(0xA06540);

    private Color color;

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && color == null;
    }

    @Override
    public Color getColor() { return color == null ? DEFAULT_LEATHER_COLOR : color; }

    @Override
    public void setColor(Color color) { this.color = color; }

    @Override
    public LeatherArmorMetaImpl clone() {
        return (LeatherArmorMetaImpl) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(color, ((LeatherArmorMetaImpl) obj).color);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hashCode(color);
    }

    @Override
    public String toString() {
        String base = super.toString();
        return color == null ? base : base.substring(0, base.length() - 1)
                + (base.endsWith("{}") ? "" : ", ") + "color=" + color + "}";
    }
}
