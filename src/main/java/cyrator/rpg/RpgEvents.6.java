package cyrator.rpg;

import com.mojang.logging.LogUtils;
import cyrator.entity.HookProjectileEntity;
import cyrator.items.ItemDefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;
import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "cyrator")
public class RpgEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    private record CritGroup(float chance, float multiplier) {}

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingHurtPhysicalMultiplier(LivingHurtEvent event) {
        // Only the server-side level scales damage. The client copy returns early, so the
        // multiplier is applied once.
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }

        // 若事件已被取消，不再进行任何伤害计算
        if (event.isCanceled()) {
            return;
        }

        // 勾爪命中伤害不经过任何伤害公式，保持原始伤害直接命中
        if (event.getSource().m_7640_() instanceof HookProjectileEntity) {
            return;
        }

        // 纯粹伤害不走常规伤害公式
        if (isPureDamage(event)) {
            return;
        }

        // 魔法伤害不参与物理伤害乘算
        if (event.getSource().m_276093_(DamageTypes.f_268515_)
                || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }

        // The multiplier comes from the causing entity, not the direct one, so a projectile hit
        // uses its shooter's multiplier. A null or non-living source leaves the amount unchanged.
        Entity src = event.getSource().m_7639_();
        if (!(src instanceof LivingEntity attacker)) {
            return;
        }

        double mult = getPhysicalDamageMultiplier(attacker);
        // Multipliers of 1.0 or less never lower damage here; only boosts apply. For example, 10
        // damage with a multiplier of 1.5 becomes 15.
        if (mult <= 1.0) {
            return;
        }

        double base = event.getAmount();
        double scaled = base * mult;
        // A NaN or non-positive product, such as from a zero base, leaves the event amount as it
        // was.
        if (Double.isNaN(scaled) || scaled <= 0.0) {
            return;
        }
        // The product is a double and can exceed float range. Casting it directly would give
        // Infinity, so it is clamped to Float.MAX_VALUE and logged under the D2W_DAMAGE_CLAMP tag.
        if (scaled > Float.MAX_VALUE) {
            Entity direct = event.getSource().m_7640_();
            Entity attackerSrc = event.getSource().m_7639_();
            String typeId = event.getSource().m_269150_().m_203543_()
                    .map(k -> k.m_135782_().toString())
                    .orElse("unknown");
            LOGGER.warn("[D2W_DAMAGE_CLAMP] amount={} mult={} scaled={} type={} src={} direct={} target={}",
                    event.getAmount(),
                    mult,
                    scaled,
                    typeId,
                    attackerSrc == null ? "null" : attackerSrc.m_6095_().toString(),
                    direct == null ? "null" : direct.m_6095_().toString(),
                    event.getEntity().m_6095_().toString());
            scaled = Float.MAX_VALUE;
        }
        event.setAmount((float) scaled);
    }

    /**
     * Vessel heal and vessel damage-over-time each pulse once every 20 game ticks until their end
     * tick. When the end tick is reached, that effect's keys are removed. The heal rate falls back
     * to 40 when no rate is stored.
     */
    private static void handleVesselEffects(LivingEntity entity, CompoundTag data) {
        long tick = entity.m_9236_().m_46467_();
        if (data.m_128441_("d2w_vessel_heal_end")) {
            long end = data.m_128454_("d2w_vessel_heal_end");
            if (tick >= end) {
                data.m_128473_("d2w_vessel_heal_end");
                data.m_128473_("d2w_vessel_heal_next");
                data.m_128473_("d2w_vessel_heal_rate");
            } else {
                long next = data.m_128454_("d2w_vessel_heal_next");
                if (tick >= next) {
                    float rate = data.m_128441_("d2w_vessel_heal_rate") ? data.m_128457_("d2w_vessel_heal_rate") : 40.0f;
                    float heal = applyVesselHealMultiplier(entity, rate);
                    if (heal > 0.0f) {
                        entity.m_5634_(heal);
                    }
                    // The next pulse is scheduled from the current tick, not from the old "next"
                    // value. A late check therefore fires one pulse, not a burst of catch-up
                    // pulses.
                    data.m_128356_("d2w_vessel_heal_next", tick + 20L);
                }
            }
        }
        if (data.m_128441_("d2w_vessel_dot_end")) {
            long end = data.m_128454_("d2w_vessel_dot_end");
            if (tick >= end) {
                data.m_128473_("d2w_vessel_dot_end");
                data.m_128473_("d2w_vessel_dot_next");
            } else {
                long next = data.m_128454_("d2w_vessel_dot_next");
                if (tick >= next) {
                    // Damage is a percentage of current HP, so each pulse shrinks as the target
                    // weakens.
                    float dmg = safePercentFromCurrentHp(entity, 0.06, 5.0);
                    if (dmg > 0.0f) {
                        entity.m_6469_(entity.m_269291_().m_269425_(), dmg);
                    }
                    data.m_128356_("d2w_vessel_dot_next", tick + 20L);
                }
            }
        }
    }

    private static void clearUrnHeal(CompoundTag data) {
        data.m_128473_("d2w_urn_heal_end");
        data.m_128473_("d2w_urn_heal_next");
        data.m_128473_("d2w_urn_heal_rate");
    }

    private static void clearVesselHeal(CompoundTag data) {
        data.m_128473_("d2w_vessel_heal_end");
        data.m_128473_("d2w_vessel_heal_next");
        data.m_128473_("d2w_vessel_heal_rate");
    }

    /**
     * The debuff is re-applied on every call while active. It is removed both when the end key is
     * absent and when it expires, so the modifier is cleaned up even if the tag was dropped some
     * other way.
     */
    private static void handleOrbBlightDebuff(LivingEntity entity, CompoundTag data) {
        if (!data.m_128441_("d2w_ob_end")) {
            removeOrbBlightArmorDebuff(entity);
            return;
        }
        long tick = entity.m_9236_().m_46467_();
        long end = data.m_128454_("d2w_ob_end");
        if (tick >= end) {
            data.m_128473_("d2w_ob_end");
            removeOrbBlightArmorDebuff(entity);
            return;
        }
        applyOrbBlightArmorDebuff(entity);
    }

    private static void handleDesolatorDebuff(LivingEntity entity, CompoundTag data) {
        if (!data.m_128441_("d2w_desol_end")) {
            removeDesolatorArmorDebuff(entity);
            return;
        }
        long tick = entity.m_9236_().m_46467_();
        long end = data.m_128454_("d2w_desol_end");
        if (tick >= end) {
            data.m_128473_("d2w_desol_end");
            data.m_128473_("d2w_desol_owner");
            removeDesolatorArmorDebuff(entity);
        } else {
            applyDesolatorArmorDebuff(entity);
        }
    }

    private static void handleOrbFrostDebuff(LivingEntity entity, CompoundTag data) {
        if (!data.m_128441_("d2w_of_end")) {
            removeOrbFrostSlow(entity);
            return;
        }
        long tick = entity.m_9236_().m_46467_();
        long end = data.m_128454_("d2w_of_end");
        if (tick >= end) {
            data.m_128473_("d2w_of_end");
            data.m_128473_("d2w_of_slow");
            data.m_128473_("d2w_of_regen");
            removeOrbFrostSlow(entity);
            return;
        }
        // A slow of 0.06 is used when none is stored. The regen key is only cleared in this
        // handler, never read.
        float slow = data.m_128441_("d2w_of_slow") ? data.m_128457_("d2w_of_slow") : 0.06f;
        applyOrbFrostSlow(entity, slow);
    }

    private static void handleOrbCorrosionDebuff(LivingEntity entity, CompoundTag data) {
        if (!data.m_128441_("d2w_oc_end")) {
            removeOrbCorrosionSlow(entity);
            removeOrbCorrosionArmorDebuff(entity);
            return;
        }
        long tick = entity.m_9236_().m_46467_();
        long end = data.m_128454_("d2w_oc_end");
        if (tick >= end) {
            data.m_128473_("d2w_oc_end");
            data.m_128473_("d2w_oc_slow");
            data.m_128473_("d2w_oc_regen");
            removeOrbCorrosionSlow(entity);
            removeOrbCorrosionArmorDebuff(entity);
            return;
        }
        // The default slow is 0.08. The slow and the armor debuff are applied and removed
        // together.
        float slow = data.m_128441_("d2w_oc_slow") ? data.m_128457_("d2w_oc_slow") : 0.08f;
        applyOrbCorrosionSlow(entity, slow);
        applyOrbCorrosionArmorDebuff(entity);
    }

    private static void handleWitchBladeDebuff(LivingEntity entity, CompoundTag data) {
        if (!data.m_128441_("d2w_wb_end")) {
            removeWitchBladeSlow(entity);
            return;
        }
        long tick = entity.m_9236_().m_46467_();
        long end = data.m_128454_("d2w_wb_end");
        if (tick >= end) {
            data.m_128473_("d2w_wb_end");
            data.m_128473_("d2w_wb_next");
            data.m_128473_("d2w_wb_dmg");
            data.m_128473_("d2w_wb_slow");
            removeWitchBladeSlow(entity);
            return;
        }
        // The default slow is 0.25. A missing damage key means pulses deal nothing, but the pulse
        // schedule still advances every 20 ticks.
        float slow = data.m_128441_("d2w_wb_slow") ? data.m_128457_("d2w_wb_slow") : 0.25f;
        applyWitchBladeSlow(entity, slow);
        long next = data.m_128454_("d2w_wb_next");
        if (tick >= next) {
            float dmg = data.m_128441_("d2w_wb_dmg") ? data.m_128457_("d2w_wb_dmg") : 0.0f;
            if (dmg > 0.0f) {
                entity.m_6469_(entity.m_269291_().m_269425_(), dmg);
            }
            data.m_128356_("d2w_wb_next", tick + 20L);
        }
    }

    private static void handleParasmaDebuff(LivingEntity entity, CompoundTag data) {
        if (entity == null || data == null) {
            return;
        }
        // A missing end key reads as 0 and counts as inactive. This handler only removes the key
        // once it has expired.
        long end = data.m_128454_("d2w_parasma_end");
        if (end <= 0L) {
            return;
        }

        long tick = entity.m_9236_().m_46467_();
        if (tick >= end) {
            data.m_128473_("d2w_parasma_end");
        }
    }

    /**
     * While active, the entity is pinned every call at the stored position, raised by the stored
     * height (default 2.0). Gravity is off, mob AI is off, velocity is zeroed and fall distance is
     * reset.
     */
    private static void handleEulsCyclone(LivingEntity entity, CompoundTag data) {
        if (!data.m_128441_("d2w_euls_end")) {
            return;
        }
        long tick = entity.m_9236_().m_46467_();
        long end = data.m_128454_("d2w_euls_end");
        double x = data.m_128459_("d2w_euls_x");
        double y = data.m_128459_("d2w_euls_y");
        double z = data.m_128459_("d2w_euls_z");
        float height = data.m_128441_("d2w_euls_h") ? data.m_128457_("d2w_euls_h") : 2.0f;
        // The ground position is read before the expiry check because finishing the cyclone puts
        // the entity back there.
        if (tick >= end) {
            finishEulsCyclone(entity, data, x, y, z);
            return;
        }
        if (entity instanceof Mob mob) {
            mob.m_21557_(true);
        }
        entity.m_20242_(true);
        entity.m_20256_(Vec3.f_82478_);
        // Fall distance is reset so dropping back after the lift causes no fall damage.
        entity.f_19789_ = 0.0f;

        // Players are repositioned through f_8906_ rather than a plain position set, so their own
        // client follows the move.
        if (entity instanceof ServerPlayer sp) {
            sp.m_5810_();
            sp.f_8906_.m_9774_(x, y + (double) height, z, sp.m_146908_(), sp.m_146909_());
        } else {
            entity.m_6034_(x, y + (double) height, z);
        }

        entity.f_19812_ = true;
        entity.f_19864_ = true;

        spawnEulsHurricaneParticles(entity, x, y, z, height, tick);
    }

    /**
     * All tags are read before clearing, and clearing happens before the flags are restored. This
     * way the no-gravity and no-AI values put back are the ones saved before the cyclone.
     */
    private static void finishEulsCyclone(LivingEntity entity, CompoundTag data, double x, double y, double z) {
        boolean enemyTarget = data.m_128471_("d2w_euls_enemy");
        UUID casterId = data.m_128403_("d2w_euls_caster") ? data.m_128342_("d2w_euls_caster") : null;
        boolean prevNoGravity = data.m_128471_("d2w_euls_prev_ng");
        boolean prevNoAi = data.m_128471_("d2w_euls_prev_noai");

        clearEulsTags(data);

        entity.m_20242_(prevNoGravity);
        if (entity instanceof Mob mob) {
            mob.m_21557_(prevNoAi);
        }

        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0.0f;

        if (entity instanceof ServerPlayer sp) {
            sp.f_8906_.m_9774_(x, y, z, sp.m_146908_(), sp.m_146909_());
        } else {
            entity.m_6034_(x, y, z);
        }

        if (enemyTarget) {
            float dmg = safePercentFromCurrentHp(entity, 0.01, 3.0);
            if (dmg > 0.0f) {
                // Resetting the hurt cooldown lets the landing damage apply even if the target was
                // hit just before.
                entity.f_19802_ = 0;
                if (casterId != null) {
                    Level world = entity.m_9236_();
                    if (world instanceof ServerLevel) {
                        ServerLevel serverLevel = (ServerLevel) world;
                        // The caster is looked up among online players only. An offline caster
                        // means no owner tag, but the damage is still dealt.
                        ServerPlayer caster = serverLevel.m_7654_().m_6846_().m_11259_(casterId);
                        if (caster != null) {
                            tagMagicOwner(entity, caster, 40);
                        }
                    }
                }
                entity.m_6469_(entity.m_269291_().m_269425_(), dmg);
            }
        } else {
            // Non-enemy targets get their negative effects cleared instead of taking damage.
            clearNegativeEffects(entity);
        }
    }

    /**
     * Draws 8 layers from the base up to the height (at least 0.25). Each layer is a square with 3
     * points per edge, giving 96 particles per call. Shared corners are drawn twice.
     */
    private static void spawnEulsHurricaneParticles(LivingEntity entity, double baseX, double baseY, double baseZ, float height, long tick) {
        Level level = entity.m_9236_();
        if (!(level instanceof ServerLevel)) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) level;

        DustParticleOptions dust = new DustParticleOptions(new Vector3f(0.65f, 0.85f, 1.00f), 1.0f);

        int layers = 8;
        int pointsPerEdge = 3;
        double fullHeight = Math.max(0.25, (double) height);

        for (int i = 0; i < layers; i++) {
            double t = layers == 1 ? 1.0 : (double) i / (double) (layers - 1);
            double py = baseY + t * fullHeight;

            double radius = 0.4 + 1.6 * t;
            // Dividing by sqrt(2) puts the square's corners on a circle of the given radius. The
            // bottom layer uses radius 0.4 and the top layer 2.0, where half is about 1.414.
            double half = radius / Math.sqrt(2.0);

            // The shape spins 0.3 rad per game tick, and the top layer is twisted a further 1.2
            // rad ahead of the bottom.
            double angle = (double) tick * 0.3 + t * 1.2;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);

            for (int edge = 0; edge < 4; edge++) {
                for (int p = 0; p < pointsPerEdge; p++) {
                    double u = pointsPerEdge == 1 ? 0.0 : (-1.0 + 2.0 * (double) p / (double) (pointsPerEdge - 1));
                    double lx;
                    double lz;
                    if (edge == 0) {
                        lx = half;
                        lz = u * half;
                    } else if (edge == 1) {
                        lx = -u * half;
                        lz = half;
                    } else if (edge == 2) {
                        lx = -half;
                        lz = -u * half;
                    } else {
                        lx = u * half;
                        lz = -half;
                    }

                    double rx = lx * cos - lz * sin;
                    double rz = lx * sin + lz * cos;

                    serverLevel.m_8767_(dust, baseX + rx, py, baseZ + rz, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }
    }
    private static void clearEulsTags(CompoundTag data) {
        data.m_128473_("d2w_euls_end");
        data.m_128473_("d2w_euls_x");
        data.m_128473_("d2w_euls_y");
        data.m_128473_("d2w_euls_z");
        data.m_128473_("d2w_euls_h");
        data.m_128473_("d2w_euls_enemy");
        data.m_128473_("d2w_euls_caster");
        data.m_128473_("d2w_euls_prev_ng");
        data.m_128473_("d2w_euls_prev_noai");
    }

    /**
     * Returns a player who hit directly, or the player who owns the hitting projectile. Hook hits
     * and all other attackers give null.
     */
    private static ServerPlayer resolvePhysicalAttacker(LivingHurtEvent event) {
        if (event == null) {
            return null;
        }
        Entity source = event.getSource().m_7639_();
        Entity direct = event.getSource().m_7640_();
        // 勾爪命中伤害不参与物理伤害乘算
        if (direct instanceof HookProjectileEntity) {
            return null;
        }
        if (source instanceof ServerPlayer) {
            return (ServerPlayer) source;
        }
        // 投射物由其发射者归属
        if (direct instanceof Projectile proj) {
            Entity owner = proj.m_19749_();
            if (owner instanceof ServerPlayer) {
                ServerPlayer playerOwner = (ServerPlayer) owner;
                return playerOwner;
            }
        }
        return null;
    }

    @Nullable
    private static ServerPlayer resolvePhysicalOrDominatedAttacker(LivingAttackEvent event) {
        if (event == null) {
            return null;
        }
        Entity source = event.getSource().m_7639_();
        Entity direct = event.getSource().m_7640_();
        if (direct instanceof HookProjectileEntity) {
            return null;
        }
        if (source instanceof ServerPlayer) {
            return (ServerPlayer) source;
        }
        if (direct instanceof Projectile proj) {
            Entity owner = proj.m_19749_();
            if (owner instanceof ServerPlayer) {
                ServerPlayer playerOwner = (ServerPlayer) owner;
                return playerOwner;
            }
        }
        // Projectiles from a mob carrying a dominator owner are credited to that owner, who must
        // be online. Otherwise this returns null.
        if (direct instanceof Projectile proj && proj.m_19749_() instanceof Mob) {
            Mob mob = (Mob) proj.m_19749_();
            CompoundTag data = mob.getPersistentData();
            if (data.m_128403_("d2w_dom_owner")) {
                Level level = mob.m_9236_();
                if (level instanceof ServerLevel) {
                    ServerLevel serverLevel = (ServerLevel) level;
                    return serverLevel.m_7654_().m_6846_().m_11259_(data.m_128342_("d2w_dom_owner"));
                }
            }
        }
        return null;
    }
    /**
     * The checks run in order and the first match decides: pure damage, an entity from the
     * "cyrator" namespace, magic damage with a recorded owner, then a known item in either
     * hand. Magic damage returns before the item check, so it never counts through items.
     */
    private static boolean isDotaDrivenDamage(LivingAttackEvent event) {
        if (event == null) {
            return false;
        }
        if (isPureDamage(event.getEntity())) {
            return true;
        }

        Entity source = event.getSource().m_7639_();
        Entity direct = event.getSource().m_7640_();
        if (source != null) {
            ResourceLocation key = EntityType.m_20613_(source.m_6095_());
            if (key != null && "cyrator".equals(key.m_135827_())) {
                return true;
            }
        }
        if (direct != null) {
            ResourceLocation key = EntityType.m_20613_(direct.m_6095_());
            if (key != null && "cyrator".equals(key.m_135827_())) {
                return true;
            }
        }

        if (event.getSource().m_276093_(DamageTypes.f_268515_)
                || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return resolveMagicOwner(event.getEntity()) != null;
        }

        ServerPlayer attacker = resolvePhysicalOrDominatedAttacker(event);
        if (attacker == null) {
            return false;
        }
        ItemStack main = attacker.m_21205_();
        ItemStack off = attacker.m_21206_();
        return ItemDefs.getByItem(main.m_41720_()) != null
                || ItemDefs.getByItem(off.m_41720_()) != null;
    }

    /**
     * Each group is rolled independently. Among the groups that succeed, the smallest multiplier
     * wins, not the largest. If no group succeeds, the multiplier is 1.0.
     */
    private static float rollCritMultiplier(ServerPlayer attacker) {
        if (attacker == null) {
            return 1.0f;
        }
        List<CritGroup> groups = collectCritGroups(attacker);
        if (groups.isEmpty()) {
            return 1.0f;
        }
        float chosen = Float.MAX_VALUE;
        for (CritGroup group : groups) {
            if (group.chance() <= 0.0f || group.multiplier() <= 1.0f) {
                continue;
            }
            double roll = attacker.m_217043_().m_188501_();
            if (roll <= group.chance()) {
                chosen = Math.min(chosen, group.multiplier());
            }
        }
        return chosen == Float.MAX_VALUE ? 1.0f : chosen;
    }

    /**
     * Entries are grouped by multiplier, then by base chance. Copies sharing a chance stack with
     * diminishing returns. Different chances under the same multiplier combine as independent
     * rolls: 1 - (1 - a)(1 - b).
     */
    private static List<CritGroup> collectCritGroups(ServerPlayer attacker) {
        Map<Float, Map<Float, Integer>> grouped = new HashMap<>();

        if (hasCrystalys(attacker)) {
            int count = countItem(attacker, (Item) RpgRegistry.CRYSTALYS_ITEM.get());
            if (count > 0) {
                // Crystalys gives a 0.3 chance of a 1.6x hit for each copy held.
                grouped.computeIfAbsent(1.6f, ignored -> new HashMap<>())
                        .merge(0.3f, count, Integer::sum);
            }
        }

        List<CritGroup> result = new ArrayList<>();
        for (var entry : grouped.entrySet()) {
            float mult = entry.getKey();
            float combinedChance = 0.0f;
            for (var chanceEntry : entry.getValue().entrySet()) {
                float chance = combineChanceDiminishing(chanceEntry.getKey(), chanceEntry.getValue());
                combinedChance = 1.0f - (1.0f - combinedChance) * (1.0f - chance);
            }
            if (combinedChance > 0.0f && mult > 1.0f) {
                result.add(new CritGroup(Math.min(1.0f, combinedChance), mult));
            }
        }
        return result;
    }

    /**
     * The chance falls off harmonically with each copy: three copies at 0.3 give 0.3 + 0.15 + 0.1
     * = 0.55. The total is capped at 1.0.
     */
    private static float combineChanceDiminishing(float baseChance, int count) {
        if (baseChance <= 0.0f || count <= 0) {
            return 0.0f;
        }
        float total = 0.0f;
        for (int i = 1; i <= count; ++i) {
            total += baseChance / (float) i;
        }
        return Math.min(1.0f, total);
    }

    private static void markCritical(LivingEntity target, LivingHurtEvent event) {
        if (target == null || event == null) {
            return;
        }
        // Stores the tick and the source id so a check later in the same tick can match this hit
        // as a crit.
        CompoundTag data = target.getPersistentData();
        data.m_128356_("d2w_crit_tick", target.m_9236_().m_46467_());
        data.m_128405_("d2w_crit_src", getCritSourceId(event));
    }

    /**
     * The direct entity's id (the projectile, if any) takes precedence over the causing entity's
     * id. -1 means neither exists, and a stored -1 also matches it.
     */
    private static int getCritSourceId(LivingHurtEvent event) {
        if (event == null) {
            return -1;
        }
        Entity direct = event.getSource().m_7640_();
        if (direct != null) {
            return direct.m_19879_();
        }
        Entity source = event.getSource().m_7639_();
        return source != null ? source.m_19879_() : -1;
    }

    private static boolean isCriticalHit(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        CompoundTag data = target.getPersistentData();
        long tick = target.m_9236_().m_46467_();
        // A hit marked in this same tick from the same source always counts as a crit.
        if (data.m_128454_("d2w_crit_tick") == tick
                && data.m_128451_("d2w_crit_src") == getCritSourceId(event)) {
            return true;
        }

        Entity direct = event.getSource().m_7640_();
        // Unmarked arrow hits never count as crits.
        if (direct instanceof AbstractArrow) {
            return false;
        }

        Entity source = event.getSource().m_7639_();
        if (!(source instanceof ServerPlayer)) {
            return false;
        }
        ServerPlayer attacker = (ServerPlayer) source;
        // A player's hit counts as a jump crit while falling and not on the ground, not in water
        // and not riding.
        return attacker.f_19789_ > 0.0f
                && !attacker.m_20096_()
                && !attacker.m_20072_()
                && !attacker.m_20159_();
    }

    public static void giveExp(ServerPlayer p, int amount) {
        // Non-positive amounts are ignored. Players without the capability gain nothing.
        if (amount <= 0) {
            return;
        }
        p.getCapability(RpgCapabilities.RPG_DATA).ifPresent(data -> _lambda$giveExp$22(amount, p, data));
    }
}
