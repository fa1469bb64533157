// Stand-in of the Bukkit API: the server a plugin runs in.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	PluginManager getPluginManager();

	ConsoleCommandSender getConsoleSender();

	//Null for an unknown name
	World getWorld(String name);

	BukkitScheduler getScheduler();
}
