/*
 * Draws a small gold HUD badge at a fixed spot 110 pixels left of screen center and 10 pixels
 * above the bottom edge. render works out that spot, draws a filled disc with drawFilledCircle,
 * then a ring arc with drawRingArc whose sweep follows ClientRpgState.progress(), and finally
 * centers ClientRpgState.level as text on the disc. Each helper makes one tessellated draw with
 * blending switched on and then off around it, and uses putVertex to split the packed colour into
 * channels.
 */
package cyrator.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Draws a small circular EXP/level indicator left of the hotbar.
 * Filled circle + outer ring arc whose angle ~ progress.
 */
public class RpgHudOverlay {

    public static void render(GuiGraphics gg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        int sw = gg.m_280182_();
        int sh = gg.m_280206_();
        // For example, a GUI width of 480 puts cx at 130, with the ring reaching 9 pixels either
        // side of it.
        int cx = sw / 2 - 110; // horizontal offset from center
        int cy = sh - 10;      // near the bottom edge

        int radius = 6;        // inner filled circle radius
        int ringOuter = 9;     // outer ring radius
        int ringInner = 6;     // inner ring radius

        // A progress of 0.5 sweeps half a turn, and 0 or less skips the ring entirely.
        float progress = ClientRpgState.progress();
        // Colors
        int goldColor = 0xFFFFD54A;

        // Draw inner filled circle
        drawFilledCircle(gg, cx, cy, radius, goldColor);

        // Draw the arc ring (0..1)
        drawRingArc(gg, cx, cy, ringInner, ringOuter, progress, goldColor);

        // Small level number in the center
        String lvl = Integer.toString(ClientRpgState.level);
        int w = mc.f_91062_.m_92895_(lvl);
        // Shifting left by half the measured text width centers the number on cx.
        gg.m_280056_(mc.f_91062_, lvl, cx - w / 2, cy - 4, goldColor, true);
    }

    private static void drawFilledCircle(GuiGraphics gg, int cx, int cy, int r, int argb) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Matrix4f mat = gg.m_280168_().m_85850_().m_252922_();
        Tesselator t = Tesselator.m_85913_();
        BufferBuilder b = t.m_85915_();
        b.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
        putVertex(b, mat, cx, cy, argb);
        // The fan starts with the center vertex, and the loop runs to i == steps so the last rim
        // point repeats the first and closes the disc.
        int steps = 48;
        for (int i = 0; i <= steps; i++) {
            float a = (float)(i * (2 * Math.PI) / steps);
            float x = cx + Mth.m_14089_(a) * r;
            float y = cy + Mth.m_14031_(a) * r;
            putVertex(b, mat, x, y, argb);
        }
        t.m_85914_();
        RenderSystem.disableBlend();
    }

    private static void drawRingArc(GuiGraphics gg, int cx, int cy, int rIn, int rOut, float progress, int argb) {
        // Returning here means an empty strip is never begun for zero or negative progress.
        if (progress <= 0f) return;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Matrix4f mat = gg.m_280168_().m_85850_().m_252922_();
        Tesselator t = Tesselator.m_85913_();
        BufferBuilder b = t.m_85915_();

        // Minus a quarter turn puts the start at the top, because screen y grows downward.
        float start = -1.5707964F; // start at top
        // The sweep is a full turn scaled by progress, so 0.25 ends at the right-hand side, a
        // clockwise quarter.
        float end = start + (6.2831855F * progress);
        // Segment count grows with the sweep, with at least 6: progress 0.25 gives 24 steps, and
        // 0.03 gives 2, which is raised to 6.
        int steps = Math.max(6, (int)(96 * progress));
        b.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

        for (int i = 0; i <= steps; i++) {
            // Each angle is linearly interpolated between start and end by i / steps.
            float a = Mth.m_14179_(i / (float) steps, start, end);
            float cos = Mth.m_14089_(a);
            float sin = Mth.m_14031_(a);
            float xo = cx + cos * rOut;
            float yo = cy + sin * rOut;
            float xi = cx + cos * rIn;
            float yi = cy + sin * rIn;
            // Emitting an outer point and then an inner point for each angle makes the strip form
            // one quad per segment between the two radii.
            putVertex(b, mat, xo, yo, argb);
            putVertex(b, mat, xi, yi, argb);
        }
        t.m_85914_();
        RenderSystem.disableBlend();
    }

    private static void putVertex(BufferBuilder b, Matrix4f mat, float x, float y, int argb) {
        // Unpacking 0xFFFFD54A gives a=255, r=255, g=213, b=74.
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >>> 16) & 0xFF;
        int g = (argb >>> 8) & 0xFF;
        int bl = (argb) & 0xFF;
        b.m_252986_(mat, x, y, 0f).m_6122_(r, g, bl, a).m_5752_();
    }
}
