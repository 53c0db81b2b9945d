// Stand-in for the Minecraft server internals (NMS v1_8_R3): a world's entities, ticked each server tick.
package net.minecraft.server.v1_8_R3;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.entity.Player;

public abstract class World {
    public final boolean isClientSide = false;
    public final List<Entity> entityList = new ArrayList<>();
    private final CraftWorld world;

    protected World(CraftWorld world) { this.world = world; }

    public CraftWorld getWorld() { return world; }

    public boolean addEntity(Entity entity) {
        entity.world = this;
        entityList.add(entity);
        return true;
    }

    /** Sends the entity's status to every player in this world. */
    public void broadcastEntityEffect(Entity entity, byte status) {
        for (Player p : world.getPlayers())
            ((org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer) p).getHandle().playerConnection.sendPacket(new PacketPlayOutEntityStatus(entity, status));
    }

    /** Ticks every entity and drops the dead ones. */
    public void tickEntities() {
        for (Entity e : new ArrayList<>(entityList)) if (!e.dead) e.t_();
        entityList.removeIf(e -> e.dead);
    }
}
