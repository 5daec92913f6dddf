package cyrator.rpg;
import cyrator.entity.DiscordEffectEntity;
import cyrator.init.ModEntities;
import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.inventory.ICustomInventoryData;

import java.util.List;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "cyrator")
public class RpgEvents {

    /**
     * These UUIDs are the only link between the modifiers added and removed. Changing them would
     * leave old modifiers that can no longer be removed.
     */
    private static final java.util.UUID MOM_AS_UUID = java.util.UUID.fromString("4d9a1cf5-5f42-4c0b-9b44-7a5b0e1f18a7");
    private static final java.util.UUID MOM_MS_UUID = java.util.UUID.fromString("a02f22b6-c3ef-4b8d-9a59-5e8d144b2f3f");
    private static final java.util.UUID MOM_ARM_UUID = java.util.UUID.fromString("52d1d1af-f8c6-46ee-9f1c-0c9b0d1686d2");

    private static void handleBasiliusAuraBuff(net.minecraft.world.entity.LivingEntity entity, net.minecraft.nbt.CompoundTag data) {
        if (entity == null || data == null) {
            return;
        }
        // An end of zero or less counts as no active buff. Only expiry is handled here, and no
        // bonus is applied.
        long end = data.m_128454_("d2w_basil_end");
        if (end <= 0L) return;

        long now = entity.m_9236_().m_46467_();
        if (now >= end) {
            data.m_128473_("d2w_basil_end");
            data.m_128473_("d2w_basil_bonus");
        }
    }

    private static void handleHeaddressAura(ServerPlayer player) {
        if (player == null) {
            return;
        }
        if (!hasHeaddress(player)) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        // The buff ends 40 ticks after this pass, and each later pass moves the end forward. An
        // ally keeps the bonus for up to 40 ticks after leaving the 10-block box or after the
        // owner drops the item. For example, a pass at tick 1000 sets the end to 1040, and without
        // a refresh it expires at 1040.
        long end = now + 40L;
        double radius = 10.0D;
        var aabb = player.m_20191_().m_82400_(radius);

        for (var e : player.m_9236_().m_45976_(net.minecraft.world.entity.LivingEntity.class, aabb)) {
            if (!isHeaddressAlly(player, e)) {
                continue;
            }

            var data = e.getPersistentData();
            data.m_128356_("d2w_headdress_end", end);
            data.m_128350_("d2w_headdress_bonus", 6.0F);
        }
    }

    private static void handleHeaddressAuraBuff(net.minecraft.world.entity.LivingEntity entity, net.minecraft.nbt.CompoundTag data) {
        if (entity == null || data == null) {
            return;
        }
        long end = data.m_128454_("d2w_headdress_end");
        if (end <= 0L) return;

        long now = entity.m_9236_().m_46467_();
        if (now >= end) {
            data.m_128473_("d2w_headdress_end");
            data.m_128473_("d2w_headdress_bonus");
            return;
        }

        // Players are skipped here. Other entities heal once every 20 of their own ticks, paced by
        // the entity's counter rather than game time.
        if (!(entity instanceof Player) && (entity.f_19797_ % 20 == 0)) {
            float bonus = data.m_128441_("d2w_headdress_bonus") ? data.m_128457_("d2w_headdress_bonus") : 0.0F;
            // Healing happens only below max health, so a full-health entity is never healed.
            if (bonus > 0.0F && entity.m_21223_() < entity.m_21233_()) {
                entity.m_5634_(bonus);
            }
        }
    }

    private static void handleGreavesAura(ServerPlayer player) {
        if (player == null) {
            return;
        }
        if (!hasGreaves(player)) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        // Same 40-tick refresh window as the headdress aura, so greaves bonuses end 40 ticks after
        // the last pass that reached this entity.
        long end = now + 40L;
        double radius = 10.0D;
        var aabb = player.m_20191_().m_82400_(radius);

        for (var e : player.m_9236_().m_45976_(net.minecraft.world.entity.LivingEntity.class, aabb)) {
            if (!isGreavesAlly(player, e)) {
                continue;
            }

            var data = e.getPersistentData();
            data.m_128356_("d2w_greaves_end", end);
            data.m_128350_("d2w_greaves_hp", 2.5F);
            data.m_128350_("d2w_greaves_mana", 1.5F);
        }
    }

    private static void handleGreavesAuraBuff(net.minecraft.world.entity.LivingEntity entity, net.minecraft.nbt.CompoundTag data) {
        if (entity == null || data == null) {
            return;
        }
        long end = data.m_128454_("d2w_greaves_end");
        if (end <= 0L) return;

        long now = entity.m_9236_().m_46467_();
        if (now >= end) {
            data.m_128473_("d2w_greaves_end");
            data.m_128473_("d2w_greaves_hp");
            data.m_128473_("d2w_greaves_mana");
            return;
        }

        if (!(entity instanceof Player) && (entity.f_19797_ % 20 == 0)) {
            float bonus = data.m_128441_("d2w_greaves_hp") ? data.m_128457_("d2w_greaves_hp") : 0.0F;
            if (bonus > 0.0F && entity.m_21223_() < entity.m_21233_()) {
                entity.m_5634_(bonus);
            }
        }
    }

    private static void handlePipeActive(ServerPlayer player) {
        if (player == null) {
            return;
        }
        var data = player.getPersistentData();
        if (!data.m_128441_("d2w_pipe_active_end")) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        long end = data.m_128454_("d2w_pipe_active_end");
        // Reaching the end clears both active-pipe keys together, so the mr value never outlives
        // its end tick.
        if (now >= end) {
            data.m_128473_("d2w_pipe_active_end");
            data.m_128473_("d2w_pipe_active_mr");
        }
    }

    private static void handlePipeAura(ServerPlayer player) {
        if (player == null) {
            return;
        }
        if (!hasPipe(player)) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        // Pipe uses the same 40-tick window but a 15-block box, wider than the 10 used by
        // headdress and greaves.
        long end = now + 40L;
        double radius = 15.0D;
        var aabb = player.m_20191_().m_82400_(radius);

        for (var e : player.m_9236_().m_45976_(net.minecraft.world.entity.LivingEntity.class, aabb)) {
            if (!isPipeAlly(player, e)) {
                continue;
            }

            var data = e.getPersistentData();
            data.m_128356_("d2w_pipe_aura_end", end);
            data.m_128350_("d2w_pipe_aura_hp", 2.5F);
            data.m_128350_("d2w_pipe_aura_mr", 8.0F);
        }
    }

    private static void handlePipeBuff(net.minecraft.world.entity.LivingEntity entity, net.minecraft.nbt.CompoundTag data) {
        if (entity == null || data == null) {
            return;
        }
        long now = entity.m_9236_().m_46467_();
        if (data.m_128441_("d2w_pipe_aura_end")) {
            long end = data.m_128454_("d2w_pipe_aura_end");
            if (end <= 0L || now >= end) {
                data.m_128473_("d2w_pipe_aura_end");
                data.m_128473_("d2w_pipe_aura_hp");
                data.m_128473_("d2w_pipe_aura_mr");
                data.m_128473_("d2w_pipe_aura_next");
            } else {
                // The pipe heal is paced by its own next-tick stamp, so it fires at most once
                // every 20 game ticks. Unlike the headdress and greaves heals, it has no player or
                // max-health check.
                long nextTick = data.m_128454_("d2w_pipe_aura_next");
                if (now >= nextTick) {
                    float heal = data.m_128441_("d2w_pipe_aura_hp") ? data.m_128457_("d2w_pipe_aura_hp") : 0.0F;
                    if (heal > 0.0F) {
                        entity.m_5634_(heal);
                    }
                    data.m_128356_("d2w_pipe_aura_next", now + 20L);
                }
            }
        }

        // When no active-pipe end is stored, the effect removal still runs on every call. When one
        // is stored, removal runs only once it has expired.
        if (data.m_128441_("d2w_pipe_active_end")) {
            long end = data.m_128454_("d2w_pipe_active_end");
            if (end <= 0L || now >= end) {
                data.m_128473_("d2w_pipe_active_end");
                data.m_128473_("d2w_pipe_active_mr");
                removePipeEffect(entity);
            }
        } else {
            removePipeEffect(entity);
        }
    }

    private static boolean hasBasilius(ServerPlayer player) {
        return countItem(player, RpgRegistry.BASIL_ITEM.get()) > 0;
    }

    private static boolean hasHeaddress(ServerPlayer player) {
        return countItem(player, RpgRegistry.HEADDRESS_ITEM.get()) > 0;
    }

    private static boolean hasWitchBlade(ServerPlayer player) {
        return countItem(player, RpgRegistry.WITCH_BLADE_ITEM.get()) > 0;
    }

    private static boolean hasParasma(ServerPlayer player) {
        return countItem(player, RpgRegistry.PARASMA_ITEM.get()) > 0;
    }

    private static boolean hasAetherLens(ServerPlayer player) {
        return countItem(player, RpgRegistry.AETHER_LENS_ITEM.get()) > 0;
    }

    public static double castRangeWithAetherLens(ServerPlayer caster, double baseRange) {
        if (caster == null) {
            return baseRange;
        }

        // The cast range grows by 5 only while the lens is in a slot. A null caster keeps the base
        // range.
        return RpgEvents.hasAetherLens(caster) ? baseRange + 5.0D : baseRange;
    }

    private static boolean hasCrystalys(ServerPlayer player) {
        return countItem(player, RpgRegistry.CRYSTALYS_ITEM.get()) > 0;
    }

    private static boolean hasDesolator(ServerPlayer player) {
        return countItem(player, RpgRegistry.DESOLATOR_ITEM.get()) > 0;
    }

    private static boolean hasBasher(ServerPlayer player) {
        return countItem(player, RpgRegistry.BASHER_ITEM.get()) > 0;
    }

    private static List<ItemStack> getDotaSlotStacks(ServerPlayer player) {
        java.util.ArrayList<ItemStack> out = new java.util.ArrayList<>();
        if (player == null) {
            return out;
        }

        // The active slot comes first, then the backpack slots in index order.
        // findFirstDotaSlotStack depends on this order. Without the capability the list stays
        // empty and every has-item check is false.
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(given -> {
            ICustomInventoryData inv = (ICustomInventoryData) (given);

            out.add(inv.getActiveSlot());

            for (int i = 0; i < inv.getBackpackSlots(); i++) {
                out.add(inv.getBackpackStack(i));
            }
        });

        return out;
    }

    private static ItemStack findFirstDotaSlotStack(ServerPlayer player, Item item) {
        if (player == null || item == null) {
            return ItemStack.f_41583_;
        }

        for (ItemStack stack : getDotaSlotStacks(player)) {
            if (stack.m_150930_(item)) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    private static int countItem(ServerPlayer player, Item item) {
        if (player == null || item == null) {
            return 0;
        }

        int count = 0;
        for (ItemStack stack : getDotaSlotStacks(player)) {
            if (stack.m_150930_(item)) {
                // Stack sizes are summed, but the has-item checks only compare the total with
                // zero.
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private static boolean hasGreaves(ServerPlayer player) {
        return countItem(player, RpgRegistry.GREAVES_ITEM.get()) > 0;
    }

    private static boolean hasPipe(ServerPlayer player) {
        return countItem(player, RpgRegistry.PIPE_ITEM.get()) > 0;
    }

    /**
     * Allies are the owner, players that isAllied accepts, and mobs whose d2w_dom_owner UUID
     * equals the owner's. Any other living entity is never an ally. Every aura shares this rule.
     */
    private static boolean isBasiliusAlly(ServerPlayer owner, net.minecraft.world.entity.LivingEntity entity) {
        if (entity == null || owner == null) {
            return false;
        }
        if (entity == owner) {
            return true;
        }
        if (entity instanceof ServerPlayer targetPlayer) {
            return isAllied(owner, targetPlayer);
        }
        if (entity instanceof net.minecraft.world.entity.Mob mob) {
            var data = mob.getPersistentData();
            return data.m_128403_("d2w_dom_owner") && data.m_128342_("d2w_dom_owner").equals(owner.m_20148_());
        }
        return false;
    }

    private static boolean isHeaddressAlly(ServerPlayer owner, net.minecraft.world.entity.LivingEntity entity) {
        return isBasiliusAlly(owner, entity);
    }

    private static boolean isGreavesAlly(ServerPlayer owner, net.minecraft.world.entity.LivingEntity entity) {
        return isBasiliusAlly(owner, entity);
    }

    private static boolean isPipeAlly(ServerPlayer owner, net.minecraft.world.entity.LivingEntity entity) {
        return isBasiliusAlly(owner, entity);
    }

    /**
     * This mirrors the ally rule, except the owner is never an enemy. Living entities that are
     * neither players nor mobs always count as enemies.
     */
    private static boolean isDiscordEnemy(ServerPlayer owner, net.minecraft.world.entity.LivingEntity entity) {
        if (entity == null || owner == null) {
            return false;
        }
        if (entity == owner) {
            return false;
        }
        if (entity instanceof ServerPlayer targetPlayer) {
            return !isAllied(owner, targetPlayer);
        }
        if (entity instanceof net.minecraft.world.entity.Mob mob) {
            var data = mob.getPersistentData();
            return !(data.m_128403_("d2w_dom_owner") && data.m_128342_("d2w_dom_owner").equals(owner.m_20148_()));
        }
        return true;
    }

    private static boolean hasDiscordDebuff(net.minecraft.world.entity.LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        long end = entity.getPersistentData().m_128454_("d2w_discord_end");
        // The comparison is strict, so the debuff already reads as off on its end tick.
        return end > entity.m_9236_().m_46467_();
    }

    private static boolean hasParasmaCorruption(net.minecraft.world.entity.LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        long end = entity.getPersistentData().m_128454_("d2w_parasma_end");
        return end > entity.m_9236_().m_46467_();
    }

    private static void handleDiscordDebuff(net.minecraft.world.entity.LivingEntity entity, net.minecraft.nbt.CompoundTag data) {
        if (entity == null || data == null) {
            return;
        }
        long end = data.m_128454_("d2w_discord_end");
        if (end <= 0L) {
            return;
        }
        long now = entity.m_9236_().m_46467_();
        if (now >= end) {
            data.m_128473_("d2w_discord_end");
        }
    }

    /**
     * Returns -1 when the level is not a server level. Otherwise it returns the id of the spawned
     * effect entity.
     */
    private static int spawnDiscordEffect(ServerPlayer target, int durationTicks) {
        var level = target.m_9236_();
        if (!(level instanceof ServerLevel server)) {
            return -1;
        }

        DiscordEffectEntity effect = new DiscordEffectEntity(ModEntities.DISCORD_EFFECT.get(), server);
        effect.setLife(durationTicks);
        // The effect is placed 0.90 blocks above the target's position.
        effect.m_6034_(target.m_20185_(), target.m_20186_() + 0.90D, target.m_20189_());
        server.m_7967_(effect);
        return effect.m_19879_();
    }

    private static void applyMaskOfMadnessStats(ServerPlayer player) {
        AttributeInstance as = player.m_21051_(Attributes.f_22283_);
        if (as != null) {
            // Any earlier copy under the same UUID is removed before adding, so repeated calls
            // leave exactly one modifier per attribute. The fixed UUIDs let
            // removeMaskOfMadnessStats find these modifiers again.
            AttributeModifier existing = as.m_22111_(MOM_AS_UUID);
            if (existing != null) {
                as.m_22130_(existing);
            }
            as.m_22118_(new AttributeModifier(MOM_AS_UUID, "d2w_mom_attack_speed", scaleDirectAttackSpeedGain(5.0D), AttributeModifier.Operation.ADDITION));
        }

        AttributeInstance ms = player.m_21051_(Attributes.f_22279_);
        if (ms != null) {
            AttributeModifier existing = ms.m_22111_(MOM_MS_UUID);
            if (existing != null) {
                ms.m_22130_(existing);
            }
            ms.m_22118_(new AttributeModifier(MOM_MS_UUID, "d2w_mom_move_speed", 0.03F, AttributeModifier.Operation.ADDITION));
        }

        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        if (armor != null) {
            AttributeModifier existing = armor.m_22111_(MOM_ARM_UUID);
            if (existing != null) {
                armor.m_22130_(existing);
            }
            armor.m_22118_(new AttributeModifier(MOM_ARM_UUID, "d2w_mom_armor", -3.0D, AttributeModifier.Operation.ADDITION));
        }
    }

    private static void removeMaskOfMadnessStats(ServerPlayer player) {
        AttributeInstance as = player.m_21051_(Attributes.f_22283_);
        if (as != null) {
            AttributeModifier m = as.m_22111_(MOM_AS_UUID);
            if (m != null) as.m_22130_(m);
        }
        AttributeInstance ms = player.m_21051_(Attributes.f_22279_);
        if (ms != null) {
            AttributeModifier m = ms.m_22111_(MOM_MS_UUID);
            if (m != null) ms.m_22130_(m);
        }
        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        if (armor != null) {
            AttributeModifier m = armor.m_22111_(MOM_ARM_UUID);
            if (m != null) armor.m_22130_(m);
        }
    }

    private static void spawnMaskOfMadnessParticles(ServerPlayer player) {
        var level = player.m_9236_();
        if (!(level instanceof ServerLevel server)) {
            return;
        }

        Vec3 look = player.m_20154_();
        // Crossing the look vector with straight up gives a sideways axis. When looking straight
        // up or down that cross product is near zero, so it falls back to +X.
        Vec3 horizontal = look.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (horizontal.m_82556_() < 1.0E-6D) {
            horizontal = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            horizontal = horizontal.m_82541_();
        }

        // The look vector is flattened to the horizontal plane. It falls back to +Z when the look
        // has no horizontal part.
        Vec3 forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (forward.m_82556_() < 1.0E-6D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            forward = forward.m_82541_();
        }

        Vec3 center = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.55D, 0.0D);
        // The two emit points sit 0.25 to each side and 0.15 forward, at 55% of the player's
        // height.
        Vec3 leftBase = center.m_82546_(horizontal.m_82490_(0.25D)).m_82549_(forward.m_82490_(0.15D));
        Vec3 rightBase = center.m_82549_(horizontal.m_82490_(0.25D)).m_82549_(forward.m_82490_(0.15D));

        DustParticleOptions dust = new DustParticleOptions(new Vector3f(1.0F, 0.0F, 0.0F), 1.0F);

        for (int i = 0; i < 6; i++) {
            server.m_8767_(dust, leftBase.f_82479_, leftBase.f_82480_, leftBase.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.01D);
            server.m_8767_(dust, rightBase.f_82479_, rightBase.f_82480_, rightBase.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.01D);
        }
    }

    private static void spawnMidasParticles(net.minecraft.world.entity.LivingEntity entity) {
        var level = entity.m_9236_();
        if (!(level instanceof ServerLevel server)) {
            return;
        }

        Vec3 pos = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D);
        DustParticleOptions gold = new DustParticleOptions(new Vector3f(1.0F, 0.85F, 0.2F), 1.2F);
        server.m_8767_(gold, pos.f_82479_, pos.f_82480_, pos.f_82481_, 6, 0.35D, 0.6D, 0.35D, 0.02D);
    }

    private static void spawnDagonBeam(net.minecraft.world.level.Level level, Vec3 start, Vec3 end) {
        if (!(level instanceof ServerLevel server) || start == null || end == null) {
            return;
        }

        Vec3 delta = end.m_82546_(start);
        double distance = delta.m_82553_();
        // A near-zero length is skipped so the normalising division below cannot divide by zero.
        if (distance < 1.0E-6D) return;

        Vec3 dir = delta.m_82490_(1.0D / distance);
        // One point per 0.18 blocks with a minimum of 10. For example, a 9-block beam gives ceil(9
        // / 0.18) = 50, and the inclusive loop then draws 51 points.
        int points = Math.max(10, (int) Math.ceil(distance / 0.18D));
        double jitter = 0.125D;
        double wiggle = 0.16D;

        // The reference axis must not be nearly parallel to the direction, or the cross product
        // would collapse. X is used for near-vertical beams.
        Vec3 up = Math.abs(dir.f_82480_) < 0.95D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 right = dir.m_82537_(up).m_82541_();
        Vec3 upOrtho = dir.m_82537_(right).m_82541_();

        for (int i = 0; i <= points; i++) {
            double t = (double) i / (double) points;
            Vec3 p = start.m_82549_(dir.m_82490_(distance * t));

            // Sine and cosine drift at different rates make the beam wave in two directions. The
            // added random jitter is centred on zero and scaled by 0.125.
            double phase = (double) i * 0.9D;
            double drift = Math.sin(phase) * wiggle;
            double drift2 = Math.cos(phase * 1.3D) * wiggle;
            p = p.m_82549_(right.m_82490_(drift)).m_82549_(upOrtho.m_82490_(drift2));

            double jx = (server.m_213780_().m_188500_() * 2.0D - 1.0D) * jitter;
            double jy = (server.m_213780_().m_188500_() * 2.0D - 1.0D) * jitter;
            double jz = (server.m_213780_().m_188500_() * 2.0D - 1.0D) * jitter;
            server.m_8767_(ParticleTypes.f_123784_, p.f_82479_ + jx, p.f_82480_ + jy, p.f_82481_ + jz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            server.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        server.m_8767_(ParticleTypes.f_123747_, end.f_82479_, end.f_82480_, end.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        server.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, net.minecraft.sounds.SoundEvents.f_12089_, net.minecraft.sounds.SoundSource.PLAYERS, 0.45F, 1.70F);
    }

    /**
     * This rejects players, the three boss types, dominated mobs, and targets that already carry a
     * mark. On success the target is marked for 40 ticks, and handleMidasMark then pays the owner
     * and removes it.
     */
    public static boolean applyHandOfMidas(ServerPlayer player, net.minecraft.world.entity.LivingEntity target) {
        if (player == null || target == null) {
            return false;
        }
        if (!canMidasTarget(target)) {
            return false;
        }
        if (target.getPersistentData().m_128403_("d2w_dom_owner")) {
            return false;
        }

        var data = target.getPersistentData();
        // An existing mark refuses a second cast, so one target can never pay out twice.
        if (data.m_128441_("d2w_midas_end")) {
            return false;
        }

        long now = target.m_9236_().m_46467_();
        data.m_128356_("d2w_midas_end", now + 40L);
        data.m_128362_("d2w_midas_owner", player.m_20148_());
        return true;
    }

    public static boolean canMidasTarget(net.minecraft.world.entity.LivingEntity target) {
        if (target == null) {
            return false;
        }
        if (target instanceof Player) {
            return false;
        }
        return !isBossEntity(target);
    }

    private static boolean isBossEntity(net.minecraft.world.entity.LivingEntity target) {
        return target.m_6095_() == EntityType.f_20565_
                || target.m_6095_() == EntityType.f_20496_
                || target.m_6095_() == EntityType.f_217015_;
    }

    private static void handleMidasMark(net.minecraft.world.entity.LivingEntity entity, net.minecraft.nbt.CompoundTag data) {
        // No null check is made here, so callers must pass a non-null entity and tag.
        if (!data.m_128441_("d2w_midas_end")) {
            return;
        }

        long now = entity.m_9236_().m_46467_();
        long end = data.m_128454_("d2w_midas_end");
        if (now < end) {
            spawnMidasParticles(entity);
            return;
        }

        data.m_128473_("d2w_midas_end");
        ServerPlayer owner = null;
        var level = entity.m_9236_();
        if (level instanceof ServerLevel server && data.m_128403_("d2w_midas_owner")) {
            // The owner is looked up among the players currently on this server. If the owner is
            // not found, no reward is given, but the entity is still removed.
            owner = server.m_7654_().m_6846_().m_11259_(data.m_128342_("d2w_midas_owner"));
        }
        data.m_128473_("d2w_midas_owner");

        if (owner != null) {
            // The reward is a fixed 260 gold plus five times the entity's experience value.
            giveGold(owner, 260);

            int exp = getExpForEntity(entity) * 5;
            giveExp(owner, exp);
        }

        entity.m_146870_();
    }

}
