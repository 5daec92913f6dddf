/*
 * Gives the uptool block an item form that GeckoLib can animate and that is drawn through
 * UptoolItemRenderer instead of a plain item model. The constructor registers the item as a synced
 * animatable. initializeClient gives Forge an extension that builds the renderer lazily, and
 * getAnimatableInstanceCache returns the cache GeckoLib uses for it.
 */
package cyrator.rpg;

import cyrator.client.render.UptoolItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * GeckoLib item form of the uptool block, with a custom item renderer.
 */
public class UptoolBlockItem extends BlockItem implements GeoItem {

    /**
     * An Item object is shared by every stack of it, so this one cache serves all uptool item
     * stacks.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public UptoolBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
        // Registration as a synced singleton animatable happens once per item instance, at
        // construction.
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The anonymous extension holds its own renderer field, so each call to initializeClient
        // produces a separate lazily built renderer.
        consumer.accept(new IClientItemExtensions() {
            // The renderer is created on first request and reused after that, so building this
            // extension does not construct it.
            private UptoolItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new UptoolItemRenderer();
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
