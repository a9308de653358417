// Stand-in for the upstream difficulty mod's main class: its network channel.
package net.somekoifee.truedifficultyscale;

import net.minecraftforge.network.simple.SimpleChannel;

public class TruedifficultyscaleMod {
	public static final SimpleChannel PACKET_HANDLER = new SimpleChannel();
}
