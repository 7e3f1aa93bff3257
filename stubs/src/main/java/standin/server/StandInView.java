// Stand-in Paper server (not the real server): an open window, a top inventory over the player's inventory.
package standin.server;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryView;

final class StandInView extends InventoryView {

    private final StandInInventory top;
    private final StandInPlayerInventory bottom;
    private final HumanEntity player;

    StandInView(StandInInventory top, StandInPlayerInventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    @Override
    public StandInInventory getTopInventory() { return top; }

    @Override
    public StandInPlayerInventory getBottomInventory() { return bottom; }

    @Override
    public HumanEntity getPlayer() { return player; }

    @Override
    public InventoryType getType() { return top.getType(); }

    @Override
    public String getTitle() { return top.getTitle(); }
}
