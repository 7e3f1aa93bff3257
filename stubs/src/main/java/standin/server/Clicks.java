// Stand-in Paper server (not the real server): clicks and drags in an open view. The action is worked out from
// the slot and the cursor the way the server does before it fires InventoryClickEvent; unless a handler cancelled
// it, the game's result is then applied to the items as they are after the handlers ran.
package standin.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

final class Clicks {

    /** The most any container slot holds. */
    private static final int SLOT_LIMIT = 64;
    private static final int OFF_HAND_BUTTON = 40;

    private final StandInServer server;
    private final StandInPlayer player;
    private final StandInView view;

    private Clicks(StandInServer server, StandInPlayer player, StandInView view) {
        this.server = server;
        this.player = player;
        this.view = view;
    }

    /** click NAME SLOT [TYPE [K]] */
    static void click(StandInServer server, StandInPlayer player, int raw, ClickType click, int key) {
        StandInView view = player.openView();
        if (view == null) {
            Host.out(player.getName() + " has no open view");
            return;
        }
        if (raw < 0 || raw >= view.countSlots()) {
            Host.out("slot " + raw + " is outside the view (0-" + (view.countSlots() - 1) + ")");
            return;
        }
        int button = click == ClickType.SWAP_OFFHAND ? OFF_HAND_BUTTON : key;
        if (click == ClickType.NUMBER_KEY && (key < 0 || key > 8)) {
            Host.out("NUMBER_KEY needs a hotbar key 0-8");
            return;
        }
        new Clicks(server, player, view).click(raw, click, button);
    }

    /** drag NAME SLOT... (an even left drag of the cursor stack) */
    static void drag(StandInServer server, StandInPlayer player, List<Integer> raws) {
        StandInView view = player.openView();
        if (view == null) {
            Host.out(player.getName() + " has no open view");
            return;
        }
        for (int raw : raws)
            if (raw < 0 || raw >= view.countSlots()) {
                Host.out("slot " + raw + " is outside the view (0-" + (view.countSlots() - 1) + ")");
                return;
            }
        new Clicks(server, player, view).drag(raws);
    }

    private Inventory inventory(int raw) {
        return view.getInventory(raw);
    }

    private ItemStack item(int raw) {
        return view.getItem(raw);
    }

    private ItemStack cursor() {
        return player.getItemOnCursor();
    }

    /**
     * The cap is always 64 here, for every inventory; on the real server it is the clicked
     * inventory's own getMaxStackSize, which a plug-in can change, so moved, placed or swapped
     * amounts can differ from Paper.
     */
    private static int max(ItemStack stack) {
        return Math.min(SLOT_LIMIT, stack.getMaxStackSize());
    }

    private static ItemStack copy(ItemStack stack, int amount) {
        ItemStack copy = stack.clone();
        copy.setAmount(amount);
        return copy;
    }

    // ------------------------------------------------------------------ the action

    private InventoryAction action(int raw, ClickType click, int button) {
        ItemStack current = item(raw);
        ItemStack cursor = cursor();
        switch (click) {
            case LEFT, RIGHT -> {
                boolean left = click == ClickType.LEFT;
                if (current == null)
                    return cursor == null ? InventoryAction.NOTHING : left ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_ONE;
                if (cursor == null)
                    return left ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF;
                if (current.isSimilar(cursor)) {
                    int toPlace = left ? cursor.getAmount() : 1;
                    toPlace = Math.min(toPlace, current.getMaxStackSize() - current.getAmount());
                    // The fixed 64 stands in for the clicked container's maximum stack size that
                    // the real server uses here, so an inventory whose limit a plug-in has changed
                    // gets PLACE_SOME, PICKUP_SOME or NOTHING on Paper where this gives another
                    // action.
                    toPlace = Math.min(toPlace, SLOT_LIMIT - current.getAmount());
                    if (toPlace == 1)
                        return InventoryAction.PLACE_ONE;
                    if (toPlace == cursor.getAmount())
                        return InventoryAction.PLACE_ALL;
                    if (toPlace < 0)
                        return toPlace != -1 ? InventoryAction.PICKUP_SOME : InventoryAction.PICKUP_ONE;
                    return toPlace != 0 ? InventoryAction.PLACE_SOME : InventoryAction.NOTHING;
                }
                return cursor.getAmount() <= SLOT_LIMIT ? InventoryAction.SWAP_WITH_CURSOR : InventoryAction.NOTHING;
            }
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                return current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            }
            case NUMBER_KEY, SWAP_OFFHAND -> {
                ItemStack hotbar = player.getInventory().getItem(button);
                boolean cleanSwap = hotbar == null || inventory(raw) == view.getBottomInventory();
                if (current != null)
                    return cleanSwap ? InventoryAction.HOTBAR_SWAP : InventoryAction.HOTBAR_MOVE_AND_READD;
                return hotbar != null ? InventoryAction.HOTBAR_SWAP : InventoryAction.NOTHING;
            }
            case DOUBLE_CLICK -> {
                if (cursor != null && (view.getTopInventory().contains(cursor.getType())
                        || view.getBottomInventory().contains(cursor.getType())))
                    return InventoryAction.COLLECT_TO_CURSOR;
                return InventoryAction.NOTHING;
            }
            case DROP -> {
                return current == null ? InventoryAction.NOTHING : InventoryAction.DROP_ONE_SLOT;
            }
            case CONTROL_DROP -> {
                return current == null ? InventoryAction.NOTHING : InventoryAction.DROP_ALL_SLOT;
            }
            default -> {
                return InventoryAction.UNKNOWN;
            }
        }
    }

    private void click(int raw, ClickType click, int button) {
        InventoryAction action = action(raw, click, button);
        if (action == InventoryAction.UNKNOWN) {
            Host.out("click type " + click + " is not supported");
            return;
        }
        SlotType type = view.getSlotType(raw);
        InventoryClickEvent event = click == ClickType.NUMBER_KEY
                ? new InventoryClickEvent(view, type, raw, click, action, button)
                : new InventoryClickEvent(view, type, raw, click, action);
        server.getPluginManager().callEvent(event);
        // A handler may have closed the view or opened another one; the click then has nothing left to act on.
        if (event.isCancelled() || player.openView() != view)
            return;
        switch (click) {
            case LEFT, RIGHT -> pickup(raw, click == ClickType.LEFT);
            case SHIFT_LEFT, SHIFT_RIGHT -> quickMove(raw);
            case NUMBER_KEY, SWAP_OFFHAND -> swap(raw, button);
            case DOUBLE_CLICK -> collect(raw);
            case DROP, CONTROL_DROP -> drop(raw, click == ClickType.CONTROL_DROP);
            default -> {
            }
        }
    }

    // ------------------------------------------------------------------ what the game does

    private void pickup(int raw, boolean left) {
        ItemStack current = item(raw);
        ItemStack cursor = cursor();
        if (current == null) {
            if (cursor != null) {
                int amount = Math.min(left ? cursor.getAmount() : 1, max(cursor));
                view.setItem(raw, copy(cursor, amount));
                player.setItemOnCursor(copy(cursor, cursor.getAmount() - amount));
            }
        } else if (cursor == null) {
            int taken = left ? current.getAmount() : (current.getAmount() + 1) / 2;
            player.setItemOnCursor(copy(current, taken));
            view.setItem(raw, copy(current, current.getAmount() - taken));
        } else if (current.isSimilar(cursor)) {
            int amount = Math.max(0, Math.min(left ? cursor.getAmount() : 1, max(cursor) - current.getAmount()));
            view.setItem(raw, copy(current, current.getAmount() + amount));
            player.setItemOnCursor(copy(cursor, cursor.getAmount() - amount));
        } else if (cursor.getAmount() <= max(cursor)) {
            ItemStack taken = current.clone();
            view.setItem(raw, cursor);
            player.setItemOnCursor(taken);
        }
    }

    /** Shift-click: top to the player's inventory (hotbar end first), or the player's inventory to the top. */
    private void quickMove(int raw) {
        ItemStack current = item(raw);
        if (current == null)
            return;
        ItemStack moving = current.clone();
        int top = view.getTopInventory().getSize();
        if (raw < top)
            moveTo(moving, top, view.countSlots(), true);
        else
            moveTo(moving, 0, top, false);
        view.setItem(raw, moving.getAmount() > 0 ? moving : null);
    }

    /** Merges into similar stacks in the raw slot range first, then puts the rest into the first empty slot. */
    private void moveTo(ItemStack stack, int start, int end, boolean reverse) {
        if (stack.getMaxStackSize() > 1) {
            for (int i = reverse ? end - 1 : start; stack.getAmount() > 0 && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                ItemStack target = item(i);
                if (target == null || !target.isSimilar(stack))
                    continue;
                int room = max(target) - target.getAmount();
                if (room <= 0)
                    continue;
                int put = Math.min(room, stack.getAmount());
                target.setAmount(target.getAmount() + put);
                stack.setAmount(stack.getAmount() - put);
            }
        }
        if (stack.getAmount() > 0) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                if (item(i) == null) {
                    int put = Math.min(stack.getAmount(), max(stack));
                    view.setItem(i, copy(stack, put));
                    stack.setAmount(stack.getAmount() - put);
                    break;
                }
            }
        }
    }

    /** Number key or off-hand key: the slot and the hotbar (or off-hand) slot swap. */
    private void swap(int raw, int button) {
        StandInPlayerInventory inventory = player.getInventory();
        ItemStack hotbar = inventory.getItem(button);
        ItemStack current = item(raw);
        if (hotbar == null && current == null)
            return;
        if (hotbar == null) {
            inventory.setItem(button, current);
            view.setItem(raw, null);
        } else if (current == null) {
            if (hotbar.getAmount() > max(hotbar)) {
                view.setItem(raw, copy(hotbar, max(hotbar)));
                hotbar.setAmount(hotbar.getAmount() - max(hotbar));
            } else {
                view.setItem(raw, hotbar);
                inventory.setItem(button, null);
            }
        } else {
            ItemStack taken = current.clone();
            view.setItem(raw, hotbar);
            inventory.setItem(button, taken);
        }
    }

    /** Double click with a cursor stack on an empty slot: similar items come to the cursor, partial stacks first. */
    private void collect(int raw) {
        ItemStack cursor = cursor();
        if (cursor == null || item(raw) != null)
            return;
        ItemStack collected = cursor.clone();
        int slots = view.countSlots();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < slots && collected.getAmount() < collected.getMaxStackSize(); i++) {
                ItemStack stack = item(i);
                if (stack == null || !stack.isSimilar(collected))
                    continue;
                if (pass == 0 && stack.getAmount() == stack.getMaxStackSize())
                    continue;
                int taken = Math.min(stack.getAmount(), collected.getMaxStackSize() - collected.getAmount());
                collected.setAmount(collected.getAmount() + taken);
                view.setItem(i, copy(stack, stack.getAmount() - taken));
            }
        }
        player.setItemOnCursor(collected);
    }

    private void drop(int raw, boolean all) {
        ItemStack current = item(raw);
        if (current == null || cursor() != null)
            return;
        int amount = all ? current.getAmount() : 1;
        view.setItem(raw, copy(current, current.getAmount() - amount));
        // No item entity is spawned and no PlayerDropItemEvent fires here, unlike Paper, so a
        // plug-in cannot cancel or see the drop; the removed items are only printed.
        Host.out("[" + player.getName() + "] dropped " + Text.item(copy(current, amount)));
    }

    // ------------------------------------------------------------------ drag

    private void drag(List<Integer> raws) {
        ItemStack cursor = cursor();
        if (cursor == null) {
            Host.out(player.getName() + " has nothing on the cursor");
            return;
        }
        // As in the game, a slot joins the drag only while there are more items than slots, and only an empty slot
        // or one with a similar stack.
        Map<Integer, ItemStack> newItems = new LinkedHashMap<>();
        for (int raw : raws) {
            ItemStack current = item(raw);
            if (newItems.size() < cursor.getAmount() && !newItems.containsKey(raw)
                    && (current == null || current.isSimilar(cursor)))
                newItems.put(raw, null);
        }
        if (newItems.isEmpty())
            return;
        int each = cursor.getAmount() / newItems.size();
        int left = cursor.getAmount();
        for (Map.Entry<Integer, ItemStack> entry : newItems.entrySet()) {
            ItemStack current = item(entry.getKey());
            int before = current == null ? 0 : current.getAmount();
            int after = Math.max(before, Math.min(before + each, max(cursor)));
            left -= after - before;
            entry.setValue(copy(cursor, after));
        }
        ItemStack newCursor = left > 0 ? copy(cursor, left) : null;
        InventoryDragEvent event = new InventoryDragEvent(view, newCursor, cursor.clone(), false, newItems);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || player.openView() != view)
            return;
        for (Map.Entry<Integer, ItemStack> entry : newItems.entrySet())
            view.setItem(entry.getKey(), entry.getValue());
        player.setItemOnCursor(event.getCursor());
    }
}
