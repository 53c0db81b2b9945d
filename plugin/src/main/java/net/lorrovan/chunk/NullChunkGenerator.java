package net.lorrovan.chunk;

import java.util.Arrays;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.generator.ChunkGenerator;

/**
 * Chunk generator that produces empty chunks, for worlds that don't need any
 * generated terrain.
 * <p>
 * Every chunk is returned as the same block array filled with air, and the
 * fixed spawn location is at (0, 64, 0).
 * </p>
 */
public class NullChunkGenerator extends ChunkGenerator {
	/**
	 * One array of 256 * 256 = 65,536 zero bytes is returned for every chunk, so anything written
	 * into it would show up in all chunks generated afterwards.
	 */
	private final byte[] blocks = new byte[256 * 256];
	
	public byte[] generate(World world, Random rand, int chunkX, int chunkZ) {
		return blocks;
	}
	
	public Location getFixedSpawnLocation(World world, Random random) {
		return new Location(world, 0.0, 64, 0.0);
	}
	
	public String toString() {
		return "NullChunkGenerator [bytes=" + Arrays.toString(blocks) + "]";
	}
	
	public ChunkGenerator createGenerator(String worldName, String id) {
		return new NullChunkGenerator();
	}
}
