// Stand-in for the host (Bukkit API): enabled plug-ins by name, and the listeners' handlers called in priority order.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final Map<String, JavaPlugin> plugins = new HashMap<>();
	private final List<Entry<Method, Listener>> handlers = new ArrayList<>();

	public void enablePlugin(String name, JavaPlugin plugin) {
		plugins.put(name, plugin);
		plugin.onEnable();
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	/**
	 * The plugin argument is ignored here, so null passes; Bukkit refuses a plug-in that is not
	 * enabled.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getDeclaredMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				method.setAccessible(true);
				handlers.add(new SimpleEntry<>(method, listener));
			}
		}
		handlers.sort(Comparator.comparing(handler -> handler.getKey().getAnnotation(EventHandler.class).priority()));
	}

	/** Runs every handler of the event's type, LOWEST first, unless cancelled; a handler that throws is logged and the rest still run. */
	public void callEvent(Object event) {
		for (Entry<Method, Listener> handler : handlers) {
			if (!handler.getKey().getParameterTypes()[0].isInstance(event)) continue;
			// Every event is cast to AsyncPlayerChatEvent here, unlike Bukkit, which checks for
			// Cancellable.
			if (handler.getKey().getAnnotation(EventHandler.class).ignoreCancelled() && ((AsyncPlayerChatEvent) event).isCancelled()) continue;
			try {
				handler.getKey().invoke(handler.getValue(), event);
			} catch (InvocationTargetException | IllegalAccessException e) {
				Bukkit.getLogger().log(Level.SEVERE, "Could not pass event to " + handler.getKey().getName(), e.getCause());
			}
		}
	}
}
