// Stand-in for the Bukkit 1.8 API: a click on a slot of an inventory view.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot, whichSlot;
    private ItemStack current;

    /** rawSlot numbers the view's top inventory first, then the player's own. */
    public InventoryClickEvent(InventoryView view, int rawSlot) {
        super(view);
        this.rawSlot = rawSlot;
        int top = view.getTopInventory().getSize();
        this.whichSlot = rawSlot < top ? rawSlot : rawSlot - top;
        this.current = view.getItem(rawSlot);
    }

    public ItemStack getCurrentItem() { return current; }

    public void setCurrentItem(ItemStack stack) { this.current = stack; }

    public int getSlot() { return whichSlot; }

    public int getRawSlot() { return rawSlot; }
}
