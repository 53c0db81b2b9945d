// Stand-in for CraftBukkit v1_8_R3: a player's inventory: 36 slots (0-8 the hotbar), four armour slots, the held slot.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    private final HumanEntity player;
    private final ItemStack[] armor = new ItemStack[4];
    private int heldSlot;

    public CraftInventoryPlayer(HumanEntity player) {
        super(player, 36, "container.inventory");
        this.player = player;
    }

    /** Boots, leggings, chestplate, helmet. */
    @Override
    public ItemStack[] getArmorContents() { return Arrays.copyOf(armor, 4); }

    @Override
    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < 4; i++) armor[i] = items == null || i >= items.length || items[i] == null ? null : items[i].clone();
    }

    @Override
    public ItemStack getHelmet() { return armor[3]; }

    @Override
    public ItemStack getChestplate() { return armor[2]; }

    @Override
    public ItemStack getLeggings() { return armor[1]; }

    @Override
    public ItemStack getBoots() { return armor[0]; }

    @Override
    public void setHelmet(ItemStack helmet) { armor[3] = helmet == null ? null : helmet.clone(); }

    @Override
    public void setChestplate(ItemStack chestplate) { armor[2] = chestplate == null ? null : chestplate.clone(); }

    @Override
    public void setLeggings(ItemStack leggings) { armor[1] = leggings == null ? null : leggings.clone(); }

    @Override
    public void setBoots(ItemStack boots) { armor[0] = boots == null ? null : boots.clone(); }

    /** Never null: an empty hand is a stack of AIR. */
    @Override
    public ItemStack getItemInHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    @Override
    public void setItemInHand(ItemStack stack) { setItem(heldSlot, stack); }

    @Override
    public int getHeldItemSlot() { return heldSlot; }

    @Override
    public void setHeldItemSlot(int slot) {
        // This stub only stores the slot, while CraftBukkit also sends the new held slot to the
        // player's client.
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        this.heldSlot = slot;
    }

    @Override
    public HumanEntity getHolder() { return player; }
}
