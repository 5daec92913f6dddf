/*
 * Draws an 81x10 health bar near the bottom center. The red fill shows interpolated HP, and a
 * white ghost segment marks recently lost HP and shrinks once 10 game ticks pass without new
 * damage. Text at 0.8 scale shows hp/max on the left and signed regen on the right. All values
 * come from ClientHpState, and the static fields carry state from frame to frame, so render is
 * meant to be called once per frame.
 */
package cyrator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public final class HpHudOverlay {
    /**
     * A value of -1 marks the ghost state as unset until the first render.
     */
    private static float ghostHp = -1f;
    private static float lastHp = -1f;
    /**
     * Starting at -1000 means the shrink delay has already elapsed on the first frames.
     */
    private static long lastDamageTick = -1000L;
    /**
     * predictedHp below 0 forces updatePredictedHp to reset to the server value.
     */
    private static float predictedHp = -1f;
    private static float lastServerHp = -1f;
    private static float predictedMaxHp = -1f;
    private static long lastPredictMs = 0L;

    private HpHudOverlay() {}

    public static void render(GuiGraphics gg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        float hp = ClientHpState.hp();
        float max = ClientHpState.maxHp();
        float regen = ClientHpState.regen();
        // Only the fill and the text use the interpolated value. The ghost logic below tracks the
        // raw hp.
        float displayHp = updatePredictedHp(hp, max, regen);

        // Without a world, now stays 0.
        long now = 0;
        if (mc.f_91073_ != null) {
            now = mc.f_91073_.m_46467_();
        }

        if (lastHp < 0f) {
            lastHp = hp;
            ghostHp = hp;
        }

        // On a drop, the ghost keeps the higher pre-damage value and the 10-tick delay restarts.
        if (hp < lastHp) {
            ghostHp = Math.max(ghostHp, lastHp);
            lastDamageTick = now;
        }

        // Healing above the ghost pulls it up, so the ghost never trails below hp.
        if (ghostHp < hp) {
            ghostHp = hp;
        }
        // After a short delay the lost-HP ghost bar shrinks towards the current value. A clock
        // behind lastDamageTick, as in another world with a lower game time, counts as past it.
        if (now - lastDamageTick >= 10L || now < lastDamageTick) {
            float diff = ghostHp - hp;
            if (diff > 0) {
                // Each frame removes at least 0.5, or a quarter of the gap: a gap of 20 shrinks by
                // 5 and a gap of 1 by 0.5. The result is clamped at hp, so it never overshoots.
                float step = Math.max(0.5f, diff * 0.25f);
                ghostHp = Math.max(hp, ghostHp - step);
            }
        }

        lastHp = hp;

        int sw = gg.m_280182_();
        int sh = gg.m_280206_();

        // Example: sw 427 gives x = 213 - 91 = 122.
        int x = sw / 2 - 91;
        int y = sh - 39;

        int w = 81;
        int h = 10;

        gg.m_280509_(x, y, x + w, y + h, 0xAA000000);

        // When max is 0 or less, the bar is drawn empty instead of dividing by zero.
        float pct = max <= 0f ? 0f : Mth.m_14036_(displayHp / max, 0f, 1f);
        float ghostPct = max <= 0f ? 0f : Mth.m_14036_(ghostHp / max, 0f, 1f);
        // The inner width is 79 because of the 1 px border on each side; a ghostPct of 0.5 gives
        // round(39.5) = 40.
        int ghostW = Math.round((w - 2) * ghostPct);
        int fillW = Math.round((w - 2) * pct);

        // The white segment covers only the span between the end of the fill and the end of the
        // ghost.
        if (ghostW > fillW) {
            gg.m_280509_(x + 1 + fillW, y + 1, x + 1 + ghostW, y + h - 1, 0xB0FFFFFF);
        }
        if (fillW > 0) {
            gg.m_280509_(x + 1, y + 1, x + 1 + fillW, y + h - 1, 0xAAF44336);
        }

        drawBorder(gg, x, y, w, h, 0xFFC52C21);

        String hpTxt = formatCompact(displayHp) + "/" + formatCompact(max);
        String regTxt = formatCompactSigned(regen);

        float scale = 0.8f;
        gg.m_280168_().m_85836_();
        gg.m_280168_().m_85841_(scale, scale, 1.0f);
        // Positions are divided by the scale so the text lands at unscaled spots: x + 3 = 125
        // becomes round(156.25) = 156, which maps back to 124.8.
        int tx = Math.round((x + 3) / scale);
        int ty = Math.round((y + 1) / scale);
        gg.m_280056_(mc.f_91062_, hpTxt, tx, ty, 0xFFFFFFFF, false);
        int regW = mc.f_91062_.m_92895_(regTxt);
        // The regen text is placed from its measured width so it ends near the bar's right edge.
        int rx = Math.round((x + w - 3 - regW) / scale);
        gg.m_280056_(mc.f_91062_, regTxt, rx, ty, 0xFFFFFFFF, false);
        gg.m_280168_().m_85849_();
    }

    private static void drawBorder(GuiGraphics gg, int x, int y, int w, int h, int argb) {
        gg.m_280509_(x, y, x + w, y + 1, argb);
        gg.m_280509_(x, y + h - 1, x + w, y + h, argb);
        gg.m_280509_(x, y, x + 1, y + h, argb);
        gg.m_280509_(x + w - 1, y, x + w, y + h, argb);
    }

    // Interpolates HP between server updates using regen per second, in 100 ms steps.
    private static float updatePredictedHp(float hp, float max, float regen) {
        long nowMs = System.currentTimeMillis();
        // Non-finite inputs, and a max of 0 or less, are replaced by safe values: max becomes 1,
        // hp becomes 0 and regen becomes 0.
        if (!Float.isFinite(max) || max <= 0f) {
            max = 1f;
        }
        if (!Float.isFinite(hp)) {
            hp = 0f;
        }
        if (!Float.isFinite(regen)) {
            regen = 0f;
        }

        hp = Mth.m_14036_(hp, 0f, max);
        // The prediction snaps to the server value on the first call, when max changes, or when
        // regen is not positive.
        if (predictedHp < 0f || Math.abs(predictedMaxHp - max) > 1.0e-4f || regen <= 0f) {
            predictedHp = hp;
            lastServerHp = hp;
            predictedMaxHp = max;
            lastPredictMs = nowMs;
            return hp;
        }

        // A server drop, meaning damage, snaps the prediction down immediately instead of letting
        // it run ahead.
        if (hp < lastServerHp - 1.0e-4f) {
            predictedHp = hp;
            lastServerHp = hp;
            predictedMaxHp = max;
            lastPredictMs = nowMs;
            return hp;
        }

        // A server rise moves the baseline up but never lowers a prediction that is already
        // higher.
        if (hp > lastServerHp + 1.0e-4f) {
            lastServerHp = hp;
            predictedHp = Math.max(predictedHp, hp);
        }

        predictedMaxHp = max;
        long elapsedMs = nowMs - lastPredictMs;
        // Example: regen 2/s with 350 ms elapsed gives 3 steps and +0.6 HP. lastPredictMs advances
        // 300 ms, and the remaining 50 ms carry over to the next call.
        if (elapsedMs >= 100L) {
            long steps = elapsedMs / 100L;
            predictedHp = Math.min(max, predictedHp + regen * 0.1f * steps);
            lastPredictMs += steps * 100L;
        }

        // The result always lies between the server hp and max.
        if (predictedHp < hp) {
            predictedHp = hp;
        }
        if (predictedHp > max) {
            predictedHp = max;
        }
        return predictedHp;
    }

    private static String formatCompact(float value) {
        float abs = Math.abs(value);
        // Examples: 1500000 gives "1.50M", 2500 gives "2.5K" and 12.34 gives "12.3". The default
        // locale sets the decimal separator.
        if (abs >= 1_000_000f) {
            return String.format("%.2fM", value / 1_000_000f);
        }
        if (abs >= 1_000f) {
            return String.format("%.1fK", value / 1_000f);
        }
        return String.format("%.1f", value);
    }

    private static String formatCompactSigned(float value) {
        // The sign is added by hand around the absolute value, so zero shows "+0.0" and -0.5 shows
        // "-0.5".
        String base = formatCompact(Math.abs(value));
        return (value >= 0f ? "+" : "-") + base;
    }
}
