/*
 * Draws floating health bars with HP and regen labels above living entities on the client.
 * onRenderLiving draws each bar inside the entity's own render pass and records its id in
 * RENDERED_LIVING. onRenderLevelFallback runs at the AFTER_ENTITIES stage, draws bars for creepers
 * and BossPudgeEntity instances whose ids were not recorded, then clears the set for the next
 * frame. Both paths add ClientBuffState extra HP to the entity's health and pass the result
 * through updateDamageGhost (a white trail after hits) and updatePredictedHealth (client-side
 * regen between updates). They then layer quads with fill and finish with renderText.
 */
package cyrator.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import cyrator.entity.BossPudgeEntity;
import cyrator.rpg.RpgRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "cyrator", value = Dist.CLIENT)
public final class MobHealthBarRenderer {
    /**
     * Base bar size in the scaled pose's units, before the player, creeper, high-HP and text-width
     * adjustments below.
     */
    private static final int BAR_WIDTH = 40;
    private static final int BAR_HEIGHT = 4;
    private static final float PLAYER_SCALE = 1.3F;
    // Reduce bar text size by 20% for HP and regen labels.
    private static final float BAR_TEXT_SCALE = 0.80F;
    /**
     * ARGB colours that fill splits into channels; the 0x90 alpha of COLOR_BG gives 144/255, about
     * 0.56 opacity.
     */
    private static final int COLOR_BG = 0x90000000;
    private static final int COLOR_EMPTY = 0xFF303030;
    private static final int COLOR_ALLY = 0xFF3BD16F;
    private static final int COLOR_ENEMY = 0xFFD44336;
    private static final int COLOR_NEUTRAL = 0xFFD2C32F;
    /**
     * Keys into persistent data: ALLIES names a string list of UUIDs on the local player, and
     * DOM_OWNER names a UUID stored on a mob.
     */
    private static final String ALLIES = "d2w_allies";
    private static final String DOM_OWNER = "d2w_dom_owner";
    /**
     * Both maps are keyed by entity id and shared by both render handlers. A creeper or boss drawn
     * by onRenderLiving is skipped by the level-stage fallback in the same frame.
     */
    private static final Map<Integer, DamageGhostSample> DAMAGE_GHOST = new HashMap<>();
    // Client-side local prediction for smooth display between server updates.
    private static final Map<Integer, PredictedHealthSample> PREDICTED_HEALTH = new HashMap<>();
    // Entity ids drawn by onRenderLiving since the last level-stage fallback.
    private static final Set<Integer> RENDERED_LIVING = new HashSet<>();

    /**
     * Holds only static handlers and helpers, so no instance is ever created.
     */
    private MobHealthBarRenderer() {
    }

    /**
     * Forge calls this after each living entity renders, with the pose already placed at that
     * entity, so translations here are relative to the entity.
     */
    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // The local player never gets a bar over their own head.
        if (entity instanceof Player playerEntity && playerEntity == mc.f_91074_) return;
        // Creepers always get a bar and skip both the m_20177_ check and the distance cut-off
        // below.
        boolean forceCreeperBar = entity.m_6095_() == EntityType.f_20558_;
        if (!forceCreeperBar) {
            // When m_20177_ holds, the bar shows only if the player has a gem and the m_20280_
            // value is at most 100.0.
            if (entity.m_20177_(mc.f_91074_) && (!hasGem(mc.f_91074_) || mc.f_91074_.m_20280_(entity) > 100.0)) return;
            // The limit is 64.0 * 64.0 = 4096, compared directly with the m_20280_ value.
            if (mc.f_91074_.m_20280_(entity) > 64.0 * 64.0) return;
        }

        // The snapshot may be null; extra HP then counts as 0. NaN or infinite extras become 0 and
        // negative ones are raised to 0.
        ClientBuffState.BuffSnapshot snapshot = ClientBuffState.get(entity.m_19879_());
        double extraHpCur = snapshot == null ? 0.0 : Math.max(0.0, sanitizeFinite(snapshot.extraHpCur()));
        double extraHpMax = snapshot == null ? 0.0 : Math.max(0.0, sanitizeFinite(snapshot.extraHpMax()));
        double max = sanitizeFinite(entity.m_21233_() + extraHpMax);
        // Only a forced creeper bar continues with no positive max, using at least 1.0 so the
        // divisions by max below never divide by zero.
        if (max <= 0.0) {
            if (!forceCreeperBar) return;
            max = Math.max(1.0, sanitizeFinite(entity.m_21233_()));
        }
        // Recorded before drawing so the level-stage fallback skips this entity in the same frame.
        RENDERED_LIVING.add(entity.m_19879_());
        // Health is clamped to [0, max]; for example 25 current with a 20 max draws as 20.
        double health = sanitizeFinite(Math.max(0.0, Math.min(entity.m_21223_() + extraHpCur, max)));
        // This value is the ghost's clock, and updateDamageGhost compares it with its stored
        // lastDamageTick.
        long now = entity.m_9236_().m_46467_();
        double ghostHealth = updateDamageGhost(entity.m_19879_(), health, now);
        double regen = getDisplayedRegenPerSec(entity, extraHpCur, snapshot);
        // May be above health while regen is predicted, but never above max.
        double displayHealth = updatePredictedHealth(entity.m_19879_(), health, max, regen);

        PoseStack pose = event.getPoseStack();
        // Pushed here and popped at the end, so the translation, rotation and scale below do not
        // leak into later entity rendering.
        pose.m_85836_();
        float yOffset = entity.m_20206_() + 0.5F;
        pose.m_85837_(0.0, yOffset, 0.0);
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        pose.m_252781_(dispatcher.m_253208_());
        // One unit becomes 0.025 blocks, so the 40-unit base bar spans one block; the negative X
        // and Y flip the axes.
        pose.m_85841_(-0.025F, -0.025F, 0.025F);

        Matrix4f matrix = pose.m_85850_().m_252922_();
        MultiBufferSource buffer = event.getMultiBufferSource();
        VertexConsumer vc = buffer.m_6299_(RenderType.m_285907_());

        // Example sizes: a player gets 52 by 5 (4 * 1.3 = 5.2 rounds to 5); a creeper gets 46 by
        // 5, then is widened to at least 60 by 5.
        float scale = (entity instanceof Player) ? PLAYER_SCALE : 1.0F;
        if (forceCreeperBar) scale = Math.max(scale, 1.15F);
        int barWidth = Math.round(BAR_WIDTH * scale);
        int barHeight = Math.max(1, Math.round(BAR_HEIGHT * scale));
        // Non-players with more than 21 max HP are widened by 1.3; for example 40 becomes 52.
        if (!(entity instanceof Player) && max > 21.0) {
            barWidth = Math.round(barWidth * 1.30F);
        }
        if (forceCreeperBar) {
            barWidth = Math.max(barWidth, 60);
            barHeight = Math.max(barHeight, 5);
        }

        String hpTxt = formatCompact(displayHealth) + "/" + formatCompact(max);
        String regTxt = formatCompactSigned(regen);
        // The bar widens so both labels fit at 0.8 scale; for example text widths 30 + 15 + 20 =
        // 65 give a minimum of 52.
        int rawTextWidth = mc.f_91062_.m_92895_(hpTxt) + mc.f_91062_.m_92895_(regTxt) + 20; // padding safety
        int minTextWidth = Math.max(1, Math.round(rawTextWidth * BAR_TEXT_SCALE));
        if (barWidth < minTextWidth) {
            barWidth = minTextWidth;
        }
        // For example 15 of 20 HP on a 40-wide bar fills 30 units; the ghost is clamped to max
        // before the same scaling.
        int filled = Math.round((float)((displayHealth / max) * barWidth));
        int ghostFilled = Math.round((float)((Math.max(0.0, Math.min(ghostHealth, max)) / max) * barWidth));
        // Integer division centres the bar; a width of 41 gives x0 = -20 and spans -20 to 21.
        int x0 = -barWidth / 2;
        int color = getRelationColor(mc.f_91074_, entity);

        // Quads are layered as a background one unit larger on every side, the empty track, the
        // ghost trail, then the coloured fill.
        fill(matrix, vc, x0 - 1, -1, x0 + barWidth + 1, barHeight + 1, COLOR_BG);
        fill(matrix, vc, x0, 0, x0 + barWidth, barHeight, COLOR_EMPTY);
        // The trail covers only the span between current fill and ghost HP, so it appears only
        // after a recent drop.
        if (ghostFilled > filled) {
            // ~70% opacity white for recent damage trail.
            fill(matrix, vc, x0 + filled, 0, x0 + ghostFilled, barHeight, 0xB0FFFFFF);
        }
        if (filled > 0) {
            fill(matrix, vc, x0, 0, x0 + filled, barHeight, color);
        }
        // Text is drawn on top of the bar with the same pose, before it is popped.
        renderText(mc, buffer, pose, x0, barWidth, barHeight, displayHealth, max, regen);
        pose.m_85849_();
    }

    // Fallback: renders creeper and boss bars directly at the render level stage.
    @SubscribeEvent
    public static void onRenderLevelFallback(RenderLevelStageEvent event) {
        // Runs once per frame after entities. Creepers and BossPudgeEntity inside the 64.0 box that
        // onRenderLiving did not draw this frame get bars here with camera-relative positions,
        // always in COLOR_ENEMY whatever the relation.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        // Without a local player or level there is nothing to centre the search on.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        List<Creeper> creepers = mc.f_91073_.m_45976_(Creeper.class, mc.f_91074_.m_20191_().m_82400_(64.0));
        for (Creeper entity : creepers) {
            // Entities failing m_6084_ get no bar.
            if (!entity.m_6084_()) continue;
            // Skips any id that onRenderLiving already drew this frame, so no creeper gets two
            // bars.
            if (RENDERED_LIVING.contains(entity.m_19879_())) continue;
            // Same m_20177_ and gem rule as onRenderLiving, but with no separate 4096 cut-off.
            if (entity.m_20177_(mc.f_91074_) && (!hasGem(mc.f_91074_) || mc.f_91074_.m_20280_(entity) > 100.0)) continue;
            ClientBuffState.BuffSnapshot snapshot = ClientBuffState.get(entity.m_19879_());
            double extraHpCur = snapshot == null ? 0.0 : Math.max(0.0, sanitizeFinite(snapshot.extraHpCur()));
            double extraHpMax = snapshot == null ? 0.0 : Math.max(0.0, sanitizeFinite(snapshot.extraHpMax()));
            double max = sanitizeFinite(entity.m_21233_() + extraHpMax);
            // The fallback always draws, so max falls back to at least 1.0 to keep the fill
            // divisions defined.
            if (max <= 0.0) {
                max = Math.max(1.0, sanitizeFinite(entity.m_21233_()));
            }
            double health = sanitizeFinite(Math.max(0.0, Math.min(entity.m_21223_() + extraHpCur, max)));
            long now = entity.m_9236_().m_46467_();
            double ghostHealth = updateDamageGhost(entity.m_19879_(), health, now);
            double regen = getDisplayedRegenPerSec(entity, extraHpCur, snapshot);
            double displayHealth = updatePredictedHealth(entity.m_19879_(), health, max, regen);

            PoseStack pose = event.getPoseStack();
            pose.m_85836_();
            // This stage has no per-entity pose, so the camera position is subtracted from the
            // entity position to place the bar 0.5 above its m_20206_ height.
            pose.m_85837_(
                entity.m_20185_() - mc.f_91063_.m_109153_().m_90583_().f_82479_,
                entity.m_20186_() + entity.m_20206_() + 0.5 - mc.f_91063_.m_109153_().m_90583_().f_82480_,
                entity.m_20189_() - mc.f_91063_.m_109153_().m_90583_().f_82481_
            );
            EntityRenderDispatcher dispatcher = mc.m_91290_();
            pose.m_252781_(dispatcher.m_253208_());
            pose.m_85841_(-0.025F, -0.025F, 0.025F);

            Matrix4f matrix = pose.m_85850_().m_252922_();
            // A shared buffer source is used here and flushed after each creeper, so its quads and
            // text go out before the pose is reused.
            MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
            VertexConsumer vc = buffer.m_6299_(RenderType.m_285907_());

            // Fixed creeper size: max(60, 46) = 60 wide and max(5, 5) = 5 high, before the
            // text-width minimum.
            int barWidth = Math.max(60, Math.round(BAR_WIDTH * 1.15F));
            int barHeight = Math.max(5, Math.round(BAR_HEIGHT * 1.15F));
            String hpTxt = formatCompact(displayHealth) + "/" + formatCompact(max);
            String regTxt = formatCompactSigned(regen);
            int rawTextWidth = mc.f_91062_.m_92895_(hpTxt) + mc.f_91062_.m_92895_(regTxt) + 20;
            int minTextWidth = Math.max(1, Math.round(rawTextWidth * BAR_TEXT_SCALE));
            if (barWidth < minTextWidth) {
                barWidth = minTextWidth;
            }
            int filled = Math.round((float)((displayHealth / max) * barWidth));
            int ghostFilled = Math.round((float)((Math.max(0.0, Math.min(ghostHealth, max)) / max) * barWidth));
            int x0 = -barWidth / 2;
            fill(matrix, vc, x0 - 1, -1, x0 + barWidth + 1, barHeight + 1, COLOR_BG);
            fill(matrix, vc, x0, 0, x0 + barWidth, barHeight, COLOR_EMPTY);
            if (ghostFilled > filled) {
                fill(matrix, vc, x0 + filled, 0, x0 + ghostFilled, barHeight, 0xB0FFFFFF);
            }
            if (filled > 0) {
                // The fallback fill always uses COLOR_ENEMY, unlike onRenderLiving, which asks
                // getRelationColor.
                fill(matrix, vc, x0, 0, x0 + filled, barHeight, COLOR_ENEMY);
            }
            renderText(mc, buffer, pose, x0, barWidth, barHeight, displayHealth, max, regen);
            pose.m_85849_();
            buffer.m_109911_();
        }

        // Same steps as the creeper loop, but for BossPudgeEntity instances with a wider bar.
        List<BossPudgeEntity> boss = mc.f_91073_.m_45976_(BossPudgeEntity.class, mc.f_91074_.m_20191_().m_82400_(64.0));
        for (BossPudgeEntity entity : boss) {
            if (!entity.m_6084_()) continue;
            if (RENDERED_LIVING.contains(entity.m_19879_())) continue;
            if (entity.m_20177_(mc.f_91074_) && (!hasGem(mc.f_91074_) || mc.f_91074_.m_20280_(entity) > 100.0)) continue;
            ClientBuffState.BuffSnapshot snapshot = ClientBuffState.get(entity.m_19879_());
            double extraHpCur = snapshot == null ? 0.0 : Math.max(0.0, sanitizeFinite(snapshot.extraHpCur()));
            double extraHpMax = snapshot == null ? 0.0 : Math.max(0.0, sanitizeFinite(snapshot.extraHpMax()));
            double max = sanitizeFinite(entity.m_21233_() + extraHpMax);
            if (max <= 0.0) {
                max = Math.max(1.0, sanitizeFinite(entity.m_21233_()));
            }
            double health = sanitizeFinite(Math.max(0.0, Math.min(entity.m_21223_() + extraHpCur, max)));
            long now = entity.m_9236_().m_46467_();
            double ghostHealth = updateDamageGhost(entity.m_19879_(), health, now);
            double regen = getDisplayedRegenPerSec(entity, extraHpCur, snapshot);
            double displayHealth = updatePredictedHealth(entity.m_19879_(), health, max, regen);

            PoseStack pose = event.getPoseStack();
            pose.m_85836_();
            pose.m_85837_(
                entity.m_20185_() - mc.f_91063_.m_109153_().m_90583_().f_82479_,
                entity.m_20186_() + entity.m_20206_() + 0.5 - mc.f_91063_.m_109153_().m_90583_().f_82480_,
                entity.m_20189_() - mc.f_91063_.m_109153_().m_90583_().f_82481_
            );
            EntityRenderDispatcher dispatcher = mc.m_91290_();
            pose.m_252781_(dispatcher.m_253208_());
            pose.m_85841_(-0.025F, -0.025F, 0.025F);

            Matrix4f matrix = pose.m_85850_().m_252922_();
            MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
            VertexConsumer vc = buffer.m_6299_(RenderType.m_285907_());

            // Boss size: max(68, 52) = 68 wide and 5 high, before the text-width minimum.
            int barWidth = Math.max(68, Math.round(BAR_WIDTH * 1.3F));
            int barHeight = Math.max(5, Math.round(BAR_HEIGHT * 1.15F));
            String hpTxt = formatCompact(displayHealth) + "/" + formatCompact(max);
            String regTxt = formatCompactSigned(regen);
            int rawTextWidth = mc.f_91062_.m_92895_(hpTxt) + mc.f_91062_.m_92895_(regTxt) + 20;
            int minTextWidth = Math.max(1, Math.round(rawTextWidth * BAR_TEXT_SCALE));
            if (barWidth < minTextWidth) {
                barWidth = minTextWidth;
            }
            int filled = Math.round((float)((displayHealth / max) * barWidth));
            int ghostFilled = Math.round((float)((Math.max(0.0, Math.min(ghostHealth, max)) / max) * barWidth));
            int x0 = -barWidth / 2;
            fill(matrix, vc, x0 - 1, -1, x0 + barWidth + 1, barHeight + 1, COLOR_BG);
            fill(matrix, vc, x0, 0, x0 + barWidth, barHeight, COLOR_EMPTY);
            if (ghostFilled > filled) {
                fill(matrix, vc, x0 + filled, 0, x0 + ghostFilled, barHeight, 0xB0FFFFFF);
            }
            if (filled > 0) {
                fill(matrix, vc, x0, 0, x0 + filled, barHeight, COLOR_ENEMY);
            }
            renderText(mc, buffer, pose, x0, barWidth, barHeight, displayHealth, max, regen);
            pose.m_85849_();
            buffer.m_109911_();
        }
        // Cleared only after both loops, so ids recorded since the last fallback protect against
        // double bars exactly once.
        RENDERED_LIVING.clear();
    }

    /**
     * Writes one flat quad at z 0 with its corners in the order (x1,y2), (x2,y2), (x2,y1),
     * (x1,y1). The colour is split into 0..1 floats; for example 0x90000000 gives alpha 144/255,
     * about 0.565, with zero RGB.
     */
    private static void fill(Matrix4f matrix, VertexConsumer vc, int x1, int y1, int x2, int y2, int argb) {
        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        float fa = a / 255F;
        float fr = r / 255F;
        float fg = g / 255F;
        float fb = b / 255F;
        vc.m_252986_(matrix, (float)x1, (float)y2, 0.0F).m_85950_(fr, fg, fb, fa).m_5752_();
        vc.m_252986_(matrix, (float)x2, (float)y2, 0.0F).m_85950_(fr, fg, fb, fa).m_5752_();
        vc.m_252986_(matrix, (float)x2, (float)y1, 0.0F).m_85950_(fr, fg, fb, fa).m_5752_();
        vc.m_252986_(matrix, (float)x1, (float)y1, 0.0F).m_85950_(fr, fg, fb, fa).m_5752_();
    }

    /**
     * Scans two of the player's inventory lists in turn and returns true on the first stack
     * matching GEM_ITEM.
     */
    private static boolean hasGem(Player player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(RpgRegistry.GEM_ITEM.get())) return true;
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_150930_(RpgRegistry.GEM_ITEM.get())) return true;
        }
        return false;
    }

    /**
     * Checks run in order: players by alliance then enmity, then a mob whose DOM_OWNER is the
     * local player or an ally, then Monster as enemy; everything else is neutral.
     */
    private static int getRelationColor(Player local, LivingEntity entity) {
        if (local == null) return COLOR_NEUTRAL;
        if (entity instanceof Player other) {
            if (isAllied(local, other)) return COLOR_ALLY;
            if (isEnemy(local, other)) return COLOR_ENEMY;
            return COLOR_NEUTRAL;
        }
        if (entity.getPersistentData().m_128403_(DOM_OWNER)) {
            UUID ownerId = entity.getPersistentData().m_128342_(DOM_OWNER);
            if (ownerId.equals(local.m_20148_())) return COLOR_ALLY;
            // The owner is looked up in the local player's level; if it is not found, the check
            // falls through to the Monster test.
            Player owner = local.m_9236_().m_46003_(ownerId);
            if (owner != null && isAllied(local, owner)) return COLOR_ALLY;
        }
        if (entity instanceof Monster) return COLOR_ENEMY;
        if (entity instanceof Mob) return COLOR_NEUTRAL;
        return COLOR_NEUTRAL;
    }

    /**
     * A player is always allied with itself. Otherwise the target counts only if its UUID string
     * appears in the source's ALLIES string list, so the relation is one-way.
     */
    private static boolean isAllied(Player source, Player target) {
        if (source == null || target == null) return false;
        if (source == target) return true;
        ListTag list = source.getPersistentData().m_128437_(ALLIES, Tag.TAG_STRING);
        if (list.isEmpty()) return false;
        String id = target.m_20148_().toString();
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.m_128778_(i))) return true;
        }
        return false;
    }

    /**
     * Enmity depends on the other player carrying the tag "d2w_enemy_" followed by the local
     * player's UUID, not on any data held by the local player.
     */
    private static boolean isEnemy(Player local, Player other) {
        if (local == null || other == null) return false;
        String tag = "d2w_enemy_" + local.m_20148_();
        return other.m_19880_().contains(tag);
    }

    /**
     * Returns only the snapshot's regen; with no snapshot it returns 0, which also turns off
     * health prediction in updatePredictedHealth.
     */
    private static double getDisplayedRegenPerSec(LivingEntity entity, double extraHpCur, ClientBuffState.BuffSnapshot snapshot) {
        if (snapshot != null) {
            return sanitizeFinite(snapshot.hpRegen());
        }
        return 0.0;
    }

    /**
     * Per-entity trail state: the last health seen, the trailing ghost value, and the clock value
     * of the most recent drop.
     */
    private static final class DamageGhostSample {
        private double lastHp;
        private double ghostHp;
        private long lastDamageTick;
        private DamageGhostSample(double lastHp, double ghostHp, long lastDamageTick) {
            this.lastHp = lastHp;
            this.ghostHp = ghostHp;
            this.lastDamageTick = lastDamageTick;
        }
    }

    /**
     * Per-entity prediction state: the last server health seen, the value shown, the max it was
     * built for, and the wall-clock millisecond mark that prediction steps advance from.
     */
    private static final class PredictedHealthSample {
        private double lastServerHp;
        private double displayHp;
        private double maxHp;
        private long lastPredictMs;

        private PredictedHealthSample(double lastServerHp, double displayHp, double maxHp, long lastPredictMs) {
            this.lastServerHp = lastServerHp;
            this.displayHp = displayHp;
            this.maxHp = maxHp;
            this.lastPredictMs = lastPredictMs;
        }
    }

    private static void renderText(
        Minecraft mc,
        MultiBufferSource buffer,
        PoseStack pose,
        int x0,
        int barWidth,
        int barHeight,
        double hp,
        double max,
        double regen
    ) {
        // Rebuilds the same labels the callers measured, so the bar width already fits them.
        String hpTxt = formatCompact(hp) + "/" + formatCompact(max);
        String regTxt = formatCompactSigned(regen);
        int regW = mc.f_91062_.m_92895_(regTxt);

        float scale = BAR_TEXT_SCALE;
        pose.m_85836_();
        // Text is scaled by 0.8, so positions below are divided by the scale to land on unscaled
        // bar coordinates.
        pose.m_85841_(scale, scale, 1.0F);

        // For example x0 = -20 gives round(-18 / 0.8) = round(-22.5) = -22; a 4-high bar gives ty
        // = round(-1 / 0.8) = -1.
        int tx = Math.round((x0 + 2) / scale);
        int ty = Math.round(((barHeight - 6) / 2.0F) / scale);
        mc.f_91062_.m_271703_(hpTxt, tx, ty, 0xFFFFFFFF, false, pose.m_85850_().m_252922_(), buffer, Font.DisplayMode.NORMAL, 0, 0xF000F0);
        // The regen label is right-aligned against the bar's right edge using its unscaled width,
        // plus an offset of 5.
        int rx = Math.round((x0 + barWidth - regW + 5) / scale);
        mc.f_91062_.m_271703_(regTxt, rx, ty, 0xFFFFFFFF, false, pose.m_85850_().m_252922_(), buffer, Font.DisplayMode.NORMAL, 0, 0xF000F0);
        pose.m_85849_();
    }

    /**
     * Picks a suffix by magnitude, for example 1234.5 gives "1.2K" and 2500000 gives "2.50M";
     * values of 1e15 or more use scientific form such as "1.00e+15". Non-finite input prints
     * "0.0", and negatives keep their sign.
     */
    private static String formatCompact(double value) {
        double abs = Math.abs(value = sanitizeFinite(value));
        if (abs >= 1_000_000_000_000_000.0) return String.format(java.util.Locale.US, "%.2e", value);
        if (abs >= 1_000_000_000_000.0) return String.format(java.util.Locale.US, "%.2fT", value / 1_000_000_000_000.0);
        if (abs >= 1_000_000_000.0) return String.format(java.util.Locale.US, "%.2fB", value / 1_000_000_000.0);
        if (abs >= 1_000_000.0) return String.format(java.util.Locale.US, "%.2fM", value / 1_000_000.0);
        if (abs >= 1_000.0) return String.format(java.util.Locale.US, "%.1fK", value / 1_000.0);
        return String.format(java.util.Locale.US, "%.1f", value);
    }

    /**
     * The sign is chosen from the original value and the digits from its magnitude, so 0 prints
     * "+0.0" and -1.5 prints "-1.5".
     */
    private static String formatCompactSigned(double value) {
        String base = formatCompact(Math.abs(value));
        return (value >= 0.0 ? "+" : "-") + base;
    }

    private static double sanitizeFinite(double value) {
        return Double.isFinite(value) ? value : 0.0;
    }

    /**
     * With no sample, a max change above 1e-4, or no positive regen, the display resets to the
     * server value. A server drop snaps the display down. While the server value holds or rises,
     * the display climbs by regen in whole 100 ms steps and stays between the server value and
     * max.
     */
    private static double updatePredictedHealth(int entityId, double serverHealth, double max, double regenPerSec) {
        long nowMs = System.currentTimeMillis();
        // Keep all values finite to avoid NaN/Infinity propagating into bar math and text widths.
        serverHealth = Math.max(0.0, Math.min(sanitizeFinite(serverHealth), max));
        max = Math.max(1.0, sanitizeFinite(max));
        regenPerSec = sanitizeFinite(regenPerSec);
        PredictedHealthSample sample = PREDICTED_HEALTH.get(entityId);
        if (sample == null || Math.abs(sample.maxHp - max) > 1e-4 || regenPerSec <= 0.0) {
            sample = new PredictedHealthSample(serverHealth, serverHealth, max, nowMs);
            PREDICTED_HEALTH.put(entityId, sample);
            return serverHealth;
        }

        if (serverHealth < sample.lastServerHp - 1e-4) {
            // Damage received: snap down to server value and arm regen prediction.
            sample.lastServerHp = serverHealth;
            sample.displayHp = serverHealth;
            sample.maxHp = max;
            sample.lastPredictMs = nowMs;
            return serverHealth;
        }
        if (serverHealth <= sample.lastServerHp + 1e-4) {
            // Server did not regen yet: continue predicting up to max HP.
            sample.maxHp = max;
            // For example regen 2/s over 350 ms gives 3 steps, adding 0.6; lastPredictMs advances
            // 300, so the leftover 50 ms counts toward the next step.
            long elapsedMs = nowMs - sample.lastPredictMs;
            if (elapsedMs >= 100L) {
                long steps = elapsedMs / 100L;
                sample.displayHp = Math.min(max, sample.displayHp + regenPerSec * 0.1 * steps);
                sample.lastPredictMs += steps * 100L;
            }
            // The prediction never shows less than the server reports.
            if (sample.displayHp < serverHealth) {
                sample.displayHp = serverHealth;
            }
            if (sample.displayHp > max) {
                sample.displayHp = max;
            }
            return sample.displayHp;
        } else {
            // Server regenerated: catch up to the server value, then keep predicting.
            sample.lastServerHp = serverHealth;
            sample.displayHp = Math.max(sample.displayHp, serverHealth);
            sample.maxHp = max;
            long elapsedMs = nowMs - sample.lastPredictMs;
            if (elapsedMs >= 100L) {
                long steps = elapsedMs / 100L;
                sample.displayHp = Math.min(max, sample.displayHp + regenPerSec * 0.1 * steps);
                sample.lastPredictMs += steps * 100L;
            }
            if (sample.displayHp < serverHealth) {
                sample.displayHp = serverHealth;
            }
            if (sample.displayHp > max) {
                sample.displayHp = max;
            }
            return sample.displayHp;
        }
    }

    /**
     * For example a drop from 20 to 14 holds the ghost at 20. Once 10 clock units pass with no new
     * drop, each call cuts the gap by a quarter or at least 0.5: 6 shrinks to 4.5, and so on, down
     * to 14.
     */
    private static double updateDamageGhost(int entityId, double health, long now) {
        DamageGhostSample s = DAMAGE_GHOST.get(entityId);
        if (s == null) {
            s = new DamageGhostSample(health, health, now);
            DAMAGE_GHOST.put(entityId, s);
            return health;
        }
        if (health < s.lastHp) {
            // Repeated hits keep the highest earlier value, so the trail covers all damage since
            // the last decay.
            s.ghostHp = Math.max(s.ghostHp, s.lastHp);
            s.lastDamageTick = now;
        }
        // A rise in health pulls the ghost up, so the trail never sits below the fill.
        if (s.ghostHp < health) {
            s.ghostHp = health;
        }
        // Decay happens on every call after the delay rather than once per clock unit, and a new
        // drop restarts the delay.
        if (now - s.lastDamageTick >= 10L) {
            double diff = s.ghostHp - health;
            if (diff > 0.0) {
                // The 0.5 minimum lets a small gap close; a gap of 0.3 steps past health and is
                // clamped to it.
                double step = Math.max(0.5, diff * 0.25);
                s.ghostHp = Math.max(health, s.ghostHp - step);
            }
        }
        s.lastHp = health;
        return s.ghostHp;
    }
}
