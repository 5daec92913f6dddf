/*
 * Shows floating damage and miss labels above living entities on the client. addDamageNumber and
 * addMissNumber append an entry with random drift to the static NUMBERS list, which is the only
 * state shared between the methods. onClientTick ages every entry once per tick and drops it past
 * MAX_AGE, and onRenderLevel draws the remaining entries as text during the AFTER_ENTITIES stage.
 * Position is computed from age rather than stored, so movement needs no per-tick update.
 */
package cyrator.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator", value = Dist.CLIENT)
public final class DamageNumberRenderer {
    /**
     * Lifetime in ticks. An entry is removed on the tick its age reaches 31, so it is drawn for
     * ages 0 through 30, about 1.5 seconds at 20 ticks per second.
     */
    private static final int MAX_AGE = 30;
    /**
     * Caps the magnitude passed to formatting, so anything larger shows as 1.00e+30 or -1.00e+30.
     */
    private static final double SAFE_MAX = 1.0e30D;
    private static final int COLOR_NORMAL = 0xFFB0B0B0;  // промежуточный
    private static final int COLOR_CRIT = 0xFFFF4040;    // красноватый
    private static final int COLOR_MAGIC = 0xFFB44CFF;   // фиолетовый
    private static final int COLOR_PURE = 0xFFFFFF33;    // ярко-жёлтый
    private static final String CRIT_PREFIX = "⚡ ";
    private static final String MISS_TEXT = "miss";
    private static final Random RAND = new Random();
    private static final List<DamageNumber> NUMBERS = new ArrayList<>();

    private DamageNumberRenderer() {
    }

    public static void addDamageNumber(LivingEntity target, float amount, boolean crit, boolean magic, boolean pure) {
        // The start point is snapshotted here, 0.6 above target.m_20206_() from target.m_20182_(),
        // so the label does not follow the entity afterwards.
        Vec3 base = target.m_20182_().m_82520_(0.0D, target.m_20206_() + 0.6D, 0.0D);
        // Horizontal drift per tick lies in [-0.1, 0.1) and the initial rise in [0.02, 0.04). At
        // age 30, a drift of 0.1 has carried the label 3 blocks sideways.
        float dx = (RAND.nextFloat() - 0.5F) * 0.20F;
        float dz = (RAND.nextFloat() - 0.5F) * 0.20F;
        float vy = 0.02F + RAND.nextFloat() * 0.02F;
        NUMBERS.add(new DamageNumber(base, amount, crit, magic, pure, dx, dz, vy, null));
    }

    public static void addMissNumber(LivingEntity target) {
        Vec3 base = target.m_20182_().m_82520_(0.0D, target.m_20206_() + 0.6D, 0.0D);
        float dx = (RAND.nextFloat() - 0.5F) * 0.20F;
        float dz = (RAND.nextFloat() - 0.5F) * 0.20F;
        float vy = 0.02F + RAND.nextFloat() * 0.02F;
        // A zero amount with all flags false gives the grey normal colour and no crit prefix.
        NUMBERS.add(new DamageNumber(base, 0.0F, false, false, false, dx, dz, vy, MISS_TEXT));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks post both a START and an END event, so acting on END alone ages each entry
        // once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Iterator<DamageNumber> it = NUMBERS.iterator();
        while (it.hasNext()) {
            DamageNumber num = it.next();
            num.age++;
            if (num.age > MAX_AGE) {
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages each frame, and filtering on one stage draws each
        // label only once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        if (NUMBERS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        PoseStack pose = event.getPoseStack();
        Camera camera = mc.f_91063_.m_109153_();
        Vec3 camPos = camera.m_90583_();
        Font font = mc.f_91062_;
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        EntityRenderDispatcher dispatcher = mc.m_91290_();

        for (DamageNumber num : NUMBERS) {
            // Adding the partial tick makes motion smooth between ticks instead of stepping once
            // per tick.
            float ageT = (float) num.age + event.getPartialTick();
            double x = num.base.f_82479_ + num.driftX * ageT;
            // The height follows a parabola. For velY 0.03, the label peaks at ageT 7.5, about
            // 0.11 above base, and ends about 0.9 below base at age 30.
            double y = num.base.f_82480_ + num.velY * ageT - ageT * ageT * 0.002D;
            double z = num.base.f_82481_ + num.driftZ * ageT;
            Vec3 pos = new Vec3(x, y, z);
            // Чуть сдвигаем текст к камере
            Vec3 toCam = camPos.m_82546_(pos);
            // The label is pulled 0.1 toward the camera. When it sits almost exactly at the
            // camera, this step is skipped because that direction cannot be normalised.
            if (toCam.m_82556_() > 1.0e-6D) {
                Vec3 offset = toCam.m_82541_().m_82490_(0.1D);
                x += offset.f_82479_;
                y += offset.f_82480_;
                z += offset.f_82481_;
            }

            // Each label gets its own push and pop so its translation and scale do not build up
            // onto the next label. The translation is camera-relative to match the level pose.
            pose.m_85836_();
            pose.m_85837_(x - camPos.f_82479_, y - camPos.f_82480_, z - camPos.f_82481_);
            pose.m_252781_(dispatcher.m_253208_());
            pose.m_85841_(-0.025F, -0.025F, 0.025F);

            String text = num.customText != null ? num.customText : formatAmount(num.amount);
            // Only plain physical crits get the prefix. A crit that is also magic or pure shows
            // just the number.
            if (num.crit && num.customText == null && !num.magic && !num.pure) {
                text = CRIT_PREFIX + text;
            }
            // Colour precedence is pure, then magic, then crit, then normal. For example, crit
            // plus magic draws violet.
            int color = num.pure
                    ? COLOR_PURE
                    : (num.magic
                        ? COLOR_MAGIC
                        : (num.crit ? COLOR_CRIT : COLOR_NORMAL));
            float textX = -font.m_92895_(text) / 2.0F;
            font.m_271703_(
                    text,
                    textX,
                    0.0F,
                    color,
                    false,
                    pose.m_85850_().m_252922_(),
                    buffer,
                    Font.DisplayMode.NORMAL,
                    0,
                    15728880);
            pose.m_85849_();
        }
        buffer.m_109911_();
    }

    /**
     * Examples: 12.004 gives "12", 12.3 gives "12.3", 1234.5 gives "1.2K", 2.5e6 gives "2.50M" and
     * 2e15 gives "2.00e+15". The unit is chosen before rounding, so 999.96 gives "1000.0" and
     * 999999 gives "1000.0K".
     */
    private static String formatAmount(float amount) {
        double value = sanitizeFinite(amount);
        if (value > SAFE_MAX) {
            value = SAFE_MAX;
        }
        if (value < -SAFE_MAX) {
            value = -SAFE_MAX;
        }
        double abs = Math.abs(value);
        if (abs >= 1.0e15D) {
            return String.format(Locale.US, "%.2e", value);
        }
        if (abs >= 1.0e12D) {
            return String.format(Locale.US, "%.2fT", value / 1.0e12D);
        }
        if (abs >= 1.0e9D) {
            return String.format(Locale.US, "%.2fB", value / 1.0e9D);
        }
        if (abs >= 1.0e6D) {
            return String.format(Locale.US, "%.2fM", value / 1.0e6D);
        }
        if (abs >= 1000.0D) {
            return String.format(Locale.US, "%.1fK", value / 1000.0D);
        }
        double rounded = Math.round(value);
        // Values within 0.01 of a whole number print without decimals, so -5.004 shows as "-5".
        if (Math.abs(value - rounded) < 0.01D) {
            return Long.toString((long) rounded);
        }
        return String.format(Locale.US, "%.1f", value);
    }

    private static double sanitizeFinite(double value) {
        // NaN and infinities become 0, so they display as "0".
        return Double.isFinite(value) ? value : 0.0D;
    }

    /**
     * Every field except age is fixed at creation. Age starts at 0 and is changed only by
     * onClientTick.
     */
    private static class DamageNumber {
        private final Vec3 base;
        private final float amount;
        private final boolean crit;
        private final boolean magic;
        private final boolean pure;
        private final float driftX;
        private final float driftZ;
        private final float velY;
        private final String customText;
        private int age;

        private DamageNumber(Vec3 base, float amount, boolean crit, boolean magic, boolean pure, float driftX, float driftZ, float velY, String customText) {
            this.base = base;
            this.amount = amount;
            this.crit = crit;
            this.magic = magic;
            this.pure = pure;
            this.driftX = driftX;
            this.driftZ = driftZ;
            this.velY = velY;
            this.customText = customText;
        }
    }
}
