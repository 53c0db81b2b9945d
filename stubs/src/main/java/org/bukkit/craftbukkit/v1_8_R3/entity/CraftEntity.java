// Stand-in for CraftBukkit v1_8_R3: the Bukkit side of an NMS entity.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.UUID;

import net.minecraft.server.v1_8_R3.Entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.util.Vector;

/**
 * Wraps an NMS entity for position, world and death, but keeps velocity, fire ticks and fall
 * distance in its own fields, which CraftBukkit instead reads from and writes to the NMS entity.
 */
public abstract class CraftEntity implements org.bukkit.entity.Entity {
    protected Entity entity;
    private final UUID uuid;
    private Vector velocity = new Vector(0, 0, 0);
    private int fireTicks;
    private float fallDistance;
    private EntityDamageEvent lastDamageEvent;

    protected CraftEntity(UUID uuid) { this.uuid = uuid; }

    public Entity getHandle() { return entity; }

    @Override
    public Location getLocation() { return new Location(getWorld(), entity.locX, entity.locY, entity.locZ, entity.yaw, entity.pitch); }

    @Override
    public World getWorld() { return entity.world.getWorld(); }

    @Override
    public boolean teleport(Location location) {
        if (isDead()) return false;
        entity.world = ((CraftWorld) location.getWorld()).getHandle();
        entity.setPosition(location.getX(), location.getY(), location.getZ());
        entity.yaw = location.getYaw();
        entity.pitch = location.getPitch();
        return true;
    }

    @Override
    public int getEntityId() { return entity.getId(); }

    @Override
    public UUID getUniqueId() { return uuid; }

    @Override
    public Server getServer() { return Bukkit.getServer(); }

    @Override
    public void remove() { entity.die(); }

    @Override
    public boolean isDead() { return entity.dead; }

    @Override
    public boolean isValid() { return !entity.dead; }

    @Override
    public Vector getVelocity() { return velocity.clone(); }

    @Override
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }

    @Override
    public int getFireTicks() { return fireTicks; }

    @Override
    public void setFireTicks(int ticks) { this.fireTicks = ticks; }

    @Override
    public float getFallDistance() { return fallDistance; }

    @Override
    public void setFallDistance(float distance) { this.fallDistance = distance; }

    @Override
    public EntityDamageEvent getLastDamageCause() { return lastDamageEvent; }

    @Override
    public void setLastDamageCause(EntityDamageEvent event) { this.lastDamageEvent = event; }
}
