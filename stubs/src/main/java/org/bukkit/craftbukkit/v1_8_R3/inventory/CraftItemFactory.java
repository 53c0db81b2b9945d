// Stand-in for CraftBukkit v1_8_R3: makes the item meta that fits a material.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;

public final class CraftItemFactory implements ItemFactory {
    private static final CraftItemFactory INSTANCE = new CraftItemFactory();

    private CraftItemFactory() {}

    public static CraftItemFactory instance() { return INSTANCE; }

    @Override
    public ItemMeta getItemMeta(Material material) { return asMetaFor(null, material); }

    /**
     * Ignores meta and accepts every material but AIR, unlike CraftBukkit, which checks that the
     * meta's type fits the material.
     */
    @Override
    public boolean isApplicable(ItemMeta meta, Material material) { return material != Material.AIR; }

    /** Null and empty meta are equal. */
    @Override
    public boolean equals(ItemMeta meta1, ItemMeta meta2) {
        if (meta1 == meta2) return true;
        if (meta1 == null) return ((CraftMetaItem) meta2).isEmpty();
        if (meta2 == null) return ((CraftMetaItem) meta1).isEmpty();
        return meta1.equals(meta2);
    }

    @Override
    public ItemMeta asMetaFor(ItemMeta meta, Material material) {
        if (material == Material.AIR) return null;
        return material == Material.FIREWORK ? new CraftMetaFirework(meta) : new CraftMetaItem(meta);
    }
}
