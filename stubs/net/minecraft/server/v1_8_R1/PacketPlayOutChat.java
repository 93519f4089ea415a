// Stand-in for the host (Minecraft server): a chat packet holding one component.
package net.minecraft.server.v1_8_R1;

public class PacketPlayOutChat {

	final Object component;

	public PacketPlayOutChat(Object component) {
		this.component = component;
	}
}
