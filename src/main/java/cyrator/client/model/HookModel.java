/*
 * Maps the hook projectile to fixed hook geometry, texture and animation files. Each call builds a
 * new resource location from constants and ignores the projectile instance.
 */
package cyrator.client.model;

import cyrator.entity.HookProjectileEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class HookModel extends GeoModel<HookProjectileEntity> {
    @Override
    public ResourceLocation getModelResource(HookProjectileEntity animatable) {
        return new ResourceLocation("cyrator", "geo/skills/hook.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(HookProjectileEntity animatable) {
        return new ResourceLocation("cyrator", "textures/skills/butcher/hook.png");
    }

    @Override
    public ResourceLocation getAnimationResource(HookProjectileEntity animatable) {
        // The hook player cast effect model returns this same animation file.
        return new ResourceLocation("cyrator", "animations/skills/hook.animation.json");
    }
}
