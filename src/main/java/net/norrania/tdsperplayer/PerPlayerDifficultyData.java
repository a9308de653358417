/*
 * Stores each player's difficulty modes and timer by UUID as saved data, plus a default state
 * copied once from the upstream global variables. get loads or creates the single instance under
 * DATA_NAME; load and m_7176_ convert it to and from NBT as a "Players" list whose entries also
 * carry a UUID. A view is produced by copying a PlayerState into a new MapVariables, and update
 * copies a view back, so the map never holds a MapVariables object. Each method that changes
 * stored state calls m_77762_.
 */
package net.norrania.tdsperplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.somekoifee.truedifficultyscale.network.TruedifficultyscaleModVariables;

public final class PerPlayerDifficultyData extends SavedData {
	public static final String DATA_NAME = "truedifficultyscale_per_player";
	private final Map<UUID, PlayerState> players = new HashMap<>();
	/**
	 * Once true, captureLegacyDefault returns early, so the default stays as first captured.
	 */
	private boolean legacyDefaultCaptured;
	private PlayerState legacyDefault = PlayerState.normal();

	public static PerPlayerDifficultyData get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(
				PerPlayerDifficultyData::load,
				PerPlayerDifficultyData::new,
				DATA_NAME);
	}

	public static PerPlayerDifficultyData load(CompoundTag tag) {
		PerPlayerDifficultyData data = new PerPlayerDifficultyData();
		data.legacyDefaultCaptured = tag.m_128471_("LegacyDefaultCaptured");
		if (tag.m_128425_("LegacyDefault", 10))
			data.legacyDefault = PlayerState.load(tag.m_128469_("LegacyDefault"));

		ListTag entries = tag.m_128437_("Players", 10);
		for (int i = 0; i < entries.size(); i++) {
			CompoundTag entry = entries.m_128728_(i);
			// Entries without a UUID are skipped, and a later entry with a repeated UUID replaces
			// the earlier one.
			if (entry.m_128403_("UUID"))
				data.players.put(entry.m_128342_("UUID"), PlayerState.load(entry));
		}
		return data;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128379_("LegacyDefaultCaptured", legacyDefaultCaptured);
		tag.m_128365_("LegacyDefault", legacyDefault.save(new CompoundTag()));

		ListTag entries = new ListTag();
		for (Map.Entry<UUID, PlayerState> value : players.entrySet()) {
			CompoundTag entry = value.getValue().save(new CompoundTag());
			entry.m_128362_("UUID", value.getKey());
			entries.add(entry);
		}
		tag.m_128365_("Players", entries);
		return tag;
	}

	/**
	 * On the first call the timer is forced to 7.0, so players who start from this default begin
	 * at the cap where advanceAnimation does nothing.
	 */
	public void captureLegacyDefault(TruedifficultyscaleModVariables.MapVariables legacy) {
		if (legacyDefaultCaptured)
			return;

		legacyDefault = PlayerState.fromView(legacy);
		legacyDefault.globalTimer = 7.0;
		legacyDefaultCaptured = true;
		m_77762_();
	}

	/**
	 * An unknown UUID gets its own copy of the default, so players never share one PlayerState
	 * object.
	 */
	public TruedifficultyscaleModVariables.MapVariables createView(UUID uuid) {
		PlayerState state = players.get(uuid);
		if (state == null) {
			// Unknown players start from a copy of the captured legacy default.
			state = legacyDefault.copy();
			players.put(uuid, state);
			m_77762_();
		}

		TruedifficultyscaleModVariables.MapVariables view =
				new TruedifficultyscaleModVariables.MapVariables();
		state.apply(view);
		return view;
	}

	/**
	 * The whole state is replaced by the view's field values at the time of the call; later edits
	 * to the view are not stored.
	 */
	public void update(UUID uuid, TruedifficultyscaleModVariables.MapVariables view) {
		players.put(uuid, PlayerState.fromView(view));
		m_77762_();
	}

	/**
	 * Returns true only when the timer moved. The timer climbs by 0.2 per call up to 7.0: from 6.9
	 * it becomes min(7.0, 7.1) = 7.0 and returns true, and the next call returns false.
	 */
	public boolean advanceAnimation(UUID uuid) {
		PlayerState state = players.computeIfAbsent(
				uuid, ignored -> legacyDefault.copy());
		if (state.globalTimer >= 7.0)
			return false;

		state.globalTimer = Math.min(
				7.0,
				state.globalTimer + 0.2);
		m_77762_();
		return true;
	}

	private static final class PlayerState {
		private boolean casual;
		private boolean expert;
		private boolean malicious;
		private boolean selected;
		/**
		 * 7.0 is the cap advanceAnimation stops at.
		 */
		private double globalTimer = 7.0;

		private static PlayerState normal() {
			return new PlayerState();
		}

		private static PlayerState fromView(TruedifficultyscaleModVariables.MapVariables view) {
			PlayerState state = new PlayerState();
			state.casual = view.casual_mode_active;
			state.expert = view.expert_mode_active;
			state.malicious = view.malicious_mode_active;
			state.selected = view.select_one;
			state.globalTimer = view.global_timer;
			return state;
		}

		private static PlayerState load(CompoundTag tag) {
			PlayerState state = new PlayerState();
			state.casual = tag.m_128471_("Casual");
			state.expert = tag.m_128471_("Expert");
			state.malicious = tag.m_128471_("Malicious");
			state.selected = tag.m_128471_("Selected");
			// The timer falls back to 7.0 when the tag has no GlobalTimer of the checked type.
			state.globalTimer = tag.m_128425_("GlobalTimer", 99)
					? tag.m_128459_("GlobalTimer")
					: 7.0;
			return state;
		}

		private CompoundTag save(CompoundTag tag) {
			tag.m_128379_("Casual", casual);
			tag.m_128379_("Expert", expert);
			tag.m_128379_("Malicious", malicious);
			tag.m_128379_("Selected", selected);
			tag.m_128347_("GlobalTimer", globalTimer);
			return tag;
		}

		private void apply(TruedifficultyscaleModVariables.MapVariables view) {
			view.casual_mode_active = casual;
			view.expert_mode_active = expert;
			view.malicious_mode_active = malicious;
			view.select_one = selected;
			view.global_timer = globalTimer;
		}

		private PlayerState copy() {
			PlayerState copy = new PlayerState();
			copy.casual = casual;
			copy.expert = expert;
			copy.malicious = malicious;
			copy.selected = selected;
			copy.globalTimer = globalTimer;
			return copy;
		}
	}
}
