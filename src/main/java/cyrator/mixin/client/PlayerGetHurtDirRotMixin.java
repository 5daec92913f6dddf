/*
 * Makes Player.getHurtDir return 0 for players that ClientRotEffectRenderer marks for
 * hurt-animation suppression; otherwise the original method runs.
 */
package cyrator.mixin.client;

import cyrator.client.ClientRotEffectRenderer;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerGetHurtDirRotMixin {

    @Inject(method = "getHurtDir", at = @At("HEAD"), cancellable = true)
    private void d2w$suppressRotHurtDirection(CallbackInfoReturnable<Float> cir) {
        Player player = (Player) (Object) this;
        // Same check as PlayerRotHurtMixin, but it only overrides the return value and does not
        // call suppressEntityHurtAnimation.
        if (ClientRotEffectRenderer.shouldSuppressEntityHurtAnimation(player)) {
            cir.setReturnValue(0.0F);
        }
    }
}
