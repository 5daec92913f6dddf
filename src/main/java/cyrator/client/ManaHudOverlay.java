/*
 * Draws HUD pieces fed by the client state holders: a mana bar with current/max and regen text
 * above the health row, a column of item icons with countdowns at the right edge, and a centered
 * cast bar. render is the entry point and returns before drawing anything when f_91074_ is null.
 * The buff and cast helpers then return on their own when f_91073_ is null. Times are game ticks
 * read from f_91073_, turned into seconds by dividing by 20.
 */
package cyrator.client;

import cyrator.rpg.RpgRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class ManaHudOverlay {
    public static void render(GuiGraphics gg) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        int sw = gg.m_280182_();
        int sh = gg.m_280206_();

        // The bar is 81 by 10 and sits 3 pixels above hpY; with a screen height of 240, hpY is 201
        // and the bar's top y is 201 - 13 = 188.
        int x = sw / 2 - 91;
        int hpY = sh - 39;
        int w = 81;
        int h = 10;
        int y = hpY - (h + 3);

        float mana = ClientManaState.mana;
        float maxMana = ClientManaState.maxMana;
        float regen = ClientManaState.regen;

        // A max of zero or below gives an empty bar instead of dividing by it, and the ratio is
        // clamped so overflowing mana never fills past the frame.
        float pct = (maxMana <= 0f) ? 0f : Mth.m_14036_(mana / maxMana, 0f, 1f);

        gg.m_280509_(x, y, x + w, y + h, 0xAA000000);

        // The fill spans the 79 pixels inside the 1-pixel frame; 50 of 200 mana gives pct 0.25 and
        // a fill of round(19.75) = 20.
        int fillW = Math.round((w - 2) * pct);
        if (fillW > 0) {
            gg.m_280509_(x + 1, y + 1, x + 1 + fillW, y + h - 1, 0xFF2D6CFF);
        }

        // The four frame edges are drawn after the fill so they stay on top of it.
        gg.m_280509_(x, y, x + w, y + 1, 0xFF1E4FBF);
        gg.m_280509_(x, y + h - 1, x + w, y + h, 0xFF1E4FBF);
        gg.m_280509_(x, y, x + 1, y + h, 0xFF1E4FBF);
        gg.m_280509_(x + w - 1, y, x + w, y + h, 0xFF1E4FBF);

        String left = formatCompact(mana) + "/" + formatCompact(maxMana);
        String right = formatCompactSigned(regen);

        // Positions are divided by the scale before drawing because the pose is scaled by 0.8; x +
        // 3 = 72 becomes 90, which lands back on 72. The push and pop pair keeps the scaling from
        // reaching the drawing that follows.
        float scale = 0.80f;
        gg.m_280168_().m_85836_();
        gg.m_280168_().m_85841_(scale, scale, 1f);

        int tx = Math.round((x + 3) / scale);
        int ty = Math.round((y + 1) / scale);
        gg.m_280056_(mc.f_91062_, left, tx, ty, 0xFFFFFFFF, false);

        int rw = mc.f_91062_.m_92895_(right);
        int rx = Math.round((x + w - 3 - rw) / scale);
        gg.m_280056_(mc.f_91062_, right, rx, ty, 0xFFFFFFFF, false);
        gg.m_280168_().m_85849_();

        // The buff column starts 2 pixels above the mana bar's top, at the right edge of the
        // screen, so it takes the bar's y.
        renderBuffTimers(gg, mc, y);
        renderCastBar(gg, mc);
    }

    private static void renderCastBar(GuiGraphics gg, Minecraft mc) {
        if (mc.f_91073_ == null) return;
        long start = ClientCastBarState.getStartTick();
        long end = ClientCastBarState.getEndTick();
        long now = mc.f_91073_.m_46467_();
        // Nothing is drawn once the end tick has passed, or when the stored range is empty or
        // reversed.
        if (end <= now || end <= start) return;

        String label = ClientCastBarState.getLabel();
        if (label == null || label.isEmpty()) return;

        // total is at least 1 to guard the division; with start 100, end 160 and now 130, progress
        // is 0.5 and remainSec is 30 / 20 = 1.5, shown as the label followed by 1.5s.
        float total = Math.max(1f, (end - start));
        float progress = Mth.m_14036_((now - start) / total, 0f, 1f);
        float remainSec = (end - now) / 20f;

        int sw = gg.m_280182_();
        int sh = gg.m_280206_();
        int w = 126;
        int h = 10;
        int x = sw / 2 - w / 2;
        // The bar is 126 wide, centered horizontally, and its text is drawn 10 pixels above it.
        int y = sh - 58;

        gg.m_280509_(x, y, x + w, y + h, 0xAA24180E);
        int innerW = w - 2;
        int fillW = Math.round(innerW * progress);
        if (fillW > 0) {
            gg.m_280509_(x + 1, y + 1, x + 1 + fillW, y + h - 1, 0xFF4AB7FF);
        }

        gg.m_280509_(x, y, x + w, y + 1, 0xFF3B2A17);
        gg.m_280509_(x, y + h - 1, x + w, y + h, 0xFF3B2A17);
        gg.m_280509_(x, y, x + 1, y + h, 0xFF3B2A17);
        gg.m_280509_(x + w - 1, y, x + w, y + h, 0xFF3B2A17);

        String text = String.format("%s %.1fs", label, remainSec);
        int tw = mc.f_91062_.m_92895_(text);
        gg.m_280056_(mc.f_91062_, text, sw / 2 - tw / 2, y - 10, 0xFF9CD8FF, false);
    }

    private static void renderBuffTimers(GuiGraphics gg, Minecraft mc, int barY) {
        if (mc.f_91073_ == null) return;
        long now = mc.f_91073_.m_46467_();
        int sw = gg.m_280182_();
        int baseY = barY - 2;
        // slot counts icons already drawn; each call returns it unchanged when it draws nothing,
        // so visible icons stack upward without gaps.
        int slot = 0;

        slot = renderBuffTimer(gg, mc, ClientClarityState.getEndTick(), now, sw, baseY, slot,
                new ItemStack(RpgRegistry.CLARITY_ITEM.get()), 0xFF7FDBFF);
        slot = renderBuffTimer(gg, mc, ClientSalveState.getEndTick(), now, sw, baseY, slot,
                new ItemStack(RpgRegistry.SALVE_ITEM.get()), 0xFFFF8A65);
        slot = renderBuffTimer(gg, mc, ClientTangoState.getEndTick(), now, sw, baseY, slot,
                new ItemStack(RpgRegistry.TANGO_ITEM.get()), 0xFF81C784);

        // An active amulet is passed as -1 so only the icon shows, while 0 makes the call draw
        // nothing. This line and the calls below read f_91074_ without a null check, relying on
        // render having returned when it is null.
        slot = renderBuffTimer(gg, mc, ClientShadowAmuletState.isActive(mc.f_91074_.m_19879_()) ? -1L : 0L, now, sw, baseY, slot,
                new ItemStack(RpgRegistry.AMULETS_ITEM.get()), 0xFFB39DDB);
        slot = renderBuffTimer(gg, mc, ClientGhostState.getEndTickFor(mc.f_91074_.m_19879_()), now, sw, baseY, slot,
                new ItemStack(RpgRegistry.GHOSTS_ITEM.get()), 0xFF9CCC65);
        slot = renderBuffTimer(gg, mc, ClientSoulRingState.getEndTick(), now, sw, baseY, slot,
                new ItemStack(RpgRegistry.RINGS_ITEM.get()), 0xFFD4A15A);
        slot = renderBuffTimer(gg, mc, ClientPhaseBootsState.getEndTick(), now, sw, baseY, slot,
                new ItemStack(RpgRegistry.PHASE_BOOTS_ITEM.get()), 0xFF90CAF9);
        slot = renderBuffTimer(gg, mc, ClientMomState.getEndTick(), now, sw, baseY, slot,
                new ItemStack(RpgRegistry.MOM_ITEM.get()), 0xFFFF5252);
        slot = renderBuffTimer(gg, mc, ClientBucklerState.getEndTick(), now, sw, baseY, slot,
                new ItemStack(RpgRegistry.BUCKLER_ITEM.get()), 0xFFB0BEC5);

        // A null snapshot skips every entry below. The first five show only an icon while their
        // end lies ahead, passing -1 instead of the end tick; the rest pass their end ticks and
        // get a countdown.
        ClientBuffState.BuffSnapshot snap = ClientBuffState.get(mc.f_91074_.m_19879_());
        if (snap != null) {
            if (snap.basilEnd() > now) {
                slot = renderBuffTimer(gg, mc, -1L, now, sw, baseY, slot,
                        new ItemStack(RpgRegistry.BASIL_ITEM.get()), 0xFFB0BEC5);
            }
            if (snap.headdressEnd() > now) {
                slot = renderBuffTimer(gg, mc, -1L, now, sw, baseY, slot,
                        new ItemStack(RpgRegistry.HEADDRESS_ITEM.get()), 0xFFB0BEC5);
            }
            if (snap.vladEnd() > now) {
                slot = renderBuffTimer(gg, mc, -1L, now, sw, baseY, slot,
                        new ItemStack(RpgRegistry.VLAD_ITEM.get()), 0xFFB0BEC5);
            }
            if (snap.greavesEnd() > now) {
                slot = renderBuffTimer(gg, mc, -1L, now, sw, baseY, slot,
                        new ItemStack(RpgRegistry.GREAVES_ITEM.get()), 0xFFB0BEC5);
            }
            if (snap.pipeAuraEnd() > now) {
                slot = renderBuffTimer(gg, mc, -1L, now, sw, baseY, slot,
                        new ItemStack(RpgRegistry.PIPE_ITEM.get()), 0xFFB0BEC5);
            }
                slot = renderBuffTimer(gg, mc, snap.discordEnd(), now, sw, baseY, slot,
                        new ItemStack(RpgRegistry.DISCORD_ITEM.get()), 0xFFB0BEC5);

                slot = renderBuffTimer(gg, mc, snap.glimmerEnd(), now, sw, baseY, slot,
                        new ItemStack(RpgRegistry.GLIMMER_ITEM.get()), 0xFFB0BEC5);
                slot = renderBuffTimer(gg, mc, snap.urnHealEnd(), now, sw, baseY, slot,
                        new ItemStack(RpgRegistry.URN_ITEM.get()), 0xFFE6E6E6);
                // Urn and vessel each get two entries with the same icon, one per end tick from
                // the snapshot, so both can be visible at once.
                slot = renderBuffTimer(gg, mc, snap.urnDotEnd(), now, sw, baseY, slot,
                        new ItemStack(RpgRegistry.URN_ITEM.get()), 0xFFE6E6E6);
                slot = renderBuffTimer(gg, mc, snap.vesselHealEnd(), now, sw, baseY, slot,
                        new ItemStack(RpgRegistry.VESSEL_ITEM.get()), 0xFFE6E6E6);
                slot = renderBuffTimer(gg, mc, snap.vesselDotEnd(), now, sw, baseY, slot,
                        new ItemStack(RpgRegistry.VESSEL_ITEM.get()), 0xFFE6E6E6);
                slot = renderBuffTimer(gg, mc, snap.parasmaEnd(), now, sw, baseY, slot,
                        new ItemStack(RpgRegistry.PARASMA_ITEM.get()), 0xFFB0BEC5);
                slot = renderBuffTimer(gg, mc, snap.bootsBearingEnd(), now, sw, baseY, slot,
                    new ItemStack(RpgRegistry.BOOTSB_ITEM.get()), 0xFFB0BEC5);
                slot = renderBuffTimer(gg, mc, snap.pipeEnd(), now, sw, baseY, slot,
                    new ItemStack(RpgRegistry.PIPE_ITEM.get()), 0xFFB0BEC5);
        }
    }

    // An end tick of -1 draws the icon without a countdown.
    private static int renderBuffTimer(GuiGraphics gg, Minecraft mc, long endTick, long now,
                                       int screenW, int baseY, int slot, ItemStack icon, int color) {
        if (endTick == -1L) {
            // Each slot moves the icon 18 pixels further up from baseY, 20 pixels in from the
            // right edge.
            int iconX = screenW - 20;
            int iconY = baseY - slot * 18;
            gg.m_280480_(icon, iconX, iconY);
            return slot + 1;
        }

        // Other non-positive end ticks, and ones already reached, draw nothing and leave slot
        // unchanged.
        if (endTick <= 0L) return slot;
        if (now >= endTick) return slot;

        // An end 50 ticks after now shows 2.5s; the text goes left of the icon at 0.8 scale, using
        // the same divide-by-scale positioning as the mana text.
        float remaining = (endTick - now) / 20f;
        String text = String.format("%.1fs", remaining);

        int iconX = screenW - 20;
        int iconY = baseY - slot * 18;

        gg.m_280480_(icon, iconX, iconY);

        float scale = 0.80f;
        int textW = mc.f_91062_.m_92895_(text);
        gg.m_280168_().m_85836_();
        gg.m_280168_().m_85841_(scale, scale, 1f);
        int tx = Math.round((iconX - 4 - textW) / scale);
        int ty = Math.round((iconY + 4) / scale);
        gg.m_280056_(mc.f_91062_, text, tx, ty, color, false);
        gg.m_280168_().m_85849_();

        return slot + 1;
    }

    /**
     * Values from a thousand show one decimal with K, and values from a million show two decimals
     * with M; 1500 gives 1.5K, 2500000 gives 2.50M and 12.34 gives 12.3. The thresholds test the
     * magnitude, so negative values shorten the same way.
     */
    private static String formatCompact(float value) {
        float abs = Math.abs(value);
        if (abs >= 1_000_000f) return String.format("%.2fM", value / 1_000_000f);
        if (abs >= 1000f) return String.format("%.1fK", value / 1000f);
        return String.format("%.1f", value);
    }

    private static String formatCompactSigned(float value) {
        // The sign comes from value and the digits from its magnitude, so zero gets a plus; -2.5
        // gives -2.5 and 1200 gives +1.2K.
        String base = formatCompact(Math.abs(value));
        return (value >= 0f ? "+" : "-") + base;
    }
}
