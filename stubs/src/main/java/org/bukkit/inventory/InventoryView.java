// Stand-in for the Bukkit 1.8 API: what a player has open (top inventory over their own).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {
    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public String getTitle() { return getTopInventory().getTitle(); }

    /** Raw slots number the top inventory first, then the bottom one. */
    public ItemStack getItem(int slot) {
        int top = getTopInventory().getSize();
        return slot < top ? getTopInventory().getItem(slot) : getBottomInventory().getItem(slot - top);
    }

    public void setItem(int slot, ItemStack item) {
        int top = getTopInventory().getSize();
        if (slot < top) getTopInventory().setItem(slot, item);
        else getBottomInventory().setItem(slot - top, item);
    }

    public void close() { getPlayer().closeInventory(); }
}
