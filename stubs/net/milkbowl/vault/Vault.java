// Stand-in for the Vault plug-in: its presence alone; the providers come from other plug-ins.
package net.milkbowl.vault;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
}
