// Stand-in for the Bukkit API's LightningStrike, not the real API: a bolt of lightning.
package org.bukkit.entity;

import org.bukkit.Location;

public interface LightningStrike {
	Location getLocation();

	boolean teleport(Location location);
}
