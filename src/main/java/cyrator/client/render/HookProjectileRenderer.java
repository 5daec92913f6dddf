/*
 * Draws the hook model pointing along its flight, followed by a chain of item models stretched
 * from the hook back to a point near the owner's right hand. The render override first lets
 * GeckoLib draw the hook, with applyRotations aiming it from its interpolated position toward the
 * entity's aim point, then calls renderChain inside its own push/pop pair. renderChain uses
 * lerpPos and handAnchor to find both ends and places one small item model every 0.42 blocks along
 * the line.
 */
package cyrator.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import cyrator.client.model.HookModel;
import cyrator.entity.HookProjectileEntity;
import cyrator.rpg.RpgRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class HookProjectileRenderer extends GeoEntityRenderer<HookProjectileEntity> {
    /**
     * Distance between chain segment origins along the rope; a 1.0-long rope gets segments at 0,
     * 0.42 and 0.84, three in all.
     */
    private static final float CHAIN_SEGMENT_SPACING = 0.42f;
    /**
     * Uniform scale applied to each chain item model.
     */
    private static final float CHAIN_SEGMENT_SCALE = 0.46f;

    public HookProjectileRenderer(EntityRendererProvider.Context context) {
        super(context, new HookModel());
        this.f_114477_ = 0.0F;
    }

    @Override
    public Color getRenderColor(HookProjectileEntity animatable, float partialTick, int packedLight) {
        // Alpha 102 of 255, roughly 40 percent opacity, for the hook model only; the chain items
        // go through the item renderer and do not use this colour.
        return Color.ofRGBA(255, 255, 255, 102);
    }

    @Override
    public void m_7392_(HookProjectileEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The entity's own current yaw is passed in place of the supplied entityYaw.
        super.m_7392_(entity, entity.m_146908_(), partialTick, poseStack, buffer, packedLight);
        // The chain gets its own push/pop so none of its per-segment transforms survive into later
        // rendering.
        poseStack.m_85836_();
        renderChain(entity, partialTick, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    @Override
    protected void applyRotations(HookProjectileEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        Vec3 now = new Vec3(
                Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_()));
        Vec3 aim = entity.getRenderAimPoint();
        Vec3 dir = aim.m_82546_(now);
        // While returning the direction is flipped; the 1e-7 check on squared length skips the
        // flip when hook and aim point coincide.
        if (entity.isReturning() && dir.m_82556_() > 1.0E-7) {
            dir = dir.m_82490_(-1.0);
        }
        // A near-zero aim vector falls back to the velocity, flipped the same way when returning.
        if (dir.m_82556_() < 1.0E-7) {
            dir = entity.m_20184_();
            if (entity.isReturning() && dir.m_82556_() > 1.0E-7) {
                dir = dir.m_82490_(-1.0);
            }
        }
        if (dir.m_82556_() > 1.0E-7) {
            Vec3 n = dir.m_82541_();
            // Modelo hook.geo: ejem longo ao longo de −Z local.
            Vector3f modelForward = new Vector3f(0.0F, 0.0F, -1.0F);
            Vector3f flightDir = new Vector3f((float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_).normalize();
            // Shortest rotation turning the model's long axis onto the normalized flight
            // direction, so no yaw or pitch angles are needed on this path.
            Quaternionf q = new Quaternionf().rotationTo(modelForward, flightDir);
            poseStack.m_252781_(q);
            return;
        }
        // With neither an aim offset nor velocity, the angles blended between the previous and
        // current tick are used instead.
        float yawFallback = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitchFallback = Mth.m_14189_(partialTicks, entity.f_19860_, entity.m_146909_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yawFallback + 180.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitchFallback));
    }

    private void renderChain(HookProjectileEntity hook, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Entity owner = hook.m_19749_();
        // Without an owner there is no far end, so no chain is drawn.
        if (owner == null) {
            return;
        }
        Vec3 hookPos = lerpPos(hook, partialTick);
        Vec3 ownerHand = handAnchor(owner, partialTick);
        // Vector from hook to hand; since the pose stack is centred on the hook, multiples of its
        // direction are valid local offsets.
        Vec3 rel = ownerHand.m_82546_(hookPos);
        double len = rel.m_82553_();
        // Under 0.05 blocks the chain is skipped, which also keeps the normalize below away from a
        // zero-length vector.
        if (len < 0.05D) {
            return;
        }
        Vec3 dir = rel.m_82541_();
        // Model Z+ = dirección cuerda.
        Quaternionf q = new Quaternionf().rotationTo(new Vector3f(0.0F, 0.0F, 1.0F),
                new Vector3f((float)dir.f_82479_, (float)dir.f_82480_, (float)dir.f_82481_).normalize());
        // One stack and one rotation are reused for every segment of this frame.
        ItemStack chainStack = new ItemStack(RpgRegistry.CHAIN_VISUAL_ITEM.get());
        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        // d steps by CHAIN_SEGMENT_SPACING while below len, so the segment count is len divided by
        // 0.42, rounded up.
        for (double d = 0.0D; d < len; d += CHAIN_SEGMENT_SPACING) {
            Vec3 p = dir.m_82490_(d);
            poseStack.m_85836_();
            poseStack.m_85837_(p.f_82479_, p.f_82480_, p.f_82481_);
            poseStack.m_252781_(q);
            poseStack.m_85841_(CHAIN_SEGMENT_SCALE, CHAIN_SEGMENT_SCALE, CHAIN_SEGMENT_SCALE);
            // Each segment is drawn as the chain item in the fixed display context, with the
            // hook's packed light, no overlay and seed 0.
            itemRenderer.m_269128_(chainStack, ItemDisplayContext.FIXED, packedLight, OverlayTexture.f_118083_, poseStack, buffer, hook.m_9236_(), 0);
            poseStack.m_85849_();
        }
    }

    /**
     * Uses the same previous-tick position fields that applyRotations reads, blended toward the
     * current coordinates by pt.
     */
    private static Vec3 lerpPos(Entity e, float pt) {
        return new Vec3(
                Mth.m_14139_(pt, e.f_19790_, e.m_20185_()),
                Mth.m_14139_(pt, e.f_19791_, e.m_20186_()),
                Mth.m_14139_(pt, e.f_19792_, e.m_20189_()));
    }

    private static Vec3 handAnchor(Entity owner, float pt) {
        // Starts at the owner's eye height above its interpolated feet.
        Vec3 base = lerpPos(owner, pt).m_82520_(0.0D, owner.m_20192_(), 0.0D);
        Vec3 look = owner.m_20252_(pt).m_82541_();
        // Crossing the look vector with world up gives the owner's right side; looking along +Z
        // yields (-1, 0, 0).
        Vec3 right = look.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        // Looking straight up or down makes the cross product vanish, so +X is used instead.
        right = right.m_82556_() < 1.0E-8D ? new Vec3(1.0D, 0.0D, 0.0D) : right.m_82541_();
        // The final anchor is 0.18 forward, 0.46 to the right and 0.52 down from the eyes.
        return base.m_82549_(look.m_82490_(0.18D)).m_82549_(right.m_82490_(0.46D)).m_82520_(0.0D, -0.52D, 0.0D);
    }
}
