/*
 * Mixin accessor with setters only for ServerPlayer's lastSentHealth, lastSentFood and
 * lastFoodSaturationZero fields; nothing here reads them back.
 */
package cyrator.mixin;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ServerPlayer.class)
public interface ServerPlayerSilentHealthAccessor {
    @Accessor("lastSentHealth")
    void d2w$setLastSentHealth(float health);

    @Accessor("lastSentFood")
    void d2w$setLastSentFood(int food);

    @Accessor("lastFoodSaturationZero")
    void d2w$setLastFoodSaturationZero(boolean zero);
}
