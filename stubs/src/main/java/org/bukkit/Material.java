// Stand-in of the Bukkit API (before 1.13): the block types the stand-in world has.
package org.bukkit;

public enum Material {
	AIR, GRASS, WATER, STATIONARY_WATER, SIGN_POST
}
