// Stand-in for the Minecraft server internals (NMS v1_8_R3): the packet telling clients an entity's status (17: firework explodes).
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutEntityStatus implements Packet<PacketListener> {
    private final int entityId;
    private final byte status;

    public PacketPlayOutEntityStatus(Entity entity, byte status) {
        this.entityId = entity.getId();
        this.status = status;
    }

    @Override
    public String toString() { return "EntityStatus entity=" + entityId + " status=" + status; }
}
