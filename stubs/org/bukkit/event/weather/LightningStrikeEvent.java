// Stand-in for the Bukkit API's LightningStrikeEvent, not the real API: lightning strikes in a world.
package org.bukkit.event.weather;

import org.bukkit.World;
import org.bukkit.entity.LightningStrike;

public class LightningStrikeEvent {
	private final World world;
	private final LightningStrike bolt;

	public LightningStrikeEvent(World world, LightningStrike bolt) {
		this.world = world;
		this.bolt = bolt;
	}

	public World getWorld() {
		return world;
	}

	public LightningStrike getLightning() {
		return bolt;
	}
}
