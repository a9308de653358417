// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

public class Entity {
	public final Level level;
	/**
	 * Minecraft keeps position private behind getters.
	 */
	public double x, y, z;
	private final UUID uuid;

	public Entity(Level level, UUID uuid) { this.level = level; this.uuid = uuid; }
	public UUID m_20148_() { return uuid; }
	public double distanceSq(Entity o) { return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z); }
}
