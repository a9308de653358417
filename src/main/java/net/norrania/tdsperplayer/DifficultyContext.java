/*
 * Keeps a per-thread stack of frames, each pairing an optional server player with a MapVariables
 * view built from that player's stored state. Callers push a frame before upstream difficulty code
 * runs and pop it afterwards. While a frame is on top, currentView supplies the view that
 * MapVariablesMixin returns instead of the shared one. persistAndSync writes an edited view back
 * to PerPlayerDifficultyData, marks the frame changed and sends the view to that player, and
 * saveAndPop acts on that flag before popping. A frame with no player is still pushed, so each
 * push needs exactly one pop.
 */
package net.norrania.tdsperplayer;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.network.PacketDistributor;
import net.somekoifee.truedifficultyscale.TruedifficultyscaleMod;
import net.somekoifee.truedifficultyscale.network.TruedifficultyscaleModVariables;

public final class DifficultyContext {
	/**
	 * The stack is thread-local so scopes on different threads never see each other's frames, and
	 * it is a stack so nested scopes restore the outer frame when they pop.
	 */
	private static final ThreadLocal<Deque<Frame>> FRAMES =
			ThreadLocal.withInitial(ArrayDeque::new);

	private DifficultyContext() {
	}

	/**
	 * Null or non-server entities push a frame with no player and no view, so currentView returns
	 * null until it is popped.
	 */
	public static void pushEntity(@Nullable Entity entity) {
		push(entity instanceof ServerPlayer player ? player : null);
	}

	/**
	 * A player is looked up only on a ServerLevel with a non-null entity, through the level's
	 * m_45930_ with argument 128.0; the cast expects that result to be a ServerPlayer or null.
	 */
	public static void pushNearest(LevelAccessor world, @Nullable Entity entity) {
		ServerPlayer player = null;
		if (world instanceof ServerLevel level && entity != null)
			player = (ServerPlayer) level.m_45930_(entity, 128.0);
		push(player);
	}

	/**
	 * Only a LivingExperienceDropEvent whose attacking player is a ServerPlayer gives a player;
	 * every other event pushes an empty frame.
	 */
	public static void pushExperienceAttacker(@Nullable Event event) {
		ServerPlayer player = null;
		if (event instanceof LivingExperienceDropEvent experience
				&& experience.getAttackingPlayer() instanceof ServerPlayer attacker)
			player = attacker;
		push(player);
	}

	/**
	 * createView returns a fresh MapVariables and registers unknown UUIDs, so edits to the view
	 * reach storage only through persistAndSync.
	 */
	private static void push(@Nullable ServerPlayer player) {
		TruedifficultyscaleModVariables.MapVariables view = player == null
				? null
				: PerPlayerDifficultyData.get(player.f_8924_).createView(player.m_20148_());
		FRAMES.get().push(new Frame(player, view));
	}

	/**
	 * Popping an empty stack does nothing; once the stack is empty the ThreadLocal is removed so
	 * the thread keeps no deque.
	 */
	public static void pop() {
		Deque<Frame> frames = FRAMES.get();
		if (!frames.isEmpty())
			frames.pop();
		if (frames.isEmpty())
			FRAMES.remove();
	}

	/**
	 * The finally block pops even if the storage call throws, which keeps pushes and pops
	 * balanced.
	 */
	public static void saveAndPop() {
		Frame frame = current();
		try {
			if (frame != null && frame.changed && frame.player != null)
				frame.player.f_8924_.m_129783_().m_8895_().m_78151_();
		} finally {
			pop();
		}
	}

	@Nullable
	public static TruedifficultyscaleModVariables.MapVariables currentView() {
		Frame frame = current();
		return frame == null ? null : frame.view;
	}

	/**
	 * The comparison is by identity, so only the exact view object of the top frame matches, and a
	 * frame without a player never matches.
	 */
	public static boolean isCurrentView(TruedifficultyscaleModVariables.MapVariables view) {
		Frame frame = current();
		return frame != null && frame.view == view && frame.player != null;
	}

	/**
	 * Views that do not belong to the top frame are ignored; otherwise a snapshot is stored under
	 * the player's UUID and the frame is flagged for saveAndPop.
	 */
	public static void persistAndSync(TruedifficultyscaleModVariables.MapVariables view) {
		Frame frame = current();
		if (frame == null || frame.player == null || frame.view != view)
			return;
		PerPlayerDifficultyData.get(frame.player.f_8924_).update(frame.player.m_20148_(), view);
		frame.changed = true;
		sync(frame.player, view);
	}

	/**
	 * The message goes only to the given player, not to every client.
	 */
	public static void sync(ServerPlayer player, TruedifficultyscaleModVariables.MapVariables view) {
		TruedifficultyscaleMod.PACKET_HANDLER.send(
				PacketDistributor.PLAYER.with(() -> player),
				new TruedifficultyscaleModVariables.SavedDataSyncMessage(0, view));
	}

	/**
	 * Returns the most recently pushed frame, or null when nothing is pushed.
	 */
	private static Frame current() {
		Deque<Frame> frames = FRAMES.get();
		return frames.isEmpty() ? null : frames.peek();
	}

	private static final class Frame {
		private final ServerPlayer player;
		private final TruedifficultyscaleModVariables.MapVariables view;
		/**
		 * Set only by persistAndSync and read by saveAndPop.
		 */
		private boolean changed;

		private Frame(@Nullable ServerPlayer player,
				@Nullable TruedifficultyscaleModVariables.MapVariables view) {
			this.player = player;
			this.view = view;
		}
	}
}
