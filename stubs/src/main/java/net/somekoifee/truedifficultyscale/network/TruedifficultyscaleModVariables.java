// Stand-in for the upstream mod's world variables.
package net.somekoifee.truedifficultyscale.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.network.PacketDistributor;
import net.somekoifee.truedifficultyscale.TruedifficultyscaleMod;

public class TruedifficultyscaleModVariables {
	public static class MapVariables extends SavedData {
		public boolean casual_mode_active;
		public boolean expert_mode_active;
		public boolean malicious_mode_active;
		public boolean select_one;
		public double global_timer;

		public static MapVariables get(LevelAccessor world) {
			return ((ServerLevel) world).server.m_129783_().m_8895_().m_164861_(MapVariables::load, MapVariables::new, "truedifficultyscale_mapvars");
		}

		public static MapVariables load(CompoundTag tag) {
			MapVariables data = new MapVariables();
			data.casual_mode_active = tag.m_128471_("casual_mode_active");
			data.expert_mode_active = tag.m_128471_("expert_mode_active");
			data.malicious_mode_active = tag.m_128471_("malicious_mode_active");
			data.select_one = tag.m_128471_("select_one");
			data.global_timer = tag.m_128459_("global_timer");
			return data;
		}

		@Override
		public CompoundTag m_7176_(CompoundTag tag) {
			tag.m_128379_("casual_mode_active", casual_mode_active);
			tag.m_128379_("expert_mode_active", expert_mode_active);
			tag.m_128379_("malicious_mode_active", malicious_mode_active);
			tag.m_128379_("select_one", select_one);
			tag.m_128347_("global_timer", global_timer);
			return tag;
		}

		public void syncData(LevelAccessor world) {
			m_77762_();
			for (ServerPlayer player : ((ServerLevel) world).server.m_6846_().m_11314_())
				TruedifficultyscaleMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new SavedDataSyncMessage(0, this));
		}
	}

	/** Holds the values as they were when sent. */
	public record SavedDataSyncMessage(int type, CompoundTag data) {
		public SavedDataSyncMessage(int type, SavedData data) { this(type, data.m_7176_(new CompoundTag())); }
	}
}
