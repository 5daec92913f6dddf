/*
 * Links a block entity to GeckoLib so it can be drawn as an animatable model. The constructor
 * binds it to the type held in RpgRegistry.UPTOOL_BE, and getAnimatableInstanceCache gives
 * GeckoLib the cache created with this entity.
 */
package cyrator.rpg;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * GeckoLib animatable block entity. No controllers are registered, so no animation is driven from
 * here.
 */
public class UptoolBlockEntity extends BlockEntity implements GeoBlockEntity {

    /**
     * One cache per block entity instance.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public UptoolBlockEntity(BlockPos pos, BlockState state) {
        // UPTOOL_BE.get() is called at construction, so the registry entry must already be
        // registered before any UptoolBlockEntity is created.
        super(RpgRegistry.UPTOOL_BE.get(), pos, state);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // The same cache object is returned every time, so GeckoLib keeps its animation state for
        // this block entity in one place.
        return cache;
    }
}
