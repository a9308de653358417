// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import java.util.Comparator;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
	public final MinecraftServer server;
	private final DimensionDataStorage storage;

	public ServerLevel(MinecraftServer server, DimensionDataStorage storage) { this.server = server; this.storage = storage; }
	public DimensionDataStorage m_8895_() { return storage; }
	/**
	 * A negative distance acts as its absolute value; the game treats it as unlimited.
	 */
	public Player m_45930_(Entity entity, double distance) {
		return server.m_6846_().m_11314_().stream().filter(p -> p.level == this && p.distanceSq(entity) < distance * distance)
				.min(Comparator.comparingDouble(p -> p.distanceSq(entity))).orElse(null);
	}
}
