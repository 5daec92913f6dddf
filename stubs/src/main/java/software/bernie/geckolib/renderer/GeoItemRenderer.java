// Plain stand-in of the host API for cyrator.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/** Item renderer (BEWLR) running the model's animation pass for the stack's item; draws no vertices. */
public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer {
    protected final GeoModel<T> model;

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        T animatable = (T) stack.m_41720_();
        // The partial tick is always 0 here, so item animations never interpolate between ticks.
        // GeckoLib passes the frame's partial tick and also applies the display-context
        // transforms.
        poseStack.m_85836_();
        // Stacks carry no instance id here, so every stack of the item shares the default instance.
        model.handleAnimations(animatable, 0L, new AnimationState<>(animatable, 0.0F, false));
        if (bufferSource != null) {
            bufferSource.m_6299_(RenderType.m_110458_(model.getTextureResource(animatable)));
        }
        poseStack.m_85849_();
    }
}
