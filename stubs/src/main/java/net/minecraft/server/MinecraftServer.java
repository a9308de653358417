// Stand-in for Minecraft's server.
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
	private final Path root;
	private final PlayerList players = new PlayerList();
	private final ServerLevel overworld;

	/**
	 * Builds only an overworld, unlike the game's server, which also loads other dimensions.
	 */
	public MinecraftServer(Path root) { this.root = root; overworld = new ServerLevel(this, new DimensionDataStorage(root.resolve("data"))); }
	public ServerLevel m_129783_() { return overworld; }
	public PlayerList m_6846_() { return players; }
	public Path m_129843_(LevelResource resource) { return root.resolve(resource.path()).normalize(); }
}
