// Stand-in for the Bukkit API's JavaPlugin, not the real API. The server sets loadingServer and loadingDescription
// before it creates the plug-in, so that getServer() and getDescription() work from the constructor on.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	public static Server loadingServer;
	public static PluginDescriptionFile loadingDescription;

	private final Server server = loadingServer;
	private final PluginDescriptionFile description = loadingDescription;

	public final Server getServer() {
		return server;
	}

	public final PluginDescriptionFile getDescription() {
		return description;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
