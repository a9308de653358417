package net.norrania.tdsperplayer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.somekoifee.truedifficultyscale.item.EnigmaticChallengeEmblemItem;
import net.somekoifee.truedifficultyscale.network.DifficultySelectmenuButtonMessage;
import net.somekoifee.truedifficultyscale.network.TruedifficultyscaleModVariables.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PerPlayerDifficultyTest {
	private static final String LOG;
	@TempDir
	Path world;
	MinecraftServer server;
	ServerLevel level;
	ServerPlayer alice;
	ServerPlayer bob;

	static {
		// Standard error is redirected only while the mod is constructed, so its startup message
		// lands in LOG and later output still reaches the console.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		new TrueDifficultyPerPlayer();
		System.setErr(err);
		LOG = log.toString();
	}

	@BeforeEach
	void start() {
		// A new server gives the stub storage an empty cache; the temporary folder is new for each
		// test, except when modesSurviveARestart calls start() again on the same one.
		server = new MinecraftServer(world);
		level = server.m_129783_();
		post(new ServerStartedEvent(server));
		alice = login("alice");
		bob = login("bob");
		alice.inbox.clear();
		bob.inbox.clear();
	}

	private static void post(Event event) {
		MinecraftForge.EVENT_BUS.post(event);
	}

	private ServerPlayer login(String name) {
		ServerPlayer player = new ServerPlayer(server, name);
		// The player joins the online list before the login event, since the stub's sends walk
		// that list.
		server.m_6846_().m_11314_().add(player);
		post(new PlayerEvent.PlayerLoggedInEvent(player));
		return player;
	}

	/**
	 * Fails unless exactly one packet is waiting, so a duplicate send fails too; the packet is
	 * removed, so the next call needs a new one.
	 */
	private static CompoundTag packet(ServerPlayer player) {
		assertEquals(1, player.inbox.size());
		return ((SavedDataSyncMessage) player.inbox.remove(0)).data();
	}

	/**
	 * The stub storage writes this file only in m_78151_, so true means a save has happened.
	 */
	private boolean saved() {
		return Files.exists(world.resolve("data/truedifficultyscale_per_player.dat"));
	}

	@Test
	void loadAppliesMixinsAndRegistersTheMod() {
		assertTrue(LOG.contains("TrueDifficultyScale per-player server patch enabled."));
		// A declared method whose name contains truedifficulty$ is taken as proof that the mixins
		// reached each target class.
		for (Class<?> target : new Class<?>[] {MapVariables.class, DifficultySelectmenuButtonMessage.class, EnigmaticChallengeEmblemItem.class})
			assertTrue(Arrays.toString(target.getDeclaredMethods()).contains("truedifficulty$"));
	}

	@Test
	void serverStartCapturesLegacyStateOnceAndNeutralizesTheWorld() {
		server = new MinecraftServer(world.resolve("old"));
		MapVariables legacy = MapVariables.get(server.m_129783_());
		legacy.expert_mode_active = true;
		post(new ServerStartedEvent(server));

		// carol's view keeps the legacy expert mode and a 7.0 timer, while the world copy loses
		// expert mode but also reads 7.0.
		CompoundTag view = packet(login("carol"));
		assertTrue(view.m_128471_("expert_mode_active"));
		assertEquals(7.0, view.m_128459_("global_timer"));
		assertFalse(legacy.expert_mode_active);
		assertEquals(7.0, legacy.global_timer);
		// A second start event must not capture again, so the malicious mode set now never reaches
		// dave.
		legacy.malicious_mode_active = true;
		post(new ServerStartedEvent(server));
		assertFalse(packet(login("dave")).m_128471_("malicious_mode_active"));
	}

	@Test
	void loginSendsTheViewToThatPlayerAlone() {
		assertFalse(packet(login("carol")).m_128471_("select_one"));
		assertTrue(alice.inbox.isEmpty());
	}

	@Test
	void tickAdvancesTimersAtEndPhaseOnly() {
		// Button 2 picks expert and zeroes the timer; a START tick sends nothing, and one END tick
		// raises the timer to 0.2.
		DifficultySelectmenuButtonMessage.handleButtonAction(alice, 2, 0, 0, 0);
		alice.inbox.clear();
		post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
		assertTrue(alice.inbox.isEmpty());
		post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
		assertEquals(0.2, packet(alice).m_128459_("global_timer"), 1e-9);
	}

	@Test
	void buttonChangesOnlyThePressingPlayerAndSavesOnlyWhatItSynced() {
		// Id 9 is outside 0 to 3, so the button stub returns early and nothing is saved.
		DifficultySelectmenuButtonMessage.handleButtonAction(alice, 9, 0, 0, 0);
		assertFalse(saved());
		DifficultySelectmenuButtonMessage.handleButtonAction(alice, 2, 0, 0, 0);
		CompoundTag view = packet(alice);
		assertTrue(view.m_128471_("expert_mode_active") && view.m_128471_("select_one"));
		assertEquals(0.0, view.m_128459_("global_timer"));
		assertTrue(bob.inbox.isEmpty());
		assertTrue(saved());
		assertFalse(PerPlayerDifficultyData.get(server).createView(bob.m_20148_()).expert_mode_active);
		assertFalse(MapVariables.get(level).expert_mode_active);
	}

	@Test
	void emblemChangesOnlyTheUsingPlayerWithoutSaving() {
		new EnigmaticChallengeEmblemItem().m_7203_(level, bob, InteractionHand.MAIN_HAND);
		assertTrue(packet(bob).m_128471_("malicious_mode_active"));
		assertTrue(alice.inbox.isEmpty());
		assertFalse(saved());
		level.m_8895_().m_78151_();
		assertTrue(saved());
	}

	@Test
	void outsideAPlayerScopeUpstreamSyncsTheWorldStateToAll() {
		// With no frame pushed, the stub's syncData sends one packet to each online player.
		MapVariables.get(level).syncData(level);
		packet(alice);
		packet(bob);
	}

	@Test
	void modesSurviveARestart() {
		DifficultySelectmenuButtonMessage.handleButtonAction(alice, 3, 0, 0, 0);
		start();
		assertTrue(PerPlayerDifficultyData.get(server).createView(alice.m_20148_()).malicious_mode_active);
	}

	@Test
	void pushNearestScopesToAPlayerWithin128Blocks() {
		DifficultySelectmenuButtonMessage.handleButtonAction(alice, 0, 0, 0, 0);
		Entity mob = new Entity(level, UUID.randomUUID());
		// Button 0 gave alice casual mode; bob also stands at 0, but the stub's search keeps the
		// first of equally near players, which is alice; at 100 she is in reach, at 200 nobody is.
		mob.x = 100;
		DifficultyContext.pushNearest(level, mob);
		assertTrue(MapVariables.get(level).casual_mode_active);
		DifficultyContext.pop();
		mob.x = 200;
		DifficultyContext.pushNearest(level, mob);
		assertFalse(MapVariables.get(level).casual_mode_active);
		DifficultyContext.pop();
	}

	@Test
	void pushExperienceAttackerScopesToTheAttacker() {
		DifficultySelectmenuButtonMessage.handleButtonAction(alice, 0, 0, 0, 0);
		// alice as the attacker scopes to her; a plain Event has no attacker, so the world view
		// shows.
		DifficultyContext.pushExperienceAttacker(new LivingExperienceDropEvent(alice));
		assertTrue(MapVariables.get(level).casual_mode_active);
		DifficultyContext.pop();
		DifficultyContext.pushExperienceAttacker(new Event());
		assertFalse(MapVariables.get(level).casual_mode_active);
		DifficultyContext.pop();
	}

	@Test
	void animationRisesByFifthsAndStopsAt7() {
		PerPlayerDifficultyData data = new PerPlayerDifficultyData();
		UUID id = alice.m_20148_();
		MapVariables view = new MapVariables();
		data.update(id, view);
		// Starting from timer 0, 35 steps of 0.2 reach 7.0; from 6.9 one step is capped at 7.0,
		// not 7.1.
		int moves = 0;
		while (data.advanceAnimation(id))
			moves++;
		assertEquals(35, moves);
		view.global_timer = 6.9;
		data.update(id, view);
		assertTrue(data.advanceAnimation(id));
		assertEquals(7.0, data.createView(id).global_timer);
	}

	@Test
	void loadSkipsEntriesWithoutUuidAndDefaultsTheTimer() {
		UUID id = alice.m_20148_();
		// One entry lacks a UUID and one has only a UUID; saving yields one entry, and the absent
		// timer loads as 7.0.
		CompoundTag known = new CompoundTag();
		known.m_128362_("UUID", id);
		ListTag players = new ListTag();
		players.add(new CompoundTag());
		players.add(known);
		CompoundTag tag = new CompoundTag();
		tag.m_128365_("Players", players);

		PerPlayerDifficultyData data = PerPlayerDifficultyData.load(tag);
		assertEquals(1, data.m_7176_(new CompoundTag()).m_128437_("Players", 10).size());
		assertEquals(7.0, data.createView(id).global_timer);
	}

	@Test
	void scopesNestAndANonPlayerFrameFallsThrough() {
		DifficultySelectmenuButtonMessage.handleButtonAction(alice, 0, 0, 0, 0);
		MapVariables global = MapVariables.get(level);
		DifficultyContext.pushEntity(alice);
		DifficultyContext.pushEntity(bob);
		// The top frame wins, so bob's view hides alice's casual mode; a non-player frame yields
		// the world's own object.
		assertFalse(MapVariables.get(level).casual_mode_active);
		DifficultyContext.pushEntity(new Entity(level, UUID.randomUUID()));
		assertSame(global, MapVariables.get(level));
		DifficultyContext.pop();
		DifficultyContext.pop();
		assertTrue(MapVariables.get(level).casual_mode_active);
		DifficultyContext.pop();
		assertSame(global, MapVariables.get(level));
	}

	@Test
	void persistAndSyncIgnoresAViewTheTopFrameDoesNotOwn() {
		DifficultyContext.pushEntity(alice);
		// A fresh MapVariables is not alice's view, so persisting it under her frame sends
		// nothing.
		DifficultyContext.persistAndSync(new MapVariables());
		DifficultyContext.pop();
		assertTrue(alice.inbox.isEmpty());
	}
}
