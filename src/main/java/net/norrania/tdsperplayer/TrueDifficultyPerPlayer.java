/*
 * Forge mod entry that registers its handlers on the event bus. At server start it captures the
 * upstream global difficulty values as the per-player default, then resets those globals to
 * neutral values. On login it builds and sends the player's own view, and at the end of each
 * server tick it advances each online player's timer and resends the view only to players whose
 * timer moved.
 */
package net.norrania.tdsperplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.somekoifee.truedifficultyscale.network.TruedifficultyscaleModVariables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("truedifficulty_perplayer")
public final class TrueDifficultyPerPlayer {
	public static final String MOD_ID = "truedifficulty_perplayer";
	private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	public TrueDifficultyPerPlayer() {
		MinecraftForge.EVENT_BUS.register(this);
		LOGGER.info("TrueDifficultyScale per-player server patch enabled.");
	}

	@SubscribeEvent
	public void onServerStarted(ServerStartedEvent event) {
		TruedifficultyscaleModVariables.MapVariables legacy =
				TruedifficultyscaleModVariables.MapVariables.get(event.getServer().m_129783_());
		PerPlayerDifficultyData data = PerPlayerDifficultyData.get(event.getServer());
		data.captureLegacyDefault(legacy);

		// Reset the upstream global state to neutral values.
		legacy.casual_mode_active = false;
		legacy.expert_mode_active = false;
		legacy.malicious_mode_active = false;
		legacy.select_one = false;
		legacy.global_timer = 7.0;
		legacy.m_77762_();

		LOGGER.info("Global TrueDifficultyScale state neutralized; player modes are stored in {}/data/{}.dat.",
				event.getServer().m_129843_(LevelResource.f_78182_),
				PerPlayerDifficultyData.DATA_NAME);
	}

	/**
	 * Lowest priority makes this sync go after handlers at higher priority, so the player ends up
	 * with their own view.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			TruedifficultyscaleModVariables.MapVariables view =
					PerPlayerDifficultyData.get(player.f_8924_).createView(player.m_20148_());
			DifficultyContext.sync(player, view);
		}
	}

	@SubscribeEvent
	public void onServerTick(TickEvent.ServerTickEvent event) {
		// Only the END phase counts, so timers advance once per tick.
		if (event.phase != TickEvent.Phase.END)
			return;

		PerPlayerDifficultyData data = PerPlayerDifficultyData.get(event.getServer());
		for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
			// createView here finds the entry that advanceAnimation just created or updated, so it
			// adds nothing new.
			if (data.advanceAnimation(player.m_20148_()))
				DifficultyContext.sync(player, data.createView(player.m_20148_()));
		}
	}
}
