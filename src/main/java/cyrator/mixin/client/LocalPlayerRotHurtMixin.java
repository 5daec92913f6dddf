/*
 * Intercepts LocalPlayer.hurtTo when ClientRotEffectRenderer says the incoming health should be
 * applied quietly. It then sets the health itself, asks the renderer to suppress rot hurt for 12,
 * and cancels the original call.
 */
package cyrator.mixin.client;

import cyrator.client.ClientRotEffectRenderer;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocalPlayer.class)
public abstract class LocalPlayerRotHurtMixin {

    @Inject(method = "hurtTo", at = @At("HEAD"), cancellable = true)
    private void d2w$suppressRotHurtCamera(float health, CallbackInfo ci) {
        if (!ClientRotEffectRenderer.shouldSuppressLocalHealthHurt(health)) return;
        LocalPlayer player = (LocalPlayer) (Object) this;
        // Because hurtTo is cancelled at its start, none of its body runs, so the new health is
        // passed to m_21153_ here.
        player.m_21153_(health);
        ClientRotEffectRenderer.suppressLocalRotHurtFor(player, 12);
        ci.cancel();
    }
}
