// Stand-in for the Minecraft server internals (NMS v1_8_R3): a network packet.
package net.minecraft.server.v1_8_R3;

public interface Packet<T extends PacketListener> {
}
