// Stand-in for the Bukkit API's PluginDescriptionFile, not the real API: reads the name and main class from plugin.yml.
package org.bukkit.plugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class PluginDescriptionFile {
	private String name, main;

	/**
	 * A missing name or main stays null here, whereas Bukkit's parser throws.
	 */
	public PluginDescriptionFile(InputStream stream) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith("main:")) {
				main = line.substring(5).trim();
			} else if (line.startsWith("name:")) {
				name = line.substring(5).trim();
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getMain() {
		return main;
	}
}
