// Stand-in for the Minecraft server internals (NMS v1_8_R3): a firework rocket that explodes (entity status 17) after its flight time.
package net.minecraft.server.v1_8_R3;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftFirework;

public class EntityFireworks extends Entity {
    public int expectedLifespan = 10;

    public EntityFireworks(World world) {
        super(world);
        a(new float[] {0.25F, 0.25F});
    }

    @Override
    public void t_() {
        super.t_();
        if (!world.isClientSide && ticksLived > expectedLifespan) {
            world.broadcastEntityEffect(this, (byte) 17);
            die();
        }
    }

    @Override
    public CraftEntity getBukkitEntity() {
        if (bukkitEntity == null) bukkitEntity = new CraftFirework(this);
        return bukkitEntity;
    }
}
