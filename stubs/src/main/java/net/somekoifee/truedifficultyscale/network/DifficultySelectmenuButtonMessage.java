// Stand-in for the upstream mod's menu buttons: casual, normal, expert, malicious.
package net.somekoifee.truedifficultyscale.network;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.somekoifee.truedifficultyscale.network.TruedifficultyscaleModVariables.MapVariables;

public class DifficultySelectmenuButtonMessage {
	public static void handleButtonAction(Player entity, int buttonId, int x, int y, int z) {
		if (buttonId < 0 || buttonId > 3)
			return;
		Level world = entity.level;
		MapVariables.get(world).casual_mode_active = buttonId == 0;
		MapVariables.get(world).expert_mode_active = buttonId == 2;
		MapVariables.get(world).malicious_mode_active = buttonId == 3;
		MapVariables.get(world).select_one = true;
		MapVariables.get(world).global_timer = 0.0;
		MapVariables.get(world).syncData(world);
	}
}
