/*
 * Skips GameRenderer.bobHurt whenever ClientRotEffectRenderer asks for camera-hurt suppression, so
 * that method's camera hurt effect is left out for that call.
 */
package cyrator.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import cyrator.client.ClientRotEffectRenderer;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererRotHurtMixin {

    @Inject(method = "bobHurt", at = @At("HEAD"), cancellable = true)
    private void d2w$suppressRotCameraShake(PoseStack poseStack, float partialTick, CallbackInfo ci) {
        // There is no entity argument here, so the decision rests entirely on
        // ClientRotEffectRenderer's own state.
        if (ClientRotEffectRenderer.shouldSuppressCameraHurt()) {
            ci.cancel();
        }
    }
}
