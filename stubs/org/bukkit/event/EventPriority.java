// Stand-in for the Bukkit API's EventPriority, not the real API.
package org.bukkit.event;

public enum EventPriority {
	NORMAL
}
