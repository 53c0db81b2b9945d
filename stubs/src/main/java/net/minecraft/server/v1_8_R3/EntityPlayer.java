// Stand-in for the Minecraft server internals (NMS v1_8_R3): a connected player's entity.
package net.minecraft.server.v1_8_R3;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;

public class EntityPlayer extends Entity {
    public PlayerConnection playerConnection;

    public EntityPlayer(World world, CraftEntity bukkitEntity) {
        super(world);
        this.bukkitEntity = bukkitEntity;
        this.playerConnection = new PlayerConnection(this);
    }

    @Override
    public CraftEntity getBukkitEntity() { return bukkitEntity; }
}
