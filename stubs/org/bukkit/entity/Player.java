// Stand-in for the Bukkit API's Player, not the real API.
package org.bukkit.entity;

public interface Player {
	boolean hasPermission(String permission);

	void sendMessage(String message);
}
