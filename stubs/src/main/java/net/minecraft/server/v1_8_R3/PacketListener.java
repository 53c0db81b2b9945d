// Stand-in for the Minecraft server internals (NMS v1_8_R3): the receiving side of packets.
package net.minecraft.server.v1_8_R3;

public interface PacketListener {
}
