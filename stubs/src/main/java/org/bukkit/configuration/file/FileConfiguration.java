// Stand-in of the Bukkit API: a configuration kept in a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.ConfigurationSection;

import standin.Section;

public abstract class FileConfiguration extends Section implements Configuration {
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	/**
	 * Accepts null, unlike Bukkit, which rejects null defaults with an exception.
	 */
	public void setDefaults(Configuration defaults) {
		this.defaults = defaults;
	}

	public FileConfigurationOptions options() {
		return options;
	}

	public void save(File file) throws IOException {
		if (options.copyDefaults() && defaults != null) {
			for (Map.Entry<String, Object> entry : defaults.getValues(true).entrySet()) {
				if (!(entry.getValue() instanceof ConfigurationSection) && own(entry.getKey()) == null) {
					set(entry.getKey(), entry.getValue());
				}
			}
		}
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}

	public abstract String saveToString();
}
