// Stand-in for the Bukkit API's Material, not the real API: the block types the plug-in and the stand-in server use, with their ids.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), IRON_BLOCK(42), SIGN_POST(63), WALL_SIGN(68), LEVER(69);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
