// Stand-in of the Bukkit API: the loaded plugins and their event handlers.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
	void registerEvents(Listener listener, Plugin plugin);

	//Null when no plugin of that name is loaded
	Plugin getPlugin(String name);
}
