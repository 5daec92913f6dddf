package cyrator.rpg;
import cyrator.network.BuffStateSyncPacket;
import cyrator.network.RpgNetwork;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "cyrator")
public class RpgEvents {
    private static final UUID ORB_BLIGHT_ARMOR_UUID = UUID.fromString("b9a7f2e5-8e9b-4c8a-9a3e-58f5b6df1f11");
    private static final UUID ORB_FROST_SLOW_UUID = UUID.fromString("f6b6a5c1-5f69-4f3f-8c7a-0d2a0f9f35a1");
    private static final UUID ORB_CORROSION_ARMOR_UUID = UUID.fromString("c2d8d8b6-7b64-4c8d-9f8f-18d7b5a1e9a1");
    private static final UUID ORB_CORROSION_SLOW_UUID = UUID.fromString("9a23b6f0-3b56-4d92-9f06-70b3b468e2d0");
    private static final UUID WITCH_BLADE_SLOW_UUID = UUID.fromString("1a0f7a87-f2c0-4dca-95d4-6242508f63d7");
    private static final UUID DESOLATOR_ARMOR_UUID = UUID.fromString("6b2d4f38-ccda-4f72-8d61-f2bca0f6ad6e");

    private static ItemStack findTranquilStack(ServerPlayer player) {
        return findFirstDotaSlotStack(player, (Item) RpgRegistry.BOOTST_ITEM.get());
    }

    private static void setTranquilStackActive(ServerPlayer player, boolean active) {
        ItemStack stack = findTranquilStack(player);
        // With no boots in the slots the call does nothing, so there is no tag to clear.
        if (stack.m_41619_()) {
            return;
        }
        stack.m_41784_().m_128379_("d2w_tranquil_active", active);
    }

    private static float getTranquilBonus(ServerPlayer player) {
        if (player == null) {
            return 0f;
        }
        if (!hasTranquilBoots(player)) {
            return 0f;
        }
        // This reads the flag from the player's persistent data, not from the boots' stack tag. It
        // returns 10 only when the boots are found and that flag is set, and 0 for a null player.
        return player.getPersistentData().m_128471_("d2w_tranquil_active") ? 10f : 0f;
    }

    private static boolean hasOrbOfCorrosion(ServerPlayer player) {
        return countItem(player, (Item) RpgRegistry.ORB_CORROSION_ITEM.get()) > 0;
    }

    private static int countJavelins(ServerPlayer player) {
        return countItem(player, (Item) RpgRegistry.JAVELIN_ITEM.get());
    }

    // Each further javelin adds a diminishing share of the base chance; the total is capped at 1.
    private static float computeJavelinProcChance(int count, float baseChance) {
        if (count <= 0 || baseChance <= 0f) {
            return 0f;
        }
        float total = 0f;
        for (int i = 1; i <= count; i++) {
            total += baseChance / i;
        }
        if (total > 1f) {
            total = 1f;
        }
        return total;
    }

    private static boolean isRangedTarget(LivingEntity target) {
        if (target instanceof RangedAttackMob) {
            return true;
        }
        // Only the main-hand item is checked, so a bow held in the offhand does not count.
        if (target instanceof Player player) {
            ItemStack weapon = player.m_21205_();
            return weapon.m_41720_() instanceof BowItem
                    || weapon.m_41720_() instanceof CrossbowItem
                    || weapon.m_41720_() instanceof TridentItem;
        }
        return false;
    }

    private static void applyOrbFrostSlow(LivingEntity target, float slowPct) {
        // Immunity only blocks new slows. A slow already applied stays until it is removed.
        if (isSlowImmuneFromBearing(target)) {
            return;
        }
        AttributeInstance speed = target.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        // A modifier with the same UUID cannot be added twice, so the old one is removed first.
        // This also lets a new slowPct replace the previous strength instead of stacking. Example:
        // slowPct 0.3 with MULTIPLY_TOTAL scales final speed by 0.7.
        var existing = speed.m_22111_(ORB_FROST_SLOW_UUID);
        if (existing != null) {
            speed.m_22130_(existing);
        }
        speed.m_22118_(new AttributeModifier(
                ORB_FROST_SLOW_UUID, "d2w_orb_frost_slow", -slowPct, AttributeModifier.Operation.MULTIPLY_TOTAL
        ));
    }

    private static void removeOrbFrostSlow(LivingEntity target) {
        AttributeInstance speed = target.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        var existing = speed.m_22111_(ORB_FROST_SLOW_UUID);
        if (existing != null) {
            speed.m_22130_(existing);
        }
    }

    private static void applyOrbCorrosionSlow(LivingEntity target, float slowPct) {
        if (isSlowImmuneFromBearing(target)) {
            return;
        }
        AttributeInstance speed = target.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        // Removed before adding for the same reason as the frost slow, so a repeated proc
        // refreshes the value rather than failing.
        var existing = speed.m_22111_(ORB_CORROSION_SLOW_UUID);
        if (existing != null) {
            speed.m_22130_(existing);
        }
        speed.m_22118_(new AttributeModifier(
                ORB_CORROSION_SLOW_UUID, "d2w_orb_corrosion_slow", -slowPct, AttributeModifier.Operation.MULTIPLY_TOTAL
        ));
    }

    private static void applyWitchBladeSlow(LivingEntity target, float slowPct) {
        if (isSlowImmuneFromBearing(target)) {
            return;
        }
        AttributeInstance speed = target.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        // Removed before adding for the same reason as the frost slow.
        var existing = speed.m_22111_(WITCH_BLADE_SLOW_UUID);
        if (existing != null) {
            speed.m_22130_(existing);
        }
        speed.m_22118_(new AttributeModifier(
                WITCH_BLADE_SLOW_UUID, "d2w_witch_blade_slow", -slowPct, AttributeModifier.Operation.MULTIPLY_TOTAL
        ));
    }

    private static void removeWitchBladeSlow(LivingEntity target) {
        AttributeInstance speed = target.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        var existing = speed.m_22111_(WITCH_BLADE_SLOW_UUID);
        if (existing != null) {
            speed.m_22130_(existing);
        }
    }

    private static void removeOrbCorrosionSlow(LivingEntity target) {
        AttributeInstance speed = target.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        var existing = speed.m_22111_(ORB_CORROSION_SLOW_UUID);
        if (existing != null) {
            speed.m_22130_(existing);
        }
    }

    private static void applyOrbBlightArmorDebuff(LivingEntity target) {
        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
        if (armor == null) {
            return;
        }
        var existing = armor.m_22111_(ORB_BLIGHT_ARMOR_UUID);
        // Added only when absent, so repeated hits never push armor below a single -1 from this
        // source.
        if (existing == null) {
            armor.m_22118_(new AttributeModifier(
                    ORB_BLIGHT_ARMOR_UUID, "d2w_orb_blight_armor", -1.0, AttributeModifier.Operation.ADDITION
            ));
        }
    }

    private static void removeOrbBlightArmorDebuff(LivingEntity target) {
        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
        if (armor == null) {
            return;
        }
        var existing = armor.m_22111_(ORB_BLIGHT_ARMOR_UUID);
        if (existing != null) {
            armor.m_22130_(existing);
        }
    }

    private static boolean isSlowImmuneFromBearing(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        // A missing key reads as 0, which is never after the current game time, so entities
        // without the key are not immune.
        long end = entity.getPersistentData().m_128454_("d2w_bootsb_slow_immune_end");
        return end > entity.m_9236_().m_46467_();
    }

    private static void clearSlowEffects(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        // Removes the mob effect and then all three speed modifiers, so any slow source this class
        // uses is cleared in one call.
        entity.m_21195_(MobEffects.f_19597_);
        removeOrbFrostSlow(entity);
        removeOrbCorrosionSlow(entity);
        removeWitchBladeSlow(entity);
    }

    private static void applyDesolatorArmorDebuff(LivingEntity target) {
        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
        if (armor == null) {
            return;
        }
        // The -6 is applied once per target, and further hits do not stack it.
        var existing = armor.m_22111_(DESOLATOR_ARMOR_UUID);
        if (existing != null) {
            return;
        }
        armor.m_22118_(new AttributeModifier(
                DESOLATOR_ARMOR_UUID, "d2w_desol_armor", -6.0, AttributeModifier.Operation.ADDITION
        ));
    }

    private static void removeDesolatorArmorDebuff(LivingEntity target) {
        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
        if (armor == null) {
            return;
        }
        var existing = armor.m_22111_(DESOLATOR_ARMOR_UUID);
        if (existing != null) {
            armor.m_22130_(existing);
        }
    }

    private static void applyOrbCorrosionArmorDebuff(LivingEntity target) {
        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
        if (armor == null) {
            return;
        }
        var existing = armor.m_22111_(ORB_CORROSION_ARMOR_UUID);
        // Added only when absent, so this stays a flat -1 no matter how many hits land.
        if (existing == null) {
            armor.m_22118_(new AttributeModifier(
                    ORB_CORROSION_ARMOR_UUID, "d2w_orb_corrosion_armor", -1.0, AttributeModifier.Operation.ADDITION
            ));
        }
    }

    private static void removeOrbCorrosionArmorDebuff(LivingEntity target) {
        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
        if (armor == null) {
            return;
        }
        var existing = armor.m_22111_(ORB_CORROSION_ARMOR_UUID);
        if (existing != null) {
            armor.m_22130_(existing);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Everything below mutates persistent data and attributes, so it runs only on the logical
        // server.
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        LivingEntity entity = event.getEntity();
        // Runs once every 20 ticks of the entity's own age, so entities spread the work across
        // different ticks instead of all firing on the same one.
        if (entity.f_19797_ % 20 == 0) {
            applyMobDistanceScaling(entity);
        }
        CompoundTag tag = entity.getPersistentData();
        if (entity.f_19797_ % 20 == 0) {
            sendBuffState(entity);
        }
        // Three paths follow: no damage-over-time active, the damage-over-time just expired, and
        // the damage-over-time still running. Every path ends by running the buff and debuff
        // handlers, so any handler added here has to be added to all three.
        if (!tag.m_128441_("d2w_bg_dot_end")) {
            handleBucklerAuraBuff(entity, tag);
            handleDrumBuff(entity, tag);
            handleBootsBearingBuff(entity, tag);
            handleVladAuraBuff(entity, tag);
            handleBasiliusAuraBuff(entity, tag);
            handleHeaddressAuraBuff(entity, tag);
            handleGreavesAuraBuff(entity, tag);
            handlePipeBuff(entity, tag);
            handleDiscordDebuff(entity, tag);
            handleGlimmerBuff(entity, tag);
            handleUrnEffects(entity, tag);
            handleVesselEffects(entity, tag);
            handleOrbVenomDot(entity, tag);
            handleOrbBlightDebuff(entity, tag);
            handleDesolatorDebuff(entity, tag);
            handleOrbFrostDebuff(entity, tag);
            handleOrbCorrosionDebuff(entity, tag);
            handleWitchBladeDebuff(entity, tag);
            handleParasmaDebuff(entity, tag);
            handleBasherStun(entity, tag);
            handleRodRoot(entity, tag);
            handleEulsCyclone(entity, tag);
            handleMidasMark(entity, tag);
            handleDominate(entity, tag);
            return;
        }
        long now = entity.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_bg_dot_end");
        // On expiry all three keys are removed together, so the next tick takes the first path
        // again.
        if (now >= end) {
            tag.m_128473_("d2w_bg_dot_end");
            tag.m_128473_("d2w_bg_dot_next");
            tag.m_128473_("d2w_bg_dot_damage");
            handleBucklerAuraBuff(entity, tag);
            handleDrumBuff(entity, tag);
            handleBootsBearingBuff(entity, tag);
            handleVladAuraBuff(entity, tag);
            handleBasiliusAuraBuff(entity, tag);
            handleHeaddressAuraBuff(entity, tag);
            handleGreavesAuraBuff(entity, tag);
            handlePipeBuff(entity, tag);
            handleDiscordDebuff(entity, tag);
            handleUrnEffects(entity, tag);
            handleVesselEffects(entity, tag);
            handleOrbVenomDot(entity, tag);
            handleOrbBlightDebuff(entity, tag);
            handleDesolatorDebuff(entity, tag);
            handleOrbFrostDebuff(entity, tag);
            handleOrbCorrosionDebuff(entity, tag);
            handleWitchBladeDebuff(entity, tag);
            handleParasmaDebuff(entity, tag);
            handleBasherStun(entity, tag);
            handleRodRoot(entity, tag);
            handleEulsCyclone(entity, tag);
            handleMidasMark(entity, tag);
            handleDominate(entity, tag);
            return;
        }
        long next = tag.m_128454_("d2w_bg_dot_next");
        // A missing next key reads as 0, so the first tick after the end key is set deals damage
        // at once. After that it hits once per 20 ticks, defaulting to 3 damage when no amount was
        // stored.
        if (now >= next) {
            float dmg = tag.m_128441_("d2w_bg_dot_damage") ? tag.m_128457_("d2w_bg_dot_damage") : 3.0f;
            entity.m_6469_(entity.m_269291_().m_269425_(), dmg);
            tag.m_128356_("d2w_bg_dot_next", now + 20);
        }
        handleOrbVenomDot(entity, tag);
        handleOrbBlightDebuff(entity, tag);
        handleDesolatorDebuff(entity, tag);
        handleOrbFrostDebuff(entity, tag);
        handleOrbCorrosionDebuff(entity, tag);
        handleBucklerAuraBuff(entity, tag);
        handleDrumBuff(entity, tag);
        handleBootsBearingBuff(entity, tag);
        handleVladAuraBuff(entity, tag);
        handleBasiliusAuraBuff(entity, tag);
        handleHeaddressAuraBuff(entity, tag);
        handleGreavesAuraBuff(entity, tag);
        handlePipeBuff(entity, tag);
        handleDiscordDebuff(entity, tag);
        handleUrnEffects(entity, tag);
        handleVesselEffects(entity, tag);
        handleParasmaDebuff(entity, tag);
        handleBasherStun(entity, tag);
        handleRodRoot(entity, tag);
        handleEulsCyclone(entity, tag);
        handleMidasMark(entity, tag);
        handleDominate(entity, tag);
    }

    private static void sendBuffState(LivingEntity entity) {
        // Skipped until the network channel exists, so ticks before registration send nothing.
        if (entity == null || RpgNetwork.CHANNEL == null) {
            return;
        }
        Level level = entity.m_9236_();
        if (!(level instanceof ServerLevel)) {
            return;
        }
        CompoundTag tag = entity.getPersistentData();
        // Keys that were never set read as 0. An end time of 0 is already in the past, which means
        // the buff is not active.
        long clarityEnd = tag.m_128454_("d2w_clarity_end");
        long salveEnd = tag.m_128454_("d2w_salve_end");
        long tangoEnd = tag.m_128454_("d2w_tango_end");
        long ghostEnd = tag.m_128454_("d2w_ghost_end");
        long soulRingEnd = tag.m_128454_("d2w_soul_ring_end");
        long phaseEnd = tag.m_128454_("d2w_phase_end");
        long momEnd = tag.m_128454_("d2w_mom_end");
        long bucklerEnd = tag.m_128454_("d2w_buckler_end");
        long bucklerAuraEnd = tag.m_128454_("d2w_buckler_aura_end");
        long drumEnd = tag.m_128454_("d2w_drum_end");
        long vladEnd = tag.m_128454_("d2w_vlad_end");
        long basilEnd = tag.m_128454_("d2w_basil_end");
        long headdressEnd = tag.m_128454_("d2w_headdress_end");
        long greavesEnd = tag.m_128454_("d2w_greaves_end");
        long discordEnd = tag.m_128454_("d2w_discord_end");
        long glimmerEnd = tag.m_128454_("d2w_glimmer_end");
        long ovEnd = tag.m_128454_("d2w_ov_end");
        long obEnd = tag.m_128454_("d2w_ob_end");
        long desolEnd = tag.m_128454_("d2w_desol_end");
        long ofEnd = tag.m_128454_("d2w_of_end");
        long ocEnd = tag.m_128454_("d2w_oc_end");
        long wbEnd = tag.m_128454_("d2w_wb_end");
        long bgDotEnd = tag.m_128454_("d2w_bg_dot_end");
        long urnHealEnd = tag.m_128454_("d2w_urn_heal_end");
        long urnDotEnd = tag.m_128454_("d2w_urn_dot_end");
        long vesselHealEnd = tag.m_128454_("d2w_vessel_heal_end");
        long vesselDotEnd = tag.m_128454_("d2w_vessel_dot_end");
        long parasmaEnd = tag.m_128454_("d2w_parasma_end");
        long bootsBearingEnd = tag.m_128454_("d2w_bootsb_end");
        long pipeAuraEnd = tag.m_128454_("d2w_pipe_aura_end");
        long pipeEnd = tag.m_128454_("d2w_pipe_active_end");
        long rodEnd = tag.m_128454_("d2w_rod_end");
        boolean shadowActive = tag.m_128471_("d2w_shadow_active");
        double extraHpCur = tag.m_128441_("d2w_mob_extra_hp_cur") ? tag.m_128459_("d2w_mob_extra_hp_cur") : 0.0;
        double extraHpMax = tag.m_128441_("d2w_mob_extra_hp_max") ? tag.m_128459_("d2w_mob_extra_hp_max") : 0.0;
        double hpRegen = getDisplayedHpRegen(entity, tag);
        BuffStateSyncPacket packet = new BuffStateSyncPacket(
                entity.m_19879_(),
                clarityEnd,
                salveEnd,
                tangoEnd,
                ghostEnd,
                soulRingEnd,
                phaseEnd,
                momEnd,
                bucklerEnd,
                bucklerAuraEnd,
                drumEnd,
                vladEnd,
                basilEnd,
                headdressEnd,
                greavesEnd,
                discordEnd,
                glimmerEnd,
                ovEnd,
                obEnd,
                desolEnd,
                ofEnd,
                ocEnd,
                wbEnd,
                bgDotEnd,
                urnHealEnd,
                urnDotEnd,
                vesselHealEnd,
                vesselDotEnd,
                parasmaEnd,
                bootsBearingEnd,
                pipeAuraEnd,
                pipeEnd,
                rodEnd,
                shadowActive,
                extraHpCur,
                extraHpMax,
                hpRegen
        );
        // Sent to every client tracking the entity and, for a player, to that player too.
        RpgNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), packet);
    }

    private static double getDisplayedHpRegen(LivingEntity entity, CompoundTag tag) {
        // Players take regen from the stat snapshot. Other entities add it up from tag values.
        if (entity instanceof ServerPlayer) {
            return UnitStatsHelper.snapshot(entity).hpRegen();
        }
        long now = entity.m_9236_().m_46467_();
        double regen = tag.m_128441_("d2w_mob_hp_regen") ? tag.m_128459_("d2w_mob_hp_regen") : 0.0;
        // Domination regen counts only while an owner UUID is stored, so a stale regen value
        // without an owner is ignored.
        if (tag.m_128403_("d2w_dom_owner") && tag.m_128441_("d2w_dom_regen")) {
            regen += tag.m_128457_("d2w_dom_regen");
        }
        // Aura bonuses count only while their end time is still ahead of the current game time.
        if (tag.m_128454_("d2w_headdress_end") > now && tag.m_128441_("d2w_headdress_bonus")) {
            regen += tag.m_128457_("d2w_headdress_bonus");
        }
        if (tag.m_128454_("d2w_pipe_aura_end") > now && tag.m_128441_("d2w_pipe_aura_hp")) {
            regen += tag.m_128457_("d2w_pipe_aura_hp");
        }
        if (tag.m_128454_("d2w_greaves_end") > now && tag.m_128441_("d2w_greaves_hp")) {
            regen += tag.m_128457_("d2w_greaves_hp");
        }
        // Keeps the displayed value finite and not negative, capped at 1.0e30.
        return clampFiniteNonNegative(regen, 1.0e30);
    }

    private static void handleOrbVenomDot(LivingEntity entity, CompoundTag tag) {
        if (!tag.m_128441_("d2w_ov_end")) {
            return;
        }
        long now = entity.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_ov_end");
        // All three keys are removed on expiry, so a later application starts with a fresh
        // schedule and amount.
        if (now >= end) {
            tag.m_128473_("d2w_ov_end");
            tag.m_128473_("d2w_ov_next");
            tag.m_128473_("d2w_ov_dmg");
            return;
        }
        long next = tag.m_128454_("d2w_ov_next");
        // Deals damage once per 20 ticks, using 2 when no amount was stored.
        if (now >= next) {
            float dmg = tag.m_128441_("d2w_ov_dmg") ? tag.m_128457_("d2w_ov_dmg") : 2.0f;
            entity.m_6469_(entity.m_269291_().m_269425_(), dmg);
            tag.m_128356_("d2w_ov_next", now + 20);
        }
    }

    private static void handleUrnEffects(LivingEntity entity, CompoundTag tag) {
        long now = entity.m_9236_().m_46467_();
        // Healing and damage-over-time are tracked separately, so both can be active on the same
        // entity.
        if (tag.m_128441_("d2w_urn_heal_end")) {
            long end = tag.m_128454_("d2w_urn_heal_end");
            if (now >= end) {
                tag.m_128473_("d2w_urn_heal_end");
                tag.m_128473_("d2w_urn_heal_next");
                tag.m_128473_("d2w_urn_heal_rate");
            } else {
                long next = tag.m_128454_("d2w_urn_heal_next");
                if (now >= next) {
                    float heal = tag.m_128441_("d2w_urn_heal_rate") ? tag.m_128457_("d2w_urn_heal_rate") : 2.0f;
                    // After the multiplier, a result of 0 or less skips the heal, but the next
                    // tick is still scheduled, so the rhythm stays at once per 20 ticks.
                    heal = applyVesselHealMultiplier(entity, heal);
                    if (heal > 0f) {
                        entity.m_5634_(heal);
                    }
                    tag.m_128356_("d2w_urn_heal_next", now + 20);
                }
            }
        }

        if (tag.m_128441_("d2w_urn_dot_end")) {
            long end = tag.m_128454_("d2w_urn_dot_end");
            if (now >= end) {
                tag.m_128473_("d2w_urn_dot_end");
                tag.m_128473_("d2w_urn_dot_next");
                tag.m_128473_("d2w_urn_dot_dmg");
            } else {
                long next = tag.m_128454_("d2w_urn_dot_next");
                if (now >= next) {
                    float dmg = tag.m_128441_("d2w_urn_dot_dmg") ? tag.m_128457_("d2w_urn_dot_dmg") : 2.0f;
                    // A stored amount of 0 or less deals no damage but still advances the
                    // schedule.
                    if (dmg > 0f) {
                        entity.m_6469_(entity.m_269291_().m_269425_(), dmg);
                    }
                    tag.m_128356_("d2w_urn_dot_next", now + 20);
                }
            }
        }
    }

}
