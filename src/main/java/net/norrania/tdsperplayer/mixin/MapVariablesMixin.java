/*
 * Redirects upstream MapVariables.get to the player view on top of DifficultyContext's stack, and
 * upstream code outside a scope still gets the shared object. When upstream calls syncData on that
 * scoped view, the values are stored for that player and sent only to them, and the upstream sync
 * is cancelled.
 */
package net.norrania.tdsperplayer.mixin;

import net.norrania.tdsperplayer.DifficultyContext;
import net.minecraft.world.level.LevelAccessor;
import net.somekoifee.truedifficultyscale.network.TruedifficultyscaleModVariables;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(
    value = TruedifficultyscaleModVariables.MapVariables.class,
    remap = false
)
public abstract class MapVariablesMixin {
    @Inject(
        method = "get",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private static void truedifficulty$usePlayerView(
        LevelAccessor world,
        CallbackInfoReturnable<TruedifficultyscaleModVariables.MapVariables> cir
    ) {
        //Return the player's isolated values while remaining compatible with upstream reads.
        TruedifficultyscaleModVariables.MapVariables scopedView =
            DifficultyContext.currentView();
        // With no frame, or a frame with no player, the view is null and upstream get returns the
        // shared object that onServerStarted neutralized.
        if (scopedView != null)
            cir.setReturnValue(scopedView);
    }

    @Inject(
        method = "syncData",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void truedifficulty$syncOnlyCurrentPlayer(
        LevelAccessor world,
        CallbackInfo ci
    ) {
        // The double cast is needed because the mixin class is not statically a MapVariables.
        TruedifficultyscaleModVariables.MapVariables self =
            (TruedifficultyscaleModVariables.MapVariables) (Object) this;

        //A scoped player view is persisted and sent only to its player; any other sync runs upstream
        if (DifficultyContext.isCurrentView(self)) {
            DifficultyContext.persistAndSync(self);
            // Cancelling stops the upstream sync, which would otherwise send this player's view
            // elsewhere.
            ci.cancel();
        }
    }
}
