// Plain stand-in of the host API for cyrator.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/** Runs the model's animation pass for a block entity each frame; draws no vertices. */
public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable> implements BlockEntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoBlockRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public void m_6922_(T animatable, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Nothing happens between push and pop. GeckoLib centres the model in the block and turns
        // it to the block's facing at this point.
        poseStack.m_85836_();
        // A block entity's cache is per instance, so the id does not select anything.
        model.handleAnimations(animatable, 0L, new AnimationState<>(animatable, partialTick, false));
        if (bufferSource != null) {
            bufferSource.m_6299_(RenderType.m_110458_(model.getTextureResource(animatable)));
        }
        poseStack.m_85849_();
    }
}
