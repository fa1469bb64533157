// Stand-in of the Bukkit API: values and nested sections under dotted paths.
package org.bukkit.configuration;

import java.util.Map;

public interface ConfigurationSection {
	Object get(String path);

	String getString(String path);

	int getInt(String path);

	boolean getBoolean(String path);

	//A null value removes the path
	void set(String path, Object value);

	//Null for a value that is not a section
	ConfigurationSection getConfigurationSection(String path);

	ConfigurationSection createSection(String path, Map<?, ?> map);

	//With deep, nested paths are listed too
	Map<String, Object> getValues(boolean deep);
}
