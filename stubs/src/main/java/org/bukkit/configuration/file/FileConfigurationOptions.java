// Stand-in of the Bukkit API: how a file configuration is saved.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
	private boolean copyDefaults = false;

	public boolean copyDefaults() {
		return copyDefaults;
	}

	//With true, save also writes the defaults of paths that are not set
	public FileConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}
}
