// Stand-in for the host (Bukkit API): an online player.
package org.bukkit.entity;

public interface Player {

	String getName();

	String getDisplayName();

	String getCustomName();

	String getPlayerListName();

	boolean hasPermission(String permission);

	void sendMessage(String message);
}
