/*
 * Cancels Entity.turn at its start for the local player while ClientStunState reports a stun, so
 * the yaw and pitch deltas passed in are discarded.
 */
package cyrator.mixin.client;

import cyrator.client.ClientStunState;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityStunLookMixin {

    @Inject(method = "turn", at = @At("HEAD"), cancellable = true)
    private void d2w$blockStunnedLook(double yaw, double pitch, CallbackInfo ci) {
        // The injection lands on every Entity, so this check leaves all other entities turning
        // normally.
        if ((Object) this instanceof LocalPlayer && ClientStunState.isStunned()) {
            ci.cancel();
        }
    }
}
