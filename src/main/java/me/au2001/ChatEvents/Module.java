/*
 * Extension point for placeholders whose text depends on both the chatting player and the one
 * reading it.
 */
package me.au2001.ChatEvents;

import org.bukkit.entity.Player;

/**
 * A placeholder that another plug-in adds with ChatEvents.addModule: every getReplacement() token in
 * the format is replaced by getValue(sender, viewer).
 */
public interface Module {

	public String getReplacement();

	public String getValue(Player sender, Player viewer);

}
