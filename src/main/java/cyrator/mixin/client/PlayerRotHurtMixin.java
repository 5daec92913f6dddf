/*
 * Cancels Player.animateHurt for players that ClientRotEffectRenderer marks for suppression, first
 * reporting the suppression to the renderer. This covers the players that LivingEntityRotHurtMixin
 * skips.
 */
package cyrator.mixin.client;

import cyrator.client.ClientRotEffectRenderer;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerRotHurtMixin {

    @Inject(method = "animateHurt", at = @At("HEAD"), cancellable = true)
    private void d2w$suppressRotPlayerHurtAnimation(float direction, CallbackInfo ci) {
        Player player = (Player) (Object) this;
        if (ClientRotEffectRenderer.shouldSuppressEntityHurtAnimation(player)) {
            // The renderer is told before ci.cancel, matching the order used for non-player
            // entities.
            ClientRotEffectRenderer.suppressEntityHurtAnimation(player);
            ci.cancel();
        }
    }
}
