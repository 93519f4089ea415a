// Stand-in for the host server's console: loads the plug-in of plugin.yml, puts the players named in the arguments
// online (Name or Name=perm1,perm2) and fires each input line "Name: message" as chat.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Main {

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[console] %5$s%6$s%n");
		Map<?, ?> description = new Yaml().load(Main.class.getResourceAsStream("/plugin.yml"));
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.setDataFolder(new File("plugins", name));
		Bukkit.getPluginManager().enablePlugin(name, plugin);

		Map<String, Player> online = new LinkedHashMap<>();
		for (String arg : args) {
			String[] parts = arg.split("=", 2);
			online.put(parts[0], new CraftPlayer(parts[0], parts.length > 1 ? parts[1].split(",") : new String[0]));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			String[] parts = line.split(": ?", 2);
			Player sender = online.get(parts[0]);
			if (sender == null || parts.length < 2) {
				Bukkit.getLogger().warning("Type a line as Name: message, with Name one of " + online.keySet());
				continue;
			}
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(sender, parts[1], new LinkedHashSet<>(online.values()));
			Bukkit.getPluginManager().callEvent(event);
			if (!event.isCancelled()) {
				String message = String.format(event.getFormat(), sender.getDisplayName(), event.getMessage());
				// Only the recipients get the line here; the server also prints it to the console.
				for (Player recipient : event.getRecipients()) recipient.sendMessage(message);
			}
		}
	}
}
