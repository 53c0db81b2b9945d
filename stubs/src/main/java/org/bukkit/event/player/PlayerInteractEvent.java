// Stand-in for the Bukkit 1.8 API: a player clicked (here: in the air, with an item).
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    protected ItemStack item;
    protected Action action;
    private boolean cancelled;

    public PlayerInteractEvent(Player who, Action action, ItemStack item) {
        super(who);
        this.action = action;
        this.item = item;
    }

    public Action getAction() { return action; }

    public ItemStack getItem() { return item; }

    public Material getMaterial() { return item == null ? Material.AIR : item.getType(); }

    public boolean hasItem() { return item != null; }

    @Override
    public boolean isCancelled() { return cancelled; }

    /**
     * Bukkit turns this into DENY for both block and item use, but this stub keeps only a flag.
     */
    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
