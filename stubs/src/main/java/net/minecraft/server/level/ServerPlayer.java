// Stand-in for Minecraft's ServerPlayer, with the packets sent to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
	public final MinecraftServer f_8924_;
	public final String name;
	/**
	 * Holds sent packets; the game sends them over the network.
	 */
	public final List<Object> inbox = new ArrayList<>();

	public ServerPlayer(MinecraftServer server, String name) { super(server.m_129783_(), UUID.nameUUIDFromBytes(name.getBytes())); f_8924_ = server; this.name = name; }
}
