// Stand-in for the Vault plug-in: the permission service that another plug-in provides.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

/**
 * An interface in this stub; Vault's Permission is an abstract class.
 */
public interface Permission {

	boolean hasGroupSupport();

	boolean hasSuperPermsCompat();

	String getPrimaryGroup(Player player);
}
