// Stand-in for the Vault plug-in: the economy service that another plug-in provides.
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {

	String format(double amount);

	double getBalance(Player player);
}
