/*
 * Shows a clan's shared storage as a menu and writes every change a player makes back to the clan
 * through saveStorageItem. The constructor splits the configured slot layout into button slots and
 * storage slots. create builds a new menu on each call, with buttons, the loaded items and a block
 * item on locked slots. Its click and drag handlers reject banned materials and refuse locked
 * slots. For any other event they work out what each storage slot will hold afterwards and save
 * it, moving shift-clicked items themselves. How many storage slots are unlocked comes from the
 * clan's storage size setting, read again on each event.
 */
package me.arial.clans.menu;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import me.arial.api.clan.Clan;
import me.arial.api.menu.Menu;
import me.arial.api.menu.MenuItem;
import me.arial.api.menu.MenuManager;
import me.arial.clans.configuration.LangConfig;
import me.arial.clans.configuration.menu.ClanStorageMenuConfig;
import me.arial.util.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class ClanStorageMenu {

    private MenuManager menuManager;
    private String menuTitle;
    /**
     * Maps a layout key to its button action and item builder; a key with no entry here marks a
     * storage slot.
     */
    private Map<String, Pair<Action, ItemBuilder>> itemsMap;
    /**
     * Slot to layout key; its size is the inventory size passed to createMenu, so the layout must
     * name every slot of the menu.
     */
    private Map<Integer, String> inventoryItemSlotsMap;
    /**
     * Placed in storage slots beyond the clan's storage size so they read as locked.
     */
    private ItemStack blockSlotItem;
    /**
     * Storage slots in the layout map's iteration order; the first storageSize of them are the
     * unlocked ones, so this order decides which slots unlock first.
     */
    private List<Integer> freeSlots;
    private Supplier<ClanMenuManager> clanMenuManager;

    /**
     * Matched as substrings of the Material enum name, so one pattern can cover many materials
     * that share part of a name.
     */
    private Collection<String> bannedMaterialNamePatterns;

    private Plugin plugin;
    private LangConfig lang;

    public ClanStorageMenu(Plugin plugin, ClanStorageMenuConfig config, MenuManager menuManager, Supplier<ClanMenuManager> clanMenuManager, LangConfig lang) {
        this.menuManager = menuManager;
        this.menuTitle = config.getMenuTitle();
        this.itemsMap = config.getItemMap();
        this.inventoryItemSlotsMap = config.getInventoryItemSlotsMap();
        this.blockSlotItem = config.getBlockSlotItem();

        this.freeSlots = new ArrayList<>();

        // Slots without a configured menu item are storage slots
        inventoryItemSlotsMap.forEach((slot, key) -> {
            // A duplicate key is harmless here: each slot is added once, since the map's keys are
            // slots.
            if (!itemsMap.containsKey(key)) {
                freeSlots.add(slot);
            }
        });

        this.clanMenuManager = clanMenuManager;
        this.bannedMaterialNamePatterns = config.getBannedMaterialNamePatterns();

        this.plugin = plugin;
        this.lang = lang;
    }

    public Menu create(Clan clan, Map<Integer, ItemStack> loaded) {
        // The clan name is put in place of the title placeholder.
        Menu menu = menuManager.createMenu(menuTitle.replace("%clan_name%", clan.getName()), inventoryItemSlotsMap.size());
        // A new list, so the menu data does not share the field's list.
        menu.setData("freeslots", new ArrayList<>(freeSlots));

        // Storage slots unlocked by the clan's current storage size
        Supplier<List<Integer>> availableSlotsSupply = () -> {
            // Capped by the number of storage slots: with 20 storage slots a size of 30 unlocks
            // 20, a size of 5 unlocks the first 5 in freeSlots order.
            int availableSlotSize = Math.min(freeSlots.size(), clan.getSetting().storageSize());
            List<Integer> availableSlots = new ArrayList<>(availableSlotSize);

            for (int i = 0; i < availableSlotSize; i++) {
                availableSlots.add(freeSlots.get(i));
            }

            return availableSlots;
        };

        // Refresh the player's inventory one tick after the menu closes
        menu.onClose(close -> Bukkit.getScheduler().runTaskLater(plugin,
                () -> ((Player) close.getPlayer()).updateInventory(), 1L));

        // Banned-item checks run first, then shift-click, collect-to-cursor and plain storage
        // clicks; each branch returns, so at most one of them applies to an event.
        menu.onClick(e -> {
            // getCurrentItem is the item in the clicked slot of either inventory, so a banned item
            // cannot even be clicked in the player's own inventory while the menu is open.
            if (e.getCurrentItem() != null) {
                for (String bannedMaterialNamePattern : bannedMaterialNamePatterns) {
                    if (e.getCurrentItem().getType().name().contains(bannedMaterialNamePattern)) {
                        e.setCancelled(true);
                        e.getWhoClicked().sendMessage(lang.getString("menu.storage.cant-use-this-item"));
                        return;
                    }
                }
            }

            // A click on a storage slot places the cursor item there, so it is checked too.
            if (e.getCursor() != null && e.getClickedInventory() == e.getView().getTopInventory()) {
                for (String bannedMaterialNamePattern : bannedMaterialNamePatterns) {
                    if (e.getCursor().getType().name().contains(bannedMaterialNamePattern)) {
                        e.setCancelled(true);
                        e.getWhoClicked().sendMessage(lang.getString("menu.storage.cant-use-this-item"));
                        return;
                    }
                }
            }

            // getHotbarButton is -1 unless a number key was pressed; otherwise the hotbar item it
            // would swap in is checked.
            if (e.getHotbarButton() != -1) {
                ItemStack hotbarItem = e.getWhoClicked().getInventory().getItem(e.getHotbarButton());

                if (hotbarItem != null) {
                    for (String bannedMaterialNamePattern : bannedMaterialNamePatterns) {
                        if (hotbarItem.getType().name().contains(bannedMaterialNamePattern)) {
                            e.setCancelled(true);
                            e.getWhoClicked().sendMessage(lang.getString("menu.storage.cant-use-this-item"));
                            return;
                        }
                    }
                }
            }

            // The off-hand key swaps the off-hand item into the clicked slot, so that item is
            // checked as well.
            if (e.getClick() == ClickType.SWAP_OFFHAND) {
                ItemStack offHand = e.getWhoClicked().getInventory().getItemInOffHand();

                if (offHand != null) {
                    for (String bannedMaterialNamePattern : bannedMaterialNamePatterns) {
                        if (offHand.getType().name().contains(bannedMaterialNamePattern)) {
                            e.setCancelled(true);
                            e.getWhoClicked().sendMessage(lang.getString("menu.storage.cant-use-this-item"));
                            return;
                        }
                    }
                }
            }

            // Shift-click: the two directions are handled differently below.
            if (e.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                // Cloned so the amount can be changed for the calculation without touching the
                // stack in the inventory.
                ItemStack current = e.getCurrentItem().clone();
                int clickedSlot = e.getSlot();

                // Shift-click out of storage: the event is left uncancelled, so the server moves
                // the item and the code only predicts what stays in the slot.
                if (e.getClickedInventory() == e.getView().getTopInventory()) {
                    List<Integer> availableSlots = availableSlotsSupply.get();

                    // Locked slots and button slots cannot be shift-clicked out.
                    if (!availableSlots.contains(clickedSlot)) {
                        e.setCancelled(true);
                        return;
                    }

                    Inventory bottomInventory = e.getView().getBottomInventory();

                    // With an empty slot in the player's inventory the whole stack is taken to
                    // leave, so the slot is saved as empty.
                    if (bottomInventory.firstEmpty() != -1) {
                        clan.saveStorageItem(clickedSlot, null);
                        return;
                    }

                    // Room left in the player's matching stacks: stacks of 40 and 60 with a
                    // maximum of 64 give 24 + 4 = 28.
                    int similarFreeAmount = allSimilar(bottomInventory, current).values().stream().mapToInt(stack -> stack.getMaxStackSize() - stack.getAmount()).sum();

                    // Enough room for everything, so the storage slot ends up empty.
                    if (similarFreeAmount >= current.getAmount()) {
                        clan.saveStorageItem(clickedSlot, null);
                        return;
                    }

                    // Only part fits: 50 items with 28 room leave 22, which is what gets saved.
                    current.setAmount(current.getAmount() - similarFreeAmount);

                    clan.saveStorageItem(clickedSlot, current);
                } else {
                    // Shift-click from the player's inventory is handled manually to respect locked slots
                    e.setCancelled(true);

                    Inventory topInventory = e.getView().getTopInventory();
                    List<Integer> availableSlots = availableSlotsSupply.get();
                    // Matching stacks in unlocked slots that still have room; the TreeMap's slot
                    // order is not kept, since toMap promises no particular order.
                    Map<Integer, ItemStack> allNotFullSimilar =
                            allSimilar(topInventory, current)
                                    .entrySet().stream()
                                    .filter(entry -> availableSlots.contains(entry.getKey()))
                                    .filter(entry -> entry.getValue().getAmount() < entry.getValue().getMaxStackSize())
                                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

                    // The first unlocked slot, in freeSlots order, that holds nothing; -1 if there
                    // is none.
                    int firstEmpty = availableSlots.stream()
                            .filter(slot -> menu.getInventory().getItem(slot) == null).findFirst().orElse(-1);

                    // Nowhere to put the item; the event is already cancelled, so nothing moves.
                    if (allNotFullSimilar.isEmpty() && firstEmpty == -1) {
                        return;
                    }

                    // No partial stacks: the whole stack goes to the first empty slot and leaves
                    // the player's slot.
                    if (allNotFullSimilar.isEmpty()) {
                        clan.saveStorageItem(firstEmpty, current);
                        e.getClickedInventory().setItem(clickedSlot, null);
                        menu.getInventory().setItem(firstEmpty, current);

                        return;
                    }

                    // Tops up partial stacks in turn: a stack of 50 with 30 incoming and a maximum
                    // of 64 is filled to 64, and 30 - 64 + 50 = 16 remain to place.
                    allNotFullSimilar.forEach((slot, stack) -> {
                        // Returning from the lambda only skips this entry; once nothing is left to
                        // place, the remaining stacks are left unchanged.
                        if (current.getAmount() < 1) {
                            return;
                        }

                        if (stack.getAmount() + current.getAmount() > stack.getMaxStackSize()) {
                            ItemStack full = new ItemBuilder(stack.clone())
                                    .amount(stack.getMaxStackSize())
                                    .build();

                            menu.getInventory().setItem(slot, full);
                            clan.saveStorageItem(slot, full);
                            current.setAmount(current.getAmount() - stack.getMaxStackSize() + stack.getAmount());
                        } else {
                            // All remaining items fit in this stack, so the current stack is set
                            // to zero and later entries are skipped.
                            ItemStack union = new ItemBuilder(stack)
                                    .amount(stack.getAmount() + current.getAmount())
                                    .build();

                            menu.getInventory().setItem(slot, union);
                            current.setAmount(0);
                            clan.saveStorageItem(slot, union);
                        }
                    });

                    // Any leftover goes to the first empty slot; with none, the player's slot
                    // keeps the reduced amount.
                    if (current.getAmount() > 0) {
                        if (firstEmpty != -1) {
                            menu.getInventory().setItem(firstEmpty, current);
                            e.getClickedInventory().setItem(clickedSlot, null);
                            clan.saveStorageItem(firstEmpty, current);
                        } else {
                            e.getClickedInventory().setItem(clickedSlot, current);
                        }
                    } else {
                        e.getClickedInventory().setItem(clickedSlot, null);
                    }
                }

                return;
            }

            // Double-click gathering: the server pulls matching items onto the cursor, and the
            // code predicts what each storage slot keeps.
            if (e.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
                // Handled only when getCurrentItem is null; otherwise the event passes without
                // saving anything.
                if (e.getCurrentItem() != null) {
                    return;
                }

                Map<Integer, ItemStack> allSimilar = allSimilar(menu.getInventory(), e.getCursor());

                if (allSimilar.isEmpty()) {
                    return;
                }

                List<Integer> availableSlots = availableSlotsSupply.get();

                // A match outside the unlocked slots, such as a button or the block item, cancels
                // the whole gathering, so those items are never pulled onto the cursor.
                if (allSimilar.keySet().stream()
                        .filter(slot -> !availableSlots.contains(slot)).count() > 0) {
                    e.setCancelled(true);
                    return;
                }

                // Total held in the player's partial matching stacks.
                int notFullSimilarStacksAmountInPlayer = allSimilar(e.getView().getBottomInventory(), e.getCursor())
                        .values().stream()
                        .filter(itemStack -> itemStack.getAmount() < itemStack.getMaxStackSize())
                        .mapToInt(ItemStack::getAmount)
                        .sum();

                Map<Integer, ItemStack> allFullStackSimilarInMenu = new HashMap<>();

                // A clone that tracks how full the cursor gets as storage stacks are drained.
                ItemStack cursor = e.getCursor().clone();

                // Walks the storage matches in ascending slot order: full stacks are set aside and
                // partial ones are drained into the cursor. A cursor of 10 and a stack of 60 with
                // a maximum of 64 leave the stack 60 - 54 = 6 and the cursor full.
                allSimilar.forEach((slot, stack) -> {
                    // Once the cursor is full, the remaining stacks are left unchanged.
                    if (cursor.getAmount() >= cursor.getMaxStackSize()) {
                        return;
                    }

                    if (stack.getAmount() >= stack.getMaxStackSize()) {
                        allFullStackSimilarInMenu.put(slot, stack);
                        return;
                    }

                    ItemStack currentItem = stack.clone();

                    if (cursor.getAmount() + currentItem.getAmount() > cursor.getMaxStackSize()) {
                        currentItem.setAmount(currentItem.getAmount() - (cursor.getMaxStackSize() - cursor.getAmount()));
                        cursor.setAmount(cursor.getMaxStackSize());
                        clan.saveStorageItem(slot, currentItem);
                    } else {
                        cursor.setAmount(cursor.getAmount() + currentItem.getAmount());
                        clan.saveStorageItem(slot, null);
                    }
                });

                // Full stacks in the menu are only touched when the player's own partial stacks are not enough
                if (cursor.getAmount() < cursor.getMaxStackSize()) {
                    // The player's own partial stacks can fill the cursor, so no full storage
                    // stack is touched.
                    if (cursor.getAmount() + notFullSimilarStacksAmountInPlayer >= cursor.getMaxStackSize()) {
                        return;
                    }

                    if (allFullStackSimilarInMenu.size() == 0) {
                        return;
                    }

                    // Whichever full stack the HashMap iterates first is taken to lose the
                    // difference.
                    Map.Entry<Integer, ItemStack> firstFullStack = allFullStackSimilarInMenu.entrySet().iterator().next();

                    // Example: a cursor at 20 after the storage pass and 10 in the player's
                    // partial stacks gives 30; a full stack of 64 keeps 64 - 34 = 30.
                    cursor.setAmount(cursor.getAmount() + notFullSimilarStacksAmountInPlayer);
                    ItemStack item = firstFullStack
                            .getValue()
                            .clone();
                    item.setAmount(item.getAmount() - (cursor.getMaxStackSize() - cursor.getAmount()));
                    clan.saveStorageItem(firstFullStack.getKey(), item);
                }

                return;
            }

            // Plain click on a storage slot: the server applies the action, and the switch saves
            // the slot's expected new content.
            if (e.getClickedInventory() == e.getView().getTopInventory()) {
                List<Integer> availableSlots = availableSlotsSupply.get();
                int clickedSlot = e.getSlot();

                // Clicks on locked slots or button slots are cancelled.
                if (!availableSlots.contains(clickedSlot)) {
                    e.setCancelled(true);
                    return;
                }

                // Slot item and cursor are cloned so the saved stacks are separate from the live
                // ones.
                ItemStack current = e.getCurrentItem();

                if (current != null) {
                    current = e.getCurrentItem().clone();
                }

                ItemStack cursor = e.getCursor();

                if (cursor != null) {
                    cursor = e.getCursor().clone();
                }

                // The item a swap brings into the slot: the number key's hotbar item, or the
                // off-hand item for the off-hand key.
                ItemStack hotbarItem = new ItemStack(Material.AIR);

                if (e.getHotbarButton() != -1) {
                    // getItem may return null for an empty hotbar slot, so the slot is then saved
                    // as empty.
                    hotbarItem = e.getWhoClicked().getInventory().getItem(e.getHotbarButton());
                } else if (e.getClick() == ClickType.SWAP_OFFHAND) {
                    hotbarItem = e.getWhoClicked().getInventory().getItemInOffHand();
                }

                // Persist the slot content as it will be after the click
                switch (e.getAction()) {
                    case DROP_ALL_SLOT:
                    case PICKUP_ALL: {
                        clan.saveStorageItem(clickedSlot, null);
                        break;
                    }
                    case DROP_ONE_SLOT: {
                        // The slot keeps one less than before.
                        clan.saveStorageItem(clickedSlot, new ItemBuilder(current).amount(current.getAmount() - 1).build());
                        break;
                    }
                    case HOTBAR_SWAP:
                    case HOTBAR_MOVE_AND_READD: {
                        // The slot now holds whatever the key swapped in.
                        clan.saveStorageItem(clickedSlot, hotbarItem);
                        break;
                    }
                    case SWAP_WITH_CURSOR: {
                        // Slot and cursor trade places, so the slot now holds the cursor item.
                        clan.saveStorageItem(clickedSlot, cursor);
                        break;
                    }
                    case PLACE_ONE: {
                        // One more than before, or 1 when the slot was empty.
                        clan.saveStorageItem(clickedSlot, new ItemBuilder(cursor).amount(current == null ? 1 : current.getAmount() + 1).build());
                        break;
                    }
                    case PLACE_SOME: {
                        // Only part of the cursor fits, so the slot ends up at the maximum stack
                        // size.
                        clan.saveStorageItem(clickedSlot, new ItemBuilder(cursor).amount(cursor.getMaxStackSize()).build());
                        break;
                    }
                    // Examples with a maximum of 64: an empty slot takes the whole cursor, 50 + 10
                    // gives 60, and 60 + 10 is capped at 64.
                    case PLACE_ALL: {
                        int amount;

                        if (current == null) {
                            amount = cursor.getAmount();
                        } else if (current.getAmount() + cursor.getAmount() > current.getMaxStackSize()) {
                            amount = current.getMaxStackSize();
                        } else {
                            amount = current.getAmount() + cursor.getAmount();
                        }

                        clan.saveStorageItem(clickedSlot, new ItemBuilder(cursor).amount(amount).build());
                        break;
                    }
                    case PICKUP_HALF: {
                        // The player takes the larger half: a slot of 5 keeps 5 / 2 = 2.
                        int countInSlot = (int) Math.ceil(current.getAmount() / 2);
                        clan.saveStorageItem(clickedSlot, new ItemBuilder(current).amount(countInSlot).build());
                        break;
                    }
                }
            }
        });

        menu.onDrag(drag -> {
            List<Integer> availableSlots = availableSlotsSupply.get();

            // A banned item may not be dragged into the storage either.
            if (drag.getNewItems().keySet().stream().anyMatch(slot -> menu.getSize() > slot)
                    && bannedMaterialNamePatterns.stream().anyMatch(drag.getOldCursor().getType().name()::contains)) {
                drag.setCancelled(true);
                drag.getWhoClicked().sendMessage(lang.getString("menu.storage.cant-use-this-item"));
                return;
            }

            // Checked over all slots first, so a cancelled drag saves nothing.
            if (drag.getNewItems().keySet().stream().anyMatch(slot -> menu.getSize() > slot && !availableSlots.contains(slot))) {
                drag.setCancelled(true);
                return;
            }

            // Only unlocked storage slots are saved; slots of the drag in the player's inventory
            // are ignored.
            drag.getNewItems().forEach((slot, item) -> {
                if (availableSlots.contains(slot)) {
                    clan.saveStorageItem(slot, item);
                }
            });
        });

        // Places the buttons; storage slots have no itemsMap entry and are skipped.
        inventoryItemSlotsMap.forEach((slot, itemKey) -> {

            Pair<Action, ItemBuilder> actionItem = itemsMap.get(itemKey);

            if (actionItem == null) {
                return;
            }

            Sound clickSound = actionItem.getSecond().getClickSound();

            ItemStack item = actionItem.getSecond().build();

            // A builder that yields null gives an empty slot instead.
            if (item == null) {
                item = new ItemStack(Material.AIR);
            }

            // RETURN opens the clan's main menu through the supplier, which is read only when the
            // button is clicked; NONE does nothing.
            MenuItem menuItem = menuManager.createItem(item, click -> {
                switch (actionItem.getFirst()) {
                    case RETURN: {
                        clanMenuManager.get().createMainMenu(clan, false).open((Player) click.getWhoClicked());
                        break;
                    }
                }
            });

            if (clickSound != null) {
                menuItem.clickSound(clickSound);
            }

            menu.setItem(slot, menuItem);
        });

        // Loaded items are shown only in unlocked slots, so items saved for slots past the current
        // storage size are not shown.
        List<Integer> availableSlots = availableSlotsSupply.get();

        availableSlots.forEach(slot -> {
            if (loaded.containsKey(slot)) {
                menu.getInventory().setItem(slot, loaded.get(slot));
            }
        });

        // Locked storage slots are filled with the block item
        freeSlots.forEach(slot -> {
            if (!availableSlots.contains(slot)) {
                menu.getInventory().setItem(slot, blockSlotItem);
            }
        });

        return menu;
    }

    // Slot -> item for every item in the inventory similar to the given one
    private Map<Integer, ItemStack> allSimilar(Inventory inv, ItemStack item) {
        Map<Integer, ItemStack> allSimilar = new TreeMap<>();

        if (item != null) {
            ItemStack[] content = inv.getContents();
            for (int i = 0; i < content.length; i++) {
                if (item.isSimilar(content[i])) {
                    allSimilar.put(i, content[i]);
                }
            }
        }

        return allSimilar;
    }

    /**
     * Button actions from the menu config: RETURN goes back to the main menu, NONE only shows the
     * item.
     */
    public enum Action {
        NONE, RETURN
    }

}
