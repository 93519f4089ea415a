/*
 * Reformats each chat message through a configurable template, so the server's own chat format
 * never reaches players. The listener is registered at all six priorities, but handleEvent only
 * acts at the one named by the config key priority. It then cancels the event and clears its
 * message. Recipients with the configured permission get a raw JSON chat packet built by getJSON,
 * which cuts the template around {TOKEN} placeholders and attaches hover, click and insertion data
 * via loadEvents; other recipients get plain text. addFormat fills placeholders in both forms from
 * the sender, the viewer, Vault services and the static modules list.
 */
package me.au2001.ChatEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;
import net.minecraft.server.v1_8_R1.ChatSerializer;
import net.minecraft.server.v1_8_R1.PacketPlayOutChat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_8_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ChatEvents extends JavaPlugin implements Listener {

	/**
	 * Shared by all instances through the static accessors; addFormat walks it on every message
	 * and replaces each module's replacement string with that module's value for the sender and
	 * viewer pair.
	 */
	private static List<Module> modules = new ArrayList<Module>();
	
	public void onEnable() {
		// Writes the bundled config only when none exists, so the keys read in handleEvent and
		// getJSON are present on first run.
		saveDefaultConfig();
		Bukkit.getPluginManager().registerEvents(this, this);
	}
	
	public static List<Module> getModules() {
		return modules;
	}
	
	public static boolean addModule(Module module) {
		return modules.add(module);
	}
	
	public static boolean removeModules(Module module) {
		return modules.remove(module);
	}
	
	/**
	 * One handler per priority lets the config choose when the rewrite happens; because
	 * ignoreCancelled is set and handleEvent cancels the event, handlers at later priorities skip
	 * it.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	private void onAsyncPlayerChatHighest(AsyncPlayerChatEvent event) {
		handleEvent(event,EventPriority.HIGHEST);
	}
	
	@EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
	private void onAsyncPlayerChatHigh(AsyncPlayerChatEvent event) {
		handleEvent(event,EventPriority.HIGH);
	}
	
	@EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
	private void onAsyncPlayerChatNormal(AsyncPlayerChatEvent event) {
		handleEvent(event,EventPriority.NORMAL);
	}
	
	@EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
	private void onAsyncPlayerChatLow(AsyncPlayerChatEvent event) {
		handleEvent(event,EventPriority.LOW);
	}
	
	@EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
	private void onAsyncPlayerChatLowest(AsyncPlayerChatEvent event) {
		handleEvent(event,EventPriority.LOWEST);
	}
	
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	private void onAsyncPlayerChatMonitor(AsyncPlayerChatEvent event) {
		handleEvent(event,EventPriority.MONITOR);
	}

	private void handleEvent(AsyncPlayerChatEvent event, EventPriority priority) {
		boolean fallback = false;
		// An unrecognised priority name makes valueOf throw; only the MONITOR call then sets
		// fallback, so a bad value still gets the message handled once, at the last priority.
		try { EventPriority.valueOf(getConfig().getString("priority").toUpperCase()); } catch(IllegalArgumentException e) { if(priority.equals(EventPriority.MONITOR)) fallback = true; }
		// Matching is by name after upper-casing, so for example priority: high in the config
		// matches only the HIGH handler.
		if(priority.name().equals(getConfig().getString("priority").toUpperCase()) || fallback) {
			for(Player player : event.getRecipients()) {
				if(player.hasPermission(getConfig().getString("permission"))) {
					// getJSON builds the viewer's component array with the tokens still in its
					// text. addFormat then fills them JSON-escaped, so names or messages
					// containing quotes keep the JSON valid.
					String json = addFormat(getJSON(event.getPlayer(), player),event.getMessage(),event.getPlayer(),player,true);
					@SuppressWarnings("deprecation")
					PacketPlayOutChat jsonpacket = new PacketPlayOutChat(ChatSerializer.a(json));
					((CraftPlayer)player).getHandle().playerConnection.sendPacket(jsonpacket);
				} else {
					// Recipients without the permission see the same template as plain coloured
					// text, with viewer placeholders filled for them.
					String format = getConfig().getString("format");
					String normalmsg = addFormat(format,event.getMessage(),event.getPlayer(),player,false);
					player.sendMessage(normalmsg);
				}
			}
			// Cancelling stops the server from broadcasting the original line, since every
			// recipient has already been sent its own copy above.
			event.setCancelled(true);
			String format = getConfig().getString("format");
			// The console log passes the sender as the viewer, so viewer placeholders show the
			// sender's own names there.
			String normalmsg = addFormat(format,event.getMessage(),event.getPlayer(),event.getPlayer(),false);
			Bukkit.getLogger().info(ChatColor.stripColor(normalmsg));
			// Format and message are also emptied, so any listener that still reads the event sees
			// no text.
			event.setFormat("");
			event.setMessage("");
		}
	}
	
	/**
	 * Mutates and returns the given object, adding hoverEvent, clickEvent and insertion from the
	 * section at path. Each is added only when its subsection is set and not disabled, and when
	 * the player holds its permission or player is null. A literal backslash-n in the config
	 * becomes a newline. Because the viewer is passed in, two recipients of one message can get
	 * different interactive data.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject loadEvents(JSONObject json, String path, Player player) {
		//HOVER EVENT
		if(getConfig().isSet(path + ".hover")) {
			if(player == null || player.hasPermission(getConfig().getString(path + ".hover.permission"))) {
				if(!getConfig().getBoolean(path + ".hover.disabled",false)) {
					String action = getConfig().getString(path + ".hover.action").replace("\\n", "\n");
					String value = getConfig().getString(path + ".hover.value").replace("\\n", "\n");
					JSONObject hover = new JSONObject();
					hover.put("action", action);
					hover.put("value", value);
					json.put("hoverEvent",hover);
				}
			}
		}
		//CLICK EVENT
		if(getConfig().isSet(path + ".click")) {
			if(player == null || player.hasPermission(getConfig().getString(path + ".click.permission"))) {
				if(!getConfig().getBoolean(path + ".click.disabled",false)) {
					String action = getConfig().getString(path + ".click.action").replace("\\n", "\n");
					String value = getConfig().getString(path + ".click.value").replace("\\n", "\n");
					JSONObject click = new JSONObject();
					click.put("action", action);
					click.put("value", value);
					json.put("clickEvent",click);
				}
			}
		}
		//INSERTION EVENT
		if(getConfig().isSet(path + ".insertion")) {
			if(player == null || player.hasPermission(getConfig().getString(path + ".insertion.permission"))) {
				if(!getConfig().getBoolean(path + ".insertion.disabled",false)) {
					String value = getConfig().getString(path + ".insertion.value").replace("\\n", "\n");
					json.put("insertion",value);
				}
			}
		}
		return json;
	}

	/**
	 * Translates & colour codes, then replaces each {TOKEN} with sender or viewer data; with
	 * isJSON each value is escaped for use inside a JSON string. A null custom name falls back to
	 * the display name. Vault-backed tokens become NaN when Vault or the matching service is
	 * absent. {RANK} is left untouched when a permission service exists but lacks group or
	 * superperms support.
	 */
	private String addFormat(String format, String message, Player sender, Player viewer, boolean isJSON) {
		format = ChatColor.translateAlternateColorCodes('&', format);
		format = format.replace("{PLAYER}", isJSON ? JSONObject.escape(sender.getDisplayName()) : sender.getDisplayName());
		format = format.replace("{USERNAME}", isJSON ? JSONObject.escape(sender.getName()) : sender.getName());
		format = format.replace("{CUSTOM}", isJSON ? JSONObject.escape((sender.getCustomName() == null) ? sender.getDisplayName() : sender.getCustomName()) : ((sender.getCustomName() == null) ? sender.getDisplayName() : sender.getCustomName()));
		format = format.replace("{TABNAME}", isJSON ? JSONObject.escape(sender.getPlayerListName()) : sender.getPlayerListName());
		format = format.replace("{VIEWER}", isJSON ? JSONObject.escape(viewer.getDisplayName()) : viewer.getDisplayName());
		format = format.replace("{VIEWERNAME}", isJSON ? JSONObject.escape(viewer.getName()) : viewer.getName());
		format = format.replace("{VIEWERCUSTOM}", isJSON ? JSONObject.escape((viewer.getCustomName() == null) ? viewer.getDisplayName() : viewer.getCustomName()) : ((viewer.getCustomName() == null) ? viewer.getDisplayName() : viewer.getCustomName()));
		format = format.replace("{VIEWERTAB}", isJSON ? JSONObject.escape(viewer.getPlayerListName()) : viewer.getPlayerListName());
		format = format.replace("{MESSAGE}", isJSON ? JSONObject.escape(message) : message);
		if(Bukkit.getPluginManager().getPlugin("Vault") instanceof Vault) {
			if(Bukkit.getServicesManager().getRegistration(Economy.class) != null) {
				Economy econ = Bukkit.getServicesManager().getRegistration(Economy.class).getProvider();
				format = format.replace("{MONEY}", isJSON ? JSONObject.escape(econ.format(econ.getBalance(sender))) : econ.format(econ.getBalance(sender)));
			} else {
				format = format.replace("{MONEY}", "NaN");
			}
			if(Bukkit.getServicesManager().getRegistration(Permission.class) != null) {
				Permission perm = Bukkit.getServicesManager().getRegistration(Permission.class).getProvider();
				if(perm.hasGroupSupport() && perm.hasSuperPermsCompat())
					format = format.replace("{RANK}", isJSON ? JSONObject.escape(perm.getPrimaryGroup(sender)) : perm.getPrimaryGroup(sender));
			} else {
				format = format.replace("{RANK}", "NaN");
			}
			if(Bukkit.getServicesManager().getRegistration(Chat.class) != null) {
				Chat chat = Bukkit.getServicesManager().getRegistration(Chat.class).getProvider();
				format = format.replace("{PREFIX}", isJSON ? JSONObject.escape(chat.getPlayerPrefix(sender)) : chat.getPlayerPrefix(sender));
				format = format.replace("{SUFFIX}", isJSON ? JSONObject.escape(chat.getPlayerSuffix(sender)) : chat.getPlayerSuffix(sender));
			} else {
				format = format.replace("{PREFIX}", "NaN");
				format = format.replace("{SUFFIX}", "NaN");
			}
		} else {
			format = format.replace("{MONEY}", "NaN");
			format = format.replace("{RANK}", "NaN");
			format = format.replace("{PREFIX}", "NaN");
			format = format.replace("{SUFFIX}", "NaN");
		}
		// Modules run last, so a module replacement equal to a built-in token that was already
		// filled finds nothing to replace.
		for(Module module : getModules()) {
			format = format.replace(module.getReplacement(), isJSON ? JSONObject.escape(module.getValue(sender,viewer)) : module.getValue(sender,viewer));
		}
		return format;
	}

	/**
	 * Builds a JSON array for one viewer by cutting the format at each {UPPERCASE} token. Literal
	 * text gets the events of the first section whose vars is "*", or else stays a bare string.
	 * Each token gets the events of the first section whose vars string equals it or whose vars
	 * list contains it. Tokens stay in the text for addFormat to fill.
	 */
	@SuppressWarnings("unchecked")
	private String getJSON(Player sender, Player viewer) {
		String format = getConfig().getString("format");
		JSONArray json = new JSONArray();
		// Lazy groups make each find take the shortest text before the next token; for
		// &a<{PLAYER}> {MESSAGE} the matches are &a< with {PLAYER}, then > with {MESSAGE}.
		Pattern pattern = Pattern.compile("(.*?)(\\{[A-Z]+})(.*?)");
		Matcher matcher = pattern.matcher(format);
		int i = 0;
		while(matcher.find(i)) {
			//BEFORE
			if(!matcher.group(1).isEmpty()) {
				JSONObject jsonbefore = new JSONObject();
				for(String event : getConfig().getConfigurationSection("events").getValues(false).keySet()) {
					if(getConfig().isString("events." + event + ".vars")) {
						if(getConfig().getString("events." + event + ".vars").equals("*")) {
							loadEvents(jsonbefore,"events." + event, viewer);
							jsonbefore.put("text", matcher.group(1));
							json.add(jsonbefore);
							break;
						}
					}
				}
				// jsonbefore is only in the array when a "*" section matched; otherwise the text
				// is added as a plain string.
				if(!json.contains(jsonbefore)) {
					json.add(matcher.group(1));
				}
			}
			//ON
			JSONObject jsonevent = new JSONObject();
			// Prefixes the token with the last colour code of the preceding text, turned back into
			// &; in the example above, &a< gives &a{PLAYER}, which addFormat later translates
			// again.
			String text = ChatColor.getLastColors(ChatColor.translateAlternateColorCodes('&', matcher.group(1))).replace('§', '&') + matcher.group(2);
			for(String event : getConfig().getConfigurationSection("events").getValues(false).keySet()) {
				// Cleared on each pass so fields from a section that did not match don't carry
				// over into the next one.
				jsonevent.clear();
				loadEvents(jsonevent,"events." + event, viewer);
				jsonevent.put("text", text);
				if(getConfig().isString("events." + event + ".vars")) {
					if(getConfig().getString("events." + event + ".vars").equals(matcher.group(2))) {
						json.add(jsonevent);
						break;
					}
				} else if(getConfig().isList("events." + event + ".vars")) {
					if(getConfig().getStringList("events." + event + ".vars").contains(matcher.group(2))) {
						json.add(jsonevent);
						break;
					}
				}
			}
			// No section claimed the token, so it goes in as plain text; jsonevent still holds the
			// last section's fields but is not added.
			if(!json.contains(jsonevent)) {
				json.add(text);
			}
			//AFTER
			if(!matcher.group(3).isEmpty()) {
				JSONObject jsonafter = new JSONObject();
				// Text after the token takes the colours that were active before it.
				String after = ChatColor.getLastColors(ChatColor.translateAlternateColorCodes('&', matcher.group(1))) + matcher.group(3);
				for(String event : getConfig().getConfigurationSection("events").getValues(false).keySet()) {
					if(getConfig().isString("events." + event + ".vars")) {
						if(getConfig().getString("events." + event + ".vars").equals("*")) {
							loadEvents(jsonafter,"events." + event, viewer);
							jsonafter.put("text", after);
							json.add(jsonafter);
							break;
						}
					}
				}
				if(!json.contains(jsonafter)) {
					json.add(after);
				}
			}
			// Resuming at the match end stops any token from being matched twice.
			i=matcher.end();
		}
		// Handles text after the last token, which the loop does not emit. split drops trailing
		// empty pieces, so {PLAYER}: {MESSAGE}! yields "", ": " and "!", and the format ends with
		// that last piece. Its colours come from the piece before it.
		if(format.split("\\{[A-Z]+}").length > 1 && format.endsWith(format.split("\\{[A-Z]+}")[format.split("\\{[A-Z]+}").length - 1])) {
			JSONObject jsonevent = new JSONObject();
			String colors = ChatColor.getLastColors(ChatColor.translateAlternateColorCodes('&', format.split("\\{[A-Z]+}")[format.split("\\{[A-Z]+}").length - 2]));
			for(String event : getConfig().getConfigurationSection("events").getValues(false).keySet()) {
				if(getConfig().isString("events." + event + ".vars")) {
					if(getConfig().getString("events." + event + ".vars").equals("*")) {
						loadEvents(jsonevent,"events." + event, viewer);
						jsonevent.put("text",colors.replace('§', '&') + format.split("\\{[A-Z]+}")[format.split("\\{[A-Z]+}").length - 1]);
						json.add(jsonevent);
						break;
					}
				}
			}
			if(!json.contains(jsonevent)) {
				json.add(colors + format.split("\\{[A-Z]+}")[format.split("\\{[A-Z]+}").length - 1]);
			}
		} else if (!matcher.find()) {
			// A format with no token at all is added whole, as one plain element.
			json.add(format);
		}
		// Returned as text because addFormat works on a string and fills the tokens left in it.
		return json.toJSONString();
	}
	
}
