// Stand-in for the Paper server API (org.bukkit.inventory.meta): the dye colour of leather armour.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public interface LeatherArmorMeta extends ItemMeta {

    /** The colour; the undyed leather colour when none was set. */
    Color getColor();

    /** null resets to the undyed colour. */
    void setColor(Color color);

    @Override
    LeatherArmorMeta clone();
}
