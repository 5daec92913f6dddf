/*
 * Draws a red wireframe outline around each arrow in the client level that belongs to the
 * scoreboard team named DESOL_TEAM. Once per frame at the AFTER_ENTITIES stage, onRenderLevel
 * looks up the team of each arrow's m_20149_() string and passes each match to renderArrowOutline.
 * That method builds the outline from thirteen segments placed around the arrow's centre. drawLine
 * writes every segment into one shared line buffer, which is flushed once after all arrows are
 * drawn. This class only reads team membership and never assigns it.
 */
package cyrator.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "cyrator", value = Dist.CLIENT)
public final class DesolatorArrowOutlineRenderer {
    private static final String DESOL_TEAM = "d2w_desol_red";

    private DesolatorArrowOutlineRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        PoseStack pose = event.getPoseStack();
        Vec3 camPos = mc.f_91063_.m_109153_().m_90583_();
        Scoreboard scoreboard = mc.f_91073_.m_6188_();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        // The consumer is taken once before the loop and filled by every arrow. The batch is ended
        // once after the loop, so all outlines are drawn together.
        VertexConsumer lines = buffer.m_6299_(RenderType.m_110504_());

        float partialTick = event.getPartialTick();
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof AbstractArrow arrow) || !arrow.m_6084_()) {
                continue;
            }
            PlayerTeam team = scoreboard.m_83500_(arrow.m_20149_());
            // Arrows with no team or with another team are skipped. The name must match exactly,
            // including case.
            if (team == null || !DESOL_TEAM.equals(team.m_5758_())) {
                continue;
            }
            renderArrowOutline(pose, lines, arrow, camPos, partialTick);
        }

        buffer.m_109912_(RenderType.m_110504_());
    }

    private static void renderArrowOutline(PoseStack pose, VertexConsumer lines, AbstractArrow arrow, Vec3 camPos, float partialTick) {
        double x = Mth.m_14139_(partialTick, arrow.f_19854_, arrow.m_20185_());
        double y = Mth.m_14139_(partialTick, arrow.f_19855_, arrow.m_20186_());
        double z = Mth.m_14139_(partialTick, arrow.f_19856_, arrow.m_20189_());
        Vec3 center = new Vec3(x, y, z);

        // If the first vector is near zero, the second one is used instead, so the following
        // normalisation never works on a zero vector.
        Vec3 dir = arrow.m_20184_();
        if (dir.m_82556_() < 1.0e-6D) {
            dir = arrow.m_20154_();
        }
        dir = dir.m_82541_();
        // The helper axis must not lie almost along dir. When |dir.y| is 0.99 or more, the arrow
        // points nearly straight up or down, so the x axis is used instead and right and normal
        // stay well defined.
        Vec3 up = Math.abs(dir.f_82480_) < 0.99D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 right = dir.m_82537_(up).m_82541_();
        Vec3 normal = dir.m_82537_(right).m_82541_();

        // The outline spans 0.40 either side of the centre, 0.8 in total. The barbs begin 0.12
        // behind the tip, and the fletching begins 0.16 ahead of the tail.
        Vec3 tip = center.m_82549_(dir.m_82490_(0.40D));
        Vec3 tail = center.m_82546_(dir.m_82490_(0.40D));
        Vec3 nearTip = tip.m_82546_(dir.m_82490_(0.12D));
        Vec3 nearTail = tail.m_82549_(dir.m_82490_(0.16D));

        // rMain sets how far the four side lines of the shaft sit from the centre line. rSmall
        // sets where each fletching line starts.
        double rMain = 0.035D;
        double rSmall = 0.022D;

        // Древко
        drawLine(pose, lines, camPos, tail, tip);
        drawLine(pose, lines, camPos, tail.m_82549_(right.m_82490_(rMain)), tip.m_82549_(right.m_82490_(rMain)));
        drawLine(pose, lines, camPos, tail.m_82546_(right.m_82490_(rMain)), tip.m_82546_(right.m_82490_(rMain)));
        drawLine(pose, lines, camPos, tail.m_82549_(normal.m_82490_(rMain)), tip.m_82549_(normal.m_82490_(rMain)));
        drawLine(pose, lines, camPos, tail.m_82546_(normal.m_82490_(rMain)), tip.m_82546_(normal.m_82490_(rMain)));

        // Наконечник "копьё"
        drawLine(pose, lines, camPos, tip, nearTip.m_82549_(right.m_82490_(0.08D)));
        drawLine(pose, lines, camPos, tip, nearTip.m_82546_(right.m_82490_(0.08D)));
        drawLine(pose, lines, camPos, tip, nearTip.m_82549_(normal.m_82490_(0.08D)));
        drawLine(pose, lines, camPos, tip, nearTip.m_82546_(normal.m_82490_(0.08D)));

        // Оперение (короткое, 4 крыла)
        drawLine(pose, lines, camPos, nearTail.m_82549_(right.m_82490_(rSmall)), tail.m_82546_(right.m_82490_(0.06D)));
        drawLine(pose, lines, camPos, nearTail.m_82546_(right.m_82490_(rSmall)), tail.m_82549_(right.m_82490_(0.06D)));
        drawLine(pose, lines, camPos, nearTail.m_82549_(normal.m_82490_(rSmall)), tail.m_82546_(normal.m_82490_(0.06D)));
        drawLine(pose, lines, camPos, nearTail.m_82546_(normal.m_82490_(rSmall)), tail.m_82549_(normal.m_82490_(0.06D)));
    }

    private static void drawLine(PoseStack pose, VertexConsumer consumer, Vec3 camPos, Vec3 from, Vec3 to) {
        // Endpoints are made camera-relative to match the level pose stack. The segment's unit
        // direction is written as the normal of both vertices, which the line render type uses to
        // draw the segment.
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f poseMatrix = last.m_252922_();
        Matrix3f normalMatrix = last.m_252943_();

        float x1 = (float) (from.f_82479_ - camPos.f_82479_);
        float y1 = (float) (from.f_82480_ - camPos.f_82480_);
        float z1 = (float) (from.f_82481_ - camPos.f_82481_);
        float x2 = (float) (to.f_82479_ - camPos.f_82479_);
        float y2 = (float) (to.f_82480_ - camPos.f_82480_);
        float z2 = (float) (to.f_82481_ - camPos.f_82481_);

        Vec3 delta = to.m_82546_(from).m_82541_();
        float nx = (float) delta.f_82479_;
        float ny = (float) delta.f_82480_;
        float nz = (float) delta.f_82481_;

        // Both vertices get the same fully opaque colour: red 255, green 20, blue 20.
        consumer.m_252986_(poseMatrix, x1, y1, z1).m_6122_(255, 20, 20, 255).m_252939_(normalMatrix, nx, ny, nz).m_5752_();
        consumer.m_252986_(poseMatrix, x2, y2, z2).m_6122_(255, 20, 20, 255).m_252939_(normalMatrix, nx, ny, nz).m_5752_();
    }
}
