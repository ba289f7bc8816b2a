// Stand-in for the Bukkit API's Server, not the real API; ConsoleServer implements it.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	PluginManager getPluginManager();

	World getWorld(String name);

	BukkitScheduler getScheduler();
}
