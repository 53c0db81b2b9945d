// Stand-in for CraftBukkit v1_8_R3: the Bukkit side of a firework rocket.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.UUID;

import net.minecraft.server.v1_8_R3.EntityFireworks;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;

public class CraftFirework extends CraftEntity implements Firework {
    private FireworkMeta meta = (FireworkMeta) CraftItemFactory.instance().getItemMeta(Material.FIREWORK);

    public CraftFirework(EntityFireworks entity) {
        super(UUID.randomUUID());
        this.entity = entity;
    }

    @Override
    public EntityFireworks getHandle() { return (EntityFireworks) entity; }

    @Override
    public FireworkMeta getFireworkMeta() { return meta.clone(); }

    /** The flight lasts 10 ticks per power level plus 10. */
    @Override
    public void setFireworkMeta(FireworkMeta meta) {
        this.meta = meta.clone();
        getHandle().expectedLifespan = 10 * (1 + meta.getPower());
    }

    /** Explodes on the next tick. */
    @Override
    public void detonate() { getHandle().expectedLifespan = 0; }
}
