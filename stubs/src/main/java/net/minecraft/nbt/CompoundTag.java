// Stand-in for Minecraft's CompoundTag: named values; missing keys read as false, 0 or empty.
package net.minecraft.nbt;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Serializable {
	private final Map<String, Object> values = new LinkedHashMap<>();

	public boolean m_128471_(String key) { return values.get(key) instanceof Boolean b && b; }
	/**
	 * Only types 10 and 99 are handled; the game's method checks every tag type.
	 */
	public boolean m_128425_(String key, int type) { Object v = values.get(key); return type == 10 ? v instanceof CompoundTag : type == 99 && v instanceof Number; }
	public CompoundTag m_128469_(String key) { return values.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }
	/**
	 * The element type is ignored, unlike the game.
	 */
	public ListTag m_128437_(String key, int type) { return values.get(key) instanceof ListTag l ? l : new ListTag(); }
	public boolean m_128403_(String key) { return values.get(key) instanceof UUID; }
	public UUID m_128342_(String key) { return (UUID) values.get(key); }
	public void m_128379_(String key, boolean value) { values.put(key, value); }
	public void m_128365_(String key, Object tag) { values.put(key, tag); }
	public void m_128362_(String key, UUID value) { values.put(key, value); }
	public void m_128347_(String key, double value) { values.put(key, value); }
	public double m_128459_(String key) { return values.get(key) instanceof Number n ? n.doubleValue() : 0; }
	@Override public String toString() { return values.toString(); }
}
