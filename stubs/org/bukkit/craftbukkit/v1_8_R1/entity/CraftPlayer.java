// Stand-in for the host (CraftBukkit): a player with the permissions it is given, printing and keeping what it receives.
package org.bukkit.craftbukkit.v1_8_R1.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.v1_8_R1.EntityPlayer;

import org.bukkit.entity.Player;

public class CraftPlayer implements Player {

	/** The plain messages received, in order. */
	public final List<String> messages = new ArrayList<>();
	private final String name;
	private final List<String> permissions;
	private final EntityPlayer handle;
	private String displayName;

	public CraftPlayer(String name, String... permissions) {
		this.name = name;
		this.displayName = name;
		this.permissions = Arrays.asList(permissions);
		this.handle = new EntityPlayer(name);
	}

	public EntityPlayer getHandle() {
		return handle;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getCustomName() {
		return null;
	}

	public String getPlayerListName() {
		return name;
	}

	/**
	 * Only the names given to the constructor count here; Bukkit also applies operator status and
	 * permission defaults.
	 */
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[" + name + "] message: " + message);
	}
}
