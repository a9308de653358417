// Stand-in for Forge's LivingExperienceDropEvent.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class LivingExperienceDropEvent extends Event {
	/**
	 * Holds only the attacker, unlike Forge's event.
	 */
	private final Player attackingPlayer;

	public LivingExperienceDropEvent(Player attackingPlayer) { this.attackingPlayer = attackingPlayer; }
	public Player getAttackingPlayer() { return attackingPlayer; }
}
