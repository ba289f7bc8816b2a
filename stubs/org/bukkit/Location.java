// Stand-in for the Bukkit API's Location, not the real API: a position in a world.
package org.bukkit;

import org.bukkit.block.Block;

/**
 * This stub has no equals, unlike Bukkit's Location, so equal positions compare unequal.
 */
public class Location {
	private final World world;
	private double x, y, z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public Block getBlock() {
		return world.getBlockAt(this);
	}

	/** Throws, as the real one does, for a position in another world or in none. */
	public double distance(Location o) {
		if (world == null || world != o.world) {
			throw new IllegalArgumentException("cannot measure distance between two worlds");
		}
		return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
	}
}
