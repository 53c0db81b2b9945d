// Stand-in for CraftBukkit v1_8_R3: an inventory of numbered slots with a title (chests, menus).
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Stores slots in a plain array with no server container behind it; the stack limit is always 64,
 * where a real inventory's limit can be changed.
 */
public class CraftInventory implements Inventory {
    protected final ItemStack[] items;
    private final String title;
    private final InventoryHolder holder;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public CraftInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override
    public int getSize() { return items.length; }

    @Override
    public int getMaxStackSize() { return 64; }

    @Override
    public String getName() { return title; }

    @Override
    public String getTitle() { return title; }

    @Override
    public ItemStack getItem(int index) { return items[index]; }

    /** Stores a copy; AIR empties the slot. */
    @Override
    public void setItem(int index, ItemStack item) { items[index] = item == null || item.getType() == Material.AIR ? null : item.clone(); }

    /** Tops up similar stacks first, then fills empty slots; returns what did not fit, by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack item = stacks[i].clone();
            int left = item.getAmount(), max = Math.min(getMaxStackSize(), item.getMaxStackSize());
            for (int slot = 0; slot < getSize() && left > 0; slot++) {
                ItemStack s = items[slot];
                if (s != null && s.isSimilar(item) && s.getAmount() < max) {
                    int add = Math.min(left, max - s.getAmount());
                    s.setAmount(s.getAmount() + add);
                    left -= add;
                }
            }
            for (int slot = firstEmpty(); slot >= 0 && left > 0; slot = firstEmpty()) {
                ItemStack s = item.clone();
                s.setAmount(Math.min(left, max));
                items[slot] = s;
                left -= s.getAmount();
            }
            if (left > 0) {
                item.setAmount(left);
                leftover.put(i, item);
            }
        }
        return leftover;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            int left = stacks[i].getAmount();
            for (int slot = 0; slot < getSize() && left > 0; slot++) {
                ItemStack s = items[slot];
                if (s == null || !s.isSimilar(stacks[i])) continue;
                int take = Math.min(left, s.getAmount());
                s.setAmount(s.getAmount() - take);
                if (s.getAmount() <= 0) items[slot] = null;
                left -= take;
            }
            if (left > 0) {
                ItemStack rest = stacks[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() { return Arrays.copyOf(items, items.length); }

    @Override
    public void setContents(ItemStack[] newItems) {
        if (newItems.length > items.length) throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++) setItem(i, i < newItems.length ? newItems[i] : null);
    }

    @Override
    public boolean contains(Material material) {
        for (ItemStack s : items) if (s != null && s.getType() == material) return true;
        return false;
    }

    @Override
    public boolean contains(ItemStack item) {
        for (ItemStack s : items) if (s != null && s.equals(item)) return true;
        return false;
    }

    /** Whether similar stacks add up to at least the amount. */
    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        if (item == null) return false;
        if (amount <= 0) return true;
        for (ItemStack s : items) if (s != null && s.isSimilar(item) && (amount -= s.getAmount()) <= 0) return true;
        return false;
    }

    @Override
    public int first(ItemStack item) {
        for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].equals(item)) return i;
        return -1;
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) if (items[i] == null) return i;
        return -1;
    }

    @Override
    public void clear(int index) { items[index] = null; }

    @Override
    public void clear() { Arrays.fill(items, null); }

    @Override
    public List<HumanEntity> getViewers() { return viewers; }

    @Override
    public InventoryHolder getHolder() { return holder; }

    @Override
    public Iterator<ItemStack> iterator() { return Arrays.asList(getContents()).iterator(); }
}
