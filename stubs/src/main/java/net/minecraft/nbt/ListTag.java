// Stand-in for Minecraft's ListTag: a list of compound tags.
package net.minecraft.nbt;

public class ListTag extends java.util.ArrayList<CompoundTag> {
	public CompoundTag m_128728_(int i) { return get(i); }
}
