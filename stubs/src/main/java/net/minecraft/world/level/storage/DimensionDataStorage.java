// Stand-in for Minecraft's DimensionDataStorage: each saved data in <folder>/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
	private final Map<String, SavedData> cache = new HashMap<>();
	private final Path folder;

	public DimensionDataStorage(Path folder) { this.folder = folder; }

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
		return (T) cache.computeIfAbsent(name, n -> {
			Path file = folder.resolve(n + ".dat");
			if (!Files.exists(file))
				return create.get();
			// Files hold Java-serialized tags, not the game's compressed NBT.
			try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
				return load.apply((CompoundTag) in.readObject());
			} catch (Exception e) {
				// An unreadable file throws here; the game logs the error and creates fresh data.
				throw new IllegalStateException(e);
			}
		});
	}

	public void m_78151_() {
		cache.forEach((name, data) -> {
			if (data.dirty)
				try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(Files.createDirectories(folder).resolve(name + ".dat")))) {
					out.writeObject(data.m_7176_(new CompoundTag()));
					data.dirty = false;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
		});
	}
}
