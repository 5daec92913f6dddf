/*
 * Runs the server side of the Meat Hook, Rot and Dismember skills by storing each skill's state as
 * keys in the caster's persistent NBT and advancing that state from Forge tick events.
 * castFromHotkey starts a cast: it checks cooldown, mana and target, writes timing and position
 * keys, and opens a cast bar. onPlayerTick reads those keys every tick to release delayed hook
 * projectiles, drive the Dismember channel and apply Rot's aura, while onLivingTick expires the
 * Rot slow on whichever entity carries it. The get*Stats helpers turn HeroSkillData upgrade levels
 * into numbers, and results reach clients through RpgNetwork packets and CastBarServer.
 */
package cyrator.rpg;

import cyrator.entity.BossPudgeEntity;
import cyrator.entity.BoxingDummyEntity;
import cyrator.entity.DismemberCastEffectEntity;
import cyrator.entity.HookPlayerCastEffectEntity;
import cyrator.entity.HookProjectileEntity;
import cyrator.entity.PudgeEntity;
import cyrator.entity.TraiderEntity;
import cyrator.init.ModEntities;
import cyrator.mixin.ServerPlayerSilentHealthAccessor;
import cyrator.network.HeroSkillSyncPacket;
import cyrator.network.HookCastSyncPacket;
import cyrator.network.RotSilentHealthPacket;
import cyrator.network.RotSilentHurtPacket;
import cyrator.network.RotStateSyncPacket;
import cyrator.network.RpgNetwork;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;

@Mod.EventBusSubscriber(modid = "cyrator")
public final class HeroSkillServer {
    /**
     * Persistent-NBT keys that carry a Meat Hook cast from castMeatHook to its release in
     * onPlayerTick: the cooldown end tick, the release tick, the locked target UUID and the
     * endpoint coordinates. The cast damage uses an inline key string rather than a constant.
     */
    private static final String CD_MHOOK = "d2w_skill_mhook_cd";
    private static final String CAST_END_MHOOK = "d2w_skill_mhook_cast_end";
    private static final String CAST_TARGET_MHOOK = "d2w_skill_mhook_target";
    private static final String CAST_END_X_MHOOK = "d2w_skill_mhook_end_x";
    private static final String CAST_END_Y_MHOOK = "d2w_skill_mhook_end_y";
    private static final String CAST_END_Z_MHOOK = "d2w_skill_mhook_end_z";

    // Meat Hook progression (L1-L5).
    private static final float BASE_HOOK_DAMAGE = 5f;
    private static final int   BASE_HOOK_MANA = 30;
    private static final double BASE_HOOK_RANGE = 25d;
    private static final int   BASE_HOOK_CD_SEC = 18;
    /**
     * Per-upgrade increments that getHookStats sums cumulatively: upgrade level n adds the first n
     * entries of each array, so four entries cover levels 1-4 above the base.
     */
    private static final float[] UPGRADE_DAMAGE = {10f, 20f, 40f, 50f};
    private static final double[] UPGRADE_RANGE = {3d, 3d, 2d, 1d};
    /**
     * Cooldown seconds removed per upgrade; getHookStats never lets the result fall below 1
     * second.
     */
    private static final int[]  UPGRADE_CD_REDUCTION = {2, 2, 1, 0};
    private static final int[]  UPGRADE_MANA = {20, 30, 40, 50};
    /**
     * Five entries for catch levels 1-5, summed like the upgrade arrays. The fifth level adds
     * nothing here and instead turns on the super hook.
     */
    private static final double[] CATCH_HIT_BONUS = {0.10d, 0.15d, 0.0d, 0.0d, 0.0d}; // +0.10, then +0.15
    private static final float[] CATCH_SPEED_BONUS = {0.0f, 0.0f, 0.25f, 0.30f, 0.0f}; // +25%, then +30%
    /**
     * Yaw offset for the two extra hooks fired at catch level 5; on a 25-block throw each side
     * hook lands about 1.3 blocks to the side of the main endpoint.
     */
    private static final double SUPER_HOOK_SIDE_ANGLE_DEG = 3.0d;

    // Rot core config.
    private static final String ROT_ACTIVE = "d2w_skill_rot_active";
    /**
     * ROT_ACTIVE and ROT_TOGGLE_CD_END live on the caster, while ROT_SLOW_END and ROT_SLOW_OWNER
     * are written onto each entity that Rot slows.
     */
    private static final String ROT_TOGGLE_CD_END = "d2w_skill_rot_toggle_cd_end";
    private static final String ROT_SLOW_END = "d2w_skill_rot_slow_end";
    private static final String ROT_SLOW_OWNER = "d2w_skill_rot_slow_owner";
    /**
     * Fixed modifier id, so applyRotSlow and removeRotSlow find the same movement-speed modifier
     * on a target and replace it instead of stacking a second one.
     */
    private static final UUID ROT_SLOW_UUID = UUID.fromString("82efef43-6a2d-4e2d-a385-dff3fd6057d1");
    private static final double ROT_RADIUS = 3.0d;
    private static final float ROT_MAGIC_DAMAGE = 0.5f;
    private static final float ROT_SELF_DAMAGE = 0.1f; // HP lost each tick while active.
    private static final float ROT_SLOW_PCT = 0.05f; // 5%
    /**
     * Rot increments per upgrade level, summed by getRotStats; level 4 gives 3.9 damage per tick
     * to each enemy, 1.2 self damage per tick and a 19% slow.
     */
    private static final float[] ROT_UP_DAMAGE = {0.3f, 0.6f, 0.9f, 1.6f};
    private static final float[] ROT_UP_SELF = {0.1f, 0.2f, 0.3f, 0.5f};
    private static final float[] ROT_UP_SLOW = {0.05f, 0.04f, 0.03f, 0.02f};
    /**
     * After each toggle the next press is blocked for 5 ticks, so a repeated hotkey cannot flip
     * Rot on and off within a quarter second.
     */
    private static final int ROT_TOGGLE_DELAY_TICKS = 5;
    /**
     * Each Rot tick pushes a target's slow end 3 ticks ahead, so the slow lasts briefly after the
     * target leaves the radius.
     */
    private static final int ROT_SLOW_LINGER_TICKS = 3;
    /**
     * Per-mob tick at which the next flee roll may happen; a missing key reads as 0, so the first
     * roll is immediate.
     */
    private static final String ROT_NEUTRAL_FLEE_NEXT_ROLL = "d2w_rot_neutral_flee_next";
    /**
     * The flee logic skips any mob that carries a UUID under this key.
     */
    private static final String DOM_OWNER = "d2w_dom_owner";
    /**
     * Flee tuning: one roll per 10 ticks at a 40% chance, a land target up to 8 blocks away
     * horizontally and 4 vertically, reached at 1.35 times normal navigation speed.
     */
    private static final int ROT_NEUTRAL_FLEE_ROLL_TICKS = 10;
    private static final float ROT_NEUTRAL_FLEE_CHANCE = 0.40f;
    private static final int ROT_NEUTRAL_FLEE_HORIZONTAL = 8;
    private static final int ROT_NEUTRAL_FLEE_VERTICAL = 4;
    private static final double ROT_NEUTRAL_FLEE_SPEED = 1.35d;

    // Dismember config.
    private static final String CD_DISMEMBER = "d2w_skill_dismember_cd";
    /**
     * Dismember channel keys on the caster: end tick, target UUID, caster and target positions at
     * cast start, the caster's position last tick, the target's last forced position, and the next
     * damage and effect ticks. stopDismember removes every one of them.
     */
    private static final String DISMEMBER_END = "d2w_skill_dismember_end";
    private static final String DISMEMBER_TARGET = "d2w_skill_dismember_target";
    private static final String DISMEMBER_LAST_X = "d2w_skill_dismember_last_x";
    private static final String DISMEMBER_LAST_Y = "d2w_skill_dismember_last_y";
    private static final String DISMEMBER_LAST_Z = "d2w_skill_dismember_last_z";
    private static final String DISMEMBER_START_X = "d2w_skill_dismember_start_x";
    private static final String DISMEMBER_START_Y = "d2w_skill_dismember_start_y";
    private static final String DISMEMBER_START_Z = "d2w_skill_dismember_start_z";
    private static final String DISMEMBER_START_TX = "d2w_skill_dismember_start_tx";
    private static final String DISMEMBER_START_TY = "d2w_skill_dismember_start_ty";
    private static final String DISMEMBER_START_TZ = "d2w_skill_dismember_start_tz";
    private static final String DISMEMBER_CAST_START = "d2w_skill_dismember_cast_start";
    private static final String DISMEMBER_NEXT_FX = "d2w_skill_dismember_next_fx";
    private static final String DISMEMBER_NEXT_DMG = "d2w_skill_dismember_next_dmg";
    private static final String DISMEMBER_LAST_TX = "d2w_skill_dismember_last_tx";
    private static final String DISMEMBER_LAST_TY = "d2w_skill_dismember_last_ty";
    private static final String DISMEMBER_LAST_TZ = "d2w_skill_dismember_last_tz";

    /**
     * The channel lasts 65 ticks. Damage pulses come every 20 ticks, starting on the first channel
     * tick, so a full channel deals four pulses. The 60-second cooldown is 1200 ticks.
     */
    private static final int DISMEMBER_DURATION_TICKS = 65;
    private static final int DISMEMBER_CD_SEC = 60;
    private static final int DISMEMBER_MANA = 60;
    /**
     * Base look range before RpgEvents.castRangeWithAetherLens adjusts it.
     */
    private static final double DISMEMBER_RANGE = 3.0d;
    private static final float DISMEMBER_DPS = 5.0f; // per second
    /**
     * Each damage pulse is DISMEMBER_DPS plus 0.3 per point of strength, for example 5 + 0.3 * 10
     * = 8 at strength 10.
     */
    private static final float DISMEMBER_STR_SCALE = 0.3f;
    /**
     * Ticks between flame effect spawns; each effect lives 22 ticks, so consecutive effects
     * overlap.
     */
    private static final int DISMEMBER_FX_SPAWN_PERIOD = 10;

    /**
     * Holds only static state and event handlers and is never instantiated.
     */
    private HeroSkillServer() {
    }

    /**
     * Entry point for a skill hotkey. Null or dead players are ignored, slot 3 never casts, and
     * skill ids other than 0, 1 and 3 only show a message.
     */
    public static void castFromHotkey(ServerPlayer player, int slot, int skillId) {
        if (player == null || !player.isAlive()) {
            return;
        }
        if (slot == 3) {
            return;
        }
        switch (skillId) {
            case 0 -> castMeatHook(player);
            case 1 -> castRot(player);
            case 3 -> castDismember(player);
            default -> player.displayClientMessage(Component.literal("Skill is not implemented yet"), true);
        }
    }

    /**
     * Starts a Dismember channel. It requires skill 3 to be unlocked, an expired cooldown outside
     * creative, a living non-allied target in look range, and 60 mana. These are checked in that
     * order, so a failed check spends nothing. tickDismember then drives the channel.
     */
    private static void castDismember(ServerPlayer player) {
        if (!HeroSkillData.isUnlocked(player, 3)) {
            return;
        }
        long now = player.level().getGameTime();

        long cdEnd = player.getPersistentData().getLong(CD_DISMEMBER);
        if (!player.isCreative() && cdEnd > now) {
            long leftTicks = cdEnd - now;
            // Remaining time is rounded up to whole seconds; for example, 25 ticks left shows 2s.
            double leftSec = Math.ceil(leftTicks / 20.0d);
            player.displayClientMessage(Component.literal("Dismember CD: " + (int) leftSec + "s"), true);
            return;
        }

        double range = RpgEvents.castRangeWithAetherLens(player, DISMEMBER_RANGE);
        LivingEntity target = findLookTarget(player, range);
        if (target == null || !target.isAlive() || isSameTeamOrSelf(player, target)) {
            player.displayClientMessage(Component.literal("No valid enemy target"), true);
            return;
        }

        if (!trySpendMana(player, DISMEMBER_MANA)) {
            player.displayClientMessage(Component.literal("Not enough mana"), true);
            return;
        }

        // Start and last positions are both seeded from the current positions, so the first tick's
        // movement checks compare against the cast spot.
        CompoundTag tag = player.getPersistentData();
        long end = now + DISMEMBER_DURATION_TICKS;
        tag.putLong(DISMEMBER_END, end);
        tag.putUUID(DISMEMBER_TARGET, target.getUUID());
        tag.putDouble(DISMEMBER_LAST_X, player.getX());
        tag.putDouble(DISMEMBER_LAST_Y, player.getY());
        tag.putDouble(DISMEMBER_LAST_Z, player.getZ());
        tag.putDouble(DISMEMBER_START_X, player.getX());
        tag.putDouble(DISMEMBER_START_Y, player.getY());
        tag.putDouble(DISMEMBER_START_Z, player.getZ());
        tag.putDouble(DISMEMBER_START_TX, target.getX());
        tag.putDouble(DISMEMBER_START_TY, target.getY());
        tag.putDouble(DISMEMBER_START_TZ, target.getZ());
        tag.putLong(DISMEMBER_CAST_START, now);
        tag.putDouble(DISMEMBER_LAST_TX, target.getX());
        tag.putDouble(DISMEMBER_LAST_TY, target.getY());
        tag.putDouble(DISMEMBER_LAST_TZ, target.getZ());
        // Next damage and effect ticks are set to now, so the first tickDismember call pulses and
        // spawns an effect immediately.
        tag.putLong(DISMEMBER_NEXT_FX, now);
        tag.putLong(DISMEMBER_NEXT_DMG, now);
        CastBarServer.begin(player, "dismember", "Dismember", now, end);
        // The cooldown starts at cast time, so breaking the channel early does not refund it.
        if (!player.isCreative()) {
            tag.putLong(CD_DISMEMBER, now + DISMEMBER_CD_SEC * 20L);
        }
    }

    /**
     * Toggles Rot on or off with no unlock or mana check; the only gate is the 5-tick toggle
     * delay. The new state is broadcast to nearby clients.
     */
    private static void castRot(ServerPlayer player) {
        long now = player.level().getGameTime();
        long cdEnd = player.getPersistentData().getLong(ROT_TOGGLE_CD_END);
        if (cdEnd > now) {
            return;
        }
        boolean next = !player.getPersistentData().getBoolean(ROT_ACTIVE);
        player.getPersistentData().putBoolean(ROT_ACTIVE, next);
        player.getPersistentData().putLong(ROT_TOGGLE_CD_END, now + ROT_TOGGLE_DELAY_TICKS);
        syncRotState(player, next);
    }

    /**
     * Starts a Meat Hook cast: cooldown check, then mana, then the target search and endpoint,
     * both taken now from the current look direction. Nothing is thrown here. The release tick,
     * endpoint, target and damage go into persistent NBT, and onPlayerTick fires the hook once the
     * 4-tick cast point is reached. Because mana is spent before the search, a cast without a
     * target still costs mana and starts the cooldown.
     */
    private static void castMeatHook(ServerPlayer player) {
        // Damage, range, cooldown and mana come from the upgrade level; search inflation and
        // projectile speed come from the separate catch level.
        int level = HeroSkillData.getMeatHookUpgradeLevel(player);
        HookStats stats = getHookStats(level);
        HookCatchStats catchStats = getHookCatchStats(HeroSkillData.getMeatHookCatchLevel(player));
        long now = player.level().getGameTime();

        long cdEnd = player.getPersistentData().getLong(CD_MHOOK);
        if (!player.isCreative() && cdEnd > now) {
            long leftTicks = cdEnd - now;
            double leftSec = Math.ceil(leftTicks / 20.0d);
            player.displayClientMessage(Component.literal("Meat Hook CD: " + (int) leftSec + "s"), true);
            return;
        }

        if (!trySpendMana(player, stats.manaCost())) {
            player.displayClientMessage(Component.literal("Not enough mana"), true);
            return;
        }

        double range = RpgEvents.castRangeWithAetherLens(player, stats.range());
        // The catch bonus is added to the inflation of the entity search box.
        LivingEntity target = findLookTarget(player, range, catchStats.searchInflateBonus());
        // The endpoint stops at the first solid block along the look ray, or at full range if
        // there is none.
        Vec3 hookEnd = lookEndPoint(player, range);
        long castStart = now;
        long castEnd = now + 4L; // cast point; the hook is thrown once this tick is reached
        // The cooldown sent to the client is 0 in creative, matching the skipped cooldown write
        // below.
        int cooldownTicks = player.isCreative() ? 0 : (stats.cooldownSeconds() * 20);
        player.getPersistentData().putLong(CAST_END_MHOOK, castEnd);
        player.getPersistentData().putDouble(CAST_END_X_MHOOK, hookEnd.x);
        player.getPersistentData().putDouble(CAST_END_Y_MHOOK, hookEnd.y);
        player.getPersistentData().putDouble(CAST_END_Z_MHOOK, hookEnd.z);
        // Damage is captured at cast time; onPlayerTick falls back to BASE_HOOK_DAMAGE if this key
        // reads non-positive or non-finite.
        player.getPersistentData().putFloat("d2w_skill_mhook_cast_damage", stats.damage());
        CastBarServer.begin(player, "meat_hook", "Meat Hook", castStart, castEnd);
        // Without a target, any stale target UUID from an earlier cast is removed, so the hook
        // flies untargeted.
        if (target != null) {
            player.getPersistentData().putUUID(CAST_TARGET_MHOOK, target.getUUID());
        } else {
            player.getPersistentData().remove(CAST_TARGET_MHOOK);
        }
        // The client is told the cast window and cooldown only when the network channel exists.
        if (RpgNetwork.CHANNEL != null) {
            RpgNetwork.CHANNEL.sendTo(
                    new HookCastSyncPacket(player.getId(), castStart, castEnd, cooldownTicks),
                    player.connection.connection,
                    NetworkDirection.PLAY_TO_CLIENT
            );
        }

        // A visual effect entity anchored at mid-body and oriented by the player's yaw and pitch,
        // living 90 ticks; if creation fails, the cast goes on without it.
        HookPlayerCastEffectEntity castFx = ModEntities.HOOK_PLAYER_CAST_EFFECT.get().create(player.level());
        if (castFx != null) {
            castFx.setOwnerEntity(player);
            castFx.setCastAngles(player.getYRot(), player.getXRot());
            castFx.setLife(90);
            castFx.setPos(player.getX(), player.getY() + player.getBbHeight() * 0.5d, player.getZ());
            player.level().addFreshEntity(castFx);
        }

        if (!player.isCreative()) {
            player.getPersistentData().putLong(CD_MHOOK, now + stats.cooldownSeconds() * 20L);
        }
    }

    /**
     * Same search with no extra inflation.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        return findLookTarget(player, range, 0.0d);
    }

    /**
     * Finds the nearest living, non-allied entity along the look ray within range. The candidate
     * box is the player's box swept along the look vector, grown by 1 block plus any positive
     * extra inflation; a negative extra is treated as 0. The squared range is the distance limit,
     * and null comes back when nothing qualifies.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range, double extraInflate) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(range));
        AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.0d + Math.max(0.0d, extraInflate));
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player,
                eye,
                end,
                box,
                e -> e instanceof LivingEntity living && living.isAlive() && !isSameTeamOrSelf(player, living),
                range * range
        );
        if (hit == null) {
            return null;
        }
        Entity entity = hit.getEntity();
        return entity instanceof LivingEntity living ? living : null;
    }

    /**
     * Casts the look ray against block collision shapes only, ignoring fluids, and returns the hit
     * point or the full-range end.
     */
    private static Vec3 lookEndPoint(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(range));
        BlockHitResult hit = player.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.getType() == HitResult.Type.BLOCK ? hit.getLocation() : end;
    }

    /**
     * Computes a hand-level start point: 0.18 forward, 0.46 to the right and 0.52 below the eye.
     * When the player looks straight up or down, the cross product is near zero, so +X is used as
     * the right direction instead of normalizing a zero vector.
     */
    private static Vec3 hookStartFromRightHand(ServerPlayer player) {
        // look x up points to the player's right side.
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 right = look.cross(new Vec3(0.0, 1.0, 0.0));
        right = right.lengthSqr() < 1.0e-8 ? new Vec3(1.0, 0.0, 0.0) : right.normalize();
        return eye.add(look.scale(0.18d))
                .add(right.scale(0.46d))
                .add(0.0d, -0.52d, 0.0d);
    }

    /**
     * Creates one hook entity and gives it the end point, optional target, pure damage and
     * catch-based speed. Its hit inflation is 0.4 plus the catch bonus, for example 0.65 at catch
     * level 2. All hooks from one release share the group id passed in, and nothing spawns if the
     * entity type fails to create.
     */
    private static void spawnHookProjectile(ServerPlayer owner, Vec3 start, Vec3 end, LivingEntity target, float damage, HookCatchStats catchStats, UUID group) {
        HookProjectileEntity hook = ModEntities.HOOK_PROJECTILE.get().create(owner.level());
        if (hook == null) {
            return;
        }
        hook.setOwner(owner);
        hook.setPos(start.x, start.y, start.z);
        hook.setEndPoint(end);
        hook.setTargetEntity(target);
        hook.setPureDamage(damage);
        hook.setSpeedMultiplier(catchStats.speedMultiplier());
        hook.setHitInflate((float) (0.4d + catchStats.searchInflateBonus()));
        hook.setImpactGroupId(group);
        owner.level().addFreshEntity(hook);
    }

    /**
     * Rotates the end point around the vertical axis through start by the given degrees while
     * keeping the height difference, so side hooks keep the main hook's length and pitch.
     */
    private static Vec3 rotateEndpoint(Vec3 start, Vec3 end, double degrees) {
        Vec3 delta = end.subtract(start);
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double x = delta.x * cos - delta.z * sin;
        double z = delta.x * sin + delta.z * cos;
        return start.add(x, delta.y, z);
    }

    /**
     * Only players can count as allies here: a player target is allied when isAlliedTo says so,
     * and every non-player entity is treated as an enemy.
     */
    private static boolean isSameTeamOrSelf(Player caster, LivingEntity target) {
        if (target == caster) {
            return true;
        }
        if (target instanceof Player other) {
            return other.isAlliedTo(caster);
        }
        return false;
    }

    /**
     * Runs once per server player tick, in the END phase. Dismember and Rot advance first, then
     * inventory spheres are absorbed, and the Meat Hook release comes last because its checks
     * return early when no cast is pending.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer sp)) {
            return;
        }
        long now = sp.level().getGameTime();
        tickDismember(sp, now);
        tickRot(sp, now);

        // Every 10 ticks, absorb Meat Spheres from the inventory and resync skill data on change.
        if (now % 10L == 0L && HeroSkillData.absorbSpheresFromInventory(sp)) {
            HeroSkillSyncPacket.syncTo(sp);
        }

        // A missing release key reads as 0, which means no hook cast is pending.
        long castEnd = sp.getPersistentData().getLong(CAST_END_MHOOK);
        if (castEnd <= 0L) {
            return;
        }
        if (now < castEnd) {
            return;
        }

        Vec3 hookEnd = new Vec3(
                sp.getPersistentData().getDouble(CAST_END_X_MHOOK),
                sp.getPersistentData().getDouble(CAST_END_Y_MHOOK),
                sp.getPersistentData().getDouble(CAST_END_Z_MHOOK)
        );
        // The target is looked up again by UUID at release; if it has died or is no longer in this
        // level, the hook still flies toward the stored endpoint with no target.
        LivingEntity target = null;
        if (sp.getPersistentData().hasUUID(CAST_TARGET_MHOOK)
                && sp.level() instanceof ServerLevel sl) {
            Entity found = sl.getEntity(sp.getPersistentData().getUUID(CAST_TARGET_MHOOK));
            if (found instanceof LivingEntity living && living.isAlive()) {
                target = living;
            }
        }

        float castDamage = sp.getPersistentData().getFloat("d2w_skill_mhook_cast_damage");
        if (!Float.isFinite(castDamage) || castDamage <= 0.0f) {
            castDamage = BASE_HOOK_DAMAGE;
        }

        // Catch stats are read at release time, not at cast time.
        HookCatchStats catchStats = getHookCatchStats(HeroSkillData.getMeatHookCatchLevel(sp));
        // One random group id ties the main hook and both side hooks together.
        UUID group = UUID.randomUUID();
        Vec3 start = hookStartFromRightHand(sp);
        spawnHookProjectile(sp, start, hookEnd, target, castDamage, catchStats, group);
        // At catch level 5, two extra hooks fly 3 degrees to each side with the same damage and no
        // target.
        if (catchStats.superHook()) {
            spawnHookProjectile(sp, start, rotateEndpoint(start, hookEnd, -SUPER_HOOK_SIDE_ANGLE_DEG), null, castDamage, catchStats, group);
            spawnHookProjectile(sp, start, rotateEndpoint(start, hookEnd, SUPER_HOOK_SIDE_ANGLE_DEG), null, castDamage, catchStats, group);
        }

        // Every cast key is cleared after firing, so each cast releases exactly once.
        sp.getPersistentData().remove(CAST_END_MHOOK);
        sp.getPersistentData().remove(CAST_END_X_MHOOK);
        sp.getPersistentData().remove(CAST_END_Y_MHOOK);
        sp.getPersistentData().remove(CAST_END_Z_MHOOK);
        sp.getPersistentData().remove(CAST_TARGET_MHOOK);
        sp.getPersistentData().remove("d2w_skill_mhook_cast_damage");
        CastBarServer.clear(sp, "meat_hook");
    }

    /**
     * Advances a Dismember channel by one tick. The channel ends when the end tick arrives, the
     * target key is gone, the target has died or is not in this level, or the caster moves in any
     * way; each case clears all channel state through stopDismember. While the channel holds, the
     * target is stunned, pulled at constant speed toward the caster, damaged every 20 ticks and
     * given a flame effect every 10 ticks.
     */
    private static void tickDismember(ServerPlayer caster, long now) {
        CompoundTag tag = caster.getPersistentData();
        long end = tag.getLong(DISMEMBER_END);
        if (end <= 0L) {
            return;
        }

        if (now >= end) {
            // Hard-stop exactly at the end tick to avoid one-tick drag/slide.
            lockDismemberTargetFinalPos(caster);
            stopDismember(caster);
            return;
        }

        if (!tag.hasUUID(DISMEMBER_TARGET)) {
            stopDismember(caster);
            return;
        }
        LivingEntity target = null;
        Level level = caster.level();
        if (level instanceof ServerLevel sl) {
            Entity found = sl.getEntity(tag.getUUID(DISMEMBER_TARGET));
            if (found instanceof LivingEntity living && living.isAlive()) {
                target = living;
            }
        }
        if (target == null || !target.isAlive()) {
            stopDismember(caster);
            return;
        }

        // Jump intent means airborne with more than 0.2 upward velocity; strafe or forward input
        // above 0.01 also counts as trying to move.
        boolean jumpIntent = !caster.onGround() && caster.getDeltaMovement().y > 0.2d;
        boolean ownMoveInput = Math.abs(caster.xxa) > 0.01f || Math.abs(caster.zza) > 0.01f || jumpIntent;

        // Movement-based break should detect consistent straight-line walking too.
        // Also treat large single-tick jumps/teleports as break to catch blink escapes instantly.
        double lastX = tag.getDouble(DISMEMBER_LAST_X);
        double lastY = tag.getDouble(DISMEMBER_LAST_Y);
        double lastZ = tag.getDouble(DISMEMBER_LAST_Z);
        // The last position is overwritten every tick, so movedThisTick only sees this tick's
        // step, while movedFromStart catches slow drift that adds up past 0.05 blocks.
        double distFromLast = caster.distanceToSqr(lastX, lastY, lastZ);
        tag.putDouble(DISMEMBER_LAST_X, caster.getX());
        tag.putDouble(DISMEMBER_LAST_Y, caster.getY());
        tag.putDouble(DISMEMBER_LAST_Z, caster.getZ());
        double movedThresholdSqr = 0.0004d; // ~0.02 blocks/tick
        boolean movedThisTick = distFromLast > movedThresholdSqr;
        // Blink/teleport escapes can jump very far in a single tick; treat > ~4 blocks as break.
        boolean teleported = distFromLast > 16.0d; // > 4.0 blocks (sqrt(16) = 4)

        double startX = tag.getDouble(DISMEMBER_START_X);
        double startY = tag.getDouble(DISMEMBER_START_Y);
        double startZ = tag.getDouble(DISMEMBER_START_Z);
        boolean movedFromStart = caster.distanceToSqr(startX, startY, startZ) > 0.0025d; // ~0.05 blocks
        if (ownMoveInput || movedThisTick || movedFromStart || teleported) {
            stopDismember(caster);
            return;
        }

        // Keep locked target at stun anchor while caster remains stationary.
        RpgEvents.applyMicroStun(target, 2);

        // Drag target toward caster and cancel its own movement while channel is alive.
        Vec3 casterStart = new Vec3(
                tag.getDouble(DISMEMBER_START_X),
                tag.getDouble(DISMEMBER_START_Y),
                tag.getDouble(DISMEMBER_START_Z)
        );
        Vec3 targetStart = new Vec3(
                tag.getDouble(DISMEMBER_START_TX),
                tag.getDouble(DISMEMBER_START_TY),
                tag.getDouble(DISMEMBER_START_TZ)
        );
        // The pull path runs from the target's start to a point 1 block short of the caster's
        // start, along the line between them; a target 5 blocks away covers 4 blocks over the 65
        // ticks.
        Vec3 toCasterStart = casterStart.subtract(targetStart);
        double startDist = toCasterStart.length();
        // A target already within 1 block stays at its start position; otherwise it ends 1 block from the caster.
        Vec3 next = target.position();
        // A zero-length start offset leaves the target in place, so no direction is normalized
        // from a zero vector.
        if (startDist > 1.0e-6d) {
            Vec3 dir = toCasterStart.normalize();
            Vec3 finalPos = startDist <= 1.0d ? targetStart : casterStart.subtract(dir.scale(1.0d));
            // Constant-speed pull to guarantee exact arrival by channel end tick.
            long castStart = tag.getLong(DISMEMBER_CAST_START);
            // The +1 means the first channel tick already moves the target. At now = castStart +
            // 64 progress is 65/65 = 1, so the target reaches its final spot the tick before the
            // end tick.
            float progress = (float) (now - castStart + 1L) / DISMEMBER_DURATION_TICKS;
            progress = Math.max(0.0f, Math.min(1.0f, progress));
            next = targetStart.lerp(finalPos, progress);
            // Position, stun anchor and velocity are all reset, so neither the stun nor the
            // target's own motion pulls it off the path.
            forceSetEntityPosition(target, next);
            RpgEvents.updateBasherStunLockPosition(target, next);
            target.setDeltaMovement(Vec3.ZERO);
        }
        // The last forced position is kept for lockDismemberTargetFinalPos at the end tick.
        tag.putDouble(DISMEMBER_LAST_TX, next.x);
        tag.putDouble(DISMEMBER_LAST_TY, next.y);
        tag.putDouble(DISMEMBER_LAST_TZ, next.z);

        // Damage every 20 ticks.
        long nextDmg = tag.getLong(DISMEMBER_NEXT_DMG);
        if (now >= nextDmg) {
            // Strength defaults to 5 when the stats capability is absent, giving 5 + 1.5 = 6.5 per
            // pulse.
            float strength = caster.getCapability(StatCapabilities.STATS)
                    .map(cap -> (float) cap.getStr())
                    .orElse(5.0f);
            float damagePerPulse = DISMEMBER_DPS + DISMEMBER_STR_SCALE * strength;
            // Tag as Magic and apply silent magic damage without hit events.
            RpgEvents.tagMagicOwner(target, caster, 5);
            // Damage goes through the same silent path as Rot, so no hurt animation or
            // invulnerability frames follow.
            applyRotMagicNoHit(caster, target, damagePerPulse);
            tag.putLong(DISMEMBER_NEXT_DMG, now + 20L);
        }

        // Spawn flame FX on the target periodically.
        long nextFx = tag.getLong(DISMEMBER_NEXT_FX);
        if (now >= nextFx) {
            spawnDismemberFx(caster, target);
            tag.putLong(DISMEMBER_NEXT_FX, now + DISMEMBER_FX_SPAWN_PERIOD);
        }
    }

    /**
     * Spawns one flame effect at the target's mid-body, linked to both caster and target, living
     * 22 ticks.
     */
    private static void spawnDismemberFx(ServerPlayer caster, LivingEntity target) {
        DismemberCastEffectEntity fx = ModEntities.DISMEMBER_CAST_EFFECT.get().create(caster.level());
        if (fx == null) {
            return;
        }
        fx.setOwnerEntity(caster);
        fx.setTargetEntity(target);
        fx.setLife(22);
        fx.setPos(target.getX(), target.getY() + target.getBbHeight() * 0.5d, target.getZ());
        caster.level().addFreshEntity(fx);
    }

    /**
     * Ends a channel: clears the cast bar, removes every Dismember key so tickDismember returns at
     * once on later ticks, and discards this caster's effect entities inside its bounding box
     * grown by 48 blocks.
     */
    private static void stopDismember(ServerPlayer caster) {
        CompoundTag tag = caster.getPersistentData();
        CastBarServer.clear(caster, "dismember");
        tag.remove(DISMEMBER_END);
        tag.remove(DISMEMBER_TARGET);
        tag.remove(DISMEMBER_LAST_X);
        tag.remove(DISMEMBER_LAST_Y);
        tag.remove(DISMEMBER_LAST_Z);
        tag.remove(DISMEMBER_START_X);
        tag.remove(DISMEMBER_START_Y);
        tag.remove(DISMEMBER_START_Z);
        tag.remove(DISMEMBER_START_TX);
        tag.remove(DISMEMBER_START_TY);
        tag.remove(DISMEMBER_START_TZ);
        tag.remove(DISMEMBER_CAST_START);
        tag.remove(DISMEMBER_NEXT_FX);
        tag.remove(DISMEMBER_NEXT_DMG);
        tag.remove(DISMEMBER_LAST_TX);
        tag.remove(DISMEMBER_LAST_TY);
        tag.remove(DISMEMBER_LAST_TZ);
        Level level = caster.level();
        if (level instanceof ServerLevel sl) {
            var nearby = sl.getEntitiesOfClass(
                    DismemberCastEffectEntity.class,
                    caster.getBoundingBox().inflate(32.0d * 1.5d),
                    e -> e != null && e.isAlive() && e.resolveOwnerEntity() == caster
            );
            for (var fx : nearby) {
                fx.discard();
            }
        }
    }

    /**
     * Players are moved through their connection so their client gets the new position, keeping
     * their rotation; other entities use teleportTo.
     */
    private static void forceSetEntityPosition(LivingEntity entity, Vec3 pos) {
        if (entity instanceof ServerPlayer sp) {
            sp.connection.teleport(pos.x, pos.y, pos.z, sp.getYRot(), sp.getXRot());
            return;
        }
        entity.teleportTo(pos.x, pos.y, pos.z);
    }

    /**
     * Snaps a still-living target to its last pulled position at the end tick, falling back to its
     * current position if none was recorded. It then refreshes the stun anchor and clears
     * velocity, so the target does not slide after release.
     */
    private static void lockDismemberTargetFinalPos(ServerPlayer caster) {
        CompoundTag tag = caster.getPersistentData();
        Level level = caster.level();
        if (!(level instanceof ServerLevel sl)) {
            return;
        }
        if (!tag.hasUUID(DISMEMBER_TARGET)) {
            return;
        }
        Entity e = sl.getEntity(tag.getUUID(DISMEMBER_TARGET));
        if (!(e instanceof LivingEntity target) || !target.isAlive()) {
            return;
        }

        // Hard lock exactly at channel end, no release/slide after stop.
        double x = tag.contains(DISMEMBER_LAST_TX) ? tag.getDouble(DISMEMBER_LAST_TX) : target.getX();
        double y = tag.contains(DISMEMBER_LAST_TY) ? tag.getDouble(DISMEMBER_LAST_TY) : target.getY();
        double z = tag.contains(DISMEMBER_LAST_TZ) ? tag.getDouble(DISMEMBER_LAST_TZ) : target.getZ();
        Vec3 finalPos = new Vec3(x, y, z);
        forceSetEntityPosition(target, finalPos);
        RpgEvents.updateBasherStunLockPosition(target, finalPos);
        target.setDeltaMovement(Vec3.ZERO);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide) {
            return;
        }

        // Expire Rot slow regardless of owner state.
        if (living.getPersistentData().contains(ROT_SLOW_END)) {
            long now = living.level().getGameTime();
            long end = living.getPersistentData().getLong(ROT_SLOW_END);
            // The test is strictly greater, so the slow is still present on its end tick; with the
            // 3-tick linger it lasts through the third tick after the last refresh.
            if (now > end) {
                removeRotSlow(living);
                living.getPersistentData().remove(ROT_SLOW_END);
                living.getPersistentData().remove(ROT_SLOW_OWNER);
            }
        }
    }

    /**
     * Applies one tick of an active Rot. A dead caster switches Rot off and broadcasts the change.
     * Otherwise the caster loses health, and every living entity whose center is within 3 blocks
     * of the caster's center is slowed; non-allied ones also get a flee roll and silent magic
     * damage.
     */
    private static void tickRot(ServerPlayer caster, long now) {
        if (!caster.getPersistentData().getBoolean(ROT_ACTIVE)) {
            return;
        }
        if (!caster.isAlive()) {
            caster.getPersistentData().putBoolean(ROT_ACTIVE, false);
            syncRotState(caster, false);
            return;
        }

        RotStats rot = getRotStats(HeroSkillData.getRotUpgradeLevel(caster));

        // Self-damage each tick, never below 1 HP.
        float hp = caster.getHealth();
        // At level 0 this costs 0.1 HP per tick, or 2 HP per second; the 1 HP floor means Rot
        // alone never kills the caster.
        float nextHp = Math.max(1.0f, hp - rot.selfDamage());
        caster.setHealth(nextHp);
        // Health is synced only when it actually fell; at the 1 HP floor no packet is sent.
        if (nextHp < hp) {
            syncSilentRotPlayerHealth(caster, nextHp);
        }

        // Clear hurt animation and invulnerability frames.
        caster.hurtTime = 0;
        caster.hurtDuration = 0;
        caster.invulnerableTime = 0;

        // The box query is a coarse pass; the center-distance test below trims its corners down to
        // a sphere.
        AABB area = caster.getBoundingBox().inflate(ROT_RADIUS);
        List<LivingEntity> list = caster.level().getEntitiesOfClass(
                LivingEntity.class,
                area,
                e -> e != null && e.isAlive() && e != caster
        );
        Vec3 casterCenter = caster.position().add(0.0d, caster.getBbHeight() * 0.5d, 0.0d);
        double radiusSqr = ROT_RADIUS * ROT_RADIUS;
        for (LivingEntity target : list) {
            Vec3 targetCenter = target.position().add(0.0d, target.getBbHeight() * 0.5d, 0.0d);
            if (casterCenter.distanceToSqr(targetCenter) > radiusSqr) {
                continue;
            }
            // The slow is applied before the team check, so allies in the radius are slowed too
            // but take no damage.
            applyRotSlow(target, caster, now + ROT_SLOW_LINGER_TICKS);
            if (isSameTeamOrSelf(caster, target)) {
                continue;
            }
            tryTriggerRotNeutralFlee(caster, target, now);
            // No hit/on-hit events: keep pure silent Magic semi-proc.
            RpgEvents.tagMagicOwner(target, caster, 5);
            applyRotMagicNoHit(caster, target, rot.damage());
        }
    }

    /**
     * Sends health, food and saturation to the player in a Rot-specific packet instead of the
     * vanilla health update. Returns without sending when the player or its connection is null.
     */
    public static void syncSilentRotPlayerHealth(ServerPlayer player, float health) {
        if (player == null || player.connection == null) {
            return;
        }
        int food = player.getFoodData().getFoodLevel();
        float saturation = player.getFoodData().getSaturationLevel();
        RpgNetwork.sendToClient(player, new RotSilentHealthPacket(health, food, saturation, 12));
        // Record the sent values so the vanilla health update isn't resent; without the accessor, send a silent hurt marker.
        if (player instanceof ServerPlayerSilentHealthAccessor accessor) {
            accessor.d2w$setLastSentHealth(health);
            accessor.d2w$setLastSentFood(food);
            accessor.d2w$setLastFoodSaturationZero(saturation == 0.0f);
        } else {
            RpgNetwork.sendToClient(player, new RotSilentHurtPacket(player.getId(), 12));
        }
    }

    /**
     * Makes a mob flee from a Rot owner. Only AI-driven PathfinderMobs that are not players, not
     * one of the excluded types below, and carry no DOM_OWNER UUID can flee. A fleeing mob drops
     * its target and walks toward a point away from the owner.
     */
    public static void tryTriggerRotNeutralFlee(LivingEntity rotOwner, LivingEntity target, long now) {
        if (rotOwner == null || target == null || !target.isAlive() || target instanceof Player) {
            return;
        }
        if (!(target instanceof PathfinderMob mob)) {
            return;
        }
        // Bosses, Pudges, traders and boxing dummies never flee from Rot.
        if (target instanceof BossPudgeEntity
                || target instanceof PudgeEntity
                || target instanceof TraiderEntity
                || target instanceof BoxingDummyEntity) {
            return;
        }
        if (mob.isNoAi()) {
            return;
        }
        CompoundTag tag = mob.getPersistentData();
        if (tag.hasUUID(DOM_OWNER)) {
            return;
        }
        if (now < tag.getLong(ROT_NEUTRAL_FLEE_NEXT_ROLL)) {
            return;
        }
        // Roll at most once per 10 ticks per mob, regardless of multiple Rot owners.
        tag.putLong(ROT_NEUTRAL_FLEE_NEXT_ROLL, now + ROT_NEUTRAL_FLEE_ROLL_TICKS);
        // A roll fails 60% of the time; the next-roll tick was already written, so a failed roll
        // also waits 10 ticks.
        if (mob.getRandom().nextFloat() >= ROT_NEUTRAL_FLEE_CHANCE) {
            return;
        }

        Vec3 fleePos = LandRandomPos.getPosAway(mob, ROT_NEUTRAL_FLEE_HORIZONTAL, ROT_NEUTRAL_FLEE_VERTICAL, rotOwner.position());
        // When no land position is found, the fallback is a point 8 blocks further along the
        // horizontal line from owner to mob; if both stand on the same spot, a random direction is
        // used.
        if (fleePos == null) {
            Vec3 away = mob.position().subtract(rotOwner.position());
            if (away.lengthSqr() < 1.0e-6d) {
                double angle = mob.getRandom().nextDouble() * Math.PI * 2.0d;
                away = new Vec3(Math.cos(angle), 0.0d, Math.sin(angle));
            }
            away = new Vec3(away.x, 0.0d, away.z).normalize();
            fleePos = mob.position().add(away.scale(ROT_NEUTRAL_FLEE_HORIZONTAL));
        }

        // The current attack target and path are dropped before the new move is issued.
        mob.setTarget(null);
        mob.getNavigation().stop();
        mob.getNavigation().moveTo(fleePos.x, fleePos.y, fleePos.z, ROT_NEUTRAL_FLEE_SPEED);
    }

    /**
     * Tags the caster as magic owner and deals damage through RpgEvents.applySilentMagicDamage; a
     * player target that took damage and is still alive gets its health synced silently.
     */
    private static void applyRotMagicNoHit(ServerPlayer caster, LivingEntity target, float baseDamage) {
        RpgEvents.tagMagicOwner(target, caster, 5);
        boolean applied = RpgEvents.applySilentMagicDamage(caster, target, baseDamage);
        if (applied && target instanceof ServerPlayer playerTarget && target.isAlive()) {
            syncSilentRotPlayerHealth(playerTarget, target.getHealth());
        }
        // Clear hurt animation and invulnerability frames so the damage stays silent.
        target.hurtTime = 0;
        target.hurtDuration = 0;
        target.invulnerableTime = 0;
    }

    /**
     * Sets Rot's movement slow on a target. MULTIPLY_TOTAL with -slowPct scales final speed by 1 -
     * slowPct, for example 0.95 at level 0. The modifier is replaced only when its amount or
     * operation differs, as after an upgrade; in every other case the end tick and owner are still
     * refreshed. Entities without a movement speed attribute are skipped entirely.
     */
    private static void applyRotSlow(LivingEntity target, ServerPlayer caster, long untilTick) {
        RotStats rot = getRotStats(HeroSkillData.getRotUpgradeLevel(caster));
        AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        AttributeModifier existing = speed.getModifier(ROT_SLOW_UUID);
        float slowPct = rot.slowPct();
        if (existing == null || existing.getAmount() != -slowPct || existing.getOperation() != AttributeModifier.Operation.MULTIPLY_TOTAL) {
            if (existing != null) {
                speed.removeModifier(existing);
            }
            speed.addTransientModifier(new AttributeModifier(
                    ROT_SLOW_UUID,
                    "d2w_rot_slow",
                    -slowPct,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
            ));
        }
        target.getPersistentData().putLong(ROT_SLOW_END, untilTick);
        target.getPersistentData().putUUID(ROT_SLOW_OWNER, caster.getUUID());
    }

    /**
     * Removes the slow modifier if present and leaves the NBT keys to the caller.
     */
    private static void removeRotSlow(LivingEntity target) {
        AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        AttributeModifier existing = speed.getModifier(ROT_SLOW_UUID);
        if (existing != null) {
            speed.removeModifier(existing);
        }
    }

    /**
     * Sends the Rot on/off state to every player in the caster's server level within 160 blocks,
     * plus the caster; outside a ServerLevel only the caster gets it. Does nothing without a
     * channel or connection.
     */
    private static void syncRotState(ServerPlayer player, boolean active) {
        if (RpgNetwork.CHANNEL == null || player.connection == null) {
            return;
        }
        RotStateSyncPacket pkt = new RotStateSyncPacket(player.getId(), active);
        Level level = player.level();
        if (level instanceof ServerLevel sl) {
            for (ServerPlayer viewer : sl.players()) {
                if (viewer.distanceToSqr(player) <= 160.0d * 160.0d || viewer == player) {
                    RpgNetwork.CHANNEL.sendTo(pkt, viewer.connection.connection, NetworkDirection.PLAY_TO_CLIENT);
                }
            }
        } else {
            RpgNetwork.CHANNEL.sendTo(pkt, player.connection.connection, NetworkDirection.PLAY_TO_CLIENT);
        }
    }

    /**
     * Clamps the upgrade level to 0-4 and adds the first lvl increments to the base values. At
     * level 2, damage is 5 + 10 + 20 = 35, range 25 + 3 + 3 = 31, cooldown 18 - 2 - 2 = 14 s and
     * mana 30 + 20 + 30 = 80.
     */
    private static HookStats getHookStats(int upgradeLevel) {
        int lvl = Math.max(0, Math.min(4, upgradeLevel));
        float damage = BASE_HOOK_DAMAGE;
        double range = BASE_HOOK_RANGE;
        int cd = BASE_HOOK_CD_SEC;
        int mana = BASE_HOOK_MANA;
        for (int i = 0; i < lvl; i++) {
            damage += UPGRADE_DAMAGE[i];
            range += UPGRADE_RANGE[i];
            cd = Math.max(1, cd - UPGRADE_CD_REDUCTION[i]);
            mana += UPGRADE_MANA[i];
        }
        return new HookStats(damage, range, cd, mana);
    }

    /**
     * Clamps the catch level to 0-5. Level 2 gives 0.25 extra inflation at speed 1.0, level 4
     * keeps 0.25 and reaches speed 1.55, and only level 5 sets superHook.
     */
    private static HookCatchStats getHookCatchStats(int upgradeLevel) {
        int lvl = Math.max(0, Math.min(5, upgradeLevel));
        double searchInflateBonus = 0.0d;
        float speedMultiplier = 1.0f;
        for (int i = 0; i < lvl; i++) {
            searchInflateBonus += CATCH_HIT_BONUS[i];
            speedMultiplier += CATCH_SPEED_BONUS[i];
        }
        return new HookCatchStats(searchInflateBonus, speedMultiplier, lvl >= 5);
    }

    /**
     * Clamps to 0-4 and sums like getHookStats; level 1 gives 0.8 damage, 0.2 self damage and a
     * 0.10 slow.
     */
    private static RotStats getRotStats(int upgradeLevel) {
        int lvl = Math.max(0, Math.min(4, upgradeLevel));
        float damage = ROT_MAGIC_DAMAGE;
        float self = ROT_SELF_DAMAGE;
        float slow = ROT_SLOW_PCT;
        for (int i = 0; i < lvl; i++) {
            damage += ROT_UP_DAMAGE[i];
            self += ROT_UP_SELF[i];
            slow += ROT_UP_SLOW[i];
        }
        return new RotStats(damage, self, slow);
    }

    /**
     * Creative players always pass without spending, and a player without the mana capability
     * always fails; otherwise the capability's trySpend decides.
     */
    private static boolean trySpendMana(ServerPlayer player, float amount) {
        if (player.isCreative()) {
            return true;
        }
        return player.getCapability(ManaCapabilities.MANA_DATA)
                .map(cap -> cap.trySpend(amount))
                .orElse(false);
    }

    /**
     * Resolved Meat Hook numbers: damage, range in blocks, cooldown in seconds and mana cost.
     */
    private record HookStats(float damage, double range, int cooldownSeconds, int manaCost) {
    }

    /**
     * Catch-level results: extra search and hit inflation, projectile speed multiplier, and
     * whether side hooks fire.
     */
    private record HookCatchStats(double searchInflateBonus, float speedMultiplier, boolean superHook) {
    }

    /**
     * Per-tick Rot numbers: damage per enemy, self damage and slow fraction.
     */
    private record RotStats(float damage, float selfDamage, float slowPct) {
    }
}
