// Stand-in for the Bukkit API's ChatColor, not the real API: the colours the plug-in uses, printed as Minecraft's colour codes.
package org.bukkit;

public enum ChatColor {
	GREEN('a'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
