/*
 * Renders the hook player cast effect with its own geometry but with the pudge hero texture and
 * the hook projectile's animation file. All three paths are fixed and independent of the entity.
 */
package cyrator.client.model;

import cyrator.entity.HookPlayerCastEffectEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class HookPlayerCastEffectModel extends GeoModel<HookPlayerCastEffectEntity> {
    @Override
    public ResourceLocation getModelResource(HookPlayerCastEffectEntity animatable) {
        return new ResourceLocation("cyrator", "geo/skills/pudge_hook_player.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(HookPlayerCastEffectEntity animatable) {
        // The pudge and boss pudge models return this same texture file.
        return new ResourceLocation("cyrator", "textures/heroes/butcher/pudge.png");
    }

    @Override
    public ResourceLocation getAnimationResource(HookPlayerCastEffectEntity animatable) {
        return new ResourceLocation("cyrator", "animations/skills/hook.animation.json");
    }
}
