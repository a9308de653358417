/*
 * Brackets upstream handleButtonAction so the whole handler runs with the pressing player's frame
 * on top: the HEAD injection pushes it and the RETURN injection saves and pops it. Upstream reads
 * and syncs of MapVariables inside the handler therefore use that player's view.
 */
package net.norrania.tdsperplayer.mixin;

import net.norrania.tdsperplayer.DifficultyContext;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
    targets = "net.somekoifee.truedifficultyscale.network.DifficultySelectmenuButtonMessage",
    remap = false
)
public abstract class ButtonContextMixin {
    @Inject(
        method = "handleButtonAction",
        at = @At("HEAD"),
        remap = false
    )
    private static void truedifficulty$enterPlayer(
        Player player,
        int buttonId,
        int x,
        int y,
        int z,
        CallbackInfo ci
    ) {
        //Scope upstream difficulty reads and writes to the pressing player's view.
        DifficultyContext.pushEntity(player);
    }

    @Inject(
        method = "handleButtonAction",
        at = @At("RETURN"),
        remap = false
    )
    private static void truedifficulty$leavePlayer(
        Player player,
        int buttonId,
        int x,
        int y,
        int z,
        CallbackInfo ci
    ) {
        // saveAndPop is used because a button press can change modes through syncData, which marks
        // the frame changed via persistAndSync.
        DifficultyContext.saveAndPop();
    }
}
