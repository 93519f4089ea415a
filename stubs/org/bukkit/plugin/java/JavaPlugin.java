// Stand-in for the host (Bukkit API): a plug-in with its data folder and its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {

	private File dataFolder;
	private ConfigurationSection config;

	/** Set by the host: the plug-in's folder, such as plugins/NAME. */
	public void setDataFolder(File dataFolder) {
		this.dataFolder = dataFolder;
	}

	public void onEnable() {
	}

	/** Copies the config.yml embedded in the plug-in into the data folder, unless one is there. */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (file.exists()) return;
		dataFolder.mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
			Files.copy(in, file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public ConfigurationSection getConfig() {
		if (config == null) {
			// A missing file throws here and no defaults are added; Bukkit gives an empty config
			// backed by the embedded config.yml.
			try (Reader reader = Files.newBufferedReader(new File(dataFolder, "config.yml").toPath())) {
				config = new ConfigurationSection((Map<?, ?>) new Yaml().load(reader));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}
}
