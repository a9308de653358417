/*
 * Brackets item use of the upstream emblem so its difficulty reads and writes go to the using
 * player's view. Both "use" and "m_7203_" are listed so either method name can match, and require
 * = 1 makes the mixin fail unless at least one injection is applied.
 */
package net.norrania.tdsperplayer.mixin;

import net.norrania.tdsperplayer.DifficultyContext;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(
    targets = "net.somekoifee.truedifficultyscale.item.EnigmaticChallengeEmblemItem",
    remap = false
)
public abstract class EmblemContextMixin {
    @Inject(
        method = {"use", "m_7203_"},
        at = @At("HEAD"),
        remap = false,
        require = 1
    )
    private void truedifficulty$enterPlayer(
        Level world,
        Player player,
        InteractionHand hand,
        CallbackInfoReturnable<InteractionResultHolder<ItemStack>> cir
    ) {
        //Scope upstream difficulty reads and writes to the using player's view.
        DifficultyContext.pushEntity(player);
    }

    @Inject(
        method = {"use", "m_7203_"},
        at = @At("RETURN"),
        remap = false,
        require = 1
    )
    private void truedifficulty$leavePlayer(
        Level world,
        Player player,
        InteractionHand hand,
        CallbackInfoReturnable<InteractionResultHolder<ItemStack>> cir
    ) {
        // A plain pop is used here, so the frame's changed flag is discarded; edits made during
        // use are still stored by persistAndSync when upstream calls syncData.
        DifficultyContext.pop();
    }
}
