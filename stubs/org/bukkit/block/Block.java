// Stand-in for the Bukkit API's Block, not the real API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
	World getWorld();

	int getX();

	int getY();

	int getZ();

	Location getLocation();

	Material getType();

	byte getData();

	void setData(byte data);

	BlockState getState();
}
