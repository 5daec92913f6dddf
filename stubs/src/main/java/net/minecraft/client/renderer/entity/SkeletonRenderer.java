// Plain stand-in of the host API for cyrator.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.AbstractSkeleton;

public class SkeletonRenderer extends LivingEntityRenderer<AbstractSkeleton, Object> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/entity/skeleton/skeleton.png");

    public SkeletonRenderer(EntityRendererProvider.Context context) {
        super(context, 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(AbstractSkeleton entity) {
        return TEXTURE;
    }
}
