/*
 * Cancels LivingEntity.animateHurt for non-player entities that ClientRotEffectRenderer marks for
 * suppression, first telling the renderer that this entity's animation was suppressed.
 */
package cyrator.mixin.client;

import cyrator.client.ClientRotEffectRenderer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityRotHurtMixin {

    @Inject(method = "animateHurt", at = @At("HEAD"), cancellable = true)
    private void d2w$suppressRotHurtAnimation(float direction, CallbackInfo ci) {
        LivingEntity entity = (LivingEntity) (Object) this;
        // Players return here because PlayerRotHurtMixin applies the same check through
        // Player.animateHurt.
        if (entity instanceof Player) return;
        if (ClientRotEffectRenderer.shouldSuppressEntityHurtAnimation(entity)) {
            // Must come before the cancel, since cancelling at the start runs none of
            // animateHurt's body.
            ClientRotEffectRenderer.suppressEntityHurtAnimation(entity);
            ci.cancel();
        }
    }
}
