// Stand-in for CraftBukkit v1_8_R3: plain item meta (display name, lore).
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds only a display name and lore, while CraftBukkit's item meta also keeps enchantments,
 * repair cost and other tags.
 */
public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;

    CraftMetaItem(ItemMeta from) {
        if (from == null) return;
        displayName = from.hasDisplayName() ? from.getDisplayName() : null;
        lore = from.hasLore() ? new ArrayList<>(from.getLore()) : null;
    }

    @Override
    public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }

    @Override
    public String getDisplayName() { return displayName; }

    @Override
    public void setDisplayName(String name) { this.displayName = name; }

    @Override
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }

    @Override
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    @Override
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    boolean isEmpty() { return !hasDisplayName() && !hasLore(); }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem copy = (CraftMetaItem) super.clone();
            if (lore != null) copy.lore = new ArrayList<>(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CraftMetaItem) || o.getClass() != getClass()) return false;
        CraftMetaItem m = (CraftMetaItem) o;
        return Objects.equals(hasDisplayName() ? displayName : null, m.hasDisplayName() ? m.displayName : null)
            && Objects.equals(hasLore() ? lore : null, m.hasLore() ? m.lore : null);
    }

    @Override
    public int hashCode() { return Objects.hash(hasDisplayName() ? displayName : null, hasLore() ? lore : null); }

    @Override
    public String toString() { return "meta{name=" + displayName + ", lore=" + lore + "}"; }
}
