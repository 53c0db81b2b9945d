/*
 * Generates a world with nothing in it: every chunk gets the same all-zero 65536-byte array, which
 * legacy Bukkit reads as air, and the spawn is fixed at (0, 64, 0).
 */
package net.lorrovan.generator;

import java.util.Arrays;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.generator.ChunkGenerator;

/**
 * A Core {@link ChunkGenerator} utility to create chunks with absolutely nothing being generated in the world.
 * 
 * @see ChunkGenerator
 */
public class NullChunkGenerator extends ChunkGenerator {

	/**
	 * One array serves every chunk and is never written after construction, so all chunks come out
	 * identical.
	 */
	private final byte[] bytes;
	
	public NullChunkGenerator() {
        
		bytes = new byte[65536];
        
	}
    
    @Override
    public byte[] generate(World world, Random rand, int x, int z) {
        
    	return bytes;
    	
    }

    @Override
    public Location getFixedSpawnLocation(World world, Random random) {

    	return new Location(world, 0, 64, 0);
    	
    }

	@Override
	public String toString() {
		
		// Prints all 65536 elements.
		return "NullChunkGenerator [bytes=" + Arrays.toString(bytes) + "]";
		
	}

	/**
	 * Returns a new generator each time and ignores both arguments.
	 */
	public ChunkGenerator createGenerator(String worldName, String id) {
		
		return new NullChunkGenerator();
		
	}
	
}
