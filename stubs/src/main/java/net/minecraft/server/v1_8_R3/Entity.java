// Stand-in for the Minecraft server internals (NMS v1_8_R3): an entity in a world, ticked by it.
package net.minecraft.server.v1_8_R3;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;

public abstract class Entity {
    private static int entityCount;

    public World world;
    public double locX, locY, locZ;
    public float yaw, pitch;
    public float width = 0.6F, length = 1.8F;
    public boolean dead;
    public int ticksLived;
    private boolean invisible;
    private final int id = ++entityCount;
    protected CraftEntity bukkitEntity;

    public Entity(World world) { this.world = world; }

    public int getId() { return id; }

    /** Sets the entity's width and height. */
    protected void a(float[] size) {
        this.width = size[0];
        this.length = size[1];
    }

    public void setPosition(double x, double y, double z) {
        this.locX = x;
        this.locY = y;
        this.locZ = z;
    }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public boolean isInvisible() { return invisible; }

    /** One server tick of this entity. */
    public void t_() { ticksLived++; }

    public void die() { this.dead = true; }

    public abstract CraftEntity getBukkitEntity();
}
