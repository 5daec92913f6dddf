/*
 * Mixin accessor that reads and writes LivingEntity's attackStrengthTicker field so mod code can
 * get and set it directly.
 */
package cyrator.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LivingEntity.class)
public interface LivingEntityAttackStrengthAccessor {
    @Accessor("attackStrengthTicker")
    int d2w$getAttackStrengthTicker();

    @Accessor("attackStrengthTicker")
    void d2w$setAttackStrengthTicker(int ticker);
}
