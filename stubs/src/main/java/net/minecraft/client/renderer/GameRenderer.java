// Plain stand-in of the host API for cyrator.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.math.Axis;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import java.util.Map;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

/**
 * One frame without pixels: camera set-up, hurt bob, every entity and block entity through its renderer,
 * the level stage events, the hand event, then the HUD and the open screen into one GuiGraphics.
 */
public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = new ShaderInstance();
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();
    private static final int FULL_BRIGHT = 0xF000F0;
    private final Minecraft f_109059_;
    private final Camera mainCamera = new Camera();
    private int renderTick;
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers;

    public GameRenderer(Minecraft minecraft) {
        this.f_109059_ = minecraft;
    }

    public static ShaderInstance m_172817_() {
        return POSITION_TEX;
    }

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    public Camera m_109153_() {
        return mainCamera;
    }

    /** Tilts the view toward the side the camera entity was hurt from, fading over its hurt time. */
    private void bobHurt(PoseStack pose, float partialTick) {
        // No death tilt here, unlike Minecraft, which rolls the view while the entity is dying.
        if (f_109059_.m_91288_() instanceof LivingEntity living) {
            float hurt = living.f_20916_ - partialTick;
            if (hurt < 0.0F || living.f_20917_ <= 0) return; // never hurt yet: no duration to divide by
            hurt /= living.f_20917_;
            hurt = Mth.m_14031_(hurt * hurt * hurt * hurt * (float) Math.PI);
            float dir = living.getHurtDir();
            pose.m_252781_(Axis.f_252436_.m_252977_(-dir));
            pose.m_252781_(Axis.f_252403_.m_252977_(-hurt * 14.0F));
            pose.m_252781_(Axis.f_252436_.m_252977_(dir));
        }
    }

    public void m_109089_(float partialTick, PoseStack pose) {
        Minecraft mc = f_109059_;
        Entity viewer = mc.m_91288_();
        if (mc.f_91073_ == null || viewer == null) return;
        renderTick++;
        CameraType type = mc.f_91066_.m_92176_();
        mainCamera.m_90575_(viewer, type != CameraType.FIRST_PERSON, type == CameraType.THIRD_PERSON_FRONT, partialTick);
        // Walking view bobbing is not applied, unlike Minecraft with the bob view option on.
        bobHurt(pose, partialTick);
        // Fixed 70 degrees and 16:9, unlike Minecraft, which takes the field of view from the
        // options and the aspect from the window.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0), 16.0F / 9.0F, 0.05F, 1024.0F);
        Vec3 cam = mainCamera.m_90583_();
        Frustum frustum = new Frustum(cam, 256.0);
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        dispatcher.m_114408_(mainCamera);
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e == viewer && type == CameraType.FIRST_PERSON) continue;
            if (!dispatcher.m_114397_(e, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_)) continue;
            double x = Mth.m_14139_(partialTick, e.f_19790_, e.m_20185_()) - cam.f_82479_;
            double y = Mth.m_14139_(partialTick, e.f_19791_, e.m_20186_()) - cam.f_82480_;
            double z = Mth.m_14139_(partialTick, e.f_19792_, e.m_20189_()) - cam.f_82481_;
            // Every entity gets full light, unlike Minecraft, which looks up the light at the
            // entity.
            dispatcher.m_114384_(e, x, y, z, Mth.m_14179_(partialTick, e.f_19859_, e.m_146908_()), partialTick, pose, buffers, FULL_BRIGHT);
        }
        buffers.m_109911_();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, projection, renderTick, partialTick, mainCamera, frustum));
        if (blockEntityRenderers == null) blockEntityRenderers = BlockEntityRenderers.m_173598_(new BlockEntityRendererProvider.Context());
        for (BlockEntity be : mc.f_91073_.blockEntitiesForRendering()) {
            @SuppressWarnings("unchecked")
            BlockEntityRenderer<BlockEntity> r = (BlockEntityRenderer<BlockEntity>) blockEntityRenderers.get(be.m_58903_());
            if (r == null) continue;
            BlockPos p = be.m_58899_();
            pose.m_85836_();
            pose.m_85837_(p.m_123341_() - cam.f_82479_, p.m_123342_() - cam.f_82480_, p.m_123343_() - cam.f_82481_);
            r.m_6922_(be, partialTick, pose, buffers, FULL_BRIGHT, OverlayTexture.f_118083_);
            pose.m_85849_();
        }
        buffers.m_109911_();
        // Only these stages and AFTER_ENTITIES fire; Forge also fires stages such as AFTER_SKY and
        // AFTER_WEATHER.
        for (RenderLevelStageEvent.Stage stage : new RenderLevelStageEvent.Stage[] {
                RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, RenderLevelStageEvent.Stage.AFTER_PARTICLES}) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, projection, renderTick, partialTick, mainCamera, frustum));
        }
        if (type == CameraType.FIRST_PERSON && viewer instanceof LivingEntity living) {
            MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, new PoseStack(), buffers, FULL_BRIGHT,
                    partialTick, living.m_146909_(), 0.0F, 0.0F, living.m_21205_()));
        }
    }

    /** Renders a frame and returns what its GUI pass drew. */
    public GuiGraphics m_109093_(float partialTick, int mouseX, int mouseY) {
        Minecraft mc = f_109059_;
        mc.f_91062_.drawn.clear();
        mc.m_91291_().rendered.clear();
        Tesselator.m_85913_().drawn.clear();
        m_109089_(partialTick, new PoseStack());
        GuiGraphics gg = new GuiGraphics(mc);
        if (!mc.f_91066_.f_92062_ && mc.f_91073_ != null) mc.f_91065_.m_280421_(gg, partialTick);
        if (mc.f_91080_ != null) {
            // No ScreenEvent.Render.Pre is posted first, unlike Forge, where cancelling it skips
            // the screen's render.
            mc.f_91080_.m_88315_(gg, mouseX, mouseY, partialTick);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(mc.f_91080_, gg, mouseX, mouseY, partialTick));
        }
        return gg;
    }
}
