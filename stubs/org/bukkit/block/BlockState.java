// Stand-in for the Bukkit API's BlockState, not the real API: a block as it was when the state was taken.
package org.bukkit.block;

import org.bukkit.World;

public interface BlockState {
	Block getBlock();

	World getWorld();

	byte getRawData();
}
