// Stand-in for the Vault plug-in: the chat service that another plug-in provides.
package net.milkbowl.vault.chat;

import org.bukkit.entity.Player;

/**
 * An interface in this stub; Vault's Chat is an abstract class.
 */
public interface Chat {

	String getPlayerPrefix(Player player);

	String getPlayerSuffix(Player player);
}
