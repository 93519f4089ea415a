// Stand-in for the host server (Bukkit API): the server's managers and its console logger.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public final class Bukkit {

	private static PluginManager pluginManager;
	private static ServicesManager servicesManager;

	static {
		reset();
	}

	/** Starts a fresh server: no plug-ins, listeners or services. */
	public static void reset() {
		pluginManager = new PluginManager();
		servicesManager = new ServicesManager();
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static ServicesManager getServicesManager() {
		return servicesManager;
	}

	public static Logger getLogger() {
		return Logger.getLogger("Minecraft");
	}
}
