// Stand-in for the Bukkit API's Sign, not the real API: the state of a sign block.
package org.bukkit.block;

public interface Sign extends BlockState {
}
