// Stand-in for the Bukkit 1.8 API: something that owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
