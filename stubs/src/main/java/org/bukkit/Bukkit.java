// Stand-in of the Bukkit API: the static way to the running stand-in server.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static Server server = null;

	public static Server getServer() {
		return server;
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	//Set by the stand-in server when it starts
	public static void setServer(Server server) {
		Bukkit.server = server;
	}
}
