// Stand-in of the Bukkit API: a whole configuration, which may have defaults.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
	void setDefaults(Configuration defaults);
}
