// Stand-in for the Minecraft server internals (NMS v1_8_R3): a player's network connection; packets sent are printed as the player's lines.
package net.minecraft.server.v1_8_R3;

import org.bukkit.entity.Player;

public class PlayerConnection implements PacketListener {
    public final EntityPlayer player;

    public PlayerConnection(EntityPlayer player) { this.player = player; }

    public void sendPacket(Packet<?> packet) {
        System.out.println("[" + ((Player) player.getBukkitEntity()).getName() + "] (packet " + packet + ")");
    }
}
