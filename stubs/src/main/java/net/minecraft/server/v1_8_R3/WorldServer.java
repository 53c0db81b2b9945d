// Stand-in for the Minecraft server internals (NMS v1_8_R3): the server side of a world.
package net.minecraft.server.v1_8_R3;

import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;

public class WorldServer extends World {
    public WorldServer(CraftWorld world) { super(world); }
}
