// Stand-in for the upstream mod's emblem item.
package net.somekoifee.truedifficultyscale.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.somekoifee.truedifficultyscale.network.TruedifficultyscaleModVariables.MapVariables;

public class EnigmaticChallengeEmblemItem {
	public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
		MapVariables.get(world).casual_mode_active = false;
		MapVariables.get(world).expert_mode_active = false;
		MapVariables.get(world).malicious_mode_active = true;
		MapVariables.get(world).global_timer = 0.0;
		MapVariables.get(world).syncData(world);
		return new InteractionResultHolder<>(new ItemStack());
	}
}
