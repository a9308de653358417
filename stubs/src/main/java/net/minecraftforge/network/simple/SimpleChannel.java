// Stand-in for Forge's SimpleChannel.
package net.minecraftforge.network.simple;

import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
	/**
	 * Skips encoding and network, unlike Forge.
	 */
	public void send(PacketDistributor.PacketTarget target, Object message) { target.player().inbox.add(message); }
}
