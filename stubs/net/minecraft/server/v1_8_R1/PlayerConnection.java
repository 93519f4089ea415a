// Stand-in for the host (Minecraft server): prints and keeps the chat components sent to one player.
package net.minecraft.server.v1_8_R1;

import java.util.ArrayList;
import java.util.List;

public class PlayerConnection {

	/** The components sent, in order, as json-simple parsed them. */
	public final List<Object> sent = new ArrayList<>();
	private final String name;

	public PlayerConnection(String name) {
		this.name = name;
	}

	public void sendPacket(PacketPlayOutChat packet) {
		sent.add(packet.component);
		System.out.println("[" + name + "] packet: " + packet.component);
	}
}
