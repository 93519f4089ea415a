// Stand-in for the host (Bukkit API): colour codes are the section sign followed by one code character.
package org.bukkit;

import java.util.regex.Pattern;

/**
 * A plain class in this stub; Bukkit's ChatColor is an enum, and its constants are missing here.
 */
public final class ChatColor {

	private static final String COLORS = "0123456789abcdefr";
	private static final String CODES = COLORS + "klmno";
	private static final Pattern CODE = Pattern.compile("(?i)\u00a7[" + CODES + "]");

	/** Turns altChar followed by a colour or format code into the section sign and that code. */
	public static String translateAlternateColorCodes(char altChar, String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length - 1; i++) {
			char code = Character.toLowerCase(chars[i + 1]);
			if (chars[i] == altChar && CODES.indexOf(code) >= 0) {
				chars[i] = '\u00a7';
				chars[++i] = code;
			}
		}
		return new String(chars);
	}

	public static String stripColor(String text) {
		return text == null ? null : CODE.matcher(text).replaceAll("");
	}

	/** The colour and format codes in force at the end of text: the last colour or reset and the formats after it. */
	public static String getLastColors(String text) {
		String result = "";
		for (int i = text.length() - 2; i >= 0; i--) {
			char code = Character.toLowerCase(text.charAt(i + 1));
			if (text.charAt(i) == '\u00a7' && CODES.indexOf(code) >= 0) {
				result = "\u00a7" + code + result;
				if (COLORS.indexOf(code) >= 0) break;
			}
		}
		return result;
	}
}
