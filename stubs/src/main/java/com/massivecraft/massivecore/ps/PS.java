// Stand-in of the Factions plugin's MassiveCore: a world and chunk.
package com.massivecraft.massivecore.ps;

import org.bukkit.Location;

public final class PS {
	private final String world;
	private final int chunkX;
	private final int chunkZ;

	private PS(String world, int chunkX, int chunkZ) {
		this.world = world;
		this.chunkX = chunkX;
		this.chunkZ = chunkZ;
	}

	//The chunk of a location: its block coordinates >> 4
	public static PS valueOf(Location location) {
		return new PS(location.getWorld().getName(), location.getBlockX() >> 4, location.getBlockZ() >> 4);
	}

	public boolean equals(Object other) {
		return other instanceof PS && ((PS) other).world.equals(world) && ((PS) other).chunkX == chunkX && ((PS) other).chunkZ == chunkZ;
	}

	public int hashCode() {
		return world.hashCode() * 31 * 31 + chunkX * 31 + chunkZ;
	}
}
