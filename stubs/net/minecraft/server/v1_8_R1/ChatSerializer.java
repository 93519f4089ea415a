// Stand-in for the host (Minecraft server): reads a chat component from JSON text, refusing invalid JSON.
package net.minecraft.server.v1_8_R1;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ChatSerializer {

	/**
	 * Returns json-simple objects here, not a chat component.
	 */
	public static Object a(String json) {
		try {
			return new JSONParser().parse(json);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Invalid chat JSON: " + json, e);
		}
	}
}
