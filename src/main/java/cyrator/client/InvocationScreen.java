/*
 * Shows a fixed-size panel for an invocation point and, after the summon button is pressed, a
 * preview of the boss it would produce there. rollPreview derives a level from the point's
 * horizontal distance to the world origin. It then writes the boss stats, gold cost and four
 * sphere chances into string fields and moves the screen to the PREVIEW stage. The render method
 * draws those strings only in that stage. The confirm button stays hidden and inactive until that
 * switch, so a confirmation can only be sent after a preview has been rolled.
 */
package cyrator.client;

import cyrator.network.InvocationActionPacket;
import cyrator.network.RpgNetwork;
import cyrator.rpg.DotaStats;
import cyrator.rpg.UnitStatsHelper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class InvocationScreen extends Screen {
    private static final ResourceLocation BG = new ResourceLocation("cyrator", "textures/gui/ivokie.png");
    private static final ResourceLocation WHO = new ResourceLocation("cyrator", "textures/gui/who.png");

    private static final int BG_W = 196;
    private static final int BG_H = 96;
    private static final int WHO_X = 28;
    private static final int WHO_Y = 27;
    private static final int WHO_W = 32;
    private static final int WHO_H = 41;

    /**
     * Far end of every chance ramp in rollPreview; at or beyond this distance each ramp returns
     * its end value unchanged.
     */
    private static final double WORLD_END_DIST = 30000000.0D;

    private final BlockPos invocationPos;

    /**
     * Starts at IDLE and is only ever moved to PREVIEW, by rollPreview; nothing moves it back to
     * IDLE while the screen is open.
     */
    private Stage stage = Stage.IDLE;
    private String bossName = "PUDGE";
    /**
     * The preview strings stay empty until rollPreview fills them, and render does not draw them
     * before then.
     */
    private String statsLine = "";
    private String costLine = "";
    private String sphereLine1 = "";
    private String sphereLine2 = "";
    private String sphereLine3 = "";
    private String sphereLine4 = "";

    private Button summonBtn;
    private Button confirmBtn;
    private Button closeBtn;

    public InvocationScreen(Component title, BlockPos invocationPos) {
        super(title);
        this.invocationPos = invocationPos.m_7949_();
    }

    @Override
    protected void m_7856_() {
        // This is the same centering arithmetic as in render, so the buttons placed from left and
        // top line up with the drawn panel; changing one without the other misaligns them.
        int left = (this.f_96543_ - BG_W) / 2;
        int top = (this.f_96544_ - BG_H) / 2;

        this.summonBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("Призыв"), b -> this.rollPreview())
                .m_252987_(left + 8, top + BG_H - 22, 56, 18)
                .m_253136_());

        // Sends the action for the stored position when the network channel exists, then closes
        // the screen in either case.
        this.confirmBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("Подтвердить"), b -> {
            if (RpgNetwork.CHANNEL != null) {
                RpgNetwork.CHANNEL.sendToServer(
                        new InvocationActionPacket(1, this.invocationPos, 0));
            }
            this.m_7379_();
        }).m_252987_(left + 68, top + BG_H - 22, 74, 18).m_253136_());
        // Both flags are cleared here and set together in rollPreview, which keeps the confirm
        // button out of reach until a preview has been built.
        this.confirmBtn.f_93624_ = false;
        this.confirmBtn.f_93623_ = false;

        this.closeBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("Закрыть"), b -> this.m_7379_())
                .m_252987_(left + 146, top + BG_H - 22, 44, 18)
                .m_253136_());
    }

    private void rollPreview() {
        this.bossName = "PUDGE";

        // Only X and Z count, so height does not change the level; for a position at X 300, Z 400
        // the distance is 500 and lvl is floor(500 / 250) = 2.
        double dist = Math.sqrt((double) this.invocationPos.m_123341_() * this.invocationPos.m_123341_()
                + (double) this.invocationPos.m_123343_() * this.invocationPos.m_123343_());
        int lvl = Mth.m_14107_(dist / 250.0D);

        // HP, armor and attack speed add their bonus to a base of 1, while damage multiplies a
        // base of 1; the HP figure is then scaled by a base of 150 when formatted.
        double hp = 1.0D + UnitStatsHelper.getMobBonusMaxHpPct(lvl);
        double arm = 1.0D + UnitStatsHelper.getMobBonusArmor(lvl);
        double mr = DotaStats.effectiveResistancePercent((float) UnitStatsHelper.getMobBonusMagicResist(lvl));
        double as = 1.0D + UnitStatsHelper.getMobBonusAttackSpeed(lvl);
        double dmg = 1.0D * UnitStatsHelper.getMobDamageMultiplier(lvl);

        this.statsLine = String.format("HP: %.2f  ARM: %.2f  MR: %.2f%%  AS: %.3f  DMG: %.2f",
                150.0D * hp,
                arm,
                mr,
                as,
                dmg);

        this.costLine = "Цена призыва: " + InvocationActionPacket.computeSummonGoldCost(this.invocationPos) + " золота";

        // Each chance is a separate straight-line ramp, and the four are not normalised to a
        // total; below its threshold a tier is 0. At distance 500, Common is 100 - 95 * 500 /
        // 30000000, about 100.00. Rare takes its start value 40 because dist equals the ramp
        // start, and Mythical and Legendary are 0.
        double common = lerpByDistance(dist, 0.0D, WORLD_END_DIST, 100.0D, 5.0D);
        double rare = dist < 500.0D ? 0.0D : lerpByDistance(dist, 500.0D, WORLD_END_DIST, 40.0D, 20.0D);
        double mythical = dist < 1500.0D ? 0.0D : lerpByDistance(dist, 1500.0D, WORLD_END_DIST, 15.0D, 60.0D);
        double legendary = dist < 4000.0D ? 0.0D : lerpByDistance(dist, 4000.0D, WORLD_END_DIST, 3.0D, 30.0D);

        this.sphereLine1 = String.format("Common: %.2f%%", common);
        this.sphereLine2 = String.format("Rare: %.2f%%", rare);
        this.sphereLine3 = String.format("Mythical: %.2f%%", mythical);
        this.sphereLine4 = String.format("Legendary: %.2f%%", legendary);

        this.stage = Stage.PREVIEW;
        this.confirmBtn.f_93624_ = true;
        this.confirmBtn.f_93623_ = true;
    }

    /**
     * Linear interpolation from a at start to b at end, clamped to a below the range and to b past
     * it; for dist 15000250 with start 500, end 30000000, a 40 and b 20, t is 0.5 and the result
     * is 30.
     */
    private static double lerpByDistance(double dist, double start, double end, double a, double b) {
        if (dist <= start) return a;
        if (dist >= end) return b;
        double t = (dist - start) / (end - start);
        return a + (b - a) * t;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first, then the panel textures and text, and the inherited
        // render last, so whatever it draws is layered above the panel.
        this.m_280273_(guiGraphics);

        int left = (this.f_96543_ - BG_W) / 2;
        int top = (this.f_96544_ - BG_H) / 2;

        guiGraphics.m_280163_(BG, left, top, 0.0F, 0.0F, BG_W, BG_H, BG_W, BG_H);
        guiGraphics.m_280163_(WHO, left + WHO_X, top + WHO_Y, 0.0F, 0.0F, WHO_W, WHO_H, WHO_W, WHO_H);

        guiGraphics.m_280056_(this.f_96547_, "Invoke", left + 8, top + 7, 0xFFFFFF, false);
        guiGraphics.m_280056_(this.f_96547_,
                "Позиция: " + this.invocationPos.m_123341_() + " " + this.invocationPos.m_123342_() + " " + this.invocationPos.m_123343_(),
                left + 8, top + 17, 0xC0C0C0, false);

        // The boss line sits just right of the portrait, which spans x offsets 28 to 60, and the
        // sphere lines form a two-by-two grid at x offsets 8 and 100.
        if (this.stage == Stage.PREVIEW) {
            guiGraphics.m_280056_(this.f_96547_, "Босс: " + this.bossName, left + 64, top + 30, 0xFFD060, false);
            guiGraphics.m_280056_(this.f_96547_, this.statsLine, left + 8, top + 42, 0xFFFFFF, false);
            guiGraphics.m_280056_(this.f_96547_, this.costLine, left + 8, top + 50, 0xFFE082, false);

            guiGraphics.m_280056_(this.f_96547_, this.sphereLine1, left + 8, top + 58, 0xE0E0E0, false);
            guiGraphics.m_280056_(this.f_96547_, this.sphereLine2, left + 8, top + 66, 0x7EA8FF, false);
            guiGraphics.m_280056_(this.f_96547_, this.sphereLine3, left + 100, top + 58, 0xB55CFF, false);
            guiGraphics.m_280056_(this.f_96547_, this.sphereLine4, left + 100, top + 66, 0xFFC947, false);
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Records whether a preview has been rolled; it gates the preview text in render and is set
     * alongside the confirm button's flags in rollPreview.
     */
    private enum Stage {
        IDLE,
        PREVIEW
    }
}
