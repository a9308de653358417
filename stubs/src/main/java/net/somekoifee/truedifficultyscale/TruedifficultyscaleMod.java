// Stand-in for the upstream mod's main class.
package net.somekoifee.truedifficultyscale;

import net.minecraftforge.network.simple.SimpleChannel;

public class TruedifficultyscaleMod {
	public static final SimpleChannel PACKET_HANDLER = new SimpleChannel();
}
