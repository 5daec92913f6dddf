package cyrator.rpg;

import com.mojang.logging.LogUtils;
import cyrator.entity.BasherEffectEntity;
import cyrator.entity.BossPudgeEntity;
import cyrator.entity.BoxingDummyEntity;
import cyrator.entity.BucklerEffectEntity;
import cyrator.entity.DiscordEffectEntity;
import cyrator.entity.HookProjectileEntity;
import cyrator.entity.ManaRegenEffectEntity;
import cyrator.entity.PipeEffectEntity;
import cyrator.entity.RodAtosProjectileEntity;
import cyrator.entity.RodEffectEntity;
import cyrator.entity.VampirismEffectEntity;
import cyrator.init.ModEntities;
import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.inventory.CustomInventoryEvents;
import cyrator.inventory.CustomInventoryServerLogic;
import cyrator.items.ItemDefs;
import cyrator.mixin.LivingEntityAttackStrengthAccessor;
import cyrator.network.BucklerSyncPacket;
import cyrator.network.BuffStateSyncPacket;
import cyrator.network.ClaritySyncPacket;
import cyrator.network.DamageIndicatorPacket;
import cyrator.network.DominateSyncPacket;
import cyrator.network.GhostSyncPacket;
import cyrator.network.GoldSyncPacket;
import cyrator.network.MissIndicatorPacket;
import cyrator.network.MomSyncPacket;
import cyrator.network.PhaseBootsSyncPacket;
import cyrator.network.RpgNetwork;
import cyrator.network.RpgSyncPacket;
import cyrator.network.SalveSyncPacket;
import cyrator.network.ShadowAmuletSyncPacket;
import cyrator.network.SoulRingSyncPacket;
import cyrator.network.StunSyncPacket;
import cyrator.network.TangoSyncPacket;
import cyrator.worldgen.DungeSavedData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * Static handlers here are registered on the Forge event bus for the "cyrator" mod id.
 *
 * Timed effects keep an absolute end tick in the entity's persistent data under "d2w_" keys. Most
 * checks treat now >= end as expired, so the end tick itself is already past the effect.
 */
@Mod.EventBusSubscriber(modid = "cyrator")
public class RpgEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final double SAFE_DOTA_NUM_MAX = 1.0E30;
    private static final double MAX_MOB_ATTRIBUTE_HP_BONUS = 1000.0;
    private static final String LAST_PLAYER_ATTACK_TICK = "d2w_last_player_attack_tick";
    private static final int MIN_PLAYER_ATTACK_INTERVAL_TICKS = 2;
    private static final double BASE_DOTA_ATTACK_SPEED = 4.0;
    private static final double DIRECT_ATTACK_SPEED_GAIN_SCALE = 0.1;

    private static final ResourceLocation KEY = new ResourceLocation("cyrator", "rpg_data");
    /**
     * Attribute modifiers are identified by these UUIDs. Changing one would leave modifiers
     * already saved on entities unmatched, so they could no longer be found or removed.
     */
    private static final UUID ORB_BLIGHT_ARMOR_UUID = UUID.fromString("b9a7f2e5-8e9b-4c8a-9a3e-58f5b6df1f11");
    private static final UUID ORB_FROST_SLOW_UUID = UUID.fromString("f6b6a5c1-5f69-4f3f-8c7a-0d2a0f9f35a1");
    private static final UUID ORB_CORROSION_ARMOR_UUID = UUID.fromString("c2d8d8b6-7b64-4c8d-9f8f-18d7b5a1e9a1");
    private static final UUID ORB_CORROSION_SLOW_UUID = UUID.fromString("9a23b6f0-3b56-4d92-9f06-70b3b468e2d0");
    private static final UUID WITCH_BLADE_SLOW_UUID = UUID.fromString("1a0f7a87-f2c0-4dca-95d4-6242508f63d7");
    private static final UUID DESOLATOR_ARMOR_UUID = UUID.fromString("6b2d4f38-ccda-4f72-8d61-f2bca0f6ad6e");
    /**
     * These keys name entries in entity persistent NBT, which is saved with the world. Renaming a
     * key drops any state stored under the old name.
     */
    private static final String CLARITY_END = "d2w_clarity_end";
    private static final String CLARITY_BONUS = "d2w_clarity_bonus";
    private static final String CLARITY_EFFECT = "d2w_clarity_effect";
    private static final String SALVE_END = "d2w_salve_end";
    private static final String SALVE_BONUS = "d2w_salve_bonus";
    private static final String TANGO_END = "d2w_tango_end";
    private static final String TANGO_BONUS = "d2w_tango_bonus";
    private static final String SOUL_RING_END = "d2w_soul_ring_end";
    private static final String ORB_CORROSION_END = "d2w_oc_end";
    private static final String ORB_CORROSION_REGEN = "d2w_oc_regen";
    private static final String GHOST_END = "d2w_ghost_end";
    private static final String SHADOW_PENDING_END = "d2w_shadow_pending_end";
    private static final String SHADOW_ACTIVE = "d2w_shadow_active";
    private static final String SHADOW_BLOCK_X = "d2w_shadow_block_x";
    private static final String SHADOW_BLOCK_Y = "d2w_shadow_block_y";
    private static final String SHADOW_BLOCK_Z = "d2w_shadow_block_z";
    private static final String SHADOW_BLADE_PENDING_END = "d2w_sblade_pending_end";
    private static final String SHADOW_BLADE_END = "d2w_sblade_end";
    private static final String SHADOW_BLADE_ACTIVE = "d2w_sblade_active";
    private static final String SHADOW_BLADE_SPEED = "d2w_sblade_speed";
    private static final String SHADOW_BLADE_BREAK_BONUS = "d2w_sblade_break_bonus";
    private static final String SHADOW_BLADE_BREAK_READY = "d2w_sblade_break_ready";
    private static final String MAGIC_OWNER = "d2w_magic_owner";
    private static final String MAGIC_OWNER_UNTIL = "d2w_magic_owner_until";
    private static final String PURE_DAMAGE_MARK_TICK = "d2w_pure_damage_mark_tick";
    private static final String PURE_DAMAGE_EXPECTED_AMOUNT = "d2w_pure_damage_expected_amount";
    private static final String FALCON_PUSH_END = "d2w_falcon_push_end";
    private static final String FALCON_PUSH_X = "d2w_falcon_push_x";
    private static final String FALCON_PUSH_Z = "d2w_falcon_push_z";
    private static final double FALCON_PUSH_DISTANCE = 4.0;
    private static final String FORCE_PUSH_END = "d2w_force_push_end";
    private static final String FORCE_PUSH_X = "d2w_force_push_x";
    private static final String FORCE_PUSH_Y = "d2w_force_push_y";
    private static final String FORCE_PUSH_Z = "d2w_force_push_z";
    private static final String FORCE_PUSH_REMAIN = "d2w_force_push_remain";
    private static final double FORCE_PUSH_DISTANCE = 8.0;
    private static final double FALCON_SPEED_SCALE = 8.0;
    private static final String PHASE_END = "d2w_phase_end";
    private static final String PHASE_SPEED = "d2w_phase_speed";
    private static final UUID PHASE_SPEED_UUID = UUID.fromString("1f6c9cc3-95f2-4f8a-8b4a-03efc9f0e1c4");
    private static final String MOM_END = "d2w_mom_end";
    private static final String MOM_SILENCE = "d2w_mom_silence";
    private static final UUID MOM_AS_UUID = UUID.fromString("4d9a1cf5-5f42-4c0b-9b44-7a5b0e1f18a7");
    private static final UUID MOM_MS_UUID = UUID.fromString("a02f22b6-c3ef-4b8d-9a59-5e8d144b2f3f");
    private static final UUID MOM_ARM_UUID = UUID.fromString("52d1d1af-f8c6-46ee-9f1c-0c9b0d1686d2");
    private static final String MIDAS_END = "d2w_midas_end";
    private static final String MIDAS_OWNER = "d2w_midas_owner";
    private static final int MIDAS_GOLD = 260;
    private static final String DOM_OWNER = "d2w_dom_owner";
    private static final String DOM_OWNER_UUID = "d2w_dom_owner_uuid";
    private static final String DOM_REGEN = "d2w_dom_regen";
    private static final String DOM_DMG_BONUS = "d2w_dom_dmg_bonus";
    private static final UUID DOM_HP_UUID = UUID.fromString("d4ad1f34-5c9e-4b0c-8b6a-0d8e4c92c1a1");
    private static final UUID DOM_DMG_UUID = UUID.fromString("b2b3a2a6-7c7b-4a3b-9a6a-7f0e3d4a5c6d");
    private static final UUID DOM_MS_UUID = UUID.fromString("f3b6a7d2-2c65-4a67-9e2d-7f78b2c6f0ab");
    private static final UUID MOB_DIST_HP_UUID = UUID.fromString("0bd2d4c0-4e8f-44be-b5ac-842f51fe7491");
    private static final UUID MOB_DIST_ARMOR_UUID = UUID.fromString("5f45517f-66ac-4bd0-939c-1c46bf29f8f9");
    private static final UUID MOB_DIST_AS_UUID = UUID.fromString("abb2a9c1-2454-4c03-95ff-e50be3ce03db");
    private static final String MOB_EXTRA_HP_CUR = "d2w_mob_extra_hp_cur";
    private static final String MOB_EXTRA_HP_MAX = "d2w_mob_extra_hp_max";
    private static final String MOB_HP_REGEN = "d2w_mob_hp_regen";
    private static final String ALLIES = "d2w_allies";
    private static final String ENEMY_TAG_PREFIX = "d2w_enemy_";
    private static final String BUCKLER_END = "d2w_buckler_end";
    private static final String BUCKLER_EFFECT = "d2w_buckler_effect";
    private static final String BUCKLER_AURA_END = "d2w_buckler_aura_end";
    private static final String BUCKLER_AURA_EFFECT = "d2w_buckler_aura_effect";
    private static final UUID BUCKLER_ARMOR_UUID = UUID.fromString("0a919e77-bf3d-4a86-8b37-2790b30f0a8f");
    private static final String BASIL_AURA_END = "d2w_basil_end";
    private static final String BASIL_BONUS = "d2w_basil_bonus";
    private static final String HEADDRESS_AURA_END = "d2w_headdress_end";
    private static final String HEADDRESS_BONUS = "d2w_headdress_bonus";
    private static final String GREAVES_AURA_END = "d2w_greaves_end";
    private static final String GREAVES_HP_BONUS = "d2w_greaves_hp";
    private static final String GREAVES_MANA_BONUS = "d2w_greaves_mana";
    private static final String PIPE_AURA_END = "d2w_pipe_aura_end";
    private static final String PIPE_AURA_HP_BONUS = "d2w_pipe_aura_hp";
    private static final String PIPE_AURA_MR_BONUS = "d2w_pipe_aura_mr";
    private static final String PIPE_AURA_NEXT = "d2w_pipe_aura_next";
    private static final String PIPE_ACTIVE_END = "d2w_pipe_active_end";
    private static final String PIPE_ACTIVE_MR_BONUS = "d2w_pipe_active_mr";
    private static final String PIPE_CD = "d2w_pipe_cd";
    private static final String PIPE_EFFECT = "d2w_pipe_effect";
    private static final String DISCORD_END = "d2w_discord_end";
    private static final String GLIMMER_END = "d2w_glimmer_end";
    private static final String GLIMMER_REAPPLY_END = "d2w_glimmer_reapply_end";
    private static final String DRUM_END = "d2w_drum_end";
    private static final UUID DRUM_AS_UUID = UUID.fromString("1e5ef5a3-b51e-4c6f-8a2a-7c9b2c4d1c3b");
    private static final UUID DRUM_MS_UUID = UUID.fromString("7d1a8d72-0c66-4f25-9a6c-41cf2c9db6b2");
    private static final String BOOTS_BEARING_END = "d2w_bootsb_end";
    private static final String BOOTS_BEARING_SLOW_IMMUNE_END = "d2w_bootsb_slow_immune_end";
    private static final UUID BOOTS_BEARING_AS_UUID = UUID.fromString("8b40cc0b-bc89-4d8a-bf31-0f91f6570f8c");
    private static final UUID BOOTS_BEARING_MS_UUID = UUID.fromString("0e2a20e0-1b83-4bd4-8e52-d191e38fbf8b");
    private static final String VLAD_END = "d2w_vlad_end";
    private static final String VLAD_MANA_BONUS = "d2w_vlad_mana";
    private static final UUID VLAD_ARMOR_UUID = UUID.fromString("68a6b2f0-9c3c-4b35-9c4a-9e2b81bd7d21");
    private static final String URN_HEAL_END = "d2w_urn_heal_end";
    private static final String URN_HEAL_NEXT = "d2w_urn_heal_next";
    private static final String URN_HEAL_RATE = "d2w_urn_heal_rate";
    private static final String URN_DOT_END = "d2w_urn_dot_end";
    private static final String URN_DOT_NEXT = "d2w_urn_dot_next";
    private static final String URN_DOT_DMG = "d2w_urn_dot_dmg";
    private static final String RESPAWN_STATS_REAPPLY_AT = "d2w_respawn_stats_reapply_at";
    private static final String VESSEL_HEAL_END = "d2w_vessel_heal_end";
    private static final String VESSEL_HEAL_NEXT = "d2w_vessel_heal_next";
    private static final String VESSEL_HEAL_RATE = "d2w_vessel_heal_rate";
    private static final String VESSEL_DOT_END = "d2w_vessel_dot_end";
    private static final String VESSEL_DOT_NEXT = "d2w_vessel_dot_next";
    private static final String VESSEL_DOT_DMG = "d2w_vessel_dot_dmg";
    private static final String WITCH_BLADE_END = "d2w_wb_end";
    private static final String WITCH_BLADE_NEXT = "d2w_wb_next";
    private static final String WITCH_BLADE_DMG = "d2w_wb_dmg";
    private static final String WITCH_BLADE_SLOW = "d2w_wb_slow";
    private static final String WITCH_BLADE_CD = "d2w_wb_cd";
    private static final String PARASMA_END = "d2w_parasma_end";
    private static final String DESOLATOR_END = "d2w_desol_end";
    private static final String DESOLATOR_OWNER = "d2w_desol_owner";
    private static final String CRIT_MARK_TICK = "d2w_crit_tick";
    private static final String CRIT_MARK_SRC = "d2w_crit_src";
    private static final String EULS_END = "d2w_euls_end";
    private static final String EULS_BASE_X = "d2w_euls_x";
    private static final String EULS_BASE_Y = "d2w_euls_y";
    private static final String EULS_BASE_Z = "d2w_euls_z";
    private static final String EULS_HEIGHT = "d2w_euls_h";
    private static final String EULS_ENEMY = "d2w_euls_enemy";
    private static final String EULS_CASTER = "d2w_euls_caster";
    private static final String EULS_PREV_NO_GRAVITY = "d2w_euls_prev_ng";
    private static final String EULS_PREV_NO_AI = "d2w_euls_prev_noai";
    private static final String BASHER_STUN_END = "d2w_basher_stun_end";
    private static final String BASHER_PREV_NO_AI = "d2w_basher_prev_noai";
    private static final String BASHER_EFFECT = "d2w_basher_effect";
    private static final String BASHER_BLINDNESS_OWNED = "d2w_basher_blind_owned";
    private static final String BASHER_STUN_CLIENT_SYNCED = "d2w_basher_stun_client_synced";
    private static final String BASHER_LOCK_X = "d2w_basher_lock_x";
    private static final String BASHER_LOCK_Y = "d2w_basher_lock_y";
    private static final String BASHER_LOCK_Z = "d2w_basher_lock_z";
    private static final String BASHER_LOCK_YAW = "d2w_basher_lock_yaw";
    private static final String BASHER_LOCK_PITCH = "d2w_basher_lock_pitch";
    private static final int BASHER_BLINDNESS_AMPLIFIER = 8;
    private static final int BASHER_BLINDNESS_MIN_VISIBLE_TICKS = 40;
    private static final String ROD_ROOT_END = "d2w_rod_end";
    private static final String ROD_EFFECT = "d2w_rod_effect";
    private static final String TRANQUIL_CD = "d2w_tranquil_cd";
    private static final String TRANQUIL_ACTIVE = "d2w_tranquil_active";
    private static final UUID TRANQUIL_MS_UUID = UUID.fromString("57f0c742-2e17-4c0c-8a84-7f9c339b9627");
    private static final UUID GLIMMER_MS_UUID = UUID.fromString("7a3c1a4f-9f1e-4f6b-9d8a-3a6f9b2c1e7f");
    private static final UUID SHADOW_BLADE_MS_UUID = UUID.fromString("7e2c1bc4-96af-4c8a-a496-5646a2aeeec6");
    private static final String EXT_HOTBAR_SLOT = "d2w_active_hotbar_slot";
    private static final String EXT_PROXY_ACTIVE = "d2w_ext_proxy_active";
    private static final String EXT_PROXY_CUSTOM_SLOT = "d2w_ext_proxy_custom_slot";
    private static final String EXT_PROXY_SAVED = "d2w_ext_proxy_saved_vanilla";
    private static final int EXT_PROXY_VANILLA_SLOT = 8;

    /**
     * RPG data is attached only to Player entities; other entities never expose RPG_DATA.
     */
    @SubscribeEvent
    public static void attachCaps(AttachCapabilitiesEvent<Entity> e) {
        if (e.getObject() instanceof Player) {
            e.addCapability(KEY, new Provider());
        }
    }

    /**
     * This holds a single RpgData per entity for its whole lifetime; NBT save and load delegate
     * straight to it.
     */
    private static class Provider implements ICapabilitySerializable<CompoundTag> {
        private final RpgData data = new RpgData();
        /**
         * Every lookup receives a view of this same data instance, so changes made through one
         * holder are seen by all.
         */
        private final LazyOptional<IRpgData> opt = LazyOptional.of(() -> data);

        @Nonnull
        @Override
        public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
            // Only RPG_DATA is answered; any other capability, on any side, gets an empty
            // optional.
            return cap == RpgCapabilities.RPG_DATA ? opt.cast() : LazyOptional.empty();
        }

        @Override
        public CompoundTag serializeNBT() {
            return data.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            data.deserializeNBT(nbt);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone e) {
        // Only the server-side copy is handled; a client-side clone leaves the new player's data
        // untouched.
        if (!(e.getEntity() instanceof ServerPlayer newP)) return;

        // Capabilities of the player being replaced are already invalidated by the time Clone
        // fires, so they must be revived before the old data can be read and copied.
        e.getOriginal().reviveCaps();
        try {
            e.getOriginal().getCapability(RpgCapabilities.RPG_DATA).ifPresent(src -> copyRpgData(newP, src));
        } finally {
            // This runs in finally so the original's capabilities are invalidated again even if
            // the copy throws, leaving the old entity holding no live capability.
            e.getOriginal().invalidateCaps();
        }
    }

    /**
     * This rebuilds the respawned player's stats from level, items and active timed bonuses, then
     * resyncs all client-visible state.
     */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;

        // Basher stun state is resolved from persistent data and pushed to the client first. Both
        // calls come before the channel check below, so they run even when the network channel is
        // null.
        handleBasherStun(p, p.getPersistentData());
        syncBasherStun(p, isBasherStunned(p), true);

        // A player without RPG data is treated as level 1.
        int lvl = p.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);

        p.getCapability(StatCapabilities.STATS).ifPresent(sd -> setStatsFromLevel(lvl, sd));

        ItemStatHelper.Bonus b = ItemStatHelper.bonuses(p);
        float clarityBonus = getClarityBonus(p);
        float basiliusBonus = getBasiliusBonus(p);
        float vladManaBonus = getVladManaBonus(p);
        float salveBonus = getSalveBonus(p);
        float tangoBonus = getTangoBonus(p);
        float headdressBonus = getHeaddressBonus(p);
        float tranquilBonus = getTranquilBonus(p);
        float drumAtkBonus = getDrumAtkSpeedBonus(p);
        float drumMsBonus = getDrumMoveSpeedBonus(p);
        // This call rebuilds stats from the level plus all bonuses, so every timed bonus must be
        // folded in here. Health regen adds salve, tango, headdress and tranquil. Mana regen adds
        // clarity, basilius and vlad. Attack and move speed add the drum bonuses. The same
        // argument list appears in onLogin, and the two must be kept identical.
        StatApplier.applyFromLevelWithBonuses(
            p,
            lvl,
            b.str,
            b.agi,
            b.intel,
            b.maxHp,
            b.hpRegen + salveBonus + tangoBonus + headdressBonus + tranquilBonus,
            b.manaRegen + clarityBonus + basiliusBonus + vladManaBonus,
            b.manaMaxPct,
            b.atkSpeed + drumAtkBonus,
            b.moveSpeed + drumMsBonus,
            b.armor,
            b.damage
        );
        // The soul ring bonus is applied on its own after the rebuild, not through the sums passed
        // above.
        applySoulRingBonus(p);

        // This comes after the stat rebuild and the soul ring bonus, so whatever it reads reflects
        // the freshly applied attributes.
        p.m_21153_(p.m_21233_());
        p.getCapability(ManaCapabilities.MANA_DATA).ifPresent(md -> fillMana(md));
        // stats are applied again a couple of ticks after respawn
        p.getPersistentData().m_128356_(RESPAWN_STATS_REAPPLY_AT, p.m_9236_().m_46467_() + 2L);

        // Every stat, health and persistent-data change above has already been made on the server,
        // so a null channel skips only the client sync. The reapply tick is stored before this
        // return, so it survives either way.
        if (RpgNetwork.CHANNEL == null) return;

        p.getCapability(RpgCapabilities.RPG_DATA).ifPresent(data -> sendRpgSync(p, data));

        StatEvents.sendStats(p);
        sendVitalsTo(p);
        p.getCapability(GoldCapabilities.GOLD_DATA).ifPresent(gold -> sendGoldSync(p, gold));
        sendClaritySync(p);
        sendSalveSync(p);
        sendTangoSync(p);
        sendShadowAmuletSync(p);
        // The ghost end is read here and passed in explicitly rather than looked up by the sync
        // method.
        sendGhostSync(p, getGhostEnd(p));
        sendSoulRingSync(p);
        sendPhaseBootsSync(p);
        sendMomSync(p);
        sendBucklerSync(p);
        // The cast bar is force-synced last, after every other state packet has been sent.
        CastBarServer.forceSyncTo(p);
    }

    /**
     * This mirrors onRespawn without the basher stun handling, the health and mana reset and the
     * scheduled stat reapply.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;

        // As on respawn, a missing RPG capability falls back to level 1.
        int lvl = p.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);

        p.getCapability(StatCapabilities.STATS).ifPresent(sd -> setStatsFromLevel(lvl, sd));

        ItemStatHelper.Bonus b = ItemStatHelper.bonuses(p);
        float clarityBonus = getClarityBonus(p);
        float basiliusBonus = getBasiliusBonus(p);
        float vladManaBonus = getVladManaBonus(p);
        float salveBonus = getSalveBonus(p);
        float tangoBonus = getTangoBonus(p);
        float headdressBonus = getHeaddressBonus(p);
        float tranquilBonus = getTranquilBonus(p);
        float drumAtkBonus = getDrumAtkSpeedBonus(p);
        float drumMsBonus = getDrumMoveSpeedBonus(p);
        // This must keep the same argument list as onRespawn so login and respawn produce the same
        // stats.
        StatApplier.applyFromLevelWithBonuses(
            p,
            lvl,
            b.str,
            b.agi,
            b.intel,
            b.maxHp,
            b.hpRegen + salveBonus + tangoBonus + headdressBonus + tranquilBonus,
            b.manaRegen + clarityBonus + basiliusBonus + vladManaBonus,
            b.manaMaxPct,
            b.atkSpeed + drumAtkBonus,
            b.moveSpeed + drumMsBonus,
            b.armor,
            b.damage
        );
        // As on respawn, the soul ring bonus is applied after the rebuild, not through the bonus
        // sums.
        applySoulRingBonus(p);

        // Stats are already applied on the server; a null channel skips only the client sync.
        if (RpgNetwork.CHANNEL == null) return;

        p.getCapability(RpgCapabilities.RPG_DATA).ifPresent(data -> sendRpgSync(p, data));

        StatEvents.sendStats(p);
        sendVitalsTo(p);
        p.getCapability(GoldCapabilities.GOLD_DATA).ifPresent(gold -> sendGoldSync(p, gold));
        sendClaritySync(p);
        sendSalveSync(p);
        sendTangoSync(p);
        sendShadowAmuletSync(p);
        sendGhostSync(p, getGhostEnd(p));
        sendSoulRingSync(p);
        sendPhaseBootsSync(p);
        sendMomSync(p);
        sendBucklerSync(p);
        CastBarServer.forceSyncTo(p);
    }

    private static void copyRpgData(ServerPlayer newP, IRpgData src) {
        newP.getCapability(RpgCapabilities.RPG_DATA).ifPresent(dst -> dst.set(src.getLevel(), src.getExp(), src.getNextReq()));
    }

    private static void setStatsFromLevel(int lvl, IStatData sd) {
        sd.setFromLevel(lvl);
    }

    private static void fillMana(IManaData md) {
        md.setMana(md.getMaxMana());
    }

    private static void sendRpgSync(ServerPlayer p, IRpgData data) {
        RpgNetwork.sendToClient(p, new RpgSyncPacket(data.getLevel(), data.getExp(), data.getNextReq()));
    }

    private static void sendGoldSync(ServerPlayer p, IGoldData gold) {
        RpgNetwork.sendToClient(p, new GoldSyncPacket(gold.getGold()));
    }

    /**
     * Maxes are set from the level, then item and buff bonuses are applied; current HP and mana
     * stay where they are. If the capability is missing, the level defaults to 1.
     */
    public static void reapplyPlayerStatsAndVitals(ServerPlayer p) {
        int lvl = p.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);

        p.getCapability(StatCapabilities.STATS).ifPresent(sd -> sd.setFromLevel(lvl));

        ItemStatHelper.Bonus itemBonus = ItemStatHelper.bonuses(p);
        float clarityMana = getClarityBonus(p);
        float basiliusMana = getBasiliusBonus(p);
        float vladMana = getVladManaBonus(p);
        float salve = getSalveBonus(p);
        float tango = getTangoBonus(p);
        float headdress = getHeaddressBonus(p);
        float tranquil = getTranquilBonus(p);
        float atkSpeedBuff = getDrumAtkSpeedBonus(p);
        float moveSpeedBuff = getDrumMoveSpeedBonus(p);
        StatApplier.applyFromLevelWithBonuses(p, lvl,
                itemBonus.str, itemBonus.agi, itemBonus.intel,
                itemBonus.maxHp, itemBonus.hpRegen + salve + tango + headdress + tranquil, itemBonus.manaRegen + clarityMana + basiliusMana + vladMana, itemBonus.manaMaxPct,
                itemBonus.atkSpeed + atkSpeedBuff, itemBonus.moveSpeed + moveSpeedBuff,
                itemBonus.armor, itemBonus.damage);
        applySoulRingBonus(p);

        StatEvents.sendStats(p);
        sendVitalsTo(p);
    }

    // --- tick ---

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase and the server side count, so this body runs once per player tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p)) return;

        long now = p.m_9236_().m_46467_();
        long reapplyAt = p.getPersistentData().m_128454_("d2w_respawn_stats_reapply_at");
        // A missing key reads as 0, so nothing is scheduled. The key is removed before the
        // reapply, so the full reset happens only once per scheduled respawn.
        if (reapplyAt > 0L && now >= reapplyAt) {
            p.getPersistentData().m_128473_("d2w_respawn_stats_reapply_at");
            reapplyPlayerStatsAndVitals(p);
            p.m_21153_(p.m_21233_());
            p.getCapability(ManaCapabilities.MANA_DATA).ifPresent(md -> md.setMana(md.getMaxMana()));
        }
        syncExtendedHotbarProxy(p);

        handleTeleport(p);
        CastBarServer.syncTo(p);
        handleClarity(p);
        handleSalve(p);
        handleTango(p);
        handleSoulRing(p);
        handleGhostScepter(p);
        handleShadowAmulet(p);
        handleFalconBladePush(p);
        handlePhaseBoots(p);
        handleShadowBlade(p);
        handleMaskOfMadness(p);
        handleTranquilBoots(p);
        handleBuckler(p);
        handlePipeActive(p);
        handleEulsActionLock(p);
        handleBasherActionLock(p);

        // Auras are refreshed once per second, not every tick.
        if (p.f_19797_ % 20 == 0) {
            handleBasiliusAura(p);
            handleHeaddressAura(p);
            handleGreavesAura(p);
            handlePipeAura(p);
            handleVladAura(p);
        }

        // Refresh the attack speed override every 5 ticks.
        if (p.f_19797_ % 5 == 0) {
            int lvl = p.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
            ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(p);
            int effAgi = DotaStats.agiFromLevel(lvl) + bonus.agi;
            float atkSpeedBuff = getDrumAtkSpeedBonus(p);
            float effAtkSpeed = DotaStats.attackSpeed(effAgi) + bonus.atkSpeed + atkSpeedBuff;
            StatApplier.refreshAttackSpeedOverride(p, effAtkSpeed);
        }

        if (p.f_19797_ % 20 == 0) {
            int lvl = p.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
            ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(p);
            float clarityMana = getClarityBonus(p);
            float basiliusMana = getBasiliusBonus(p);
            float vladMana = getVladManaBonus(p);
            float salve = getSalveBonus(p);
            float tango = getTangoBonus(p);
            float headdress = getHeaddressBonus(p);
            float tranquil = getTranquilBonus(p);
            float atkSpeedBuff = getDrumAtkSpeedBonus(p);
            float moveSpeedBuff = getDrumMoveSpeedBonus(p);
            StatApplier.applyFromLevelWithBonuses(p, lvl,
                    bonus.str, bonus.agi, bonus.intel,
                    bonus.maxHp, bonus.hpRegen + salve + tango + headdress + tranquil, bonus.manaRegen + clarityMana + basiliusMana + vladMana, bonus.manaMaxPct,
                    bonus.atkSpeed + atkSpeedBuff, bonus.moveSpeed + moveSpeedBuff,
                    bonus.armor, bonus.damage);
            applySoulRingBonus(p);

            // Manual HP regen from level and item boosts.
            ItemStatHelper.EffectiveStats eff = ItemStatHelper.fromLevelAndBonus(lvl,
                    bonus.str, bonus.agi, bonus.intel,
                    bonus.maxHp, bonus.hpRegen + salve + tango + headdress + tranquil, bonus.manaRegen + clarityMana + basiliusMana + vladMana, bonus.manaMaxPct,
                    bonus.atkSpeed + atkSpeedBuff, bonus.moveSpeed + moveSpeedBuff,
                    bonus.armor, bonus.magicResist, bonus.damage);

            float hreg = eff.hpRegen;          // HP/sec from level + items
            hreg = applyVesselHealMultiplier(p, hreg);
            float frostPenalty = getOrbFrostRegenPenalty(p);
            // The penalties multiply rather than add. With 10 HP/s, a 0.3 frost penalty and a 0.2
            // corrosion penalty, the heal is 10 * 0.7 * 0.8 = 5.6. If the result is zero or below,
            // no heal is applied.
            if (frostPenalty > 0f) hreg *= (1f - frostPenalty);
            float corrosionPenalty = getOrbCorrosionRegenPenalty(p);
            if (corrosionPenalty > 0f) hreg *= (1f - corrosionPenalty);
            // This heal runs once every 20 ticks, so the per-second rate is applied directly.
            // Players already at max HP are skipped.
            if (hreg > 0f && p.m_21223_() < p.m_21233_()) {
                p.m_5634_(hreg); // every 20 ticks = 1 second
            }

            p.getCapability(ManaCapabilities.MANA_DATA).ifPresent(mana -> {
                float mreg = bonus.manaRegen + clarityMana + basiliusMana + vladMana; // Natural mana regen disabled, only item-based
                if (mreg > 0f && mana.getMana() < mana.getMaxMana()) {
                    mana.add(mreg);
                }
            });

            if (RpgNetwork.CHANNEL != null) StatEvents.sendStats(p);
        }

        // Vitals are sent every tick, but the full stat sync goes out only once per second.
        if (RpgNetwork.CHANNEL != null) sendVitalsTo(p);

        // At 20 ticks per second, this gives 1 XP every 5 seconds and 1 gold every 10 seconds.
        if (p.f_19797_ % 100 == 0) giveExp(p, 1);  // +1 XP every 5 seconds
        if (p.f_19797_ % 200 == 0) giveGold(p, 1); // +1 gold every 10 seconds
    }

    // --- commands ---

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(RpgCommand.register());
    }

    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Player deaths give no rewards and have no boss handling.
        if (dead instanceof Player) return;
        if (dead.m_9236_().f_46443_) return;
        if (dead instanceof BossPudgeEntity) {
            Level level = dead.m_9236_();
            if (level instanceof ServerLevel serverLevel) {
                DungeSavedData.get(serverLevel).clearActiveBoss(dead.m_20148_());
            }
        }
        // Boss cleanup runs before the killer check, so a boss killed by a mob, the environment or
        // a non-player source is still cleared from the dungeon data. Only the rewards below need
        // a player killer.
        Entity src = event.getSource().m_7639_();
        if (!(src instanceof ServerPlayer killer)) return;

        // EXP based on mob type
        int expToAdd = getExpForEntity(dead);
        giveExp(killer, expToAdd);

        // Gold based on mob type
        int goldToAdd = getGoldForEntity(dead);
        giveGold(killer, goldToAdd);

        if (dead instanceof BossPudgeEntity) {
            dropBossSpheres(dead);
        }
    }

    private static void dropBossSpheres(LivingEntity dead) {
        // This is the horizontal distance from the world origin, using x and z only. Height does
        // not change the drop odds.
        double dist = Math.sqrt(dead.m_20185_() * dead.m_20185_() + dead.m_20189_() * dead.m_20189_());
        // Drop chances shift with horizontal distance from the world origin.
        double worldEnd = 30_000_000.0;
        // Each tier is rolled on its own, so one kill can drop several spheres. At distance 0 only
        // common can drop, at 100%. At 3,000,000 blocks common is 100 - 95 * 0.1 = 90.5%.
        double common = lerpByDistance(dist, 0.0, worldEnd, 100.0, 5.0);
        // Rare odds jump from 0 to 40% at 500 blocks, then fall toward 20% at the world edge.
        // Mythical and legendary also start at a nonzero value at their thresholds and rise from
        // there.
        double rare = dist < 500.0 ? 0.0 : lerpByDistance(dist, 500.0, worldEnd, 40.0, 20.0);
        double mythical = dist < 1500.0 ? 0.0 : lerpByDistance(dist, 1500.0, worldEnd, 15.0, 60.0);
        double legendary = dist < 4000.0 ? 0.0 : lerpByDistance(dist, 4000.0, worldEnd, 3.0, 30.0);

        if (rollPct(dead, common)) dead.m_19983_(new ItemStack(RpgRegistry.SPHERE_COMMON_ITEM.get()));
        if (rollPct(dead, rare)) dead.m_19983_(new ItemStack(RpgRegistry.SPHERE_RARE_ITEM.get()));
        if (rollPct(dead, mythical)) dead.m_19983_(new ItemStack(RpgRegistry.SPHERE_MYTHICAL_ITEM.get()));
        if (rollPct(dead, legendary)) dead.m_19983_(new ItemStack(RpgRegistry.SPHERE_LEGENDARY_ITEM.get()));
    }

    /**
     * Percentages at or below 0 never drop and those at or above 100 always drop, whatever the
     * roll. For 37.5 the roll, scaled to 0 to 100, must fall below 37.5.
     */
    private static boolean rollPct(LivingEntity dead, double pct) {
        if (pct <= 0.0) return false;
        if (pct >= 100.0) return true;
        return dead.m_217043_().m_188500_() * 100.0 < pct;
    }

    /**
     * Outside the start and end range the result clamps to v0 or v1. Callers must pass end greater
     * than start, or t divides by zero.
     */
    private static double lerpByDistance(double distance, double start, double end, double v0, double v1) {
        if (distance <= start) return v0;
        if (distance >= end) return v1;
        double t = (distance - start) / (end - start);
        return v0 + (v1 - v0) * t;
    }

    @SubscribeEvent
    public static void onLivingDeathUrn(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.m_9236_().f_46443_) return;
        Level level = dead.m_9236_();
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Only player and boss deaths charge urns.
        if (!(dead instanceof Player) && !isBossEntity(dead)) return;

        double radius = 50.0;
        AABB box = dead.m_20191_().m_82400_(radius);
        ServerPlayer chosen = null;
        double bestDist = Double.MAX_VALUE;
        // The nearest player holding a urn within 50 blocks gets the charge. On an equal distance,
        // the first player found keeps it.
        for (ServerPlayer p : serverLevel.m_45976_(ServerPlayer.class, box)) {
            // Allies of a dead player do not get a charge from that death.
            if (dead instanceof ServerPlayer deadP && isAllied(p, deadP)) continue;

            ItemStack candidateUrn = findPrimaryUrn(p);
            if (candidateUrn.m_41619_()) continue;

            double dist = p.m_20280_(dead);
            if (dist < bestDist) {
                bestDist = dist;
                chosen = p;
            }
        }

        if (chosen == null) return;
        // The urn is looked up again on the chosen player, because the loop stores only the
        // player, not the stack.
        ItemStack urn = findPrimaryUrn(chosen);
        if (urn.m_41619_()) return;
        addUrnCharge(urn, serverLevel.m_46467_());
        chosen.m_150109_().m_6596_();
    }

    /** Combat blink block: after a hit from another player, no blink for 3s. */
    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer target)) return;
        Entity src = event.getSource().m_7639_();
        if (!(src instanceof ServerPlayer attacker)) return;
        // Self-inflicted damage does not block blink or break regen.
        if (attacker == target) return;
        // Only hits above 10 damage tag the target with the attacker's enemy tag.
        if (event.getAmount() > 10f) target.m_20049_(enemyTag(attacker));
        clearClarity(target);   // Dota: hitting a hero breaks Clarity
        clearSalve(target);     // Dota: Flask regen ends on damage
        // 3s block of blink after hit (60 ticks)
        target.getPersistentData().m_128356_("d2w_blink_block_until", target.m_9236_().m_46467_() + 60);
    }

    @SubscribeEvent
    public static void onLivingHurtTranquil(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer target)) return;
        if (!hasTranquilBoots(target)) return;
        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        // Any damage (player/mob/boss) starts a 13s cooldown for new stacking.
        tag.m_128356_("d2w_tranquil_cd", now + 260L);
        // Damage also breaks active stack immediately.
        if (tag.m_128471_("d2w_tranquil_active")) {
            tag.m_128379_("d2w_tranquil_active", false);
            // Stats are removed only when the active flag was set, so they are not removed twice.
            removeTranquilStats(target);
        }
        setTranquilStackActive(target, false);
    }

    // Urn and vessel heals end when the target is hurt by a non-allied player or by a boss.
    @SubscribeEvent
    public static void onLivingHurtUrnBreak(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        LivingEntity target = event.getEntity();
        CompoundTag tag = target.getPersistentData();
        // Entities with no urn or vessel heal running leave early.
        if (!tag.m_128441_("d2w_urn_heal_end") && !tag.m_128441_("d2w_vessel_heal_end")) return;
        Entity source = event.getSource().m_7639_();
        if (source instanceof ServerPlayer attacker) {
            if (!isUrnAlly(attacker, target)) {
                clearUrnHeal(tag);
                clearVesselHeal(tag);
            }
        } else if (source instanceof LivingEntity le && isBossEntity(le)) {
            clearUrnHeal(tag);
            clearVesselHeal(tag);
        }
    }

    // --- anti-ally protection ---

    /** Prevent friendly fire: players cannot damage allied players. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtAllies(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;
        if (!(event.getEntity() instanceof ServerPlayer target)) return;
        ServerPlayer attacker = getAttackingPlayer(event);
        // A null attacker means no player could be found by any path in getAttackingPlayer, so the
        // damage goes through.
        if (attacker == null || attacker == target) return;
        if (!isAllied(attacker, target)) return;
        // This runs at HIGHEST priority so later hurt listeners see the hit already zeroed and
        // cancelled. Events that were already cancelled are left untouched.
        event.setAmount(0f);
        event.setCanceled(true);
    }

    /** Dominated mobs take no damage from their owner or from the owner's allies. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtDominateOwner(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        CompoundTag tag = mob.getPersistentData();
        if (!tag.m_128403_("d2w_dom_owner")) return;
        UUID ownerId = tag.m_128342_("d2w_dom_owner");
        ServerPlayer attacker = getAttackingPlayer(event);
        // A direct match on the owner UUID needs no lookup. The ally check uses the owner resolved
        // from the server player list.
        if (attacker != null && (ownerId.equals(attacker.m_20148_()) || isAllied(attacker, resolveDominateOwner(mob, ownerId)))) {
            event.setCanceled(true);
            event.setAmount(0f);
        }
    }

    /**
     * The checks run in order: a player as the source entity, then the player who owns a
     * projectile, then resolveMagicOwner on the hurt entity.
     */
    private static ServerPlayer getAttackingPlayer(LivingHurtEvent event) {
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();

        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer sp) {
            attacker = sp;
        } else if (directEntity instanceof Projectile proj) {
            Entity owner = proj.m_19749_();
            if (owner instanceof ServerPlayer sp) attacker = sp;
        }

        if (attacker == null) {
            attacker = resolveMagicOwner(event.getEntity());
        }
        return attacker;
    }

    @Nullable
    private static ServerPlayer resolveDominateOwner(LivingEntity target, UUID ownerId) {
        if (target == null || ownerId == null) return null;
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel serverLevel)) return null;
        // This returns null when no player with that UUID is in the server player list.
        return serverLevel.m_7654_().m_6846_().m_11259_(ownerId);
    }

    @SubscribeEvent
    public static void onRightClickItemShadowAmulet(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Shadow Amulet breaks when casting.
        breakShadowInvisibility(p, false);
        breakGlimmerInvisibility(p);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onArrowLooseRequireFullCharge(ArrowLooseEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) return;
        ItemStack bow = event.getBow();
        if (bow == null || !(bow.m_41720_() instanceof BowItem)) return;

        int requiredCharge = getAttackSpeedIntervalTicks(serverPlayer);
        // The bow must be drawn at least as long as the attack-speed interval. Shorter draws are
        // cancelled with a red action-bar message.
        if (event.getCharge() < requiredCharge) {
            event.setCanceled(true);
            serverPlayer.m_5661_(Component.m_237113_("Bow must be fully charged").m_130940_(ChatFormatting.RED), true);
            return;
        }

        // Once threshold is reached, fire immediately.
        event.setCharge(20);
    }

    @SubscribeEvent
    public static void onRightClickBlockShadowAmulet(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Shadow Amulet breaks when casting on blocks.
        breakShadowInvisibility(p, false);
        breakGlimmerInvisibility(p);
    }

    @SubscribeEvent
    public static void onLeftClickBlockGlimmer(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Hitting a block breaks invisibility.
        breakShadowInvisibility(p, false);
        breakGlimmerInvisibility(p);
    }

    @SubscribeEvent
    public static void onRightClickEntityShadowAmulet(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Interacting with an entity breaks invisibility.
        breakShadowInvisibility(p, false);
        breakGlimmerInvisibility(p);
    }

    @SubscribeEvent
    public static void onAttackEntityGlimmer(AttackEntityEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Entering combat breaks shadow/glimmer invisibility.
        breakShadowInvisibility(p, true);
        breakGlimmerInvisibility(p);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttackEulsInvulnerable(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (isEulsCycloned(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttackActionLocked(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        Entity source = event.getSource().m_7639_();
        if (source instanceof LivingEntity attacker && isActionLocked(attacker)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttackBypassInvulnFrames(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!isDotaDrivenDamage(event) && resolvePhysicalOrDominatedAttacker(event) == null) return;
        // Dota-driven and player/dominated attacks ignore the vanilla hit cooldown.
        event.getEntity().f_19802_ = 0;
        event.getEntity().f_20916_ = 0;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttackEntityEulsLocked(AttackEntityEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (isActionLocked(p)) {
            event.setCanceled(true);
            return;
        }
        Entity target = event.getTarget();
        if (target instanceof LivingEntity le && isEulsCycloned(le)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttackEntityRequireFullCooldown(AttackEntityEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        long now = p.m_9236_().m_46467_();
        var tag = p.getPersistentData();
        long last = tag.m_128454_("d2w_last_player_attack_tick");
        int interval = getAttackSpeedIntervalTicks(p);
        // A stored tick of 0 means no attack yet, so the first attack always passes. With an
        // interval of 15 and a last attack at tick 100, a swing at tick 110 is cancelled and one
        // at tick 115 is allowed.
        if (last > 0 && (now - last) < interval) {
            event.setCanceled(true);
            return;
        }
        // The timestamp is stored only for accepted attacks. Cancelled swings do not push the
        // cooldown further back.
        tag.m_128356_("d2w_last_player_attack_tick", now);
        forceFullVanillaAttackStrength(p);
        // Dota attacks are not gated by vanilla 0.5s victim invulnerability frames.
        Entity target = event.getTarget();
        if (target instanceof LivingEntity le) {
            le.f_19802_ = 0;
            le.f_20916_ = 0;
        }
    }

    /**
     * Converts attack speed into ticks between attacks. A non-finite or non-positive speed falls
     * back to 4.0, so the division never sees zero.
     */
    public static int getAttackSpeedIntervalTicks(LivingEntity player) {
        double attackSpeed = player.m_21133_(Attributes.f_22283_);
        if (!Double.isFinite(attackSpeed) || attackSpeed <= 0.0D) {
            attackSpeed = BASE_DOTA_ATTACK_SPEED;
        }
        // For example, speed 4.0 gives ceil(20/4) = 5 ticks and 1.6 gives ceil(12.5) = 13. Speed
        // 20 gives 1, which the floor raises to 2.
        return Math.max(MIN_PLAYER_ATTACK_INTERVAL_TICKS, (int) Math.ceil(20.0D / attackSpeed));
    }

    /**
     * A null entity, or a speed that is non-finite or not above zero, yields 4.0, so callers can
     * always divide by the result.
     */
    public static double getPositiveAttackSpeed(LivingEntity entity) {
        double attackSpeed = entity != null ? entity.m_21133_(Attributes.f_22283_) : BASE_DOTA_ATTACK_SPEED;
        return Double.isFinite(attackSpeed) && attackSpeed > 0.0D ? attackSpeed : BASE_DOTA_ATTACK_SPEED;
    }

    /**
     * Only main-hand item modifiers for this attribute are removed. At HIGHEST priority this runs
     * first, so handlers that run later can still add their own.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onItemAttributeModifierRemoveVanillaAttackSpeed(ItemAttributeModifierEvent event) {
        if (event.getSlotType() != EquipmentSlot.MAINHAND) {
            return;
        }
        event.removeAttribute(Attributes.f_22283_);
    }

    /**
     * Raises the ticker to at least ceil(m_36333_()), and to at least 1. A higher ticker is left
     * as it is and never lowered. A null player is ignored.
     */
    private static void forceFullVanillaAttackStrength(ServerPlayer player) {
        if (player == null) {
            return;
        }
        int full = Math.max(1, (int) Math.ceil(player.m_36333_()));
        LivingEntityAttackStrengthAccessor accessor = (LivingEntityAttackStrengthAccessor) player;
        if (accessor.d2w$getAttackStrengthTicker() < full) {
            accessor.d2w$setAttackStrengthTicker(full);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCriticalHitDisableJumpCrit(CriticalHitEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        // The multiplier is reset to 1.0 as well as denied, so a jump hit deals no extra damage.
        if (event.isVanillaCritical()) {
            event.setDamageModifier(1.0F);
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItemEulsLocked(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer p)) {
            return;
        }
        // Active items are refused unless a custom active slot is selected; a negative slot means
        // none. This check runs before the action lock.
        if (isDotaActiveItem(event.getItemStack())
                && getSelectedActiveCustomSlot(p) < 0) {
            event.setCanceled(true);
            return;
        }
        if (isActionLocked(p)) {
            event.setCanceled(true);
            return;
        }
        ItemStack stack = event.getItemStack();
        // Rooted players are only kept from using restricted items. Other right-click uses still
        // go through.
        if (isRodRooted(p) && isRodRestrictedItem(stack.m_41720_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlockEulsLocked(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer p)) {
            return;
        }
        if (isDotaActiveItem(event.getItemStack())
                && getSelectedActiveCustomSlot(p) < 0) {
            event.setCanceled(true);
            return;
        }
        if (isActionLocked(p)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteractEulsLocked(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer p)) {
            return;
        }
        if (isDotaActiveItem(event.getItemStack())
                && getSelectedActiveCustomSlot(p) < 0) {
            event.setCanceled(true);
            return;
        }
        if (isActionLocked(p)) {
            event.setCanceled(true);
            return;
        }
        Entity entity = event.getTarget();
        // Players cannot interact with a cycloned living target.
        if (entity instanceof LivingEntity target && isEulsCycloned(target)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLeftClickBlockEulsLocked(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer p)) {
            return;
        }
        if (isActionLocked(p)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreakBlockEulsLocked(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer p)) {
            return;
        }
        // Invisibility ends before the lock check, so an attempted break still reveals the player
        // even when it is cancelled.
        breakShadowInvisibility(p, false);
        breakGlimmerInvisibility(p);
        if (isActionLocked(p)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlaceBlockEulsLocked(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        // As with breaking, a placement attempt reveals the player whether or not it is then
        // cancelled.
        breakShadowInvisibility(p, false);
        breakGlimmerInvisibility(p);
        if (isActionLocked(p)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingHurtShadowAmuletBreak(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer sp) {
            attacker = sp;
        } else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer sp) {
            attacker = sp;
        }
        if (attacker == null) {
            return;
        }
        // A hit counts as physical unless its source has one of the two damage types treated as
        // magic throughout this class.
        boolean physicalAttack = !event.getSource().m_276093_(DamageTypes.f_268515_)
                && !event.getSource().m_276093_(DamageTypes.f_268530_);
        breakShadowInvisibility(attacker, physicalAttack);
        CompoundTag attackerTag = attacker.getPersistentData();
        // One-shot bonus damage stored by the shadow blade break
        if (attackerTag.m_128441_("d2w_sblade_bonus_damage_once")) {
            float extra = attackerTag.m_128457_("d2w_sblade_bonus_damage_once");
            if (extra > 0.0F) {
                event.setAmount(event.getAmount() + extra);
            }
            // The bonus is removed after the first credited hit even if the stored value was zero
            // or negative. This handler does not skip events that are already cancelled.
            attackerTag.m_128473_("d2w_sblade_bonus_damage_once");
        }
        breakGlimmerInvisibility(attacker);
    }

    @SubscribeEvent
    public static void onLivingChangeTargetShadowAmulet(LivingChangeTargetEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (!(event.getEntity() instanceof Mob)) {
            return;
        }
        LivingEntity target = event.getNewTarget();
        if (!(target instanceof ServerPlayer sp)) {
            return;
        }
        // While any of these states holds, mobs cannot pick this player as a new target. The tick
        // handler below also clears a target the mob already held.
        if (isShadowActive(sp) || isShadowBladeActive(sp) || isShadowBladePending(sp) || isGlimmerInvisible(sp)) {
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent
    public static void onLivingChangeTargetDominate(LivingChangeTargetEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        LivingEntity target = event.getNewTarget();
        if (target == null) {
            return;
        }
        CompoundTag tag = mob.getPersistentData();
        // A mob is never allowed to target itself.
        if (target == mob) {
            event.setNewTarget(null);
            return;
        }
        // The owner is looked up by UUID. If the owner is offline the ally check is skipped, but
        // the owner-only check below still applies.
        if (tag.m_128403_("d2w_dom_owner") && target instanceof ServerPlayer targetPlayer) {
            Level level = mob.m_9236_();
            if (level instanceof ServerLevel serverLevel) {
                ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(
                        tag.m_128342_("d2w_dom_owner")
                );
                if (owner != null && isAllied(owner, targetPlayer)) {
                    event.setNewTarget(null);
                    return;
                }
            }
        }
        if (tag.m_128403_("d2w_dom_owner")
                && tag.m_128342_("d2w_dom_owner").equals(target.m_20148_())) {
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent
    public static void onLivingHurtEvasion(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (event.isCanceled()) {
            return;
        }
        LivingEntity target = event.getEntity();
        // Evasion applies only to hits from a living source or a projectile. Magic-typed hits are
        // never evaded.
        if (!(event.getSource().m_7639_() instanceof LivingEntity)
                && !(event.getSource().m_7640_() instanceof Projectile)) {
            return;
        }
        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }
        float evasion = getEvasionChance(target);
        if (evasion <= 0.0F) {
            return;
        }
        float roll = target.m_217043_().m_188501_();
        // A hit is evaded when the roll is at or below the chance. With a chance of 0.25, about
        // one hit in four misses.
        if (roll > evasion) {
            return;
        }
        // Javelin and wb bonus hits stored for this game tick cannot be evaded. The javelin
        // handler records the tick right before its nested hurt call, and that call fires this
        // handler again.
        long javTick = target.getPersistentData().m_128454_("d2w_jav_proc_tick");
        if (javTick == target.m_9236_().m_46467_()) {
            return;
        }
        long wbTick = target.getPersistentData().m_128454_("d2w_wb_proc_tick");
        if (wbTick == target.m_9236_().m_46467_()) {
            return;
        }
        // The amount is zeroed as well as the event cancelled, so the LOW-priority indicator
        // handler returns early for misses.
        event.setAmount(0.0F);
        event.setCanceled(true);
        // Packets are sent only once the network channel exists.
        if (RpgNetwork.CHANNEL != null) {
            RpgNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> target),
                    new MissIndicatorPacket(target.m_19879_()));
        }
    }

    @SubscribeEvent
    public static void onLivingTickShadowAmulet(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        LivingEntity target = mob.m_5448_();
        if (!(target instanceof ServerPlayer sp)) {
            return;
        }
        if (isShadowActive(sp) || isShadowBladeActive(sp) || isShadowBladePending(sp) || isGlimmerInvisible(sp)) {
            mob.m_6710_(null);
        }
    }

    /**
     * HIGHEST priority lets a ghost's immunity cancel the hit before evasion and lifesteal see it.
     * Magic-typed damage still lands.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtGhostImmunity(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (event.isCanceled()) {
            return;
        }
        LivingEntity target = event.getEntity();
        if (!(target instanceof ServerPlayer sp)) {
            return;
        }
        if (!isGhostActive(sp)) {
            return;
        }
        boolean isMagic = event.getSource().m_276093_(DamageTypes.f_268515_)
                || event.getSource().m_276093_(DamageTypes.f_268530_);
        if (!isMagic) {
            event.setAmount(0.0F);
            event.setCanceled(true);
        }
    }

    /**
     * A ghost player, directly or through an owned projectile, cannot deal non-magic damage.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtGhostNoAttack(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (event.isCanceled()) {
            return;
        }
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer sp) {
            attacker = sp;
        } else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer sp) {
            attacker = sp;
        }
        if (attacker == null) {
            return;
        }
        if (!isGhostActive(attacker)) {
            return;
        }
        boolean isMagic = event.getSource().m_276093_(DamageTypes.f_268515_)
                || event.getSource().m_276093_(DamageTypes.f_268530_);
        if (!isMagic) {
            event.setAmount(0.0F);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtJavelin(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        LivingEntity target = event.getEntity();
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer sp) {
            attacker = sp;
        } else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer sp) {
            attacker = sp;
        }
        // The proc never fires on self-damage. The javelin count is checked before the damage
        // type.
        if (attacker == null || attacker == target) {
            return;
        }
        int javelins = countJavelins(attacker);
        if (javelins <= 0) {
            return;
        }
        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }
        // The chance depends on the number of javelins carried, with 0.25 as the base.
        float procChance = computeJavelinProcChance(javelins, 0.25f);
        if (attacker.m_217043_().m_188501_() > procChance) {
            return;
        }
        // This tick must be written before the nested hurt call so the evasion check inside it
        // lets the bonus hit through.
        target.getPersistentData().m_128356_("d2w_jav_proc_tick", target.m_9236_().m_46467_());
        target.f_19802_ = 0;
        // The magic lifesteal handler falls back to resolveMagicOwner when the source names no
        // player, so the owner is tagged before the hit.
        tagMagicOwner(target, attacker, 20);
        target.m_6469_(target.m_269291_().m_269425_(), 20.0f);
    }

    @SubscribeEvent
    public static void onLivingHurtRaindrop(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        LivingEntity livingEntity = event.getEntity();
        if (!(livingEntity instanceof ServerPlayer target)) {
            return;
        }
        boolean isMagic = event.getSource().m_276093_(DamageTypes.f_268515_)
                || event.getSource().m_276093_(DamageTypes.f_268530_);
        if (!isMagic) {
            return;
        }
        float amount = event.getAmount();
        // Only magic-typed hits above 10 damage against a player are reduced.
        if (amount <= 10.0F) {
            return;
        }
        ItemStack stack = findRaindropStack(target);
        if (stack == null || stack.m_41619_()) {
            return;
        }
        long now = target.m_9236_().m_46467_();
        CompoundTag tag = stack.m_41784_();
        long cdEnd = tag.m_128454_("d2w_raindrop_cd");
        if (now < cdEnd) {
            return;
        }
        // A stack with no stored charges starts with 6.
        int charges = tag.m_128441_("d2w_raindrop_charges")
                ? tag.m_128451_("d2w_raindrop_charges")
                : 6;
        // A stack that is out of charges is used up without blocking anything.
        if (charges <= 0) {
            stack.m_41774_(1);
            return;
        }
        // Up to 40 is blocked, so 55 becomes 15 and 30 becomes 0.
        float blocked = Math.min(40.0F, amount);
        float newAmount = amount - blocked;
        if (newAmount < 0.0F) {
            newAmount = 0.0F;
        }
        event.setAmount(newAmount);
        // The next block is possible 140 game ticks later.
        tag.m_128356_("d2w_raindrop_cd", now + 140L);
        charges -= 1;
        // The last charge uses up the stack instead of storing 0.
        if (charges <= 0) {
            stack.m_41774_(1);
        } else {
            tag.m_128405_("d2w_raindrop_charges", charges);
        }
        CustomInventoryEvents.syncToClient(target);
    }

    /**
     * LOW priority shows the amount after the normal and higher handlers have changed it. The
     * dummy records every hit, including zero-damage hits.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingHurtDamageIndicators(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        LivingEntity target = event.getEntity();
        if (target instanceof BoxingDummyEntity dummy) {
            dummy.addDamage(event.getAmount());
        }
        float amount = event.getAmount();
        if (amount <= 0.0F) {
            return;
        }
        // Non-finite or very large amounts are logged but still sent as indicators.
        if (!Float.isFinite(amount) || amount > 10000.0f) {
            Entity src = event.getSource().m_7639_();
            Entity direct = event.getSource().m_7640_();
            String type = event.getSource().m_269150_().m_203543_()
                    .map(k -> k.m_135782_().toString()).orElse("unknown");
            LOGGER.warn(
                    "[D2W_DAMAGE_SPIKE] amount={} finite={} type={} src={} direct={} target={}",
                    amount,
                    Float.isFinite(amount),
                    type,
                    src == null ? "null" : src.m_6095_().toString(),
                    direct == null ? "null" : direct.m_6095_().toString(),
                    target.m_6095_().toString()
            );
        }
        boolean crit = isCriticalHit(event);
        boolean pure = isPureDamage(event);
        boolean magic = event.getSource().m_276093_(DamageTypes.f_268515_)
                || event.getSource().m_276093_(DamageTypes.f_268530_);
        // The packet carries an armor-reduced preview for physical hits outside the f_268490_ tag,
        // not the final damage applied.
        if (!pure && !magic && !event.getSource().m_269533_(DamageTypeTags.f_268490_)) {
            amount = applyPhysicalArmorReductionPreview(target, amount);
        }
        if (RpgNetwork.CHANNEL != null) {
            RpgNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> target),
                    new DamageIndicatorPacket(target.m_19879_(), amount, crit, magic, pure));
        }
    }

    /**
     * LOWEST priority makes lifesteal use the amount after every other handler has adjusted it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurtPhysicalLifesteal(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (event.isCanceled()) {
            return;
        }
        if (event.getSource().m_276093_(DamageTypes.f_268515_)
                || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer sp) {
            attacker = sp;
        } else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer sp) {
            attacker = sp;
        }
        if (attacker == null || attacker == event.getEntity()) {
            return;
        }
        float pct = ItemStatHelper.getPhysicalLifesteal(attacker);
        if (pct <= 0.0F) {
            return;
        }
        float amount = event.getAmount();
        if (amount <= 0.0F) {
            return;
        }
        // For example, 20 damage at 0.15 lifesteal heals 3, before the vessel multiplier is
        // applied.
        float heal = amount * pct;
        heal = applyVesselHealMultiplier(attacker, heal);
        if (heal <= 0.0F) {
            return;
        }
        attacker.m_5634_(heal);
        spawnVampirismEffect(attacker, 20, false);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurtMagicLifesteal(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (event.isCanceled()) {
            return;
        }
        if (!event.getSource().m_276093_(DamageTypes.f_268515_)
                && !event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer sp) {
            attacker = sp;
        } else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer sp) {
            attacker = sp;
        }
        if (attacker == null) {
            // Magic damage with no player source can still be credited to an owner tagged on the
            // target.
            attacker = resolveMagicOwner(event.getEntity());
        }
        if (attacker == null || attacker == event.getEntity()) {
            return;
        }
        float pct = ItemStatHelper.getMagicLifesteal(attacker);
        if (pct <= 0.0F) {
            return;
        }
        float amount = event.getAmount();
        if (amount <= 0.0F) {
            return;
        }
        float heal = amount * pct;
        heal = applyVesselHealMultiplier(attacker, heal);
        if (heal <= 0.0F) {
            return;
        }
        attacker.m_5634_(heal);
        spawnVampirismEffect(attacker, 20, true);
    }

    @SubscribeEvent
    public static void onLivingHurtRangedBonus(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;

        Entity direct = event.getSource().m_7640_();
        if (!(direct instanceof AbstractArrow)) return;

        Entity owner = ((Projectile) direct).m_19749_();
        if (!(owner instanceof ServerPlayer attacker)) return;

        // Damage of either type that the resist handler treats as magic gets no attribute bonus.
        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }

        float extraDamage = 0f;
        // With no RPG data the attacker is treated as level 1.
        int lvl = attacker.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
        ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(attacker);
        int str = DotaStats.strFromLevel(lvl) + bonus.str;
        int agi = DotaStats.agiFromLevel(lvl) + bonus.agi;
        int intel = DotaStats.intelFromLevel(lvl) + bonus.intel;
        extraDamage += DotaStats.bonusDamage(str, agi, intel) + bonus.damage;

        if (hasPhaseBoots(attacker)) {
            extraDamage += 6f;
        }

        // Bonus damage scales with how far the bow was drawn.
        float drawPower = 1f;
        if (direct instanceof AbstractArrow arrow) {
            // The draw power is clamped to 0.05..1, so even a weak or unset draw keeps 5% of the
            // bonus. For example, a 20 bonus at 0.5 draw adds 10.
            drawPower = Math.max(0.05f, Math.min(1f, arrow.getPersistentData().m_128457_("d2w_draw_power")));
        }

        extraDamage *= drawPower;

        // Zero bonus means no attribute, item or boots bonus applied, so the amount is left as it
        // was.
        if (extraDamage == 0f) return;
        event.setAmount(event.getAmount() + extraDamage);
    }

    @SubscribeEvent
    public static void onLivingHurtDominatedRangedBonus(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;

        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }

        Entity direct = event.getSource().m_7640_();
        if (!(direct instanceof Projectile proj)) return;

        Entity owner = proj.m_19749_();
        if (!(owner instanceof Mob mob)) return;

        CompoundTag tag = mob.getPersistentData();
        if (!tag.m_128403_("d2w_dom_owner")) return;

        // A missing or non-positive bonus leaves the hit unchanged. Any projectile from a
        // dominated mob qualifies, not only arrows.
        float bonus = tag.m_128441_("d2w_dom_dmg_bonus") ? tag.m_128457_("d2w_dom_dmg_bonus") : 0f;
        if (bonus <= 0f) return;

        event.setAmount(event.getAmount() + bonus);
    }

    @SubscribeEvent
    public static void onLivingHurtBonusDamageMelee(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        // Projectile hits are handled by the ranged handler, whose boots bonus is 6 and scaled by
        // draw; melee gets a flat 10.
        if (event.getSource().m_7640_() instanceof Projectile) return;

        Entity src = event.getSource().m_7639_();
        if (!(src instanceof ServerPlayer attacker)) return;

        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }

        float extraDamage = 0f;
        if (hasPhaseBoots(attacker)) extraDamage += 10f;
        if (extraDamage == 0f) return;
        event.setAmount(event.getAmount() + extraDamage);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingHurtCrystalysCrit(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;
        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }

        ServerPlayer attacker = resolvePhysicalAttacker(event);
        // Self-inflicted hits and zero damage never crit. A multiplier of 1 or less means the roll
        // failed.
        if (attacker == null || attacker == event.getEntity()) return;
        float baseAmount = event.getAmount();
        if (baseAmount <= 0.0f) return;
        float critMultiplier = rollCritMultiplier(attacker);
        if (critMultiplier <= 1.0f) return;
        // Crit and basher run at LOW priority, after the default-priority handlers, so the
        // multiplier here also scales the flat bonuses already added. For example, 10 base + 6
        // boots at a 2.0 multiplier gives 32.
        event.setAmount(baseAmount * critMultiplier);
        markCritical(event.getEntity(), event);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingHurtBasher(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;
        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }

        ServerPlayer attacker = resolvePhysicalAttacker(event);
        if (attacker == null || attacker == event.getEntity()) return;
        if (!hasBasher(attacker)) return;
        Item basher = RpgRegistry.BASHER_ITEM.get();
        if (attacker.m_36335_().m_41519_(basher)) return;

        boolean rangedArrow = event.getSource().m_7640_() instanceof AbstractArrow;
        float chance = rangedArrow ? 0.10f : 0.25f;
        // A roll at or below the chance procs. That is 10% for arrows and 25% otherwise, and only
        // while the item cooldown is clear.
        if (attacker.m_217043_().m_188501_() > chance) return;

        event.setAmount(event.getAmount() + 30f);
        applyBasherStun(event.getEntity(), 24);
        // The stun lasts 24 ticks and the cooldown 120 ticks, both set only on a proc.
        addCooldown(attacker, basher, 120);
    }

    /**
     * At HIGHEST priority this runs before the flat bonuses are added. Those bonuses skip the same
     * two damage types, so they never pass through resist anyway.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtMagicResist(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;

        boolean isMagic = event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_);
        if (!isMagic) return;
        if (isPureDamage(event)) return;

        float amount = event.getAmount();
        if (amount <= 0.0f) return;

        if (event.getEntity() instanceof ServerPlayer player && isGhostActive(player)) {
            // The ghost increase applies before resist and the debuff increase after it. For
            // example, 100 damage with ghost, 25% resist and the debuff gives 100*1.3*0.75*1.15 =
            // 112.125.
            amount *= 1.30f;
        }

        float resistPct = getEffectiveMagicResistPct(event.getEntity());
        amount *= (1.0f - (resistPct / 100.0f));

        if (hasDiscordDebuff(event.getEntity())) {
            amount *= 1.15f;
        }

        event.setAmount(amount);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingHurtArmorDiminishing(LivingHurtEvent event) {
    }

    /**
     * At LOWEST priority, on the damage event, this is the last step. It sees the amount after
     * every hurt handler has run.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamageArmorDiminishing(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;
        if (isPureDamage(event)) return;

        boolean isMagic = event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_);
        boolean isBypass = event.getSource().m_269533_(DamageTypeTags.f_268490_);
        if (isMagic || isBypass) return;

        float amount = event.getAmount();
        if (amount <= 0.0f) return;

        LivingEntity target = event.getEntity();

        amount = applyPhysicalArmorReductionPreview(target, amount);

        event.setAmount(amount);
    }

    @SubscribeEvent
    public static void onLivingHurtOrbVenom(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        LivingEntity target = event.getEntity();
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        // If the source is not a player, the owner of the direct projectile is used as the
        // attacker.
        if (sourceEntity instanceof ServerPlayer) attacker = (ServerPlayer) sourceEntity;
        else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer owner)
            attacker = owner;
        if (attacker == null || attacker == target) return;
        if (!hasOrbOfVenom(attacker)) return;

        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        // Each hit overwrites these times, so the window restarts from this hit rather than
        // stacking.
        tag.m_128356_("d2w_ov_end", now + 60L);
        tag.m_128356_("d2w_ov_next", now + 20L);
        tag.m_128350_("d2w_ov_dmg", 2f);
        tagMagicOwner(target, attacker, 60);
    }

    @SubscribeEvent
    public static void onLivingHurtOrbBlight(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        LivingEntity target = event.getEntity();
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer) attacker = (ServerPlayer) sourceEntity;
        else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer owner)
            attacker = owner;
        if (attacker == null || attacker == target) return;
        if (!hasOrbOfBlight(attacker)) return;
        // With Desolator present its own armor debuff is used instead, so the two never stack from
        // one attacker.
        if (hasDesolator(attacker)) return;

        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_ob_end", now + 60L);

        applyOrbBlightArmorDebuff(target);
    }

    @SubscribeEvent
    public static void onLivingHurtDesolator(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;
        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }

        ServerPlayer attacker = resolvePhysicalAttacker(event);
        if (attacker == null || attacker == event.getEntity()) return;
        if (!hasDesolator(attacker)) return;
        LivingEntity target = event.getEntity();

        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_desol_end", now + 140L);
        // The owner UUID is stored with the end time so the debuff can be traced back to the
        // attacker who applied it.
        tag.m_128362_("d2w_desol_owner", attacker.m_20148_());

        applyDesolatorArmorDebuff(target);
    }

    @SubscribeEvent
    public static void onLivingHurtOrbFrost(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        LivingEntity target = event.getEntity();
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer) attacker = (ServerPlayer) sourceEntity;
        else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer owner)
            attacker = owner;
        if (attacker == null || attacker == target) return;
        if (!hasOrbOfFrost(attacker)) return;

        boolean rangedTarget = isRangedTarget(target);
        // A ranged target gets twice the slow: 13% against 6%.
        float slowPct = rangedTarget ? 0.13f : 0.06f;

        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_of_end", now + 60L);
        tag.m_128350_("d2w_of_slow", slowPct);
        tag.m_128350_("d2w_of_regen", 0.13f);
        applyOrbFrostSlow(target, slowPct);
    }

    @SubscribeEvent
    public static void onLivingHurtOrbCorrosion(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        LivingEntity target = event.getEntity();
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer) attacker = (ServerPlayer) sourceEntity;
        else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer owner)
            attacker = owner;
        if (attacker == null || attacker == target) return;
        if (!hasOrbOfCorrosion(attacker)) return;

        boolean rangedTarget = isRangedTarget(target);
        // A ranged target gets twice the slow: 16% against 8%.
        float slowPct = rangedTarget ? 0.16f : 0.08f;

        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_oc_end", now + 60L);
        tag.m_128350_("d2w_oc_slow", slowPct);
        tag.m_128350_("d2w_oc_regen", 0.16f);
        applyOrbCorrosionSlow(target, slowPct);

        applyOrbCorrosionArmorDebuff(target);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtWitchBlade(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;
        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }

        LivingEntity target = event.getEntity();
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer) attacker = (ServerPlayer) sourceEntity;
        else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer owner)
            attacker = owner;
        if (attacker == null || attacker == target) return;
        // Only the attacker's own swing or an arrow it owns counts. Other projectiles and indirect
        // damage do not trigger the proc.
        boolean basicMelee = directEntity == attacker;
        boolean basicArrow = directEntity instanceof AbstractArrow arrow && arrow.m_19749_() == attacker;
        if (!basicMelee && !basicArrow) return;
        boolean hasParasma = hasParasma(attacker);
        boolean hasWitchBlade = hasWitchBlade(attacker);
        if (!hasParasma && !hasWitchBlade) return;

        long now = attacker.m_9236_().m_46467_();

        // The Parasma mark is refreshed on every qualifying hit, even while the shared cooldown
        // below blocks the DoT.
        if (hasParasma) {
            target.getPersistentData().m_128356_("d2w_parasma_end", now + 80L);
        }

        // When attacker.m_7500_() is true, the cooldown is neither checked nor set, so every hit
        // procs.
        if (!attacker.m_7500_()) {
            long cd = attacker.getPersistentData().m_128454_("d2w_wb_cd");
            if (now < cd) return;

            // At 20 ticks per second this is 7 s with Parasma and 15 s without it.
            long cdTicks = hasParasma ? 140L : 300L;
            attacker.getPersistentData().m_128356_("d2w_wb_cd", now + cdTicks);
        }

        float intelStat = ItemStatHelper.effectiveStats(attacker).intel;
        float dotMultiplier = hasParasma ? 0.95f : 0.25f;
        // For example, intel 40 gives a 38 DoT with Parasma or 10 with Witch Blade. The floor
        // keeps a negative intel from healing.
        float dotDmg = Math.max(0f, intelStat * dotMultiplier);

        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_wb_end", now + 80L);
        tag.m_128356_("d2w_wb_next", now + 20L);
        tag.m_128350_("d2w_wb_dmg", dotDmg);
        tag.m_128350_("d2w_wb_slow", 0.25f);

        applyWitchBladeSlow(target, 0.25f);

        tag.m_128356_("d2w_wb_proc_tick", now);
        tagMagicOwner(target, attacker, 80);
    }

    @SubscribeEvent
    public static void onArrowJoinLevelWitchBlade(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;

        Entity entity = event.getEntity();
        if (!(entity instanceof AbstractArrow arrow)) return;

        Entity ownerEntity = arrow.m_19749_();
        if (!(ownerEntity instanceof ServerPlayer owner)) return;

        applyAttackSpeedArrowVelocity(owner, arrow);

        // applyAttackSpeedArrowVelocity has already scaled the velocity, so a positive
        // attack-speed multiplier raises the measured draw power, capped at 1. A value already on
        // the arrow is kept.
        if (!arrow.getPersistentData().m_128441_("d2w_draw_power")) {
            double launchSpeed = arrow.m_20184_().m_82553_();
            // A full-draw bow arrow leaves at about 3.0, so this maps speed to a 0..1 draw
            // fraction. For example, a speed of 1.5 gives 0.5.
            float drawPower = (float) Math.max(0.0, Math.min(1.0, launchSpeed / 3.0));
            arrow.getPersistentData().m_128350_("d2w_draw_power", drawPower);
        }

        boolean hasParasma = hasParasma(owner);
        boolean hasWitchBlade = hasWitchBlade(owner);

        if (hasWitchBlade || hasParasma) {
            // The flag makes the speed tier and its entity tag get set only once per arrow.
            // Parasma takes tier 2 over Witch Blade.
            if (!arrow.getPersistentData().m_128471_("d2w_wb_arrow_speed")) {
                arrow.getPersistentData().m_128379_("d2w_wb_arrow_speed", true);
                arrow.m_20049_("d2w_wb_arrow_speed");

                if (hasParasma) {
                    arrow.getPersistentData().m_128405_("d2w_proj_speed_tier", 2);
                    arrow.m_20049_("d2w_proj_speed_2");
                } else {
                    arrow.getPersistentData().m_128405_("d2w_proj_speed_tier", 1);
                    arrow.m_20049_("d2w_proj_speed_1");
                }
            }
        }

        if (hasDesolator(owner)) {
            // The flag is stored in the arrow's persistent data; the team lets the client outline
            // the arrow.
            arrow.getPersistentData().m_128379_("d2w_desol_proj", true);
            Scoreboard scoreboard = arrow.m_9236_().m_6188_();
            PlayerTeam team = scoreboard.m_83489_("d2w_desol_red");
            if (team == null) team = scoreboard.m_83492_("d2w_desol_red");
            scoreboard.m_6546_(arrow.m_20149_(), team);
        }
    }

    private static void applyAttackSpeedArrowVelocity(ServerPlayer owner, AbstractArrow arrow) {
        CompoundTag tag = arrow.getPersistentData();
        // Persistent data stays on the arrow, so this event can fire again for the same arrow. The
        // flag stops the velocity being multiplied a second time.
        if (tag.m_128471_("d2w_attack_speed_arrow_velocity")) return;

        double mult = getPositiveAttackSpeed(owner);
        Vec3 velocity = arrow.m_20184_();
        // The squared length is near zero, so scaling would have no effect and the flag stays
        // unset.
        if (velocity.m_82556_() <= 1.0E-8) return;

        arrow.m_20256_(velocity.m_82490_(mult));
        tag.m_128379_("d2w_attack_speed_arrow_velocity", true);
    }

    @SubscribeEvent
    public static void onLivingHurtQuellingBlade(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        // Players are never targets of this bonus. A damage source tagged as projectile counts as
        // ranged even without a projectile entity.
        if (target instanceof Player) return;

        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        boolean isProjectile = directEntity instanceof Projectile || event.getSource().m_269533_(DamageTypeTags.f_268524_);
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer) attacker = (ServerPlayer) sourceEntity;
        else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer owner)
            attacker = owner;
        if (attacker == null) return;
        if (!hasQuellingBlade(attacker)) return;

        // Ranged hits get half the bonus of direct hits: 4 against 8.
        float bonus = isProjectile ? 4f : 8f;
        event.setAmount(event.getAmount() + bonus);
    }

    private static boolean hasQuellingBlade(ServerPlayer player) {
        return countItem(player, RpgRegistry.QBLADE_ITEM.get()) > 0;
    }

    private static ItemStack findRaindropStack(ServerPlayer player) {
        return findFirstDotaSlotStack(player, RpgRegistry.RAINDROP_ITEM.get());
    }

    private static boolean hasOrbOfVenom(ServerPlayer player) {
        return countItem(player, RpgRegistry.ORB_VENOM_ITEM.get()) > 0;
    }

    private static boolean hasOrbOfBlight(ServerPlayer player) {
        return countItem(player, RpgRegistry.ORB_BLIGHT_ITEM.get()) > 0;
    }

    private static boolean hasOrbOfFrost(ServerPlayer player) {
        return countItem(player, RpgRegistry.ORB_FROST_ITEM.get()) > 0;
    }

    private static boolean hasPhaseBoots(ServerPlayer player) {
        return countItem(player, RpgRegistry.PHASE_BOOTS_ITEM.get()) > 0;
    }

    private static boolean hasTranquilBoots(ServerPlayer player) {
        return countItem(player, RpgRegistry.BOOTST_ITEM.get()) > 0;
    }

    private static ItemStack findTranquilStack(ServerPlayer player) {
        return findFirstDotaSlotStack(player, RpgRegistry.BOOTST_ITEM.get());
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
        return countItem(player, RpgRegistry.ORB_CORROSION_ITEM.get()) > 0;
    }

    private static int countJavelins(ServerPlayer player) {
        return countItem(player, RpgRegistry.JAVELIN_ITEM.get());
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
        handleWitchBladeDebuff(entity, tag);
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
        return clampFiniteNonNegative(regen, SAFE_DOTA_NUM_MAX);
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
            sp.f_8906_.m_9774_(x, y + height, z, sp.m_146908_(), sp.m_146909_());
        } else {
            entity.m_6034_(x, y + height, z);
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
        double fullHeight = Math.max(0.25, height);

        for (int i = 0; i < layers; i++) {
            double t = layers == 1 ? 1.0 : (double) i / (double) (layers - 1);
            double py = baseY + t * fullHeight;

            double radius = 0.4 + 1.6 * t;
            // Dividing by sqrt(2) puts the square's corners on a circle of the given radius. The
            // bottom layer uses radius 0.4 and the top layer 2.0, where half is about 1.414.
            double half = radius / Math.sqrt(2.0);

            // The shape spins 0.3 rad per game tick, and the top layer is twisted a further 1.2
            // rad ahead of the bottom.
            double angle = tick * 0.3 + t * 1.2;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);

            for (int edge = 0; edge < 4; edge++) {
                for (int p = 0; p < pointsPerEdge; p++) {
                    double u = pointsPerEdge == 1 ? 0.0 : (-1.0 + 2.0 * p / (pointsPerEdge - 1));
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
            if (owner instanceof ServerPlayer playerOwner) return playerOwner;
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
            if (owner instanceof ServerPlayer playerOwner) return playerOwner;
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
            int count = countItem(attacker, RpgRegistry.CRYSTALYS_ITEM.get());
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
            total += baseChance / i;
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
        p.getCapability(RpgCapabilities.RPG_DATA).ifPresent(data -> addExpAndSync(amount, p, data));
    }

    private static void addExpAndSync(int amount, ServerPlayer p, IRpgData data) {
        int oldLevel = data.getLevel();
        data.addExp(amount);
        // A level-up rebuilds stats from the new level; current HP and mana are kept.
        if (data.getLevel() != oldLevel) {
            reapplyPlayerStatsAndVitals(p);
        }
        RpgNetwork.sendToClient(p, new RpgSyncPacket(data.getLevel(), data.getExp(), data.getNextReq()));
    }

    /**
     * Does nothing if the network channel is not set up yet. Consumable buffs are folded into the
     * item regen bonuses before the effective stats are derived.
     */
    public static void sendVitalsTo(ServerPlayer p) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) {
            return;
        }

        float hp = p.m_21223_();
        float maxHp = p.m_21233_();

        // Compute effective stats from level, item bonuses and active buffs
        int lvl = p.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
        var bonus = ItemStatHelper.bonuses(p);
        float clarityBonus = getClarityBonus(p);
        float basiliusBonus = getBasiliusBonus(p);
        float vladManaBonus = getVladManaBonus(p);
        float salveBonus = getSalveBonus(p);
        float tangoBonus = getTangoBonus(p);
        float headdressBonus = getHeaddressBonus(p);
        float tranquilBonus = getTranquilBonus(p);
        ItemStatHelper.EffectiveStats eff = ItemStatHelper.fromLevelAndBonus(
            lvl,
            bonus.str, bonus.agi, bonus.intel,
            bonus.maxHp,
            bonus.hpRegen + salveBonus + tangoBonus + headdressBonus + tranquilBonus,
            bonus.manaRegen + clarityBonus + basiliusBonus + vladManaBonus,
            bonus.manaMaxPct,
            bonus.atkSpeed,
            bonus.moveSpeed,
            bonus.armor,
            bonus.magicResist,
            bonus.damage
        );
        float hpRegen = eff.hpRegen;
        // The frost penalty is a fraction that scales only HP regen. For example, regen 5.0 with
        // penalty 0.4 sends 3.0. A penalty of 0 or less leaves regen unchanged.
        float frostPenalty = getOrbFrostRegenPenalty(p);
        if (frostPenalty > 0.0f) {
            hpRegen *= (1.0f - frostPenalty);
        }

        float mana = 0f;
        float maxMana = 0f;
        float manaRegen = 0f;
        // A player without the mana capability is sent zero mana, max mana and regen.
        IManaData m = p.getCapability(ManaCapabilities.MANA_DATA).orElse(null);
        if (m != null) {
            mana = m.getMana();
            maxMana = m.getMaxMana();
            manaRegen = m.getRegen();
        }

        cyrator.network.RpgNetwork.CHANNEL.send(
            net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> p),
            new cyrator.network.VitalsSyncPacket(
                hp,
                maxHp,
                hpRegen,
                mana,
                maxMana,
                manaRegen
            )
        );
    }

    /**
     * Splits a mob's scaled HP between the vanilla max HP attribute, whose bonus is capped at
     * 1000, and an extra pool kept in persistent NBT. Example with no other modifiers: base 1000
     * and pct 2.0 give a bonus of 2000 and a desired total of 3000. The attribute gets +1000, so
     * the vanilla max is 2000 and the pool max is 1000. This can run repeatedly on the same mob,
     * and each run also applies one regen tick.
     */
    private static void applyMobDistanceScaling(LivingEntity entity) {
        if (!(entity instanceof net.minecraft.world.entity.Mob mob)) {
            return;
        }

        net.minecraft.nbt.CompoundTag tag = mob.getPersistentData();
        int step = UnitStatsHelper.getDistanceStep(mob);

        double hpBonusPct = UnitStatsHelper.getMobBonusMaxHpPct(step);
        double armorBonus = UnitStatsHelper.getMobBonusArmor(step);
        double asBonus = UnitStatsHelper.getMobBonusAttackSpeed(step);

        double baseMaxHp = clampFiniteNonNegative(mob.m_21172_(Attributes.f_22276_), SAFE_DOTA_NUM_MAX);
        double hpBonus = clampFiniteNonNegative(baseMaxHp * hpBonusPct, SAFE_DOTA_NUM_MAX);

        // Scale extra HP pool (from vanilla Max HP attribute only), then compute a fully-custom total HP.
        double desiredTotalHp = clampFiniteNonNegative(Math.max(1.0, baseMaxHp + hpBonus), SAFE_DOTA_NUM_MAX);

        // Only part of the bonus goes onto the vanilla attribute; the rest lives in the extra pool.
        double hpBonusForAttribute = Math.min(hpBonus, MAX_MOB_ATTRIBUTE_HP_BONUS);
        // The HP modifier must be applied before the vanilla max is read below, because the pool
        // max is the remainder after it.
        applyScalingModifier(mob.m_21051_(Attributes.f_22276_), MOB_DIST_HP_UUID, "d2w_mob_dist_hp", hpBonusForAttribute);

        applyScalingModifier(mob.m_21051_(Attributes.f_22284_), MOB_DIST_ARMOR_UUID, "d2w_mob_dist_armor", armorBonus);
        applyScalingModifier(mob.m_21051_(Attributes.f_22283_), MOB_DIST_AS_UUID, "d2w_mob_dist_as", asBonus);

        // The extra pool covers whatever the vanilla max HP does not.
        double vanillaMaxHp = clampFiniteNonNegative(mob.m_21233_(), SAFE_DOTA_NUM_MAX);

        double extraMax = clampFiniteNonNegative(Math.max(0.0, desiredTotalHp - vanillaMaxHp), SAFE_DOTA_NUM_MAX);
        if (Double.isNaN(extraMax) || Double.isInfinite(extraMax)) {
            extraMax = 0.0;
        }

        // -1 means no pool was stored yet, so the pool starts full. Non-finite NBT values fall
        // back to the same defaults.
        double prevExtraMax = tag.m_128441_("d2w_mob_extra_hp_max") ? tag.m_128459_("d2w_mob_extra_hp_max") : -1.0;
        double extraCur = tag.m_128441_("d2w_mob_extra_hp_cur") ? tag.m_128459_("d2w_mob_extra_hp_cur") : 0.0;
        if (Double.isNaN(prevExtraMax) || Double.isInfinite(prevExtraMax)) {
            prevExtraMax = -1.0;
        }
        if (Double.isNaN(extraCur) || Double.isInfinite(extraCur)) {
            extraCur = 0.0;
        }

        // Adjust current extra pool proportionally if max changes.
        if (prevExtraMax < 0) {
            extraCur = extraMax;
        } else if (prevExtraMax > 0) {
            double ratio = extraCur / prevExtraMax;
            extraCur = extraMax * Math.max(0.0, Math.min(1.0, ratio));
        } else {
            extraCur = extraMax;
        }

        tag.m_128347_("d2w_mob_extra_hp_max", extraMax);
        tag.m_128347_("d2w_mob_extra_hp_cur", Math.max(0.0, Math.min(extraMax, extraCur)));

        // First scaling of this mob: start at full health and a full extra pool.
        int prevStep = tag.m_128441_("d2w_mob_scale_step") ? tag.m_128451_("d2w_mob_scale_step") : Integer.MIN_VALUE;
        // On the first scaling only, health is set to the new max and the pool is filled,
        // overriding the proportional result above.
        if (prevStep == Integer.MIN_VALUE) {
            mob.m_21153_(mob.m_21233_());
            tag.m_128347_("d2w_mob_extra_hp_cur", extraMax);
        }
        // The step is written after the first-scaling check so that the next call sees this mob as
        // already scaled.
        tag.m_128405_("d2w_mob_scale_step", step);

        // Mob HP regeneration: 1% of custom total Max HP (base HP * scaling)
        double regen = clampFiniteNonNegative(desiredTotalHp * 0.01, SAFE_DOTA_NUM_MAX);
        tag.m_128347_("d2w_mob_hp_regen", regen);
        if (regen > 0.0) {
            // 1) Prefer healing the vanilla HP bar first (until it's full).
            double needVanilla = Math.max(0.0, mob.m_21233_() - mob.m_21223_());
            double toVanilla = Math.min(regen, needVanilla);
            if (toVanilla > 0.0) {
                mob.m_5634_(safePositiveFloat(toVanilla));
                regen -= toVanilla;
            }
            // 2) If there is still regen left, heal the custom extra pool.
            if (regen > 0.0) {
                // Re-read from the tag because the writes above may have changed the current and
                // max values.
                double cur = tag.m_128441_("d2w_mob_extra_hp_cur") ? tag.m_128459_("d2w_mob_extra_hp_cur") : 0.0;
                double max = tag.m_128441_("d2w_mob_extra_hp_max") ? tag.m_128459_("d2w_mob_extra_hp_max") : 0.0;
                cur = Math.min(max, cur + regen);
                tag.m_128347_("d2w_mob_extra_hp_cur", cur);
            }
        }

        // Keeps current health within the max after the HP modifier was replaced with a smaller
        // one.
        if (mob.m_21223_() > mob.m_21233_()) {
            mob.m_21153_(mob.m_21233_());
        }
    }

    /**
     * The old modifier is always removed. A value of 1.0E-4 or less, including a negative one,
     * leaves none in place. A null attribute or a non-finite value returns before removal, so any
     * existing modifier stays.
     */
    private static void applyScalingModifier(@Nullable AttributeInstance attr, UUID uuid, String name, double value) {
        if (attr == null) {
            return;
        }

        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return;
        }

        AttributeModifier old = attr.m_22111_(uuid);
        if (old != null) {
            attr.m_22130_(old);
        }

        if (value > 1.0E-4) {
            attr.m_22118_(new AttributeModifier(uuid, name, value, AttributeModifier.Operation.ADDITION));
        }
    }

    /**
     * Runs at the lowest priority so that the pool absorbs the amount after other handlers have
     * changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurtMobExtraHpPool(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }

        // Skip damage that was already canceled.
        if (event.isCanceled()) {
            return;
        }

        LivingEntity livingEntity = event.getEntity();
        if (!(livingEntity instanceof net.minecraft.world.entity.Mob mob)) {
            return;
        }

        net.minecraft.nbt.CompoundTag tag = mob.getPersistentData();
        float dmg = event.getAmount();
        if (Float.isNaN(dmg) || Float.isInfinite(dmg) || dmg <= 0.0F) {
            return;
        }

        // Mobs that were never scaled have no pool and take damage normally.
        if (!tag.m_128441_("d2w_mob_extra_hp_cur")) {
            return;
        }

        double cur = tag.m_128459_("d2w_mob_extra_hp_cur");
        if (Double.isNaN(cur) || Double.isInfinite(cur)) {
            cur = 0.0;
            tag.m_128347_("d2w_mob_extra_hp_cur", 0.0);
        }
        if (cur <= 0.0) {
            return;
        }

        // Apply full damage to the extra pool first.
        dmg = event.getAmount();
        if (Float.isNaN(dmg) || Float.isInfinite(dmg) || dmg <= 0.0F) {
            return;
        }

        // Example: a pool of 80 hit for 50 keeps 30, and the hit is reduced to 0.
        if (cur >= dmg) {
            tag.m_128347_("d2w_mob_extra_hp_cur", cur - dmg);
            event.setAmount(0.0F);
            return;
        }

        // Pool depleted: deplete it to 0, and let vanilla HP take the overflow.
        float left = (float) (dmg - cur);
        tag.m_128347_("d2w_mob_extra_hp_cur", 0.0);
        event.setAmount(Math.max(0.0F, left));
    }

    /**
     * A base of 0 or less stays 0, so zero-reward types are never raised to 1. Non-mobs and step 0
     * or less keep the base. Otherwise the scaled, rounded result is at least 1, e.g. base 4 × 1.5
     * gives 6.
     */
    private static int applyDistanceRewardScaling(LivingEntity entity, int base) {
        if (base <= 0) {
            return 0;
        }
        if (!(entity instanceof net.minecraft.world.entity.Mob)) {
            return base;
        }

        int step = UnitStatsHelper.getDistanceStep(entity);
        if (step <= 0) {
            return base;
        }

        double mult = UnitStatsHelper.getRewardMultiplier(step);
        return Math.max(1, safeRoundToPositiveInt(base * mult));
    }

    /**
     * Follows the same rules as applyDistanceRewardScaling, using the experience multiplier.
     */
    private static int applyDistanceExpScaling(LivingEntity entity, int base) {
        if (base <= 0) {
            return 0;
        }
        if (!(entity instanceof net.minecraft.world.entity.Mob)) {
            return base;
        }

        int step = UnitStatsHelper.getDistanceStep(entity);
        if (step <= 0) {
            return base;
        }

        double mult = UnitStatsHelper.getExpRewardMultiplier(step);
        return Math.max(1, safeRoundToPositiveInt(base * mult));
    }

    /**
     * Amounts of 0 or less are ignored, and players without the gold capability receive nothing.
     */
    public static void giveGold(ServerPlayer p, int amount) {
        if (amount <= 0) {
            return;
        }
        p.getCapability(GoldCapabilities.GOLD_DATA).ifPresent(gold -> addGoldAndSync(amount, p, gold));
    }

    private static void addGoldAndSync(int amount, ServerPlayer p, IGoldData gold) {
        gold.addGold(amount);
        RpgNetwork.sendToClient(p, new GoldSyncPacket(gold.getGold()));
    }

    public static int getGoldForEntity(LivingEntity entity) {
        // Unlisted entity types get 4 gold. A base of 0 stays 0 after scaling.
        int baseGold = 4;
        if (entity.m_6095_() == EntityType.f_20501_) {
            baseGold = 10;
        } else if (entity.m_6095_() == EntityType.f_20524_) {
            baseGold = 10;
        } else if (entity.m_6095_() == EntityType.f_20558_) {
            baseGold = 10;
        } else if (entity.m_6095_() == EntityType.f_20479_) {
            baseGold = 8;
        } else if (entity.m_6095_() == EntityType.f_20566_) {
            baseGold = 15;
        } else if (entity.m_6095_() == EntityType.f_20551_) {
            baseGold = 12;
        } else if (entity.m_6095_() == EntityType.f_20453_) {
            baseGold = 8;
        } else if (entity.m_6095_() == EntityType.f_20526_) {
            baseGold = 3;
        } else if (entity.m_6095_() == EntityType.f_20468_) {
            baseGold = 5;
        } else if (entity.m_6095_() == EntityType.f_20495_) {
            baseGold = 10;
        } else if (entity.m_6095_() == EntityType.f_20513_) {
            baseGold = 12;
        } else if (entity.m_6095_() == EntityType.f_20481_) {
            baseGold = 10;
        } else if (entity.m_6095_() == EntityType.f_20458_) {
            baseGold = 10;
        } else if (entity.m_6095_() == EntityType.f_20509_) {
            baseGold = 10;
        } else if (entity.m_6095_() == EntityType.f_20562_) {
            baseGold = 10;
        } else if (entity.m_6095_() == EntityType.f_20511_) {
            baseGold = 8;
        } else if (entity.m_6095_() == EntityType.f_20512_) {
            baseGold = 12;
        } else if (entity.m_6095_() == EntityType.f_20497_) {
            baseGold = 15;
        } else if (entity.m_6095_() == EntityType.f_217015_) {
            baseGold = 50;
        } else if (entity.m_6095_() == EntityType.f_20565_) {
            baseGold = 250;
        } else if (entity.m_6095_() == EntityType.f_20496_) {
            baseGold = 100;
        } else if (entity.m_6095_() == EntityType.f_20557_) {
            baseGold = 2;
        } else if (entity.m_6095_() == EntityType.f_20520_) {
            baseGold = 2;
        } else if (entity.m_6095_() == EntityType.f_20555_) {
            baseGold = 2;
        } else if (entity.m_6095_() == EntityType.f_20510_) {
            baseGold = 2;
        } else if (entity.m_6095_() == EntityType.f_20549_) {
            baseGold = 1;
        } else if (entity.m_6095_() == EntityType.f_20480_) {
            baseGold = 2;
        } else if (entity.m_6095_() == EntityType.f_20451_) {
            baseGold = 0;
        }
        return applyDistanceRewardScaling(entity, baseGold);
    }

    public static int getExpForEntity(LivingEntity entity) {
        // Unlisted entity types get 5 experience.
        int baseExp = 5;
        if (entity.m_6095_() == EntityType.f_20501_) {
            baseExp = 10;
        } else if (entity.m_6095_() == EntityType.f_20524_) {
            baseExp = 10;
        } else if (entity.m_6095_() == EntityType.f_20558_) {
            baseExp = 20;
        } else if (entity.m_6095_() == EntityType.f_20479_) {
            baseExp = 10;
        } else if (entity.m_6095_() == EntityType.f_20566_) {
            baseExp = 20;
        } else if (entity.m_6095_() == EntityType.f_20551_) {
            baseExp = 30;
        } else if (entity.m_6095_() == EntityType.f_20453_) {
            baseExp = 30;
        } else if (entity.m_6095_() == EntityType.f_20526_) {
            baseExp = 15;
        } else if (entity.m_6095_() == EntityType.f_20468_) {
            baseExp = 15;
        } else if (entity.m_6095_() == EntityType.f_20495_) {
            baseExp = 30;
        } else if (entity.m_6095_() == EntityType.f_20513_) {
            baseExp = 25;
        } else if (entity.m_6095_() == EntityType.f_20481_) {
            baseExp = 15;
        } else if (entity.m_6095_() == EntityType.f_20458_) {
            baseExp = 15;
        } else if (entity.m_6095_() == EntityType.f_20509_) {
            baseExp = 30;
        } else if (entity.m_6095_() == EntityType.f_20562_) {
            baseExp = 12;
        } else if (entity.m_6095_() == EntityType.f_20511_) {
            baseExp = 25;
        } else if (entity.m_6095_() == EntityType.f_20512_) {
            baseExp = 40;
        } else if (entity.m_6095_() == EntityType.f_20565_) {
            baseExp = 1200;
        } else if (entity.m_6095_() == EntityType.f_20496_) {
            baseExp = 600;
        } else if (entity.m_6095_() == EntityType.f_217015_) {
            baseExp = 300;
        } else if (entity.m_6095_() == EntityType.f_20497_) {
            baseExp = 40;
        } else if (entity.m_6095_() == EntityType.f_20557_) {
            baseExp = 3;
        } else if (entity.m_6095_() == EntityType.f_20520_) {
            baseExp = 2;
        } else if (entity.m_6095_() == EntityType.f_20555_) {
            baseExp = 1;
        } else if (entity.m_6095_() == EntityType.f_20510_) {
            baseExp = 3;
        } else if (entity.m_6095_() == EntityType.f_20517_) {
            baseExp = 2;
        } else if (entity.m_6095_() == EntityType.f_20457_) {
            baseExp = 5;
        } else if (entity.m_6095_() == EntityType.f_20560_) {
            baseExp = 5;
        } else if (entity.m_6095_() == EntityType.f_20503_) {
            baseExp = 5;
        } else if (entity.m_6095_() == EntityType.f_20505_) {
            baseExp = 2;
        } else if (entity.m_6095_() == EntityType.f_20499_) {
            baseExp = 3;
        } else if (entity.m_6095_() == EntityType.f_20553_) {
            baseExp = 2;
        } else if (entity.m_6095_() == EntityType.f_20508_) {
            baseExp = 2;
        } else if (entity.m_6095_() == EntityType.f_20549_) {
            baseExp = 1;
        } else if (entity.m_6095_() == EntityType.f_20480_) {
            baseExp = 3;
        } else if (entity.m_6095_() == EntityType.f_20451_) {
            baseExp = 0;
        }
        return applyDistanceExpScaling(entity, baseExp);
    }

    /**
     * Runs while a teleport cast is pending. A root or stun interrupts it first. Switching either
     * hotbar slot cancels it. Until the end time, the player is held at the lock position. After
     * that, the player moves to the stored block.
     */
    private static void handleTeleport(ServerPlayer p) {
        CompoundTag tag = p.getPersistentData();
        if (!tag.m_128441_("d2w_tp_end")) {
            return;
        }
        // Interrupt if rooted by Rod of Atos or stunned
        if (isRodRooted(p) || isBasherStunned(p)) {
            interruptTeleportCast(p, tag, "Teleport interrupted");
            return;
        }
        // If the cast slots were not stored, the current slots are used, so their absence never
        // cancels the cast.
        int castVanillaSlot = tag.m_128441_("d2w_tp_slot_vanilla")
                ? tag.m_128451_("d2w_tp_slot_vanilla")
                : p.m_150109_().f_35977_;
        int castVirtualSlot = tag.m_128441_("d2w_tp_slot_virtual")
                ? tag.m_128451_("d2w_tp_slot_virtual")
                : p.getPersistentData().m_128451_("d2w_active_hotbar_slot");
        int currentVanillaSlot = p.m_150109_().f_35977_;
        int currentVirtualSlot = p.getPersistentData().m_128451_("d2w_active_hotbar_slot");
        if (castVanillaSlot != currentVanillaSlot || castVirtualSlot != currentVirtualSlot) {
            interruptTeleportCast(p, tag, "Teleport canceled");
            return;
        }
        long now = p.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_tp_end");
        if (now < end) {
            double lockX = tag.m_128459_("d2w_tp_lock_x");
            double lockY = tag.m_128459_("d2w_tp_lock_y");
            double lockZ = tag.m_128459_("d2w_tp_lock_z");
            // Velocity is zeroed and the player is re-placed at the lock point on every call, so
            // movement during the cast does not take effect.
            p.m_20334_(0.0, 0.0, 0.0);
            p.m_6858_(false);
            p.f_19864_ = true;
            ServerLevel current = p.f_8924_.m_129880_(p.m_9236_().m_46472_());
            if (current != null) {
                p.m_8999_(current, lockX, lockY, lockZ, p.m_146908_(), p.m_146909_());
            }
            return;
        }
        int x = tag.m_128451_("d2w_tp_x");
        int y = tag.m_128451_("d2w_tp_y");
        int z = tag.m_128451_("d2w_tp_z");
        String dimId = tag.m_128461_("d2w_tp_dim");
        // The cast bar and tags are cleared before the move, so the teleport fires only once.
        CastBarServer.clear(p, "teleport");
        clearTeleportTags(tag);
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimId));
        ServerLevel target = p.f_8924_.m_129880_(key);
        // An unknown dimension id falls back to Level.f_46428_.
        if (target == null) {
            target = p.f_8924_.m_129880_(Level.f_46428_);
        }
        // +0.5 centres the player on the block, and +0.1 lifts them slightly above its surface.
        p.m_8999_(target, x + 0.5, y + 0.1, z + 0.5, p.m_146908_(), p.m_146909_());
    }

    /**
     * The effects must be removed before the tags are cleared, because their entity ids and
     * dimension are read from those tags.
     */
    private static void interruptTeleportCast(ServerPlayer player, CompoundTag tag, String message) {
        removeTeleportEffects(player, tag);
        CastBarServer.clear(player, "teleport");
        clearTeleportTags(tag);
        if (message != null && !message.isEmpty()) {
            player.m_5661_(Component.m_237113_(message).m_130940_(ChatFormatting.AQUA), true);
        }
    }

    /**
     * An id of 0 or less counts as no effect. The destination effect is looked up in the target
     * dimension, not the player's.
     */
    private static void removeTeleportEffects(ServerPlayer player, CompoundTag tag) {
        if (player == null || tag == null || player.f_8924_ == null) {
            return;
        }
        if (tag.m_128441_("d2w_tp_effect_src")) {
            int id = tag.m_128451_("d2w_tp_effect_src");
            if (id > 0) {
                Entity entity = player.m_9236_().m_6815_(id);
                if (entity != null) {
                    entity.m_146870_();
                }
            }
        }
        if (tag.m_128441_("d2w_tp_effect_dst") && tag.m_128441_("d2w_tp_dim")) {
            int id = tag.m_128451_("d2w_tp_effect_dst");
            if (id > 0) {
                String dimId = tag.m_128461_("d2w_tp_dim");
                ResourceLocation resource = ResourceLocation.m_135820_(dimId);
                if (resource != null) {
                    ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, resource);
                    ServerLevel target = player.f_8924_.m_129880_(key);
                    if (target != null) {
                        Entity entity = target.m_6815_(id);
                        if (entity != null) {
                            entity.m_146870_();
                        }
                    }
                }
            }
        }
    }

    /**
     * The clarity buff ends once world time reaches its stored end tick. With no end tag, nothing
     * happens.
     */
    private static void handleClarity(ServerPlayer p) {
        CompoundTag tag = p.getPersistentData();
        if (!tag.m_128441_("d2w_clarity_end")) {
            return;
        }
        long now = p.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_clarity_end");
        if (now >= end) {
            clearClarity(p);
        }
    }

    /**
     * The salve buff ends once world time reaches its stored end tick. With no end tag, nothing
     * happens.
     */
    private static void handleSalve(ServerPlayer p) {
        CompoundTag tag = p.getPersistentData();
        if (!tag.m_128441_("d2w_salve_end")) {
            return;
        }
        long now = p.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_salve_end");
        if (now >= end) {
            clearSalve(p);
        }
    }

    /**
     * With no tango end stored there is nothing to expire. Once reached, clearTango runs on this
     * call.
     */
    private static void handleTango(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_tango_end")) {
            return;
        }
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_tango_end");
        if (now >= end) clearTango(sp);
    }

    private static void handleSoulRing(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_soul_ring_end")) {
            return;
        }
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_soul_ring_end");
        if (now >= end) clearSoulRing(sp);
    }

    private static void handleGhostScepter(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_ghost_end")) {
            return;
        }
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_ghost_end");
        if (now >= end) clearGhostScepter(sp);
    }

    private static void handleShadowAmulet(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        long now = sp.m_9236_().m_46467_();
        int bx = tag.m_128451_("d2w_shadow_block_x");
        int by = tag.m_128451_("d2w_shadow_block_y");
        int bz = tag.m_128451_("d2w_shadow_block_z");
        // All three lines build the same block from the same coordinates. samePos compares it to
        // the block stored by applyShadowAmulet.
        int cx = BlockPos.m_274561_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_()).m_123341_();
        int cy = BlockPos.m_274561_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_()).m_123342_();
        int cz = BlockPos.m_274561_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_()).m_123343_();
        boolean samePos = bx == cx && by == cy && bz == cz;
        // Leaving the block the amulet was used on cancels it
        if (!samePos && (tag.m_128441_("d2w_shadow_pending_end") || tag.m_128471_("d2w_shadow_active"))) {
            clearShadowAmulet(sp);
            return;
        }
        // The pending key is removed in the same step that sets active. The switch to active and
        // its sync therefore happen only once.
        if (tag.m_128441_("d2w_shadow_pending_end")) {
            long end = tag.m_128454_("d2w_shadow_pending_end");
            if (now >= end) {
                tag.m_128473_("d2w_shadow_pending_end");
                tag.m_128379_("d2w_shadow_active", true);
                applyShadowInvisibility(sp);
                sendShadowAmuletSync(sp);
            }
        }
        // Invisibility is restored on every call while active, so losing it another way does not
        // end the amulet.
        if (tag.m_128471_("d2w_shadow_active")) {
            if (!sp.m_20145_() || !sp.m_21023_(MobEffects.f_19609_)) {
                applyShadowInvisibility(sp);
            }
        }
    }

    /**
     * Adds a stack only when all of these hold: the victim is a player or boss, its desolator
     * debuff has not expired, and the killer is the player recorded as owner. The killer is either
     * the attacker or the owner of the projectile that hit.
     */
    @SubscribeEvent
    public static void onLivingDeathDesolator(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_) return;
        if (!(victim instanceof Player) && !isBossEntity(victim)) return;
        CompoundTag vtag = victim.getPersistentData();
        if (vtag.m_128441_("d2w_desol_end") && vtag.m_128403_("d2w_desol_owner")) {
            long now = victim.m_9236_().m_46467_();
            // Here end == now already counts as expired, matching the >= checks used elsewhere.
            if (vtag.m_128454_("d2w_desol_end") <= now) return;
            ServerPlayer owner = null;
            Entity attacker = event.getSource().m_7639_();
            Entity direct = event.getSource().m_7640_();
            if (attacker instanceof ServerPlayer sp) {
                owner = sp;
            } else if (direct instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer sp) {
                owner = sp;
            }
            if (owner == null) return;
            // A kill by any player other than the one who applied the debuff adds nothing.
            if (!vtag.m_128342_("d2w_desol_owner").equals(owner.m_20148_())) return;
            ItemStack desolator = findPrimaryDesolator(owner);
            if (desolator.m_41619_()) return;
            addDesolatorStack(desolator);
            owner.m_150109_().m_6596_();
        }
    }

    /**
     * While fading, the player is kept visible. After the pending tick the blade becomes active
     * until "d2w_sblade_end", which applyShadowBlade sets to fade + active ticks.
     */
    private static void handleShadowBlade(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        long now = sp.m_9236_().m_46467_();
        if (tag.m_128441_("d2w_sblade_pending_end")) {
            long pending = tag.m_128454_("d2w_sblade_pending_end");
            if (now >= pending) {
                tag.m_128473_("d2w_sblade_pending_end");
                tag.m_128379_("d2w_sblade_active", true);
                applyShadowInvisibility(sp);
                sendShadowAmuletSync(sp);
            } else {
                sp.m_6842_(false);
                sp.m_21195_(MobEffects.f_19609_);
            }
        }
        if (!tag.m_128471_("d2w_sblade_active")) return;
        long end = tag.m_128454_("d2w_sblade_end");
        if (now >= end) {
            clearShadowBlade(sp, true);
            return;
        }
        if (!sp.m_20145_() || !sp.m_21023_(MobEffects.f_19609_)) {
            applyShadowInvisibility(sp);
        }
        // Falls back to 0.2 when no speed was stored.
        float speed = tag.m_128441_("d2w_sblade_speed") ? tag.m_128457_("d2w_sblade_speed") : 0.2f;
        applyShadowBladeSpeed(sp, speed);
        sp.f_19794_ = true;
        sp.m_6858_(false);
    }

    /**
     * Null target or tag is ignored. Lost invisibility is restored only when the reapply tick is 0
     * or already reached. The key is removed after restoring, so a later loss restores at once
     * unless it is set again.
     */
    private static void handleGlimmerBuff(LivingEntity target, CompoundTag tag) {
        if (target == null || tag == null) return;
        if (!tag.m_128441_("d2w_glimmer_end")) return;
        long now = target.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_glimmer_end");
        if (now >= end) {
            clearGlimmer(target, tag);
            return;
        }
        applyGlimmerSpeed(target);
        long reapply = tag.m_128454_("d2w_glimmer_reapply_end");
        if (!target.m_20145_() || !target.m_21023_(MobEffects.f_19609_)) {
            if (reapply == 0L || now >= reapply) {
                applyShadowInvisibility(target);
                tag.m_128473_("d2w_glimmer_reapply_end");
            }
        }
    }

    /**
     * Expiry has a side effect: clearClarity runs, so any later call also returns 0.
     */
    public static float getClarityBonus(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_clarity_end")) {
            return 0.0f;
        }
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_clarity_end");
        if (now >= end) {
            clearClarity(sp);
            return 0.0f;
        }
        return tag.m_128441_("d2w_clarity_bonus") ? tag.m_128457_("d2w_clarity_bonus") : 0.0f;
    }

    /**
     * Expired Basilius entries are removed here. The greaves mana bonus is added whether or not
     * Basilius is running.
     */
    public static float getBasiliusBonus(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        float bonus = 0.0f;
        if (tag.m_128441_("d2w_basil_end")) {
            long now = sp.m_9236_().m_46467_();
            long end = tag.m_128454_("d2w_basil_end");
            if (now >= end) {
                tag.m_128473_("d2w_basil_end");
                tag.m_128473_("d2w_basil_bonus");
            } else {
                bonus += tag.m_128441_("d2w_basil_bonus") ? tag.m_128457_("d2w_basil_bonus") : 0.0f;
            }
        }
        bonus += getGreavesManaBonus(sp);
        return bonus;
    }

    /**
     * The total also includes the greaves HP bonus and the pipe regen bonus.
     */
    public static float getHeaddressBonus(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        float bonus = 0.0f;
        if (tag.m_128441_("d2w_headdress_end")) {
            long now = sp.m_9236_().m_46467_();
            long end = tag.m_128454_("d2w_headdress_end");
            if (now >= end) {
                tag.m_128473_("d2w_headdress_end");
                tag.m_128473_("d2w_headdress_bonus");
            } else {
                bonus += tag.m_128441_("d2w_headdress_bonus") ? tag.m_128457_("d2w_headdress_bonus") : 0.0f;
            }
        }
        bonus += getGreavesHpBonus(sp);
        bonus += getPipeHpRegenBonus(sp);
        return bonus;
    }

    /**
     * Unlike the clarity and tango getters, this never clears expired entries. It only returns 0.
     */
    public static float getPipeHpRegenBonus(ServerPlayer sp) {
        if (sp == null) return 0.0f;
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_pipe_aura_end")) return 0.0f;
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_pipe_aura_end");
        if (now >= end) return 0.0f;
        return tag.m_128441_("d2w_pipe_aura_hp") ? tag.m_128457_("d2w_pipe_aura_hp") : 0.0f;
    }

    /**
     * The aura and the active part each count only while their own end tick lies ahead, and they
     * add with no cap. Example: aura 0.1 + active 0.2 = 0.3.
     */
    public static float getPipeMagicResistBonus(LivingEntity entity) {
        if (entity == null) return 0.0f;
        CompoundTag tag = entity.getPersistentData();
        long now = entity.m_9236_().m_46467_();
        float bonus = 0.0f;
        if (tag.m_128441_("d2w_pipe_aura_end") && now < tag.m_128454_("d2w_pipe_aura_end")) {
            bonus += tag.m_128441_("d2w_pipe_aura_mr") ? tag.m_128457_("d2w_pipe_aura_mr") : 0.0f;
        }
        if (tag.m_128441_("d2w_pipe_active_end") && now < tag.m_128454_("d2w_pipe_active_end")) {
            bonus += tag.m_128441_("d2w_pipe_active_mr") ? tag.m_128457_("d2w_pipe_active_mr") : 0.0f;
        }
        return bonus;
    }

    public static float getGreavesHpBonus(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_greaves_end")) return 0.0f;
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_greaves_end");
        if (now >= end) return 0.0f;
        float bonus = tag.m_128441_("d2w_greaves_hp") ? tag.m_128457_("d2w_greaves_hp") : 0.0f;
        // Extra regen while below 15% health
        if (hasGreaves(sp)) {
            // The max > 0 guard prevents dividing by zero. Example: max 40, health 5 → 12.5% <
            // 15%, so 40 * 0.03 = 1.2 is added.
            float max = sp.m_21233_();
            if (max > 0.0f && (sp.m_21223_() / max) < 0.15f) {
                bonus += max * 0.03f;
            }
        }
        return bonus;
    }

    /**
     * Shares "d2w_greaves_end" with getGreavesHpBonus, so both bonuses expire together.
     */
    public static float getGreavesManaBonus(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_greaves_end")) return 0.0f;
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_greaves_end");
        if (now >= end) return 0.0f;
        return tag.m_128441_("d2w_greaves_mana") ? tag.m_128457_("d2w_greaves_mana") : 0.0f;
    }

    public static float getSalveBonus(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_salve_end")) {
            return 0.0f;
        }
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_salve_end");
        if (now >= end) {
            clearSalve(sp);
            return 0.0f;
        }
        return tag.m_128441_("d2w_salve_bonus") ? tag.m_128457_("d2w_salve_bonus") : 0.0f;
    }

    public static float getTangoBonus(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_tango_end")) return 0.0f;
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_tango_end");
        if (now >= end) {
            clearTango(sp);
            return 0.0f;
        }
        return tag.m_128441_("d2w_tango_bonus") ? tag.m_128457_("d2w_tango_bonus") : 0.0f;
    }

    /**
     * Only server players can evade. Sources are grouped by base chance, and copies of one source
     * are merged into a count. The result is clamped to 0..1.
     */
    private static float getEvasionChance(LivingEntity target) {
        if (!(target instanceof ServerPlayer sp)) return 0.0f;
        HashMap<Float, Integer> chances = new HashMap<>();
        int tal = countItem(sp, RpgRegistry.TALISMAN_EVASION_ITEM.get());
        if (tal > 0) chances.merge(0.15f, tal, Integer::sum);
        if (chances.isEmpty()) return 0.0f;
        float total = 0.0f;
        // Independent sources combine multiplicatively
        for (Map.Entry<Float, Integer> e : chances.entrySet()) {
            float v = combineChanceDiminishing(e.getKey(), e.getValue());
            // Example: sources of 0.15 and 0.2 give 1 - 0.85 * 0.8 = 0.32, not 0.35.
            total = 1.0f - (1.0f - total) * (1.0f - v);
        }
        return Math.min(1.0f, Math.max(0.0f, total));
    }

    public static float getOrbFrostRegenPenalty(ServerPlayer target) {
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_of_end")) return 0.0f;
        long now = target.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_of_end");
        if (now >= end) return 0.0f;
        return tag.m_128441_("d2w_of_regen") ? tag.m_128457_("d2w_of_regen") : 0.0f;
    }

    public static float getOrbCorrosionRegenPenalty(LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_oc_end")) return 0.0f;
        long now = target.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_oc_end");
        if (now >= end) return 0.0f;
        return tag.m_128441_("d2w_oc_regen") ? tag.m_128457_("d2w_oc_regen") : 0.0f;
    }

    /**
     * Clearing first means a repeat use replaces the bonus rather than stacking. Stats are then
     * reapplied at once, with the new bonus added directly to mana regen. The level defaults to 1
     * when the RPG capability is absent.
     */
    public static boolean applyClarity(ServerPlayer sp, float bonus, int ticks) {
        if (sp == null) return false;
        clearClarity(sp);
        long now = sp.m_9236_().m_46467_();
        CompoundTag tag = sp.getPersistentData();
        tag.m_128356_("d2w_clarity_end", now + ticks);
        tag.m_128350_("d2w_clarity_bonus", bonus);
        int effId = spawnClarityEffect(sp, ticks);
        // The effect id is kept only when the spawn gives something other than -1.
        if (effId != -1) {
            tag.m_128405_("d2w_clarity_effect", effId);
        }
        sendClaritySync(sp);
        int level = sp.getCapability(RpgCapabilities.RPG_DATA)
            .map(IRpgData::getLevel).orElse(1);
        ItemStatHelper.Bonus b = ItemStatHelper.bonuses(sp);
        // These getters may clear their own expired effects while stats are rebuilt.
        float salveBonus = getSalveBonus(sp);
        float tangoBonus = getTangoBonus(sp);
        float headBonus = getHeaddressBonus(sp);
        float tranquilBonus = getTranquilBonus(sp);
        float basilBonus = getBasiliusBonus(sp);
        float vladBonus = getVladManaBonus(sp);
        StatApplier.applyFromLevelWithBonuses(
            sp, level,
            b.str, b.agi, b.intel,
            b.maxHp,
            b.hpRegen + salveBonus + tangoBonus + headBonus + tranquilBonus,
            b.manaRegen + bonus + basilBonus + vladBonus,
            b.manaMaxPct,
            b.atkSpeed, b.moveSpeed,
            b.armor,
            b.damage);
        sendVitalsTo(sp);
        return true;
    }

    /**
     * The amulet becomes active after a 40-tick delay, and only if the player stays on the block
     * recorded here. handleShadowAmulet cancels it on any block change.
     */
    public static boolean applyShadowAmulet(ServerPlayer sp) {
        if (sp == null) return false;
        clearShadowAmulet(sp);
        long now = sp.m_9236_().m_46467_();
        CompoundTag tag = sp.getPersistentData();
        BlockPos pos = BlockPos.m_274561_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
        tag.m_128405_("d2w_shadow_block_x", pos.m_123341_());
        tag.m_128405_("d2w_shadow_block_y", pos.m_123342_());
        tag.m_128405_("d2w_shadow_block_z", pos.m_123343_());
        tag.m_128356_("d2w_shadow_pending_end", now + 40L);
        tag.m_128379_("d2w_shadow_active", false);
        sendShadowAmuletSync(sp);
        return true;
    }

    public static boolean applyShadowBlade(ServerPlayer sp, float manaCost, int activeTicks, int fadeTicks, int cooldownTicks, float speedBonus, float breakBonus, Item item) {
        if (sp == null || item == null) return false;
        if (sp.m_36335_().m_41519_(item)) return false;
        // Mana is spent before any existing effect is cleared. A failed spend therefore leaves the
        // current state untouched.
        if (!trySpendMana(sp, manaCost)) return false;
        clearShadowBlade(sp, false);
        clearShadowAmulet(sp);
        breakGlimmerInvisibility(sp);
        long now = sp.m_9236_().m_46467_();
        CompoundTag tag = sp.getPersistentData();
        // Both phases last at least one tick. Example: now 1000, fade 0, active 100 → pending end
        // 1001, end 1101.
        int fade = Math.max(1, fadeTicks);
        int active = Math.max(1, activeTicks);
        tag.m_128356_("d2w_sblade_pending_end", now + fade);
        tag.m_128356_("d2w_sblade_end", now + fade + active);
        tag.m_128379_("d2w_sblade_active", false);
        tag.m_128350_("d2w_sblade_speed", speedBonus);
        tag.m_128350_("d2w_sblade_break_bonus", breakBonus);
        tag.m_128379_("d2w_sblade_break_ready", true);
        sp.m_6842_(false);
        sp.m_21195_(MobEffects.f_19609_);
        addCooldown(sp, item, cooldownTicks);
        sendShadowAmuletSync(sp);
        return true;
    }

    public static boolean applySoulRing(ServerPlayer sp) {
        if (sp == null) return false;
        long now = sp.m_9236_().m_46467_();
        CompoundTag tag = sp.getPersistentData();
        tag.m_128356_("d2w_soul_ring_end", now + 200L);
        // Costs 50 health but never takes the player below 1. Example: 30 health → 1.
        float newHp = sp.m_21223_() - 50.0f;
        if (newHp < 1.0f) newHp = 1.0f;
        sp.m_21153_(newHp);
        sp.getCapability(ManaCapabilities.MANA_DATA).ifPresent(mana -> addSoulRingMana(sp, mana));
        sendSoulRingSync(sp);
        sendVitalsTo(sp);
        return true;
    }

    private static void addSoulRingMana(ServerPlayer sp, IManaData mana) {
        // While the ring is active, max mana is 150 higher (as StatApplier keeps it), and the
        // extra 150 start full.
        mana.setMaxMana(mana.getMaxMana() + 150.0F);
        mana.add(150.0F);
    }

    public static boolean applyGhostScepter(ServerPlayer sp) {
        if (sp == null) return false;
        long now = sp.m_9236_().m_46467_();
        CompoundTag tag = sp.getPersistentData();
        tag.m_128356_("d2w_ghost_end", now + 80L);
        sendGhostSync(sp, tag.m_128454_("d2w_ghost_end"));
        return true;
    }

    public static boolean applyPhaseBoots(ServerPlayer sp) {
        if (sp == null) return false;
        long now = sp.m_9236_().m_46467_();
        float bonus = 0.1f;
        CompoundTag tag = sp.getPersistentData();
        tag.m_128356_("d2w_phase_end", now + 60L);
        tag.m_128350_("d2w_phase_speed", bonus);
        applyPhaseSpeed(sp, bonus);
        sp.f_19794_ = true;
        sendPhaseBootsSync(sp);
        return true;
    }

    public static boolean applyMaskOfMadness(ServerPlayer sp) {
        if (sp == null) return false;
        long now = sp.m_9236_().m_46467_();
        CompoundTag tag = sp.getPersistentData();
        // This player check bypasses the cooldown both when testing and when storing it. The
        // cooldown is 260 ticks from activation, which outlasts the 120-tick effect by 140.
        if (!sp.m_7500_() && now < tag.m_128454_("d2w_mom_cd")) return false;
        tag.m_128356_("d2w_mom_end", now + 120L);
        if (!sp.m_7500_()) tag.m_128356_("d2w_mom_cd", now + (60L + 200L));
        tag.m_128379_("d2w_mom_silence", true);
        applyMaskOfMadnessStats(sp);
        sendMomSync(sp);
        return true;
    }

    public static boolean applyFalconBladePush(ServerPlayer sp) {
        if (sp == null) return false;
        Vec3 look = sp.m_20154_();
        // Only the horizontal part of the look direction is used. Looking almost straight up or
        // down leaves length < 1e-4, so the push is refused.
        Vec3 dir = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        double len = dir.m_82553_();
        if (len < 1e-4D) return false;
        dir = dir.m_82490_(1.0D / len);
        double moveSpeed = 0.1D;
        AttributeInstance speedAttr = sp.m_21051_(Attributes.f_22279_);
        if (speedAttr != null) {
            moveSpeed = speedAttr.m_22135_();
        }
        double speed = moveSpeed * FALCON_SPEED_SCALE;
        if (speed <= 0.0D) return false;
        // Ticks needed to cover about four blocks at this speed
        long ticks = (long) Math.ceil(FALCON_PUSH_DISTANCE / speed);
        if (ticks < 1L) ticks = 1L;
        long now = sp.m_9236_().m_46467_();
        CompoundTag tag = sp.getPersistentData();
        tag.m_128356_("d2w_falcon_push_end", now + ticks);
        tag.m_128347_("d2w_falcon_push_x", dir.f_82479_);
        tag.m_128347_("d2w_falcon_push_z", dir.f_82481_);
        return true;
    }

    public static boolean applyForceStaff(ServerPlayer sp, LivingEntity target, int cooldownTicks, Item item) {
        if (sp == null || target == null) return false;
        if (sp.m_36335_().m_41519_(item)) return false;
        // The direction comes from the target's yaw with zero pitch, so the push is always
        // horizontal. The cooldown is added only after a push.
        Vec3 dir = Vec3.m_82498_(0.0F, target.m_146908_());
        if (dir.m_82556_() < 1.0E-6D) return false;
        pushForceStaffImmediate(target, dir);
        addCooldown(sp, item, cooldownTicks);
        return true;
    }

    /**
     * Returns false without side effects on null input, while the item is on cooldown, or if the
     * target is already cycloned. On success it stamps the target's persistent data and puts the
     * item on cooldown.
     */
    public static boolean applyEuls(ServerPlayer player, LivingEntity target, int durationTicks, int cooldownTicks, double liftHeight, Item item) {
        if (player == null || target == null || item == null) return false;
        if (player.m_36335_().m_41519_(item)) return false;
        if (isEulsCycloned(target)) return false;

        // The end time is at least one tick after now, so a duration of 0 or less still gives a
        // one-tick cyclone.
        long now = player.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        // Remember the start position and prior gravity/AI state so they can be restored when the cyclone ends
        tag.m_128356_("d2w_euls_end", now + Math.max(1, durationTicks));
        tag.m_128347_("d2w_euls_x", target.m_20185_());
        tag.m_128347_("d2w_euls_y", target.m_20186_());
        tag.m_128347_("d2w_euls_z", target.m_20189_());
        // Negative lift heights are stored as 0.
        tag.m_128350_("d2w_euls_h", (float) Math.max(0.0, liftHeight));
        // Whether the target counts as an enemy is fixed at cast time, using the same ally rule as
        // the other items.
        tag.m_128379_("d2w_euls_enemy", !isDrumAlly(player, target));
        tag.m_128362_("d2w_euls_caster", player.m_20148_());
        tag.m_128379_("d2w_euls_prev_ng", target.m_20068_());
        // The prior AI flag is only saved for Mob targets, so restoring it must also check for the
        // key.
        if (target instanceof Mob mob) {
            tag.m_128379_("d2w_euls_prev_noai", mob.m_21525_());
        }

        // Motion and fall distance are cleared so the target starts the lift from rest and does
        // not carry earlier fall damage.
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0f;
        target.f_19864_ = true;
        addCooldown(player, item, cooldownTicks);
        return true;
    }

    /**
     * The order matters: cooldown, self, range, ally and mana checks all run before mana is spent.
     * A failed check returns false and costs nothing.
     */
    public static boolean applyDagon(ServerPlayer player, LivingEntity target, float damage, double range, Item item) {
        if (player == null || target == null || item == null) return false;
        if (player.m_36335_().m_41519_(item)) return false;
        if (target == player) return false;
        // Range is measured from the caster's eye position to the centre of the target's bounding
        // box.
        double effectiveRange = castRangeWithAetherLens(player, range);
        Vec3 start = player.m_146892_();
        Vec3 end = target.m_20191_().m_82399_();
        if (start.m_82554_(end) > effectiveRange) return false;
        if (isDrumAlly(player, target)) return false;
        if (!trySpendMana(player, 120f)) return false;

        spawnDagonBeam(player.m_9236_(), start, end);

        // Health is read before and after the hit so the lifesteal is based on damage actually
        // taken, not on the requested amount. Example: 200 damage on a target with 150 health
        // gives dealt 150 and a 112.5 heal before the vessel multiplier.
        float before = target.m_21223_();
        // This field is zeroed right before the hit, so a recent hit does not block this damage.
        target.f_19802_ = 0;
        tagMagicOwner(target, player, 20);
        target.m_6469_(target.m_269291_().m_269425_(), damage);
        float after = target.m_21223_();
        float dealt = Math.max(0f, before - after);
        if (dealt > 0f) {
            float heal = applyVesselHealMultiplier(player, dealt * 0.75f);
            if (heal > 0f) {
                player.m_5634_(heal);
                spawnVampirismEffect(player, 20, true);
            }
        }
        addCooldown(player, item, 700);
        return true;
    }

    /**
     * Replaces any running salve. It then recomputes the player's stats at once, passing
     * regenBonus directly as the salve term. The summed bonus list must match applyTango's, with
     * salve and tango swapped. A bonus added to one must also be added to the other.
     */
    public static boolean applySalve(ServerPlayer target, float regenBonus, int durationTicks) {
        if (target == null) {
            return false;
        }
        // Cleared first so an old salve's end time and bonus do not stack with the new one.
        clearSalve(target);
        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_salve_end", now + durationTicks);
        tag.m_128350_("d2w_salve_bonus", regenBonus);
        sendSalveSync(target);

        int level = target.getCapability(RpgCapabilities.RPG_DATA)
            .map(IRpgData::getLevel)
            .orElse(1);
        ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(target);
        float clarityBonus = getClarityBonus(target);
        float basiliusBonus = getBasiliusBonus(target);
        float vladManaBonus = getVladManaBonus(target);
        float tangoBonus = getTangoBonus(target);
        float headdressBonus = getHeaddressBonus(target);
        float tranquilBonus = getTranquilBonus(target);
        StatApplier.applyFromLevelWithBonuses(
            target,
            level,
            bonus.str,
            bonus.agi,
            bonus.intel,
            bonus.maxHp,
            bonus.hpRegen + regenBonus + tangoBonus + headdressBonus + tranquilBonus,
            bonus.manaRegen + clarityBonus + basiliusBonus + vladManaBonus,
            bonus.manaMaxPct,
            bonus.atkSpeed,
            bonus.moveSpeed,
            bonus.armor,
            bonus.damage
        );
        sendVitalsTo(target);
        return true;
    }

    /**
     * Mirror of applySalve for tango: regenBonus takes the tango slot and the stored salve bonus
     * is read instead.
     */
    public static boolean applyTango(ServerPlayer target, float regenBonus, int durationTicks) {
        if (target == null) {
            return false;
        }
        clearTango(target);
        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_tango_end", now + durationTicks);
        tag.m_128350_("d2w_tango_bonus", regenBonus);
        sendTangoSync(target);

        int level = target.getCapability(RpgCapabilities.RPG_DATA)
            .map(IRpgData::getLevel)
            .orElse(1);
        ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(target);
        float clarityBonus = getClarityBonus(target);
        float basiliusBonus = getBasiliusBonus(target);
        float vladManaBonus = getVladManaBonus(target);
        float salveBonus = getSalveBonus(target);
        float headdressBonus = getHeaddressBonus(target);
        float tranquilBonus = getTranquilBonus(target);
        StatApplier.applyFromLevelWithBonuses(
            target,
            level,
            bonus.str,
            bonus.agi,
            bonus.intel,
            bonus.maxHp,
            bonus.hpRegen + salveBonus + regenBonus + headdressBonus + tranquilBonus,
            bonus.manaRegen + clarityBonus + basiliusBonus + vladManaBonus,
            bonus.manaMaxPct,
            bonus.atkSpeed,
            bonus.moveSpeed,
            bonus.armor,
            bonus.damage
        );
        sendVitalsTo(target);
        return true;
    }

    /**
     * The cooldown is kept both as a persisted timestamp and as an item cooldown. Players for whom
     * m_7500_ is true skip the timestamp check and never have it written.
     */
    public static boolean applyBuckler(ServerPlayer player, float manaCost, int durationTicks, int cooldownTicks, Item item) {
        if (player == null) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        if (!player.m_7500_()) {
            long cdUntil = player.getPersistentData().m_128454_("d2w_buckler_cd");
            if (now < cdUntil) {
                return false;
            }
        }
        // Mana is spent before any tag is written, so running out of mana leaves the buff and
        // cooldown untouched.
        if (!trySpendMana(player, manaCost)) {
            return false;
        }
        CompoundTag tag = player.getPersistentData();
        tag.m_128356_("d2w_buckler_end", now + durationTicks);
        if (!player.m_7500_()) {
            tag.m_128356_("d2w_buckler_cd", now + cooldownTicks);
        }
        spawnBucklerEffect(player, durationTicks);
        applyBucklerArmor(player);
        applyBucklerAura(player, now);
        addCooldown(player, item, cooldownTicks);
        sendBucklerSync(player);
        return true;
    }

    /**
     * Every ally in the box gets the same end tick and a fixed 25 magic-resist value. Casting
     * again overwrites earlier values rather than adding to them.
     */
    public static boolean applyPipe(ServerPlayer player, float manaCost, int durationTicks, int cooldownTicks, double radius, Item item) {
        if (player == null) {
            return false;
        }
        CompoundTag ownerTag = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        long cdUntil = ownerTag.m_128454_("d2w_pipe_cd");
        if (cdUntil > now && !player.m_7500_()) {
            return false;
        }
        if (!trySpendMana(player, manaCost)) {
            return false;
        }
        long end = now + durationTicks;
        if (!player.m_7500_()) {
            ownerTag.m_128356_("d2w_pipe_cd", now + cooldownTicks);
        }
        addCooldown(player, item, cooldownTicks);

        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity target : player.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (!isPipeAlly(player, target)) {
                continue;
            }
            CompoundTag tag = target.getPersistentData();
            tag.m_128356_("d2w_pipe_active_end", end);
            tag.m_128350_("d2w_pipe_active_mr", 25.0f);
            ensurePipeEffect(target, durationTicks);
        }
        return true;
    }

    /**
     * Only launches the projectile. The root itself is applied on impact through
     * applyRodOfAtosRoot.
     */
    public static boolean applyRodOfAtos(
        ServerPlayer player,
        LivingEntity target,
        int durationTicks,
        int cooldownTicks,
        double range,
        Item item
    ) {
        if (player == null || target == null || item == null) return false;
        if (target == player) return false;
        if (player.m_36335_().m_41519_(item)) return false;
        double effectiveRange = castRangeWithAetherLens(player, range);
        Vec3 start = player.m_146892_();
        Vec3 end = target.m_20191_().m_82399_();
        if (start.m_82554_(end) > effectiveRange) return false;
        if (isDrumAlly(player, target)) return false;

        Level level = player.m_9236_();
        if (!(level instanceof ServerLevel serverLevel)) return false;

        RodAtosProjectileEntity projectile = new RodAtosProjectileEntity(ModEntities.ROD_ATOS_PROJECTILE.get(), serverLevel);
        projectile.m_5602_(player);
        projectile.setTargetEntity(target);
        projectile.setRootDuration(durationTicks);
        // Spawned 0.1 below the caster's eye position.
        projectile.m_6034_(start.f_82479_, start.f_82480_ - 0.1, start.f_82481_);
        serverLevel.m_7967_(projectile);

        addCooldown(player, item, cooldownTicks);
        return true;
    }

    /**
     * The ally check is made again here, at impact.
     */
    public static void applyRodOfAtosRoot(ServerPlayer caster, LivingEntity target, int durationTicks) {
        if (caster == null || target == null || durationTicks <= 0) return;
        if (isDrumAlly(caster, target)) return;
        CompoundTag tag = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        long end = now + durationTicks;
        // Keeps the later of the existing and new end ticks, so a short root never cuts a longer
        // one short. Example: stored end 1000, now 900, duration 40 gives new end 940, so 1000 is
        // kept.
        tag.m_128356_("d2w_rod_end", Math.max(tag.m_128454_("d2w_rod_end"), end));
        ensureRodEffect(target, durationTicks);
    }

    /**
     * Only player entities are restored. The caster is always included, and other players only
     * when isAllied holds.
     */
    public static boolean applyArcaneBoots(ServerPlayer player, int manaRestore, double radius, int cooldownTicks, Item item) {
        if (player == null) {
            return false;
        }
        if (player.m_36335_().m_41519_(item)) {
            return false;
        }
        Level level = player.m_9236_();
        AABB box = player.m_20191_().m_82400_(radius);
        for (ServerPlayer target : level.m_45976_(ServerPlayer.class, box)) {
            if (target != player && !isAllied(player, target)) {
                continue;
            }
            target.getCapability(ManaCapabilities.MANA_DATA).ifPresent(mana -> {
                // Restored mana is capped at the maximum. Example: max 500, current 400, restore
                // 160 gives 500.
                float newMana = Math.min(mana.getMaxMana(), mana.getMana() + manaRestore);
                mana.setMana(newMana);
            });
            sendVitalsTo(target);
        }
        addCooldown(player, item, cooldownTicks);
        return true;
    }

    public static boolean applyMekansm(ServerPlayer player, float healAmount, double radius, int cooldownTicks, Item item) {
        if (player == null) {
            return false;
        }
        if (player.m_36335_().m_41519_(item)) {
            return false;
        }
        Level level = player.m_9236_();
        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity target : level.m_45976_(LivingEntity.class, box)) {
            if (!isDrumAlly(player, target)) {
                continue;
            }
            // The heal is scaled by each target's own vessel multiplier and then capped at that
            // target's maximum health.
            float finalHeal = applyVesselHealMultiplier(target, healAmount);
            float newHealth = Math.min(target.m_21233_(), target.m_21223_() + finalHeal);
            target.m_21153_(newHealth);
            if (target instanceof ServerPlayer sp) {
                sendVitalsTo(sp);
            }
        }
        addCooldown(player, item, cooldownTicks);
        return true;
    }

    public static boolean applyGreaves(ServerPlayer player, float healAmount, int manaRestore, double radius, int cooldownTicks, Item item) {
        if (player == null) {
            return false;
        }
        if (player.m_36335_().m_41519_(item)) {
            return false;
        }
        Level level = player.m_9236_();
        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity target : level.m_45976_(LivingEntity.class, box)) {
            if (!isDrumAlly(player, target)) {
                continue;
            }
            float finalHeal = applyVesselHealMultiplier(target, healAmount);
            float newHealth = Math.min(target.m_21233_(), target.m_21223_() + finalHeal);
            target.m_21153_(newHealth);
            if (target instanceof ServerPlayer sp) {
                sp.getCapability(ManaCapabilities.MANA_DATA).ifPresent(mana -> {
                    float newMana = Math.min(mana.getMaxMana(), mana.getMana() + manaRestore);
                    mana.setMana(newMana);
                });
                sendVitalsTo(sp);
            }
        }
        // Only the caster is cleansed, not the allies it heals.
        clearNegativeEffects(player);
        addCooldown(player, item, cooldownTicks);
        return true;
    }

    public static boolean applyDiscord(ServerPlayer player, float manaCost, int durationTicks, int cooldownTicks, double radius, Item item) {
        if (player == null) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        if (player.m_36335_().m_41519_(item)) {
            return false;
        }
        if (!trySpendMana(player, manaCost)) {
            return false;
        }
        Level level = player.m_9236_();
        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, box)) {
            if (!isDiscordEnemy(player, entity)) {
                continue;
            }
            CompoundTag tag = entity.getPersistentData();
            // Casting again overwrites an enemy's end tick, even if the old one was later.
            tag.m_128356_("d2w_discord_end", now + durationTicks);
        }
        spawnDiscordEffect(player, durationTicks);
        addCooldown(player, item, cooldownTicks);
        return true;
    }

    public static boolean applyGlimmer(
        ServerPlayer player,
        ItemStack stack,
        LivingEntity target,
        float manaCost,
        int durationTicks,
        int cooldownTicks,
        double range,
        Item item
    ) {
        if (player == null || target == null) {
            return false;
        }
        if (player.m_36335_().m_41519_(item)) {
            return false;
        }
        double effectiveRange = castRangeWithAetherLens(player, range);
        // Squared distances are compared, so the range is squared here too.
        if (player.m_20280_(target) > effectiveRange * effectiveRange) {
            return false;
        }
        if (!isBasiliusAlly(player, target)) {
            return false;
        }
        if (!trySpendMana(player, manaCost)) {
            return false;
        }

        long now = player.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_glimmer_end", now + durationTicks);
        // A short 8-tick window is stamped along with the main end tick.
        tag.m_128356_("d2w_glimmer_reapply_end", now + 8L);
        applyGlimmerSpeed(target);
        addCooldown(player, item, cooldownTicks);
        return true;
    }

    public static boolean applyDrum(ServerPlayer player, int durationTicks, int cooldownTicks, double radius, Item item) {
        if (player == null) {
            return false;
        }
        if (player.m_36335_().m_41519_(item)) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        long end = now + durationTicks;
        CompoundTag pTag = player.getPersistentData();
        // The caster's end tick and stats are set before the loop.
        pTag.m_128356_("d2w_drum_end", end);
        applyDrumStats(player);

        Level level = player.m_9236_();
        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, box)) {
            if (!isDrumAlly(player, entity)) {
                continue;
            }
            CompoundTag tag = entity.getPersistentData();
            tag.m_128356_("d2w_drum_end", end);
            applyDrumStats(entity);
        }

        addCooldown(player, item, cooldownTicks);
        return true;
    }

    public static boolean applyBootsBearing(ServerPlayer player, int durationTicks, int slowImmuneTicks, int cooldownTicks, double radius, Item item) {
        if (player == null) {
            return false;
        }
        if (player.m_36335_().m_41519_(item)) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        long end = now + durationTicks;
        // A negative slow-immune duration is treated as 0, so immunity ends at once.
        long slowImmuneEnd = now + Math.max(0, slowImmuneTicks);
        CompoundTag pTag = player.getPersistentData();
        pTag.m_128356_("d2w_bootsb_end", end);
        pTag.m_128356_("d2w_bootsb_slow_immune_end", slowImmuneEnd);
        applyBootsBearingStats(player);
        clearSlowEffects(player);

        Level level = player.m_9236_();
        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, box)) {
            if (!isDrumAlly(player, entity)) {
                continue;
            }
            CompoundTag tag = entity.getPersistentData();
            tag.m_128356_("d2w_bootsb_end", end);
            tag.m_128356_("d2w_bootsb_slow_immune_end", slowImmuneEnd);
            applyBootsBearingStats(entity);
            clearSlowEffects(entity);
        }

        addCooldown(player, item, cooldownTicks);
        return true;
    }

    /**
     * The owner always counts as its own ally. Players go by isAllied, and mobs count only when
     * their stored dominator UUID equals the owner's. All other entities are not allies.
     */
    private static boolean isDrumAlly(ServerPlayer owner, LivingEntity entity) {
        if (entity == null || owner == null) {
            return false;
        }
        if (entity == owner) {
            return true;
        }
        if (entity instanceof ServerPlayer other) {
            return isAllied(owner, other);
        }
        if (entity instanceof net.minecraft.world.entity.Mob mob) {
            // Dominated mobs count as allies of their owner
            CompoundTag tag = mob.getPersistentData();
            return tag.m_128403_("d2w_dom_owner") && tag.m_128342_("d2w_dom_owner").equals(owner.m_20148_());
        }
        return false;
    }

    private static void clearNegativeEffects(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        // Effects are collected first and removed after the loop, so the effect collection is not
        // changed while it is being iterated.
        java.util.ArrayList<net.minecraft.world.effect.MobEffectInstance> toRemove = new java.util.ArrayList<>();
        for (net.minecraft.world.effect.MobEffectInstance eff : entity.m_21220_()) {
            // Effects for which m_19486_ is true are kept.
            if (eff.m_19544_().m_19486_()) {
                continue;
            }
            toRemove.add(eff);
        }
        for (net.minecraft.world.effect.MobEffectInstance eff : toRemove) {
            entity.m_21195_(eff.m_19544_());
        }
        // Each of these persistent-data debuffs must be listed here by key to be cleansed. A new
        // debuff key that is not added will survive Greaves.
        CompoundTag tag = entity.getPersistentData();
        tag.m_128473_("d2w_bg_dot_end");
        tag.m_128473_("d2w_bg_dot_next");
        tag.m_128473_("d2w_bg_dot_damage");
        tag.m_128473_("d2w_ov_end");
        tag.m_128473_("d2w_ov_next");
        tag.m_128473_("d2w_ov_dmg");
        tag.m_128473_("d2w_ob_end");
        tag.m_128473_("d2w_desol_end");
        tag.m_128473_("d2w_desol_owner");
        tag.m_128473_("d2w_of_end");
        tag.m_128473_("d2w_of_slow");
        tag.m_128473_("d2w_of_regen");
        tag.m_128473_("d2w_oc_end");
        tag.m_128473_("d2w_oc_slow");
        tag.m_128473_("d2w_oc_regen");
        tag.m_128473_("d2w_wb_end");
        tag.m_128473_("d2w_wb_next");
        tag.m_128473_("d2w_wb_dmg");
        tag.m_128473_("d2w_wb_slow");
        tag.m_128473_("d2w_parasma_end");
        tag.m_128473_("d2w_discord_end");
        tag.m_128473_("d2w_urn_dot_end");
        tag.m_128473_("d2w_urn_dot_next");
        tag.m_128473_("d2w_urn_dot_dmg");
        tag.m_128473_("d2w_vessel_dot_end");
        tag.m_128473_("d2w_vessel_dot_next");
        tag.m_128473_("d2w_rod_end");
        // Attribute-based debuffs are removed through their own helpers, because removing the tags
        // alone does not undo them.
        removeOrbBlightArmorDebuff(entity);
        removeDesolatorArmorDebuff(entity);
        removeOrbFrostSlow(entity);
        removeOrbCorrosionSlow(entity);
        removeOrbCorrosionArmorDebuff(entity);
        removeWitchBladeSlow(entity);
        removeRodEffect(entity);
    }

    public static boolean applyUrn(ServerPlayer player, ItemStack stack, LivingEntity target) {
        if (player == null || stack == null || stack.m_41619_()) {
            return false;
        }
        if (stack.m_41720_() != RpgRegistry.URN_ITEM.get()) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        // Charges live on the stack under the same key the vessel uses. A stack with no charge key
        // starts with 2.
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_("d2w_urn_charges")) {
            tag.m_128405_("d2w_urn_charges", 2);
        }
        int charges = tag.m_128451_("d2w_urn_charges");
        if (charges <= 0) {
            return false;
        }
        // With no target the caster uses it on itself.
        LivingEntity actualTarget = target != null ? target : player;
        double effectiveRange = castRangeWithAetherLens(player, 10.0);
        if (actualTarget.m_20280_(player) > effectiveRange * effectiveRange) {
            return false;
        }
        // Allies are healed and everyone else takes the damage-over-time.
        if (isUrnAlly(player, actualTarget)) {
            applyUrnHeal(actualTarget, now);
        } else {
            applyUrnDot(actualTarget, player, now);
        }
        charges = Math.max(0, charges - 1);
        tag.m_128405_("d2w_urn_charges", charges);
        // Schedule the next charge regain if none is pending
        if (charges < 99 && !tag.m_128441_("d2w_urn_next")) {
            tag.m_128356_("d2w_urn_next", now + 12000L);
        }
        addCooldown(player, stack.m_41720_(), 140);
        // Marks the inventory as changed, so the updated charge tag on the stack is picked up.
        player.m_150109_().m_6596_();
        return true;
    }

    /**
     * Works like applyUrn with vessel effects and a 500-tick cooldown. The range check runs only
     * when a target is given.
     */
    public static boolean applyVessel(ServerPlayer player, ItemStack stack, LivingEntity target) {
        if (player == null || stack == null || stack.m_41619_()) {
            return false;
        }
        if (stack.m_41720_() != RpgRegistry.VESSEL_ITEM.get()) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_("d2w_urn_charges")) {
            tag.m_128405_("d2w_urn_charges", 2);
        }
        int charges = tag.m_128451_("d2w_urn_charges");
        if (charges <= 0) {
            return false;
        }
        LivingEntity actualTarget = target != null ? target : player;
        double effectiveRange = castRangeWithAetherLens(player, 10.0);
        if (target != null && actualTarget.m_20280_(player) > effectiveRange * effectiveRange) {
            return false;
        }
        if (isUrnAlly(player, actualTarget)) {
            applyVesselHeal(actualTarget, now);
        } else {
            applyVesselDot(actualTarget, player, now);
        }
        charges = Math.max(0, charges - 1);
        tag.m_128405_("d2w_urn_charges", charges);
        if (charges < 99 && !tag.m_128441_("d2w_urn_next")) {
            tag.m_128356_("d2w_urn_next", now + 12000L);
        }
        addCooldown(player, stack.m_41720_(), 500);
        player.m_150109_().m_6596_();
        return true;
    }

    /**
     * Vessel stacks always win over urns; within one kind the stack with the oldest creation tick
     * wins, and a tie keeps the first one found. Every scanned stack without a creation tick gets
     * one stamped here, so this lookup writes to item tags.
     */
    public static ItemStack findPrimaryUrn(ServerPlayer player) {
        if (player == null) {
            return ItemStack.f_41583_;
        }
        long now = player.m_9236_().m_46467_();
        ItemStack bestVessel = ItemStack.f_41583_;
        long bestVesselTime = Long.MAX_VALUE;
        for (ItemStack stack : getDotaSlotStacks(player)) {
            if (stack.m_41720_() != RpgRegistry.VESSEL_ITEM.get()) continue;
            long created = RpgEvents.ensureUrnCreated(stack, now);
            if (created >= bestVesselTime) continue;
            bestVesselTime = created;
            bestVessel = stack;
        }
        if (!bestVessel.m_41619_()) {
            return bestVessel;
        }
        long bestTime = Long.MAX_VALUE;
        ItemStack best = ItemStack.f_41583_;
        for (ItemStack stack : RpgEvents.getDotaSlotStacks(player)) {
            if (stack.m_41720_() != RpgRegistry.URN_ITEM.get()) continue;
            long created = RpgEvents.ensureUrnCreated(stack, now);
            if (created >= bestTime) continue;
            bestTime = created;
            best = stack;
        }
        return best;
    }

    /**
     * The first call stamps the current tick and later calls return it unchanged, so the urn and
     * vessel order stays stable while the items are held.
     */
    private static long ensureUrnCreated(ItemStack stack, long now) {
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128441_("d2w_urn_created")) return tag.m_128454_("d2w_urn_created");
        tag.m_128356_("d2w_urn_created", now);
        return tag.m_128454_("d2w_urn_created");
    }

    /**
     * A stack with no charge count starts at 2 before the increment, so its first charge gives 3.
     * The count stops at 99; reaching it, as in 98 to 99, drops the next-charge tick.
     */
    private static void addUrnCharge(ItemStack stack, long now) {
        if (stack == null || stack.m_41619_()) return;
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_("d2w_urn_created")) {
            tag.m_128356_("d2w_urn_created", now);
        }
        if (!tag.m_128441_("d2w_urn_charges")) {
            tag.m_128405_("d2w_urn_charges", 2);
        }
        int charges = tag.m_128451_("d2w_urn_charges");
        if (charges >= 99) {
            return;
        }
        charges = Math.min(99, charges + 1);
        tag.m_128405_("d2w_urn_charges", charges);
        if (charges >= 99) {
            tag.m_128473_("d2w_urn_next");
        }
    }

    private static ItemStack findPrimaryDesolator(ServerPlayer player) {
        if (player == null) {
            return ItemStack.f_41583_;
        }
        for (ItemStack stack : RpgEvents.getDotaSlotStacks(player)) {
            if (stack.m_41720_() != RpgRegistry.DESOLATOR_ITEM.get()) continue;
            return stack;
        }
        return ItemStack.f_41583_;
    }

    /**
     * The stored count is clamped to 0..8 before use. A stored -3 becomes 0 and writes 1; a stored
     * 12 becomes 8 and returns without writing, so the 12 stays on the stack.
     */
    private static void addDesolatorStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return;
        if (stack.m_41720_() != RpgRegistry.DESOLATOR_ITEM.get()) return;
        CompoundTag tag = stack.m_41784_();
        int stacks = tag.m_128441_("d2w_desol_stacks") ? tag.m_128451_("d2w_desol_stacks") : 0;
        stacks = Math.max(0, Math.min(8, stacks));
        if (stacks >= 8) return;
        tag.m_128405_("d2w_desol_stacks", stacks + 1);
    }

    /**
     * The owner always counts as its own ally. A mob counts only through the player stored as its
     * dominate owner, and other living entities never count.
     */
    private static boolean isUrnAlly(ServerPlayer owner, LivingEntity target) {
        if (target == null || owner == null) return false;
        if (target == owner) return true;
        if (target instanceof ServerPlayer targetPlayer) {
            return RpgEvents.isAllied(owner, targetPlayer);
        }
        if (target instanceof Mob mob) {
            CompoundTag tag = mob.getPersistentData();
            if (!tag.m_128403_("d2w_dom_owner")) return false;
            UUID ownerId = tag.m_128342_("d2w_dom_owner");
            ServerPlayer domOwner = resolveDominateOwner(mob, ownerId);
            return domOwner != null && RpgEvents.isAllied(owner, domOwner);
        }
        return false;
    }

    /**
     * Heal and damage over time are exclusive, so the damage keys are cleared first. The heal runs
     * 160 ticks with its first tick 20 ticks in, giving up to 8 ticks of healing.
     */
    private static void applyUrnHeal(LivingEntity target, long now) {
        CompoundTag tag = target.getPersistentData();
        tag.m_128473_("d2w_urn_dot_end");
        tag.m_128473_("d2w_urn_dot_next");
        tag.m_128473_("d2w_urn_dot_dmg");
        float regen = RpgEvents.safePercentFromMaxHp(target, 0.02, 2.0);
        tag.m_128356_("d2w_urn_heal_end", now + 160L);
        tag.m_128356_("d2w_urn_heal_next", now + 20L);
        tag.m_128350_("d2w_urn_heal_rate", regen);
    }

    /**
     * The magic owner is tagged for the same 160 ticks, so damage from this effect can be traced
     * back to the source.
     */
    private static void applyUrnDot(LivingEntity target, ServerPlayer source, long now) {
        CompoundTag tag = target.getPersistentData();
        RpgEvents.clearUrnHeal(tag);
        float dmg = RpgEvents.safePercentFromMaxHp(target, 0.01, 2.0);
        tag.m_128356_("d2w_urn_dot_end", now + 160L);
        tag.m_128356_("d2w_urn_dot_next", now + 20L);
        tag.m_128350_("d2w_urn_dot_dmg", dmg);
        if (source != null) {
            RpgEvents.tagMagicOwner(target, source, 160);
        }
    }

    /**
     * The vessel heal rate is fixed at 40, unlike the urn's share of max HP.
     */
    private static void applyVesselHeal(LivingEntity target, long now) {
        CompoundTag tag = target.getPersistentData();
        tag.m_128473_("d2w_vessel_dot_end");
        tag.m_128473_("d2w_vessel_dot_next");
        tag.m_128356_("d2w_vessel_heal_end", now + 160L);
        tag.m_128356_("d2w_vessel_heal_next", now + 20L);
        tag.m_128350_("d2w_vessel_heal_rate", 40.0f);
    }

    /**
     * Only the end and next keys are set, because vessel damage per tick is not stored on the
     * target.
     */
    private static void applyVesselDot(LivingEntity target, ServerPlayer source, long now) {
        CompoundTag tag = target.getPersistentData();
        tag.m_128473_("d2w_vessel_heal_end");
        tag.m_128473_("d2w_vessel_heal_next");
        tag.m_128473_("d2w_vessel_heal_rate");
        tag.m_128356_("d2w_vessel_dot_end", now + 160L);
        tag.m_128356_("d2w_vessel_dot_next", now + 20L);
        if (source != null) {
            RpgEvents.tagMagicOwner(target, source, 160);
        }
    }

    /**
     * While the vessel damage effect is running, healing is cut to 30%, so 10 becomes 3. A missing
     * key reads as 0 and never counts as running.
     */
    private static float applyVesselHealMultiplier(LivingEntity target, float amount) {
        if (target == null) return amount;
        CompoundTag tag = target.getPersistentData();
        long end = tag.m_128454_("d2w_vessel_dot_end");
        if (end > target.m_9236_().m_46467_()) {
            return amount * 0.3f;
        }
        return amount;
    }

    /**
     * Returns -1 when the level cannot be resolved; otherwise it returns the new entity's id.
     */
    private static int spawnClarityEffect(ServerPlayer target, int durationTicks) {
        ServerLevel level = target.f_8924_.m_129880_(target.m_9236_().m_46472_());
        if (level == null) {
            return -1;
        }
        ManaRegenEffectEntity effect = new ManaRegenEffectEntity(ModEntities.MANA_REGEN_EFFECT.get(), level);
        effect.setOwnerEntity(target);
        effect.setLife(durationTicks);
        effect.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        level.m_7967_(effect);
        return effect.m_19879_();
    }

    private static int spawnBucklerEffect(ServerPlayer target, int durationTicks) {
        ServerLevel level = target.f_8924_.m_129880_(target.m_9236_().m_46472_());
        if (level == null) {
            return -1;
        }
        BucklerEffectEntity effect = new BucklerEffectEntity(ModEntities.BUCKLER_EFFECT.get(), level);
        effect.setOwnerEntity(target);
        effect.setLife(durationTicks);
        effect.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        level.m_7967_(effect);
        // The id is stored so the buckler effect entity can be found again later.
        target.getPersistentData().m_128405_("d2w_buckler_effect", effect.m_19879_());
        return effect.m_19879_();
    }

    public static void tagMagicOwner(LivingEntity target, ServerPlayer attacker, int durationTicks) {
        if (target == null || attacker == null) return;
        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        tag.m_128362_("d2w_magic_owner", attacker.m_20148_());
        tag.m_128356_("d2w_magic_owner_until", now + durationTicks);
    }

    /**
     * An until value of 0 means no expiry. An expired owner is removed on read.
     */
    private static ServerPlayer resolveMagicOwner(LivingEntity target) {
        if (target == null || !(target.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128403_("d2w_magic_owner")) {
            return null;
        }
        long until = tag.m_128454_("d2w_magic_owner_until");
        long now = level.m_46467_();
        if (until > 0L && now > until) {
            tag.m_128473_("d2w_magic_owner");
            tag.m_128473_("d2w_magic_owner_until");
            return null;
        }
        return level.m_7654_().m_6846_().m_11259_(tag.m_128342_("d2w_magic_owner"));
    }

    private static void spawnVampirismEffect(ServerPlayer target, int durationTicks, boolean magic) {
        ServerLevel level = target.f_8924_.m_129880_(target.m_9236_().m_46472_());
        if (level == null) {
            return;
        }
        VampirismEffectEntity effect = new VampirismEffectEntity(ModEntities.VAMPIRISM_EFFECT.get(), level);
        effect.setOwnerEntity(target);
        effect.setLife(durationTicks);
        effect.setMagic(magic);
        effect.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        level.m_7967_(effect);
    }

    /**
     * The cleared item's bonus is left out of the sums, while every other timed bonus is added
     * back. A new timed bonus has to be added to each clear method's sums, or clearing one item
     * drops it. Level falls back to 1 without the capability.
     */
    private static void clearClarity(ServerPlayer target) {
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_clarity_end") && !tag.m_128441_("d2w_clarity_effect")) {
            return;
        }
        // The stored id may point to an entity that is already gone, so a null lookup is skipped.
        if (tag.m_128441_("d2w_clarity_effect")) {
            int id = tag.m_128451_("d2w_clarity_effect");
            Entity e = target.m_9236_().m_6815_(id);
            if (e != null) {
                e.m_146870_();
            }
        }
        tag.m_128473_("d2w_clarity_end");
        tag.m_128473_("d2w_clarity_bonus");
        tag.m_128473_("d2w_clarity_effect");
        RpgEvents.sendClaritySync(target);
        int lvl = target.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
        ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(target);
        float salveBonus = RpgEvents.getSalveBonus(target);
        float tangoBonus = RpgEvents.getTangoBonus(target);
        float headdressBonus = RpgEvents.getHeaddressBonus(target);
        float tranquilBonus = RpgEvents.getTranquilBonus(target);
        float basiliusBonus = RpgEvents.getBasiliusBonus(target);
        float vladManaBonus = RpgEvents.getVladManaBonus(target);
        StatApplier.applyFromLevelWithBonuses(target, lvl, bonus.str, bonus.agi, bonus.intel, bonus.maxHp, bonus.hpRegen + salveBonus + tangoBonus + headdressBonus + tranquilBonus, bonus.manaRegen + basiliusBonus + vladManaBonus, bonus.manaMaxPct, bonus.atkSpeed, bonus.moveSpeed, bonus.armor, bonus.damage);
        RpgEvents.sendVitalsTo(target);
    }

    private static void clearSalve(ServerPlayer target) {
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_salve_end")) {
            return;
        }
        tag.m_128473_("d2w_salve_end");
        tag.m_128473_("d2w_salve_bonus");
        RpgEvents.sendSalveSync(target);
        int lvl = target.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
        ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(target);
        float clarityBonus = RpgEvents.getClarityBonus(target);
        float basiliusBonus = RpgEvents.getBasiliusBonus(target);
        float vladManaBonus = RpgEvents.getVladManaBonus(target);
        float tangoBonus = RpgEvents.getTangoBonus(target);
        float headdressBonus = RpgEvents.getHeaddressBonus(target);
        float tranquilBonus = RpgEvents.getTranquilBonus(target);
        StatApplier.applyFromLevelWithBonuses(target, lvl, bonus.str, bonus.agi, bonus.intel, bonus.maxHp, bonus.hpRegen + tangoBonus + headdressBonus + tranquilBonus, bonus.manaRegen + clarityBonus + basiliusBonus + vladManaBonus, bonus.manaMaxPct, bonus.atkSpeed, bonus.moveSpeed, bonus.armor, bonus.damage);
        RpgEvents.sendVitalsTo(target);
    }

    private static void clearTango(ServerPlayer target) {
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_tango_end")) {
            return;
        }
        tag.m_128473_("d2w_tango_end");
        tag.m_128473_("d2w_tango_bonus");
        RpgEvents.sendTangoSync(target);
        int lvl = target.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
        ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(target);
        float clarityBonus = RpgEvents.getClarityBonus(target);
        float basiliusBonus = RpgEvents.getBasiliusBonus(target);
        float vladManaBonus = RpgEvents.getVladManaBonus(target);
        float salveBonus = RpgEvents.getSalveBonus(target);
        float headdressBonus = RpgEvents.getHeaddressBonus(target);
        float tranquilBonus = RpgEvents.getTranquilBonus(target);
        StatApplier.applyFromLevelWithBonuses(target, lvl, bonus.str, bonus.agi, bonus.intel, bonus.maxHp, bonus.hpRegen + salveBonus + headdressBonus + tranquilBonus, bonus.manaRegen + clarityBonus + basiliusBonus + vladManaBonus, bonus.manaMaxPct, bonus.atkSpeed, bonus.moveSpeed, bonus.armor, bonus.damage);
        RpgEvents.sendVitalsTo(target);
    }

    private static void clearShadowAmulet(ServerPlayer target) {
        CompoundTag tag = target.getPersistentData();
        if (!(tag.m_128441_("d2w_shadow_pending_end") || tag.m_128471_("d2w_shadow_active"))) {
            return;
        }
        tag.m_128473_("d2w_shadow_pending_end");
        tag.m_128473_("d2w_shadow_active");
        tag.m_128473_("d2w_shadow_block_x");
        tag.m_128473_("d2w_shadow_block_y");
        tag.m_128473_("d2w_shadow_block_z");
        // Shadow blade shares this state, so it is only reset when shadow blade is not also
        // active.
        if (!RpgEvents.isShadowBladeActive(target)) {
            target.m_6842_(false);
            target.m_21195_(MobEffects.f_19609_);
        }
        // An active glimmer is scheduled for reapply 8 ticks later.
        if (RpgEvents.isGlimmerActive(target)) {
            tag.m_128356_("d2w_glimmer_reapply_end", target.m_9236_().m_46467_() + 8L);
        }
        RpgEvents.sendShadowAmuletSync(target);
    }

    /**
     * A zero, negative or non-finite amount clears the expected value, so the hurt listener keeps
     * the event's own amount while the entity still counts as marked.
     */
    private static void markPureDamage(LivingEntity target, float expectedAmount) {
        if (target == null) return;
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_pure_damage_mark_tick", target.m_9236_().m_46467_());
        if (expectedAmount > 0.0f && Float.isFinite(expectedAmount)) {
            tag.m_128350_("d2w_pure_damage_expected_amount", expectedAmount);
        } else {
            tag.m_128473_("d2w_pure_damage_expected_amount");
        }
    }

    /**
     * The mark is cleared once the marked hurt call returns, so only that hit counts as pure. An
     * expired mark is removed lazily here.
     */
    private static boolean isPureDamage(LivingEntity target) {
        if (target == null) return false;
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_pure_damage_mark_tick")) return false;
        long markTick = tag.m_128454_("d2w_pure_damage_mark_tick");
        long now = target.m_9236_().m_46467_();
        // The mark expires after 40 ticks
        if (now - markTick > 40L) {
            tag.m_128473_("d2w_pure_damage_mark_tick");
            tag.m_128473_("d2w_pure_damage_expected_amount");
            return false;
        }
        return true;
    }

    /**
     * HIGHEST priority lets this reset the amount before lower-priority listeners run, so they see
     * the expected pure amount. Client-side and already cancelled events are left alone.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public static void onLivingHurtEnforcePureAmount(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;
        if (!RpgEvents.isPureDamage(event)) return;
        CompoundTag tag = event.getEntity().getPersistentData();
        if (!tag.m_128441_("d2w_pure_damage_expected_amount")) return;
        float expected = tag.m_128457_("d2w_pure_damage_expected_amount");
        if (!Float.isFinite(expected) || expected <= 0.0f) return;
        event.setAmount(expected);
    }

    private static boolean isPureDamage(LivingHurtEvent event) {
        return RpgEvents.isPureDamage(event.getEntity());
    }

    private static boolean isPureDamage(LivingDamageEvent event) {
        return RpgEvents.isPureDamage(event.getEntity());
    }

    public static boolean applyPureDamage(@Nullable ServerPlayer attacker, LivingEntity target, float damage) {
        if (target == null || !target.m_6084_() || damage <= 0.0f) {
            return false;
        }
        if (attacker != null && target.m_9236_() != attacker.m_9236_()) {
            return false;
        }
        target.f_19802_ = 0;
        target.f_20916_ = 0;
        // The mark must be written before the hurt call so the HIGHEST listener finds it during
        // that call.
        RpgEvents.markPureDamage(target, damage);
        boolean hurt = target.m_6469_(target.m_269291_().m_269425_(), damage);
        target.getPersistentData().m_128473_("d2w_pure_damage_mark_tick");
        target.getPersistentData().m_128473_("d2w_pure_damage_expected_amount");
        return hurt;
    }

    /**
     * Same as the three-argument form; direct is not used.
     */
    public static boolean applyPureDamage(@Nullable ServerPlayer attacker, @Nullable Entity direct, LivingEntity target, float damage) {
        if (target == null || !target.m_6084_() || damage <= 0.0f) {
            return false;
        }
        if (attacker != null && target.m_9236_() != attacker.m_9236_()) {
            return false;
        }
        target.f_19802_ = 0;
        target.f_20916_ = 0;
        RpgEvents.markPureDamage(target, damage);
        boolean hurt = target.m_6469_(target.m_269291_().m_269425_(), damage);
        target.getPersistentData().m_128473_("d2w_pure_damage_mark_tick");
        target.getPersistentData().m_128473_("d2w_pure_damage_expected_amount");
        return hurt;
    }

    /**
     * Health is set directly rather than through the hurt call that applyPureDamage uses, so no
     * pure mark is written. Extra mob HP absorbs damage first: 5 extra HP and 8 damage leave 0
     * extra and take 3 from health. The indicator still shows all 8.
     */
    public static boolean applyPureFixedHookDamage(@Nullable ServerPlayer attacker, LivingEntity target, float damage) {
        CompoundTag tag;
        if (target == null || !target.m_6084_() || damage <= 0.0f) {
            return false;
        }
        if (attacker != null && target.m_9236_() != attacker.m_9236_()) {
            return false;
        }
        float left = damage;
        // Extra mob HP absorbs damage before real health
        if (target instanceof Mob) {
            Mob mob = (Mob)target;
            tag = mob.getPersistentData();
            if (tag.m_128441_("d2w_mob_extra_hp_cur")) {
                double cur = tag.m_128459_("d2w_mob_extra_hp_cur");
                // A NaN, infinite or negative value counts as 0, and it is only rewritten when
                // damage was actually absorbed.
                if (Double.isNaN(cur) || Double.isInfinite(cur) || cur < 0.0) {
                    cur = 0.0;
                }
                if (cur > 0.0 && left > 0.0f) {
                    double consumed = Math.min(cur, left);
                    left = (float)(left - consumed);
                    tag.m_128347_("d2w_mob_extra_hp_cur", Math.max(0.0, cur -= consumed));
                }
            }
        }
        // Damage is already known to be positive here, so this is true for every call that passes
        // the checks above.
        boolean applied = damage > 0.0f;
        if (left > 0.0f) {
            float hp = target.m_21223_();
            float next = hp - left;
            if (next <= 0.0f) {
                target.m_6074_();
            } else {
                target.m_21153_(next);
                target.f_20916_ = 10;
                target.f_19802_ = 0;
            }
        }
        if (RpgNetwork.CHANNEL != null) {
            RpgNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> target), new DamageIndicatorPacket(target.m_19879_(), damage, false, false, true));
        }
        return applied;
    }

    /**
     * Modifiers run before anything else, and a result that is not positive or not finite aborts
     * with no side effects. Past that point the call always returns true.
     */
    public static boolean applySilentMagicDamage(@Nullable ServerPlayer attacker, LivingEntity target, float baseDamage) {
        CompoundTag tag;
        if (target == null || !target.m_6084_() || baseDamage <= 0.0f || !Float.isFinite(baseDamage)) {
            return false;
        }
        // Health is lowered directly below, so creative and spectator players are skipped here.
        if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) {
            return false;
        }
        if (attacker != null && target.m_9236_() != attacker.m_9236_()) {
            return false;
        }
        float damage = RpgEvents.applyMagicDamageModifiers(target, baseDamage);
        if (damage <= 0.0f || !Float.isFinite(damage)) {
            return false;
        }
        // The dummy records the modified amount even when extra mob HP absorbs all of it.
        if (target instanceof BoxingDummyEntity dummy) {
            dummy.addDamage(damage);
        }
        float left = damage;
        // Extra mob HP absorbs damage before real health
        if (target instanceof Mob) {
            Mob mob = (Mob)target;
            tag = mob.getPersistentData();
            if (tag.m_128441_("d2w_mob_extra_hp_cur")) {
                double cur = tag.m_128459_("d2w_mob_extra_hp_cur");
                if (!Double.isFinite(cur) || cur < 0.0) {
                    cur = 0.0;
                }
                if (cur > 0.0 && left > 0.0f) {
                    double consumed = Math.min(cur, left);
                    left = (float)(left - consumed);
                    tag.m_128347_("d2w_mob_extra_hp_cur", Math.max(0.0, cur - consumed));
                }
            }
        }
        if (left > 0.0f) {
            float next = target.m_21223_() - left;
            if (next <= 0.0f) {
                target.m_6074_();
            } else {
                target.m_21153_(next);
            }
        }
        // These counters are zeroed after health changes, and this happens even when no health was
        // lost.
        target.f_20916_ = 0;
        target.f_20917_ = 0;
        target.f_19802_ = 0;
        if (RpgNetwork.CHANNEL != null) {
            RpgNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> target), new DamageIndicatorPacket(target.m_19879_(), damage, false, true, false));
        }
        return true;
    }

    /**
     * Ghost, resistance and Discord are all multipliers, so their order does not change the
     * result. For example, 100 damage on a Ghost-active player with an effective resist of 25 and
     * Discord gives 100 × 1.3 × 0.75 × 1.15 ≈ 112.1.
     */
    public static float applyMagicDamageModifiers(LivingEntity target, float amount) {
        if (target instanceof ServerPlayer sp && isGhostActive(sp)) {
            amount *= 1.3f;
        }
        // A negative effective resist makes the multiplier exceed 1, so damage is amplified rather
        // than reduced.
        float resistPct = getEffectiveMagicResistPct(target);
        amount *= (1.0f - resistPct / 100.0f);

        if (hasDiscordDebuff(target)) {
            amount *= 1.15f;
        }

        return amount;
    }

    /**
     * A null target gets 0, meaning no reduction. Flat adjustments are summed before conversion.
     * For example, a raw 25 with Glimmer and Parasma corruption becomes 25 + 50 + pipe bonus − 20,
     * and only that sum goes through effectiveResistancePercent.
     */
    public static float getEffectiveMagicResistPct(LivingEntity target) {
        if (target == null) return 0.0f;
        float rawResistPct = UnitStatsHelper.snapshot(target).magicResistPct();
        if (isGlimmerActive(target)) rawResistPct += 50.0f;
        rawResistPct += getPipeMagicResistBonus(target);
        if (hasParasmaCorruption(target)) rawResistPct -= 20.0f;
        return DotaStats.effectiveResistancePercent(rawResistPct);
    }

    /**
     * Clears every Shadow Blade key and its speed modifier. The state check is taken before
     * removal, so a sync is sent only when something was actually cleared.
     */
    private static void clearShadowBlade(ServerPlayer player, boolean sync) {
        if (player == null) return;
        CompoundTag tag = player.getPersistentData();
        boolean hadState = tag.m_128441_("d2w_sblade_pending_end") || tag.m_128471_("d2w_sblade_active") || tag.m_128441_("d2w_sblade_end");
        tag.m_128473_("d2w_sblade_pending_end");
        tag.m_128473_("d2w_sblade_end");
        tag.m_128473_("d2w_sblade_active");
        tag.m_128473_("d2w_sblade_speed");
        tag.m_128473_("d2w_sblade_break_bonus");
        tag.m_128473_("d2w_sblade_break_ready");
        removeShadowBladeSpeed(player);
        // Shadow Amulet and Glimmer share these two resets, so they are kept while either is still
        // active.
        if (!isShadowActive(player) && !isGlimmerActive(player)) {
            player.m_6842_(false);
            player.m_21195_(MobEffects.f_19609_);
        }
        // Phase Boots hold the same flag while active; clearing it here would cut their no-clip
        // short.
        if (!hasPhaseActive(player)) {
            player.f_19794_ = false;
        }
        if (sync && hadState) {
            sendShadowAmuletSync(player);
        }
    }

    private static void clearGhostScepter(ServerPlayer target) {
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_ghost_end")) return;
        tag.m_128473_("d2w_ghost_end");
        sendGhostSync(target, 0L);
    }

    /**
     * Runs only if a Soul Ring end was stored. Stats are rebuilt from the level with every current
     * bonus, which drops the Soul Ring extra. The level falls back to 1 when the capability is
     * missing.
     */
    private static void clearSoulRing(ServerPlayer target) {
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_soul_ring_end")) return;
        tag.m_128473_("d2w_soul_ring_end");
        tag.m_128379_("d2w_mana_clamp_once", true);
        sendSoulRingSync(target);
        int lvl = target.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
        ItemStatHelper.Bonus b = ItemStatHelper.bonuses(target);
        float clarityBonus = getClarityBonus(target);
        float basiliusBonus = getBasiliusBonus(target);
        float vladManaBonus = getVladManaBonus(target);
        float salveBonus = getSalveBonus(target);
        float tangoBonus = getTangoBonus(target);
        float headdressBonus = getHeaddressBonus(target);
        float tranquilBonus = getTranquilBonus(target);
        StatApplier.applyFromLevelWithBonuses(target, lvl,
                b.str, b.agi, b.intel, b.maxHp, b.hpRegen + salveBonus + tangoBonus + headdressBonus + tranquilBonus,
                b.manaRegen + clarityBonus + basiliusBonus + vladManaBonus, b.manaMaxPct, b.atkSpeed, b.moveSpeed,
                b.armor, b.damage
        );
        // Vitals go out after the rebuild so the client sees the recalculated values.
        sendVitalsTo(target);
    }

    /**
     * While the push lasts, horizontal motion is replaced each tick and vertical motion is kept.
     */
    private static void handleFalconBladePush(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("d2w_falcon_push_end")) return;
        long now = player.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_falcon_push_end");
        if (now >= end) {
            tag.m_128473_("d2w_falcon_push_end");
            tag.m_128473_("d2w_falcon_push_x");
            tag.m_128473_("d2w_falcon_push_z");
            return;
        }
        AttributeInstance speedAttr = player.m_21051_(Attributes.f_22279_);
        double moveSpeed = speedAttr != null ? speedAttr.m_22135_() : 0.10D;
        // With the 0.10 fallback, the speed is 0.8 per tick scaled by the stored direction.
        double speed = moveSpeed * FALCON_SPEED_SCALE;
        double dx = tag.m_128459_("d2w_falcon_push_x");
        double dz = tag.m_128459_("d2w_falcon_push_z");
        // A zero speed or a zero direction ends the push at once, the same as expiry.
        if (speed <= 0.0D || (dx == 0.0D && dz == 0.0D)) {
            tag.m_128473_("d2w_falcon_push_end");
            tag.m_128473_("d2w_falcon_push_x");
            tag.m_128473_("d2w_falcon_push_z");
            return;
        }
        Vec3 motion = player.m_20184_();
        player.m_20334_(dx * speed, motion.f_82480_, dz * speed);
        player.f_19864_ = true;
        player.f_19812_ = true;
    }

    /**
     * Directions with a squared length under 1e-6 are ignored. The direction is normalised in 3D,
     * so any vertical part shortens the horizontal travel.
     */
    private static void pushForceStaffImmediate(LivingEntity entity, Vec3 dir) {
        if (entity == null || !(dir.m_82556_() > 1.0e-6D)) return;
        dir = dir.m_82541_();
        // Travel budget of 8 blocks, in steps of at most 0.25, so at most 32 steps.
        double remaining = FORCE_PUSH_DISTANCE;
        new Vec3(dir.f_82479_, 0.0D, dir.f_82481_).m_82541_();
        Level level = entity.m_9236_();
        Vec3 pos = entity.m_20182_();
        AABB box = entity.m_20191_();
        // Advance in small steps, stepping up one block where the way ahead is blocked
        while (remaining > 0.0D) {
            double step = Math.min(0.25D, remaining);
            Vec3 delta = dir.m_82490_(step);
            AABB nextBox = box.m_82383_(delta);
            if (level.m_45756_(entity, nextBox)) {
                pos = pos.m_82549_(delta);
                box = nextBox;
                remaining -= step;
                continue;
            }
            // A climb uses only the horizontal step from the budget, so one push can rise several
            // blocks. Movement stops at the first step blocked both flat and raised.
            Vec3 stepUp = delta.m_82520_(0.0D, 1.0D, 0.0D);
            AABB stepBox = box.m_82383_(stepUp);
            if (level.m_45756_(entity, stepBox)) {
                pos = pos.m_82549_(stepUp);
                box = stepBox;
                remaining -= step;
                continue;
            }
            break;
        }
        // A net move under about 0.001 blocks is not applied.
        if (pos.m_82557_(entity.m_20182_()) < 1.0e-6D) return;
        if (entity instanceof ServerPlayer sp) {
            // Players are moved through their connection so the client accepts the new position;
            // other entities are placed directly.
            sp.f_8906_.m_9774_(pos.f_82479_, pos.f_82480_, pos.f_82481_, sp.m_146908_(), sp.m_146909_());
        } else {
            entity.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
    }

    /**
     * Moves only when the whole box is clear at the destination; returns whether a move happened.
     */
    private static boolean tryMove(LivingEntity entity, Level level, Vec3 delta) {
        if (delta.m_82556_() < 1.0e-10D) return false;

        if (!level.m_45756_(entity, entity.m_20191_().m_82383_(delta))) {
            return false;
        }
        entity.m_6478_(MoverType.SELF, delta);
        entity.f_19812_ = true;
        return true;
    }

    // Phase Boots: duration countdown, speed and no-clip while active
    private static void handlePhaseBoots(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("d2w_phase_end")) return;

        long now = player.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_phase_end");

        if (now >= end) {
            tag.m_128473_("d2w_phase_end");
            tag.m_128473_("d2w_phase_speed");
            removePhaseSpeed(player);
            // Shadow Blade holds the same flag, so it is kept while that is active.
            if (!isShadowBladeActive(player)) {
                player.f_19794_ = false;
            }
            sendPhaseBootsSync(player);
        } else {
            // The speed fraction defaults to 0.1 when none is stored. It is reapplied every tick
            // while active.
            float speedPct = tag.m_128441_("d2w_phase_speed") ? tag.m_128457_("d2w_phase_speed") : 0.1f;
            applyPhaseSpeed(player, speedPct);
            player.f_19794_ = true;
        }
    }

    // Mask of Madness: duration + particle visual effect
    private static void handleMaskOfMadness(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("d2w_mom_end")) return;

        long now = player.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_mom_end");

        if (now >= end) {
            tag.m_128473_("d2w_mom_end");
            // The silence key is tied to the Mask duration and is cleared with it.
            tag.m_128473_("d2w_mom_silence");
            removeMaskOfMadnessStats(player);
            sendMomSync(player);
        } else {
            applyMaskOfMadnessStats(player);
            spawnMaskOfMadnessParticles(player);
        }
    }

    private static void handleEulsActionLock(ServerPlayer player) {
        if (!isEulsCycloned(player)) return;
        // Called every tick while cycloned so item use cannot continue
        player.m_5810_();
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0f;
        player.f_19864_ = true;
    }

    /**
     * Same per-tick lock as the Eul's cyclone, driven by the basher stun end.
     */
    private static void handleBasherActionLock(ServerPlayer player) {
        if (!isBasherStunned(player)) return;
        player.m_5810_();
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0f;
        player.f_19864_ = true;
    }

    /**
     * Works on the caller's tag. Mobs also have navigation stopped so pathing does not carry them
     * on.
     */
    private static void handleRodRoot(LivingEntity entity, CompoundTag tag) {
        if (entity == null || tag == null || !tag.m_128441_("d2w_rod_end")) return;

        long now = entity.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_rod_end");

        if (now >= end) {
            tag.m_128473_("d2w_rod_end");
            removeRodEffect(entity);
        } else {
            // Forced movement takes priority over the root
            if (entity instanceof ServerPlayer sp && isForcedPushActive(sp)) return;

            entity.m_20256_(Vec3.f_82478_);
            entity.f_19789_ = 0.0f;
            entity.f_19864_ = true;
            if (entity instanceof Mob mob) mob.m_21573_().m_26573_();
        }
    }

    private static void applyBasherStun(LivingEntity target, int durationTicks) {
        if (target == null || durationTicks <= 0) return;
        CompoundTag tag = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        // A new stun only ever extends the stored end. For example, with an end of 120 stored, a
        // 10-tick stun at tick 100 leaves it at 120.
        long endTick = Math.max(tag.m_128454_("d2w_basher_stun_end"), now + durationTicks);
        tag.m_128356_("d2w_basher_stun_end", endTick);
        if (target instanceof ServerPlayer sp) {
            syncBasherStun(sp, true);
        }
        ensureBasherEffect(target, durationTicks);
        applyBasherBlindness(target, tag, endTick);
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0f;
        target.f_19864_ = true;
        captureBasherLock(target, tag);
        applyBasherLockTransform(target, tag);
        if (target instanceof Mob mob) {
            // The prior flag is recorded only once, so repeated stuns do not overwrite it with the
            // forced value.
            if (!tag.m_128441_("d2w_basher_prev_noai")) tag.m_128379_("d2w_basher_prev_noai", mob.m_21525_());
            mob.m_21557_(true);
        }
    }

    /**
     * Micro-stuns use the full basher stun path.
     */
    public static void applyMicroStun(LivingEntity target, int durationTicks) {
        applyBasherStun(target, durationTicks);
    }

    private static void handleBasherStun(LivingEntity entity, CompoundTag tag) {
        if (entity == null || tag == null || !tag.m_128441_("d2w_basher_stun_end")) return;
        long now = entity.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_basher_stun_end");
        if (now >= end) {
            tag.m_128473_("d2w_basher_stun_end");
            removeBasherEffect(entity);
            clearBasherBlindness(entity, tag);
            if (entity instanceof Mob mob && tag.m_128441_("d2w_basher_prev_noai")) {
                // If an Eul's cyclone still holds the mob, its flag is not restored yet. The saved
                // key is dropped either way.
                if (!isEulsCycloned(entity)) mob.m_21557_(tag.m_128471_("d2w_basher_prev_noai"));
            }
            tag.m_128473_("d2w_basher_prev_noai");
            clearBasherLock(tag);
            if (entity instanceof ServerPlayer sp) {
                syncBasherStun(sp, false);
            }
        } else {
            entity.m_20256_(Vec3.f_82478_);
            entity.f_19789_ = 0.0f;
            entity.f_19864_ = true;
            applyBasherLockTransform(entity, tag);
            applyBasherBlindness(entity, tag, end);
            if (entity instanceof ServerPlayer sp) {
                // Resent every tick, but syncBasherStun only sends when the state changes.
                syncBasherStun(sp, true);
                sp.m_5810_();
            }
            if (entity instanceof Mob mob) {
                if (!tag.m_128441_("d2w_basher_prev_noai")) tag.m_128379_("d2w_basher_prev_noai", mob.m_21525_());
                mob.m_21557_(true);
            }
        }
    }

    /**
     * Safe to call each tick. When the stun has ended, it clears the blindness and lock and tells
     * the client.
     */
    public static void keepBasherStunLocked(ServerPlayer player) {
        if (player == null) return;
        CompoundTag tag = player.getPersistentData();
        if (!isBasherStunned(player)) {
            clearBasherBlindness(player, tag);
            clearBasherLock(tag);
            syncBasherStun(player, false);
            return;
        }
        syncBasherStun(player, true);
        applyBasherLockTransform(player, tag);
        // Keep server-side velocity clamped while stunned
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0f;
        player.f_19864_ = true;
    }

    /**
     * The first capture wins, so the lock stays at the spot where the stun began until
     * clearBasherLock runs.
     */
    private static void captureBasherLock(LivingEntity entity, CompoundTag tag) {
        if (entity == null || tag == null || tag.m_128441_("d2w_basher_lock_x")) return;
        tag.m_128347_("d2w_basher_lock_x", entity.m_20185_());
        tag.m_128347_("d2w_basher_lock_y", entity.m_20186_());
        tag.m_128347_("d2w_basher_lock_z", entity.m_20189_());
        tag.m_128350_("d2w_basher_lock_yaw", entity.m_146908_());
        tag.m_128350_("d2w_basher_lock_pitch", entity.m_146909_());
    }

    private static void applyBasherLockTransform(LivingEntity entity, CompoundTag tag) {
        if (entity == null || tag == null) return;
        captureBasherLock(entity, tag);
        double lockX = tag.m_128459_("d2w_basher_lock_x");
        double lockY = tag.m_128459_("d2w_basher_lock_y");
        double lockZ = tag.m_128459_("d2w_basher_lock_z");
        float lockYaw = tag.m_128457_("d2w_basher_lock_yaw");
        float lockPitch = tag.m_128457_("d2w_basher_lock_pitch");

        if (entity instanceof ServerPlayer sp) {
            sp.f_8906_.m_9774_(lockX, lockY, lockZ, lockYaw, lockPitch);
        } else {
            entity.m_7678_(lockX, lockY, lockZ, lockYaw, lockPitch);
        }
        // All rotation fields, including previous-tick ones, get the locked values so the head and
        // body do not turn or interpolate.
        entity.m_146922_(lockYaw);
        entity.f_19859_ = lockYaw;
        entity.m_146926_(lockPitch);
        entity.f_19860_ = lockPitch;
        entity.f_20883_ = lockYaw;
        entity.f_20884_ = lockYaw;
        entity.f_20885_ = lockYaw;
        entity.f_20886_ = lockYaw;
    }

    /**
     * Only while stunned. The capture runs first so yaw and pitch keys exist; then only the
     * position is moved.
     */
    public static void updateBasherStunLockPosition(LivingEntity entity, Vec3 pos) {
        if (entity == null || pos == null || !isBasherStunned(entity)) return;
        CompoundTag tag = entity.getPersistentData();
        captureBasherLock(entity, tag);
        tag.m_128347_("d2w_basher_lock_x", pos.f_82479_);
        tag.m_128347_("d2w_basher_lock_y", pos.f_82480_);
        tag.m_128347_("d2w_basher_lock_z", pos.f_82481_);
    }

    private static void applyBasherBlindness(LivingEntity entity, CompoundTag tag, long endTick) {
        if (entity == null || tag == null || endTick <= entity.m_9236_().m_46467_()) return;
        MobEffectInstance current = entity.m_21124_(MobEffects.f_19610_);
        boolean ownsBlindness = tag.m_128471_("d2w_basher_blind_owned");
        // Leave blindness from other sources untouched
        if (current != null && (!ownsBlindness || current.m_19564_() != BASHER_BLINDNESS_AMPLIFIER)) return;

        // At least 40 ticks. For example, a stun ending in 5 ticks still applies 40, and it is
        // refreshed each tick until the stun ends.
        int remaining = Math.max(BASHER_BLINDNESS_MIN_VISIBLE_TICKS, (int)(endTick - entity.m_9236_().m_46467_()));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19610_, remaining, BASHER_BLINDNESS_AMPLIFIER, false, true, true));
        tag.m_128379_("d2w_basher_blind_owned", true);
    }

    /**
     * The owned flag is cleared even if the blindness was replaced by another source's.
     */
    private static void clearBasherBlindness(LivingEntity entity, CompoundTag tag) {
        if (entity != null && tag != null && tag.m_128471_("d2w_basher_blind_owned")) {
            MobEffectInstance current = entity.m_21124_(MobEffects.f_19610_);
            if (current != null && current.m_19564_() == BASHER_BLINDNESS_AMPLIFIER) {
                entity.m_21195_(MobEffects.f_19610_);
            }
        }
        if (tag != null) tag.m_128473_("d2w_basher_blind_owned");
    }

    private static void clearBasherLock(CompoundTag tag) {
        tag.m_128473_("d2w_basher_lock_x");
        tag.m_128473_("d2w_basher_lock_y");
        tag.m_128473_("d2w_basher_lock_z");
        tag.m_128473_("d2w_basher_lock_yaw");
        tag.m_128473_("d2w_basher_lock_pitch");
    }

    private static void syncBasherStun(ServerPlayer player, boolean active) {
        syncBasherStun(player, active, false);
    }

    private static void syncBasherStun(ServerPlayer player, boolean active, boolean force) {
        if (player == null) return;
        CompoundTag tag = player.getPersistentData();
        // The flag records what the client was last told. It is updated even when no channel
        // exists, and packets are sent only on change unless forced.
        boolean synced = tag.m_128471_("d2w_basher_stun_client_synced");
        if (active) tag.m_128379_("d2w_basher_stun_client_synced", true);
        else tag.m_128473_("d2w_basher_stun_client_synced");
        if (RpgNetwork.CHANNEL == null || (!force && synced == active)) return;
        // While active, the client gets the locked view angles rather than the current ones.
        float yaw = active && tag.m_128441_("d2w_basher_lock_yaw") ? tag.m_128457_("d2w_basher_lock_yaw") : player.m_146908_();
        float pitch = active && tag.m_128441_("d2w_basher_lock_pitch") ? tag.m_128457_("d2w_basher_lock_pitch") : player.m_146909_();
        RpgNetwork.sendToClient(player, new StunSyncPacket(active, yaw, pitch));
    }


    private static void handleTranquilBoots(ServerPlayer player) {
        if (player == null) return;
        CompoundTag tag = player.getPersistentData();
        // Removing the boots also drops the cooldown, so re-equipping restarts the full wait.
        if (!hasTranquilBoots(player)) {
            if (tag.m_128471_("d2w_tranquil_active")) {
                tag.m_128379_("d2w_tranquil_active", false);
                removeTranquilStats(player);
            }
            setTranquilStackActive(player, false);
            tag.m_128473_("d2w_tranquil_cd");
            return;
        }

        if (!tag.m_128441_("d2w_tranquil_cd") && !tag.m_128471_("d2w_tranquil_active")) {
            // For example, boots first seen at tick 1000 become active at tick 1260.
            tag.m_128356_("d2w_tranquil_cd", player.m_9236_().m_46467_() + 260L);
        }

        long now = player.m_9236_().m_46467_();
        long cdUntil = tag.m_128454_("d2w_tranquil_cd");
        boolean active = tag.m_128471_("d2w_tranquil_active");
        if (now >= cdUntil) {
            if (!active) {
                tag.m_128379_("d2w_tranquil_active", true);
                applyTranquilStats(player);
            }
            setTranquilStackActive(player, true);
        } else {
            if (active) {
                tag.m_128379_("d2w_tranquil_active", false);
                removeTranquilStats(player);
            }
            setTranquilStackActive(player, false);
        }
    }

    private static void applyTranquilStats(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        AttributeModifier existing = speed.m_22111_(TRANQUIL_MS_UUID);
        // Any existing modifier is removed before adding, so repeated calls leave exactly one.
        if (existing != null) speed.m_22130_(existing);
        speed.m_22118_(new AttributeModifier(TRANQUIL_MS_UUID, "d2w_tranquil_active_ms", 0.009999999776482582, AttributeModifier.Operation.ADDITION));
    }

    private static void removeTranquilStats(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        AttributeModifier existing = speed.m_22111_(TRANQUIL_MS_UUID);
        if (existing != null) speed.m_22130_(existing);
    }

    private static void handleBuckler(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("d2w_buckler_end")) return;
        long now = player.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_buckler_end");
        if (now >= end) {
            tag.m_128473_("d2w_buckler_end");
            if (tag.m_128441_("d2w_buckler_effect")) {
                int id = tag.m_128451_("d2w_buckler_effect");
                // The effect entity is looked up by its stored id and is discarded only if it is
                // still found.
                Entity e = player.m_9236_().m_6815_(id);
                if (e != null) e.m_146870_();
                tag.m_128473_("d2w_buckler_effect");
            }
            sendBucklerSync(player);
        }
    }

    private static void handleBasiliusAura(ServerPlayer player) {
        if (player == null) return;

        if (!hasBasilius(player)) return;
        long now = player.m_9236_().m_46467_();
        double radius = 10.0;
        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity entity : player.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (!isBasiliusAlly(player, entity)) continue;
            CompoundTag tag = entity.getPersistentData();
            // Each tick refreshes a 40-tick window with a bonus of 3 for allies within 10 blocks
            // of the box. Allies keep the bonus for 40 ticks after leaving range.
            tag.m_128356_("d2w_basil_end", now + 40L);
            tag.m_128350_("d2w_basil_bonus", 3.0f);
        }
    }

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
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> {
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
            double phase = i * 0.9D;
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
            giveGold(owner, MIDAS_GOLD);

            int exp = getExpForEntity(entity) * 5;
            giveExp(owner, exp);
        }

        entity.m_146870_();
    }

    /**
     * Checks run cheapest-first, and mana is spent only after the target passes every check, so a
     * rejected target costs nothing. Returns true only when the mob is now bound to this player.
     */
    public static boolean applyHelmDominator(ServerPlayer player, LivingEntity target, float manaCost) {
        if (player == null || target == null) {
            return false;
        }
        if (!(target instanceof Mob)) {
            return false;
        }
        if (!canMidasTarget(target)) {
            return false;
        }
        if (!trySpendMana(player, manaCost)) {
            return false;
        }
        Mob mob = (Mob) target;
        CompoundTag playerTag = player.getPersistentData();
        // A player keeps one dominated unit at a time, and its id is kept on the player.
        // Dominating a new mob first kills the previous one.
        if (playerTag.m_128403_("d2w_dom_owner_uuid") && player.m_9236_() instanceof ServerLevel serverLevel) {
            UUID previousId = playerTag.m_128342_("d2w_dom_owner_uuid");
            Entity previous = serverLevel.m_8791_(previousId);
            if (previous instanceof LivingEntity previousUnit && previous != mob) {
                // The huge damage lets the old unit die through normal death handling. If it is
                // still alive afterwards, it is removed outright so two units never share one
                // owner.
                previousUnit.m_6469_(previousUnit.m_269291_().m_269425_(), 999999.0F);
                if (previousUnit.m_6084_()) {
                    previousUnit.m_146870_();
                }
            }
        }
        // The link is kept on both sides: the player tag points to the mob, and the mob tag points
        // back to the owner. handleDominate and isBucklerAlly read the mob side.
        playerTag.m_128362_("d2w_dom_owner_uuid", mob.m_20148_());
        CompoundTag tag = mob.getPersistentData();
        tag.m_128362_("d2w_dom_owner", player.m_20148_());
        applyDominateStats(player, mob, tag);
        // Keeps the mob from despawning. Its current target is dropped so it stops fighting
        // whoever it was attacking, which may be the new owner.
        mob.m_21530_();
        mob.m_6710_(null);
        sendDominateSync(mob, player.m_20148_());
        return true;
    }

    /**
     * Per-call upkeep for a dominated mob. If the owner is offline or dead, the link is cleared.
     * Otherwise stats are re-synced to the owner, a target is picked, regen is applied and the mob
     * follows the owner.
     */
    private static void handleDominate(LivingEntity entity, CompoundTag tag) {
        if (!(entity instanceof Mob)) {
            return;
        }
        if (!tag.m_128403_("d2w_dom_owner")) {
            return;
        }
        Mob mob = (Mob) entity;
        Level level = mob.m_9236_();
        if (!(level instanceof ServerLevel)) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) level;
        ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(tag.m_128342_("d2w_dom_owner"));
        if (owner == null || !owner.m_6084_()) {
            clearDominate(mob, tag);
            return;
        }
        applyDominateStats(owner, mob, tag);
        mob.m_21530_();
        // The mob prefers the owner's own latest target and falls back to whoever last hurt the
        // owner. Allied players, the owner and the mob itself are never taken as targets.
        LivingEntity target = owner.m_21214_();
        if (target == null || !target.m_6084_()) {
            target = owner.m_21188_();
        }
        if (target instanceof ServerPlayer && isAllied(owner, (ServerPlayer) target)) {
            target = null;
        }
        if (target != null && target.m_6084_() && target != owner && target != mob) {
            mob.m_6710_(target);
        }
        float regen = tag.m_128441_("d2w_dom_regen") ? tag.m_128457_("d2w_dom_regen") : 0.0F;
        if (regen > 0.0F && mob.m_21223_() < mob.m_21233_()) {
            // The stored regen is a per-second rate split into twentieths, so each call when run
            // every tick heals 1/20 of it. A regen of 4 heals 0.2 per call.
            mob.m_5634_(regen / 20.0F);
        }
        followOwner(mob, owner);
    }

    /**
     * Safe to call repeatedly. Each modifier uses a fixed UUID and is removed before it is
     * re-added, so values follow the owner's current stats. Adding a second modifier with the same
     * UUID would be rejected by the attribute.
     */
    private static void applyDominateStats(ServerPlayer owner, Mob mob, CompoundTag tag) {
        ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(owner);
        // Without the RPG capability the owner counts as level 1.
        int level = owner.getCapability(RpgCapabilities.RPG_DATA)
                .map(IRpgData::getLevel)
                .orElse(1);
        int str = DotaStats.strFromLevel(level) + bonus.str;
        int agi = DotaStats.agiFromLevel(level) + bonus.agi;
        int intel = DotaStats.intelFromLevel(level) + bonus.intel;
        float playerDamage = DotaStats.bonusDamage(str, agi, intel) + bonus.damage;
        // The mob gets 20% of the owner's bonus damage. Bonus damage of 50 gives +10 attack
        // damage.
        float dmgBonus = playerDamage * 0.2F;
        AttributeInstance maxHp = mob.m_21051_(Attributes.f_22276_);
        if (maxHp != null) {
            AttributeModifier existing = maxHp.m_22111_(DOM_HP_UUID);
            if (existing != null) {
                maxHp.m_22130_(existing);
            }
            // The mob gets 30% of the owner's max health. An owner with 20 max HP gives +6.
            double addHp = owner.m_21233_() * 0.30D;
            maxHp.m_22118_(new AttributeModifier(DOM_HP_UUID, "d2w_dom_hp", addHp, AttributeModifier.Operation.ADDITION));
            // Max health can drop when the owner's max HP falls, so current health is clamped to
            // the new maximum.
            if (mob.m_21223_() > mob.m_21233_()) {
                mob.m_21153_(mob.m_21233_());
            }
        }
        AttributeInstance dmg = mob.m_21051_(Attributes.f_22281_);
        if (dmg != null) {
            AttributeModifier existing = dmg.m_22111_(DOM_DMG_UUID);
            if (existing != null) {
                dmg.m_22130_(existing);
            }
            dmg.m_22118_(new AttributeModifier(DOM_DMG_UUID, "d2w_dom_dmg", dmgBonus, AttributeModifier.Operation.ADDITION));
        }
        AttributeInstance speed = mob.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            AttributeModifier existing = speed.m_22111_(DOM_MS_UUID);
            if (existing != null) {
                speed.m_22130_(existing);
            }
            AttributeInstance ownerSpeed = owner.m_21051_(Attributes.f_22279_);
            // Falls back to 0.1 when the owner has no movement attribute. The mob gains half the
            // owner's speed: 0.1 gives +0.05.
            double ownerMove = ownerSpeed != null ? ownerSpeed.m_22135_() : 0.1D;
            double bonusMove = ownerMove * 0.5D;
            // A near-zero bonus is not added as a modifier, so the old one stays removed.
            if (Math.abs(bonusMove) > 1.0E-6D) {
                speed.m_22118_(new AttributeModifier(DOM_MS_UUID, "d2w_dom_move_speed", bonusMove, AttributeModifier.Operation.ADDITION));
            }
        }
        // The mob gets half the owner's hp regen. It is stored in the tag for handleDominate to
        // read each call.
        float regen = ItemStatHelper.effectiveStats(owner).hpRegen * 0.5F;
        tag.m_128350_("d2w_dom_regen", regen);
        tag.m_128350_("d2w_dom_dmg_bonus", dmgBonus);
    }

    /**
     * Spreads the owner's active buckler to allies inside a box grown 6 blocks on each side. This
     * is a box, not a sphere, so corners reach farther. Nothing happens once the owner's end tick
     * is at or before now; a missing key reads as 0.
     */
    private static void applyBucklerAura(ServerPlayer owner, long now) {
        if (owner == null) {
            return;
        }
        double radius = 6.0D;
        Level level = owner.m_9236_();
        AABB box = owner.m_20191_().m_82400_(radius);
        CompoundTag ownerTag = owner.getPersistentData();
        long end = ownerTag.m_128454_("d2w_buckler_end");
        if (end <= now) {
            return;
        }
        // The remaining ticks are clamped into int range for the effect entity's life.
        int duration = (int) Math.min(Integer.MAX_VALUE, Math.max(0L, end - now));
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, box)) {
            if (!isBucklerAlly(owner, entity)) {
                continue;
            }
            CompoundTag tag = entity.getPersistentData();
            // Every ally gets the owner's end tick, so all auras expire together.
            tag.m_128356_("d2w_buckler_aura_end", end);
            applyBucklerArmor(entity);
            // The owner gets the armor but no separate visual effect entity.
            if (entity == owner) {
                continue;
            }
            ensureBucklerAuraEffect(entity, duration);
        }
    }

    /**
     * Allies are the owner itself, players allied with the owner, and mobs dominated by this
     * owner.
     */
    private static boolean isBucklerAlly(ServerPlayer owner, LivingEntity entity) {
        if (entity == null || owner == null) {
            return false;
        }
        if (entity == owner) {
            return true;
        }
        if (entity instanceof ServerPlayer) {
            return isAllied(owner, (ServerPlayer) entity);
        }
        if (entity instanceof Mob) {
            CompoundTag tag = ((Mob) entity).getPersistentData();
            return tag.m_128403_("d2w_dom_owner")
                && tag.m_128342_("d2w_dom_owner").equals(owner.m_20148_());
        }
        return false;
    }

    /**
     * While the end tick is in the future, the armor is re-applied each call. Once it passes, or
     * if it was never set, the key, the armor and the visual entity are all cleared.
     */
    private static void handleBucklerAuraBuff(LivingEntity entity, CompoundTag tag) {
        if (entity == null || tag == null) {
            return;
        }
        long now = entity.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_buckler_aura_end");
        if (end > 0L && now < end) {
            applyBucklerArmor(entity);
            return;
        }
        tag.m_128473_("d2w_buckler_aura_end");
        removeBucklerArmor(entity);
        removeBucklerAuraEffect(entity);
    }

    private static void handleDrumBuff(LivingEntity entity, CompoundTag tag) {
        if (entity == null || tag == null) {
            return;
        }
        long now = entity.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_drum_end");
        if (end > 0L && now < end) {
            // The apply methods add a modifier only when it is absent, so calling them every tick
            // does not stack.
            applyDrumStats(entity);
            return;
        }
        tag.m_128473_("d2w_drum_end");
        removeDrumStats(entity);
    }

    private static void handleBootsBearingBuff(LivingEntity entity, CompoundTag tag) {
        if (entity == null || tag == null) {
            return;
        }
        long now = entity.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_bootsb_end");
        if (end > 0L && now < end) {
            applyBootsBearingStats(entity);
            if (isSlowImmuneFromBearing(entity)) {
                clearSlowEffects(entity);
            }
            return;
        }
        tag.m_128473_("d2w_bootsb_end");
        // The slow-immunity key is tied to the same buff and is dropped with it.
        tag.m_128473_("d2w_bootsb_slow_immune_end");
        removeBootsBearingStats(entity);
    }

    /**
     * Only works while the player carries the item. Each call pushes allies' end tick to now + 40,
     * so the buff lasts 40 ticks after an ally leaves the 10-block box or the item is gone.
     */
    private static void handleVladAura(ServerPlayer player) {
        if (player == null) {
            return;
        }
        if (!hasVlad(player)) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        double radius = 10.0D;
        Level level = player.m_9236_();
        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, box)) {
            if (!isVladAlly(player, entity)) {
                continue;
            }
            CompoundTag tag = entity.getPersistentData();
            tag.m_128356_("d2w_vlad_end", now + 40L);
            tag.m_128350_("d2w_vlad_mana", 1.0F);
            applyVladStats(entity);
        }
    }

    private static void handleVladAuraBuff(LivingEntity entity, CompoundTag tag) {
        if (entity == null || tag == null) {
            return;
        }
        long end = tag.m_128454_("d2w_vlad_end");
        if (end <= 0L) {
            return;
        }
        long now = entity.m_9236_().m_46467_();
        if (now >= end) {
            tag.m_128473_("d2w_vlad_end");
            tag.m_128473_("d2w_vlad_mana");
            removeVladStats(entity);
            return;
        }
        applyVladStats(entity);
    }

    private static boolean hasVlad(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        Item item = RpgRegistry.VLAD_ITEM.get();
        // Only the main inventory and the offhand are searched.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(item)) {
                return true;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_150930_(item)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isVladAlly(ServerPlayer owner, LivingEntity entity) {
        return isBasiliusAlly(owner, entity);
    }

    /**
     * The armor bonus is a fixed +2, added only if not already present.
     */
    private static void applyVladStats(LivingEntity entity) {
        AttributeInstance armor = entity.m_21051_(Attributes.f_22284_);
        if (armor != null) {
            AttributeModifier existing = armor.m_22111_(VLAD_ARMOR_UUID);
            if (existing == null) {
                armor.m_22118_(new AttributeModifier(VLAD_ARMOR_UUID, "d2w_vlad_armor", 2.0D, AttributeModifier.Operation.ADDITION));
            }
        }
    }

    private static void removeVladStats(LivingEntity entity) {
        AttributeInstance armor = entity.m_21051_(Attributes.f_22284_);
        if (armor != null) {
            AttributeModifier existing = armor.m_22111_(VLAD_ARMOR_UUID);
            if (existing != null) {
                armor.m_22130_(existing);
            }
        }
    }

    /**
     * Expiry is checked lazily here. An expired entry is deleted on read and counts as no bonus.
     */
    public static float getVladManaBonus(ServerPlayer player) {
        if (player == null) {
            return 0.0F;
        }
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("d2w_vlad_end")) {
            return 0.0F;
        }
        long now = player.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_vlad_end");
        if (now >= end) {
            tag.m_128473_("d2w_vlad_end");
            tag.m_128473_("d2w_vlad_mana");
            return 0.0F;
        }
        return tag.m_128441_("d2w_vlad_mana") ? tag.m_128457_("d2w_vlad_mana") : 0.0F;
    }

    private static double getPhysicalDamageMultiplier(LivingEntity attacker) {
        if (attacker == null) {
            return 1.0D;
        }
        double mult = 1.0D;
        CompoundTag tag = attacker.getPersistentData();
        long end = tag.m_128454_("d2w_vlad_end");
        // An active Vlad buff raises physical damage by 18%. Mobs are then also scaled by their
        // distance step, so a step multiplier of 1.5 gives 1.18 × 1.5 = 1.77.
        if (end > attacker.m_9236_().m_46467_()) {
            mult *= 1.18F;
        }
        if (attacker instanceof Mob) {
            int step = UnitStatsHelper.getDistanceStep(attacker);
            mult *= UnitStatsHelper.getMobDamageMultiplier(step);
        }
        return mult;
    }

    private static void applyDrumStats(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            AttributeModifier existingMove = speed.m_22111_(DRUM_MS_UUID);
            if (existingMove == null) {
                // MULTIPLY_TOTAL scales the final speed, so 0.25 means ×1.25.
                speed.m_22118_(new AttributeModifier(DRUM_MS_UUID, "d2w_drum_move_speed", 0.25D, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
        // The attack speed bonus goes only to non-players. Removal still clears it from any
        // entity.
        if (!(entity instanceof ServerPlayer)) {
            AttributeInstance attackSpeed = entity.m_21051_(Attributes.f_22283_);
            if (attackSpeed != null) {
                AttributeModifier existingAttack = attackSpeed.m_22111_(DRUM_AS_UUID);
                if (existingAttack == null) {
                    attackSpeed.m_22118_(new AttributeModifier(DRUM_AS_UUID, "d2w_drum_atk_speed", scaleDirectAttackSpeedGain(0.5D), AttributeModifier.Operation.ADDITION));
                }
            }
        }
    }

    private static void removeDrumStats(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            AttributeModifier existingMove = speed.m_22111_(DRUM_MS_UUID);
            if (existingMove != null) {
                speed.m_22130_(existingMove);
            }
        }
        AttributeInstance attackSpeed = entity.m_21051_(Attributes.f_22283_);
        if (attackSpeed != null) {
            AttributeModifier existingAttack = attackSpeed.m_22111_(DRUM_AS_UUID);
            if (existingAttack != null) {
                attackSpeed.m_22130_(existingAttack);
            }
        }
    }

    private static void applyBootsBearingStats(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            AttributeModifier existingMove = speed.m_22111_(BOOTS_BEARING_MS_UUID);
            if (existingMove == null) {
                // 0.15 with MULTIPLY_TOTAL means final speed ×1.15.
                speed.m_22118_(new AttributeModifier(BOOTS_BEARING_MS_UUID, "d2w_bootsb_move_speed", 0.15D, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
        if (!(entity instanceof ServerPlayer)) {
            AttributeInstance attackSpeed = entity.m_21051_(Attributes.f_22283_);
            if (attackSpeed != null) {
                AttributeModifier existingAttack = attackSpeed.m_22111_(BOOTS_BEARING_AS_UUID);
                if (existingAttack == null) {
                    attackSpeed.m_22118_(new AttributeModifier(BOOTS_BEARING_AS_UUID, "d2w_bootsb_atk_speed", scaleDirectAttackSpeedGain(2.0D), AttributeModifier.Operation.ADDITION));
                }
            }
        }
    }

    private static void removeBootsBearingStats(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            AttributeModifier existingMove = speed.m_22111_(BOOTS_BEARING_MS_UUID);
            if (existingMove != null) {
                speed.m_22130_(existingMove);
            }
        }
        AttributeInstance attackSpeed = entity.m_21051_(Attributes.f_22283_);
        if (attackSpeed != null) {
            AttributeModifier existingAttack = attackSpeed.m_22111_(BOOTS_BEARING_AS_UUID);
            if (existingAttack != null) {
                attackSpeed.m_22130_(existingAttack);
            }
        }
    }

    /**
     * The visual entity is tracked by its numeric id in the target's tag. An id can point to
     * nothing, or to another kind of entity, for example after a reload. The type check catches
     * this, and the stale key is dropped before a new entity is spawned.
     */
    private static void ensureBucklerAuraEffect(LivingEntity target, int durationTicks) {
        if (target == null) {
            return;
        }
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel)) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) level;
        CompoundTag tag = target.getPersistentData();
        if (tag.m_128441_("d2w_buckler_aura_effect")) {
            int id = tag.m_128451_("d2w_buckler_aura_effect");
            Entity existing = serverLevel.m_6815_(id);
            if (existing instanceof BucklerEffectEntity) {
                BucklerEffectEntity effect = (BucklerEffectEntity) existing;
                // Reusing the existing entity only refreshes its owner and life, so repeated calls
                // keep a single visual per target.
                effect.setOwnerEntity(target);
                effect.setLife(durationTicks);
                return;
            }
            tag.m_128473_("d2w_buckler_aura_effect");
        }
        BucklerEffectEntity effect = new BucklerEffectEntity(ModEntities.BUCKLER_EFFECT.get(), serverLevel);
        effect.setOwnerEntity(target);
        effect.setLife(durationTicks);
        // Owner, life and position are set before the entity is added to the level, so it is
        // complete on its first tick.
        effect.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        serverLevel.m_7967_(effect);
        tag.m_128405_("d2w_buckler_aura_effect", effect.m_19879_());
    }

    /**
     * Does nothing if the target has no stored effect id. The key is removed even when no entity
     * is found under that id.
     */
    private static void removeBucklerAuraEffect(LivingEntity target) {
        if (target == null) {
            return;
        }
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel)) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) level;
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_buckler_aura_effect")) {
            return;
        }
        int id = tag.m_128451_("d2w_buckler_aura_effect");
        Entity existing = serverLevel.m_6815_(id);
        if (existing != null) {
            existing.m_146870_();
        }
        tag.m_128473_("d2w_buckler_aura_effect");
    }

    private static void ensurePipeEffect(LivingEntity target, int durationTicks) {
        if (target == null) {
            return;
        }
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel)) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) level;
        CompoundTag tag = target.getPersistentData();
        if (tag.m_128441_("d2w_pipe_effect")) {
            int id = tag.m_128451_("d2w_pipe_effect");
            Entity existing = serverLevel.m_6815_(id);
            if (existing instanceof PipeEffectEntity) {
                PipeEffectEntity effect = (PipeEffectEntity) existing;
                effect.setOwnerEntity(target);
                effect.setLife(durationTicks);
                return;
            }
            tag.m_128473_("d2w_pipe_effect");
        }
        PipeEffectEntity effect = new PipeEffectEntity(ModEntities.PIPE_EFFECT.get(), serverLevel);
        effect.setOwnerEntity(target);
        effect.setLife(durationTicks);
        effect.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        serverLevel.m_7967_(effect);
        tag.m_128405_("d2w_pipe_effect", effect.m_19879_());
    }

    private static void removePipeEffect(LivingEntity target) {
        if (target == null) {
            return;
        }
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel)) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) level;
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_pipe_effect")) {
            return;
        }
        int id = tag.m_128451_("d2w_pipe_effect");
        Entity existing = serverLevel.m_6815_(id);
        if (existing != null) {
            existing.m_146870_();
        }
        tag.m_128473_("d2w_pipe_effect");
    }

    private static void ensureRodEffect(LivingEntity target, int durationTicks) {
        if (target == null) {
            return;
        }
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel)) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) level;
        CompoundTag tag = target.getPersistentData();
        if (tag.m_128441_("d2w_rod_effect")) {
            int id = tag.m_128451_("d2w_rod_effect");
            Entity existing = serverLevel.m_6815_(id);
            if (existing instanceof RodEffectEntity) {
                RodEffectEntity effect = (RodEffectEntity) existing;
                effect.setOwnerEntity(target);
                effect.setLife(durationTicks);
                return;
            }
            tag.m_128473_("d2w_rod_effect");
        }
        RodEffectEntity effect = new RodEffectEntity(ModEntities.ROD_EFFECT.get(), serverLevel);
        effect.setOwnerEntity(target);
        effect.setLife(durationTicks);
        effect.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        serverLevel.m_7967_(effect);
        tag.m_128405_("d2w_rod_effect", effect.m_19879_());
    }

    /**
     * The tag holds the runtime id of a separate effect entity. That entity is discarded if it
     * still exists, and the key is dropped either way. Does nothing off the server or when no id
     * is stored.
     */
    private static void removeRodEffect(LivingEntity target) {
        if (target == null) return;
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel)) return;
        ServerLevel serverLevel = (ServerLevel) level;
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_rod_effect")) return;
        int id = tag.m_128451_("d2w_rod_effect");
        Entity existing = serverLevel.m_6815_(id);
        if (existing != null) existing.m_146870_();
        tag.m_128473_("d2w_rod_effect");
    }

    /**
     * Keeps at most one basher effect entity per target. A live one is re-bound and has its life
     * reset to durationTicks. Otherwise a new one is spawned and its id is recorded.
     */
    private static void ensureBasherEffect(LivingEntity target, int durationTicks) {
        if (target == null) return;
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel)) return;
        ServerLevel serverLevel = (ServerLevel) level;
        CompoundTag tag = target.getPersistentData();
        if (tag.m_128441_("d2w_basher_effect")) {
            int id = tag.m_128451_("d2w_basher_effect");
            Entity existing = serverLevel.m_6815_(id);
            if (existing instanceof BasherEffectEntity) {
                BasherEffectEntity effect = (BasherEffectEntity) existing;
                effect.setOwnerEntity(target);
                effect.setLife(durationTicks);
                return;
            }
            // The stored id no longer resolves to a basher effect, so it is dropped and a fresh
            // entity is spawned below.
            tag.m_128473_("d2w_basher_effect");
        }
        BasherEffectEntity effect = new BasherEffectEntity(ModEntities.BASHER_EFFECT.get(), serverLevel);
        effect.setOwnerEntity(target);
        effect.setLife(durationTicks);
        // Spawns 0.35 blocks above the top of the target's bounding box.
        effect.m_6034_(target.m_20185_(), target.m_20186_() + target.m_20206_() + 0.35D, target.m_20189_());
        serverLevel.m_7967_(effect);
        // The id is recorded only after the entity is added, so later lookups resolve to this
        // instance.
        tag.m_128405_("d2w_basher_effect", effect.m_19879_());
    }

    private static void removeBasherEffect(LivingEntity target) {
        if (target == null) return;
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel)) return;
        ServerLevel serverLevel = (ServerLevel) level;
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_basher_effect")) return;
        int id = tag.m_128451_("d2w_basher_effect");
        Entity existing = serverLevel.m_6815_(id);
        if (existing != null) existing.m_146870_();
        tag.m_128473_("d2w_basher_effect");
    }
    /**
     * Adds a flat +3 armor once. If the UUID is already present, repeat calls change nothing, so
     * the bonus never stacks.
     */
    private static void applyBucklerArmor(LivingEntity target) {
        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
        if (armor == null) return;
        AttributeModifier mod = armor.m_22111_(BUCKLER_ARMOR_UUID);
        if (mod == null) {
            armor.m_22118_(new AttributeModifier(BUCKLER_ARMOR_UUID, "d2w_buckler_armor", 3.0D, AttributeModifier.Operation.ADDITION));
        }
    }

    private static void removeBucklerArmor(LivingEntity target) {
        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
        if (armor == null) return;
        AttributeModifier mod = armor.m_22111_(BUCKLER_ARMOR_UUID);
        if (mod != null) armor.m_22130_(mod);
    }

    /**
     * Drops the dominate tags and tells tracking clients that the owner is now null before
     * stripping the modifiers. Each removal is skipped when that attribute or modifier is absent.
     */
    private static void clearDominate(Mob mob, CompoundTag tag) {
        tag.m_128473_("d2w_dom_owner");
        tag.m_128473_("d2w_dom_regen");
        tag.m_128473_("d2w_dom_dmg_bonus");
        sendDominateSync(mob, null);
        AttributeInstance hp = mob.m_21051_(Attributes.f_22276_);
        if (hp != null) {
            AttributeModifier mod = hp.m_22111_(DOM_HP_UUID);
            if (mod != null) hp.m_22130_(mod);
        }
        AttributeInstance dmg = mob.m_21051_(Attributes.f_22281_);
        if (dmg != null) {
            AttributeModifier mod = dmg.m_22111_(DOM_DMG_UUID);
            if (mod != null) dmg.m_22130_(mod);
        }
        AttributeInstance speed = mob.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            AttributeModifier mod = speed.m_22111_(DOM_MS_UUID);
            if (mod != null) speed.m_22130_(mod);
        }
    }

    /**
     * m_20280_ is squared distance, so 400 means 20 blocks and 1600 means 40. Past 20 blocks the
     * mob paths toward the owner at speed 1.2. Past 40 it is also moved onto the owner and keeps
     * its own facing.
     */
    private static void followOwner(Mob mob, ServerPlayer owner) {
        double dist = mob.m_20280_(owner);
        if (dist > 400.0D) {
            mob.m_21573_().m_5624_(owner, 1.2D);
        }
        if (dist > 1600.0D) {
            mob.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), mob.m_146908_(), mob.m_146909_());
        }
    }

    /**
     * A player who starts tracking an entity missed earlier broadcasts, so only that player is
     * sent the current owner. Entities with no stored owner UUID get nothing.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        Entity entity = event.getTarget();
        if (!(entity instanceof LivingEntity)) return;
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer)) return;
        LivingEntity target = (LivingEntity) entity;
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128403_("d2w_dom_owner")) return;
        UUID owner = tag.m_128342_("d2w_dom_owner");
        sendDominateSync(target, owner, (ServerPlayer) player);
    }

    /**
     * Broadcasts to every tracking player. When an owner is set and online, the owner is also sent
     * the packet directly, because the owner may not be tracking the mob. A null ownerId reaches
     * trackers only.
     */
    private static void sendDominateSync(Entity entity, @Nullable UUID ownerId) {
        if (entity == null || RpgNetwork.CHANNEL == null) return;
        RpgNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), new DominateSyncPacket(entity.m_19879_(), ownerId));
        if (ownerId != null && entity.m_9236_() instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) entity.m_9236_();
            ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(ownerId);
            if (owner != null) {
                RpgNetwork.sendToClient(owner, new DominateSyncPacket(entity.m_19879_(), ownerId));
            }
        }
    }

    private static void sendDominateSync(Entity entity, @Nullable UUID ownerId, ServerPlayer recipient) {
        if (entity == null || RpgNetwork.CHANNEL == null || recipient == null) return;
        RpgNetwork.sendToClient(recipient, new DominateSyncPacket(entity.m_19879_(), ownerId));
    }

    /**
     * The old modifier is removed first because vanilla rejects adding a second modifier with the
     * same UUID. This also lets a new speedPct take effect. MULTIPLY_TOTAL with 0.2 multiplies the
     * final speed by 1.2.
     */
    private static void applyPhaseSpeed(ServerPlayer player, float speedPct) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        AttributeModifier existing = speed.m_22111_(PHASE_SPEED_UUID);
        if (existing != null) {
            speed.m_22130_(existing);
        }
        speed.m_22118_(new AttributeModifier(PHASE_SPEED_UUID, "d2w_phase_speed", speedPct, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private static void removePhaseSpeed(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        AttributeModifier existing = speed.m_22111_(PHASE_SPEED_UUID);
        if (existing != null) {
            speed.m_22130_(existing);
        }
    }

    /**
     * A missing end time reads as 0, so ghost counts as inactive.
     */
    private static boolean isGhostActive(ServerPlayer player) {
        return getGhostEnd(player) > player.m_9236_().m_46467_();
    }

    private static boolean isEulsCycloned(LivingEntity entity) {
        if (entity == null) return false;
        CompoundTag tag = entity.getPersistentData();
        if (!tag.m_128441_("d2w_euls_end")) return false;
        long end = tag.m_128454_("d2w_euls_end");
        return end > entity.m_9236_().m_46467_();
    }

    public static boolean isBasherStunned(LivingEntity entity) {
        if (entity == null) return false;
        CompoundTag tag = entity.getPersistentData();
        if (!tag.m_128441_("d2w_basher_stun_end")) return false;
        long end = tag.m_128454_("d2w_basher_stun_end");
        return end > entity.m_9236_().m_46467_();
    }

    private static boolean isRodRooted(LivingEntity entity) {
        if (entity == null) return false;
        CompoundTag tag = entity.getPersistentData();
        if (!tag.m_128441_("d2w_rod_end")) return false;
        long end = tag.m_128454_("d2w_rod_end");
        return end > entity.m_9236_().m_46467_();
    }

    private static boolean isActionLocked(LivingEntity entity) {
        return isEulsCycloned(entity) || isBasherStunned(entity);
    }

    /**
     * getLong yields 0 for a missing key, so an unset push end reads as expired.
     */
    private static boolean isForcedPushActive(ServerPlayer player) {
        if (player == null) return false;
        CompoundTag tag = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        return tag.m_128454_("d2w_force_push_end") > now || tag.m_128454_("d2w_falcon_push_end") > now;
    }

    /**
     * Only the dagger and town portal scroll items count. A null item never does.
     */
    private static boolean isRodRestrictedItem(Item item) {
        if (item == null) return false;
        return item == RpgRegistry.DAGGERB_ITEM.get()
                || item == RpgRegistry.TOWN_PORTAL_SCROLL_ITEM.get();
    }

    private static void syncExtendedHotbarProxy(ServerPlayer player) {
        if (player == null) return;
        restoreExtendedHotbarProxy(player);
    }

    // Puts the saved vanilla stack back into hotbar slot 8 and drops the proxy bookkeeping.
    private static void restoreExtendedHotbarProxy(ServerPlayer player) {
        if (player == null) return;
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128471_("d2w_ext_proxy_active")) return;

        // With no saved stack, slot 8 is restored to empty.
        ItemStack restore = ItemStack.f_41583_;
        if (tag.m_128425_("d2w_ext_proxy_saved_vanilla", Tag.TAG_COMPOUND)) {
            restore = ItemStack.m_41712_(tag.m_128469_("d2w_ext_proxy_saved_vanilla"));
        }
        // Slot 8 is the last vanilla hotbar slot, the one the proxy occupies.
        player.m_150109_().m_6836_(EXT_PROXY_VANILLA_SLOT, restore);
        player.m_150109_().m_6596_();

        tag.m_128473_("d2w_ext_proxy_active");
        tag.m_128473_("d2w_ext_proxy_custom_slot");
        tag.m_128473_("d2w_ext_proxy_saved_vanilla");
    }

    // Virtual hotbar slots 9..13 map onto custom inventory slots 15..19.
    private static int getSelectedActiveCustomSlot(ServerPlayer player) {
        if (player == null) return -1;
        CompoundTag tag = player.getPersistentData();
        // A missing key reads as 0, which is out of range and gives -1. For example, virtual slot
        // 11 maps to 15 + 2 = 17.
        int virtualSlot = tag.m_128451_("d2w_active_hotbar_slot");
        if (virtualSlot < 9 || virtualSlot > 13) return -1;
        return 15 + (virtualSlot - 9);
    }

    /**
     * Both checks must pass: the item has a definition and the custom inventory treats it as an
     * active usable item.
     */
    private static boolean isDotaActiveItem(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        if (ItemDefs.getByItem(stack.m_41720_()) == null) return false;
        return CustomInventoryServerLogic.isActiveUsableItem(stack);
    }

    private static void clearTeleportTags(CompoundTag tag) {
        if (tag == null) return;
        tag.m_128473_("d2w_tp_start");
        tag.m_128473_("d2w_tp_end");
        tag.m_128473_("d2w_tp_x");
        tag.m_128473_("d2w_tp_y");
        tag.m_128473_("d2w_tp_z");
        tag.m_128473_("d2w_tp_dim");
        tag.m_128473_("d2w_tp_slot_vanilla");
        tag.m_128473_("d2w_tp_slot_virtual");
        tag.m_128473_("d2w_tp_lock_x");
        tag.m_128473_("d2w_tp_lock_y");
        tag.m_128473_("d2w_tp_lock_z");
        tag.m_128473_("d2w_tp_effect_src");
        tag.m_128473_("d2w_tp_effect_dst");
        tag.m_128473_("d2w_tp_sync_start");
        tag.m_128473_("d2w_tp_sync_end");
    }

    private static long getGhostEnd(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        return tag.m_128441_("d2w_ghost_end") ? tag.m_128454_("d2w_ghost_end") : 0L;
    }

    private static boolean isShadowActive(ServerPlayer player) {
        return player.getPersistentData().m_128471_("d2w_shadow_active");
    }

    private static boolean isShadowPending(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("d2w_shadow_pending_end")) return false;
        long end = tag.m_128454_("d2w_shadow_pending_end");
        return end > player.m_9236_().m_46467_();
    }

    private static boolean isShadowBladeActive(ServerPlayer player) {
        return player.getPersistentData().m_128471_("d2w_sblade_active");
    }

    private static boolean isShadowBladePending(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("d2w_sblade_pending_end")) return false;
        return tag.m_128454_("d2w_sblade_pending_end") > player.m_9236_().m_46467_();
    }

    private static boolean hasPhaseActive(ServerPlayer player) {
        if (player == null) return false;
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("d2w_phase_end")) return false;
        return tag.m_128454_("d2w_phase_end") > player.m_9236_().m_46467_();
    }

    /**
     * The attack bonus is taken only from an active blade, not a pending one, and only when the
     * break-ready flag is set. If no bonus value is stored, it defaults to 15. It is read before
     * the clear calls run and then stored as a one-shot value.
     */
    private static void breakShadowInvisibility(ServerPlayer player, boolean withAttackBonus) {
        if (player == null) return;
        boolean shadowActive = isShadowActive(player) || isShadowPending(player);
        boolean bladeActive = isShadowBladeActive(player) || isShadowBladePending(player);
        if (!shadowActive && !bladeActive) return;
        float bonusDamage = 0.0F;
        if (withAttackBonus && isShadowBladeActive(player)) {
            CompoundTag tag = player.getPersistentData();
            if (tag.m_128471_("d2w_sblade_break_ready")) {
                bonusDamage = tag.m_128441_("d2w_sblade_break_bonus") ? tag.m_128457_("d2w_sblade_break_bonus") : 15.0F;
            }
        }
        if (shadowActive) {
            clearShadowAmulet(player);
        }
        if (bladeActive) {
            clearShadowBlade(player, true);
        }
        if (bonusDamage > 0.0F) {
            player.getPersistentData().m_128350_("d2w_sblade_bonus_damage_once", bonusDamage);
        }
    }

    /**
     * Creative players never get a cooldown.
     */
    private static void addCooldown(ServerPlayer player, Item item, int ticks) {
        if (player == null || item == null) return;
        if (player.m_7500_()) return;
        player.m_36335_().m_41524_(item, ticks);
    }

    /**
     * Creative players always succeed without touching mana. A player with no mana capability
     * fails.
     */
    private static boolean trySpendMana(ServerPlayer player, float amount) {
        if (player == null) return false;
        if (player.m_7500_()) return true;
        return player.getCapability(ManaCapabilities.MANA_DATA)
                .map(m -> spendMana(amount, m)).orElse(false);
    }

    private static boolean spendMana(float amount, IManaData m) {
        return m.trySpend(amount);
    }

    /**
     * A missing end reads as 0, so glimmer counts as inactive.
     */
    private static boolean isGlimmerActive(LivingEntity entity) {
        if (entity == null) return false;
        long end = entity.getPersistentData().m_128454_("d2w_glimmer_end");
        return end > entity.m_9236_().m_46467_();
    }

    private static boolean isGlimmerInvisible(LivingEntity entity) {
        return isGlimmerActive(entity) && entity.m_20145_();
    }

    /**
     * Drops invisibility now and schedules it to come back 8 ticks later. The glimmer end time
     * itself is left unchanged.
     */
    private static void breakGlimmerInvisibility(ServerPlayer player) {
        if (player == null || !isGlimmerActive(player)) return;
        CompoundTag tag = player.getPersistentData();
        tag.m_128356_("d2w_glimmer_reapply_end", player.m_9236_().m_46467_() + 8L);
        player.m_6842_(false);
        player.m_21195_(MobEffects.f_19609_);
    }

    /**
     * Visibility is left alone for a player whose shadow amulet is still active, so ending glimmer
     * does not reveal them.
     */
    private static void clearGlimmer(LivingEntity entity, CompoundTag tag) {
        tag.m_128473_("d2w_glimmer_end");
        tag.m_128473_("d2w_glimmer_reapply_end");
        removeGlimmerSpeed(entity);
        if (!(entity instanceof ServerPlayer) || !isShadowActive((ServerPlayer) entity)) {
            entity.m_6842_(false);
            entity.m_21195_(MobEffects.f_19609_);
        }
    }

    /**
     * Unlike phase speed, an existing modifier is kept rather than replaced. The flat +0.02 on a
     * vanilla player base of 0.1 is about +20%.
     */
    private static void applyGlimmerSpeed(LivingEntity entity) {
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        AttributeModifier existing = speed.m_22111_(GLIMMER_MS_UUID);
        if (existing != null) return;
        speed.m_22118_(new AttributeModifier(GLIMMER_MS_UUID, "d2w_glimmer_speed", 0.02D, AttributeModifier.Operation.ADDITION));
    }

    private static void removeGlimmerSpeed(LivingEntity entity) {
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        AttributeModifier existing = speed.m_22111_(GLIMMER_MS_UUID);
        if (existing != null) speed.m_22130_(existing);
    }

    /**
     * Replaced on every call, so the latest amount wins. MULTIPLY_BASE scales the base value only.
     */
    private static void applyShadowBladeSpeed(ServerPlayer player, float amount) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        AttributeModifier existing = speed.m_22111_(SHADOW_BLADE_MS_UUID);
        if (existing != null) speed.m_22130_(existing);
        speed.m_22118_(new AttributeModifier(SHADOW_BLADE_MS_UUID, "d2w_sblade_speed", amount, AttributeModifier.Operation.MULTIPLY_BASE));
    }

    private static void removeShadowBladeSpeed(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        AttributeModifier existing = speed.m_22111_(SHADOW_BLADE_MS_UUID);
        if (existing != null) speed.m_22130_(existing);
    }

    /**
     * The drum and boots bonuses do not add together. The larger scaled value wins when both are
     * active.
     */
    private static float getDrumAtkSpeedBonus(ServerPlayer player) {
        if (player == null) return 0.0F;
        CompoundTag tag = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        float bonus = 0.0F;
        if (tag.m_128454_("d2w_drum_end") > now) {
            bonus = (float) scaleDirectAttackSpeedGain(0.50D);
        }
        if (tag.m_128454_("d2w_bootsb_end") > now) {
            bonus = Math.max(bonus, (float) scaleDirectAttackSpeedGain(2.0D));
        }
        return bonus;
    }

    /**
     * Takes the larger of the two bonuses. With both active the result is 0.25, not 0.40.
     */
    private static float getDrumMoveSpeedBonus(ServerPlayer player) {
        if (player == null) return 0.0F;
        CompoundTag tag = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        float bonus = 0.0F;
        if (tag.m_128454_("d2w_drum_end") > now) bonus = 0.25F;
        if (tag.m_128454_("d2w_bootsb_end") > now) bonus = Math.max(bonus, 0.15F);
        return bonus;
    }

    /**
     * Records the alliance in both directions. Using |= instead of || makes sure both sides run.
     * Enemy tags are cleared only when at least one list actually changed.
     */
    public static boolean addAlly(ServerPlayer source, ServerPlayer target) {
        if (source == null || target == null) return false;
        boolean changed = false;
        changed |= addAllyOne(source, target);
        changed |= addAllyOne(target, source);
        if (changed) {
            source.m_20137_(enemyTag(target));
            target.m_20137_(enemyTag(source));
        }
        return changed;
    }

    public static boolean areAlliedPlayers(ServerPlayer source, ServerPlayer target) {
        return isAllied(source, target);
    }

    /**
     * Returns false when the UUID is already listed, so the list holds no duplicates. getList
     * hands back a new detached list when the key is absent, which is why the list is written
     * back.
     */
    private static boolean addAllyOne(ServerPlayer source, ServerPlayer target) {
        CompoundTag tag = source.getPersistentData();
        ListTag list = tag.m_128437_("d2w_allies", Tag.TAG_STRING);
        String id = target.m_20148_().toString();
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.m_128778_(i))) return false;
        }
        list.add(StringTag.m_129297_(id));
        tag.m_128365_("d2w_allies", list);
        return true;
    }

    /**
     * A player is always allied with themself. An entry in either player's list is enough.
     */
    private static boolean isAllied(ServerPlayer source, ServerPlayer target) {
        if (source == null || target == null) return false;
        if (source == target) return true;
        return hasAlly(source, target) || hasAlly(target, source);
    }

    private static boolean hasAlly(ServerPlayer source, ServerPlayer target) {
        CompoundTag tag = source.getPersistentData();
        // Only the source's list is checked, so alliance here is one-way; ids are compared as
        // strings.
        ListTag list = tag.m_128437_("d2w_allies", Tag.TAG_STRING);
        if (list.isEmpty()) return false;
        String id = target.m_20148_().toString();
        for (int i = 0; i < list.size(); i++) if (id.equals(list.m_128778_(i))) return true;
        return false;
    }

    private static String enemyTag(ServerPlayer attacker) {
        // Each attacker gets its own tag name.
        return "d2w_enemy_" + attacker.m_20148_();
    }

    private static void applyShadowInvisibility(LivingEntity entity) {
        entity.m_6842_(true);
        // 72000 ticks is one hour at 20 ticks per second; the false flags hide particles and the
        // icon.
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 72000, 0, false, false, false));
    }

    private static void applySoulRingBonus(net.minecraft.server.level.ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("d2w_soul_ring_end")) return;

        long now = player.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_soul_ring_end");
        // An expired ring is cleared, and mana is left untouched on this call.
        if (now >= end) {
            clearSoulRing(player);
            return;
        }

        // Max mana is set, not added to, so repeated calls do not stack. With baseMax 300 and
        // manaMaxPct 20: 360 + 150 = 510; the flat 150 is not scaled by the percent.
        player.getCapability(ManaCapabilities.MANA_DATA).ifPresent(mana -> {
            // Without RPG data the level counts as 1.
            int lvl = player.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
            ItemStatHelper.Bonus b = ItemStatHelper.bonuses(player);
            int intel = DotaStats.intelFromLevel(lvl) + b.intel;

            float baseMax = DotaStats.maxMana(intel);
            baseMax *= (1.0F + (b.manaMaxPct / 100.0F));

            mana.setMaxMana(baseMax + 150.0F);
        });
    }

    private static void sendClaritySync(ServerPlayer player) {
        // Nothing is sent while the channel is null; a missing end key sends 0.
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        long endTick = 0L;
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128441_("d2w_clarity_end")) {
            endTick = tag.m_128454_("d2w_clarity_end");
        }
        RpgNetwork.sendToClient(player, new ClaritySyncPacket(endTick));
    }

    private static void sendSalveSync(ServerPlayer player) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        long endTick = 0L;
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128441_("d2w_salve_end")) {
            endTick = tag.m_128454_("d2w_salve_end");
        }
        RpgNetwork.sendToClient(player, new SalveSyncPacket(endTick));
    }

    private static void sendTangoSync(ServerPlayer player) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        long endTick = 0L;
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128441_("d2w_tango_end")) {
            endTick = tag.m_128454_("d2w_tango_end");
        }
        RpgNetwork.sendToClient(player, new TangoSyncPacket(endTick));
    }

    private static void sendShadowAmuletSync(ServerPlayer player) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        CompoundTag tag = player.getPersistentData();
        long now = player.m_9236_().m_46467_();

        // Pending counts only while its end is still ahead of now; amulet and blade keys share one
        // packet.
        boolean pending = (tag.m_128441_("d2w_shadow_pending_end") && tag.m_128454_("d2w_shadow_pending_end") > now)
                || (tag.m_128441_("d2w_sblade_pending_end") && tag.m_128454_("d2w_sblade_pending_end") > now);

        boolean active = tag.m_128471_("d2w_shadow_active")
                || tag.m_128471_("d2w_sblade_active");

        // Sent to trackers as well as the player so others see the state.
        RpgNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ShadowAmuletSyncPacket(player.m_19879_(), pending, active));
    }

    private static void sendGhostSync(ServerPlayer player, long endTick) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        RpgNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new GhostSyncPacket(player.m_19879_(), endTick));
    }

    private static void sendSoulRingSync(ServerPlayer player) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        long endTick = 0L;
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128441_("d2w_soul_ring_end")) {
            endTick = tag.m_128454_("d2w_soul_ring_end");
        }
        RpgNetwork.sendToClient(player, new SoulRingSyncPacket(endTick));
    }

    private static void sendPhaseBootsSync(ServerPlayer player) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        long endTick = 0L;
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128441_("d2w_phase_end")) {
            endTick = tag.m_128454_("d2w_phase_end");
        }
        RpgNetwork.sendToClient(player, new PhaseBootsSyncPacket(endTick));
    }

    private static void sendMomSync(ServerPlayer player) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        long endTick = 0L;
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128441_("d2w_mom_end")) {
            endTick = tag.m_128454_("d2w_mom_end");
        }
        RpgNetwork.sendToClient(player, new MomSyncPacket(endTick));
    }

    private static void sendBucklerSync(ServerPlayer player) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        long endTick = 0L;
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128441_("d2w_buckler_end")) {
            endTick = tag.m_128454_("d2w_buckler_end");
        }
        RpgNetwork.sendToClient(player, new BucklerSyncPacket(endTick));
    }

    /**
     * NaN, zero and negatives give 0; 2.5 rounds to 3.
     */
    private static int safeRoundToPositiveInt(double v) {
        if (!Double.isNaN(v) && !(v <= 0.0)) {
            if (Double.isInfinite(v)) return Integer.MAX_VALUE;
            // Checked before rounding: Math.round gives a long, and casting one above
            // Integer.MAX_VALUE to int would wrap.
            if (v >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
            return (int) Math.round(v);
        }
        return 0;
    }

    private static double clampFiniteNonNegative(double v, double max) {
        if (Double.isNaN(v) || v <= 0.0) return 0.0;
        // Positive infinity maps to max; NaN and non-positives give 0.
        if (Double.isInfinite(v)) return max;
        return Math.min(v, max);
    }

    private static float safePositiveFloat(double v) {
        if (Double.isNaN(v) || v <= 0.0) return 0.0F;
        if (Double.isInfinite(v)) return Float.MAX_VALUE;
        // Clamped so narrowing to float never yields infinity.
        return (float) Math.min(v, Float.MAX_VALUE);
    }

    private static float safePercentFromCurrentHp(LivingEntity entity, double pct, double flat) {
        if (entity == null) return safePositiveFloat(flat);
        double hp = clampFiniteNonNegative(getEffectiveCurrentHp(entity), SAFE_DOTA_NUM_MAX);
        // With 200 HP, pct 0.05 and flat 10 this gives 20; a negative sum gives 0.
        double result = hp * pct + flat;
        return safePositiveFloat(result);
    }

    private static float safePercentFromMaxHp(LivingEntity entity, double pct, double flat) {
        if (entity == null) return safePositiveFloat(flat);
        double hp = clampFiniteNonNegative(getEffectiveMaxHp(entity), SAFE_DOTA_NUM_MAX);
        double result = hp * pct + flat;
        return safePositiveFloat(result);
    }

    private static double getEffectiveCurrentHp(LivingEntity entity) {
        if (entity == null) return 0.0D;

        double base = clampFiniteNonNegative(entity.m_21223_(), SAFE_DOTA_NUM_MAX);
        if (entity instanceof net.minecraft.world.entity.Mob mob) {
            CompoundTag tag = mob.getPersistentData();
            // Mobs carry extra HP in persistent data; a missing key adds nothing, and the sum is
            // capped at 1e30.
            double extra = tag.m_128441_("d2w_mob_extra_hp_cur") ? tag.m_128459_("d2w_mob_extra_hp_cur") : 0.0D;
            extra = clampFiniteNonNegative(extra, SAFE_DOTA_NUM_MAX);
            return clampFiniteNonNegative(base + extra, SAFE_DOTA_NUM_MAX);
        }

        return base;
    }

    private static double getEffectiveMaxHp(LivingEntity entity) {
        if (entity == null) return 0.0D;

        double base = clampFiniteNonNegative(entity.m_21233_(), SAFE_DOTA_NUM_MAX);
        if (entity instanceof net.minecraft.world.entity.Mob mob) {
            CompoundTag tag = mob.getPersistentData();
            double extra = tag.m_128441_("d2w_mob_extra_hp_max") ? tag.m_128459_("d2w_mob_extra_hp_max") : 0.0D;
            extra = clampFiniteNonNegative(extra, SAFE_DOTA_NUM_MAX);
            return clampFiniteNonNegative(base + extra, SAFE_DOTA_NUM_MAX);
        }

        return base;
    }

    private static double sanitizeArmorValue(double value) {
        if (!Double.isFinite(value)) {
            return value > 0.0D ? SAFE_DOTA_NUM_MAX : -SAFE_DOTA_NUM_MAX;
        }
        return Math.max(-SAFE_DOTA_NUM_MAX, Math.min(SAFE_DOTA_NUM_MAX, value));
    }

    private static float applyPhysicalArmorReductionPreview(LivingEntity target, float amount) {
        if (target == null || amount <= 0.0F) return amount;

        double totalArmor = getEffectivePhysicalArmor(target);

        if (totalArmor == 0.0) return amount;

        // Positive armor reduces damage, negative armor amplifies it (capped at +200%)
        double multiplier;
        if (totalArmor >= 0.0) {
            // Armor 10 gives 0.6 / 1.6 = 0.375 reduction, so 100 damage becomes 62.5; the fraction
            // only nears 1 as armor grows.
            double reduction = (0.06 * totalArmor) / (1.0 + (0.06 * totalArmor));
            reduction = capDamageReductionFraction(reduction);
            multiplier = (1.0 - reduction);
        } else {
            // Negative armor uses the same curve as a bonus, so armor -10 turns 100 damage into
            // 137.5.
            double amp = (0.06 * -totalArmor) / (1.0 + (0.06 * -totalArmor));
            amp = Math.min(2.0, Math.max(0.0, amp));
            multiplier = (1.0 + amp);
        }

        // Fallback so a bad multiplier never zeroes or flips the damage.
        if (!Double.isFinite(multiplier) || multiplier <= 0.0) multiplier = 0.1;

        float out = (float) (amount * multiplier);
        // Floor so a hit is never reduced to nothing.
        if (out < 0.001F) out = 0.001F;
        return out;
    }

    private static double getEffectivePhysicalArmor(LivingEntity target) {
        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
        double attrArmor = sanitizeArmorValue(armor != null ? armor.m_22135_() : 0.0D);
        double statArmor = sanitizeArmorValue(UnitStatsHelper.snapshot(target).armor());
        // The larger of the attribute value and the stat snapshot wins, so neither source can
        // lower the other.
        double totalArmor = Math.max(attrArmor, statArmor);

        // For mobs, swap the distance-scaling armor modifier for the bonus armor of their distance step
        if (target instanceof net.minecraft.world.entity.Mob mob) {
            int step = UnitStatsHelper.getDistanceStep(mob);
            AttributeModifier distArmor = armor != null ? armor.m_22111_(MOB_DIST_ARMOR_UUID) : null;
            // A missing distance modifier subtracts nothing.
            double distArmorAmount = distArmor != null ? distArmor.m_22218_() : 0.0D;
            double armorWithoutDistanceScaling = sanitizeArmorValue(attrArmor - distArmorAmount);
            totalArmor = sanitizeArmorValue(armorWithoutDistanceScaling + UnitStatsHelper.getMobBonusArmor(step));
        }

        return totalArmor;
    }

    private static double scaleDirectAttackSpeedGain(double value) {
        // Only gains are cut to a tenth, so 50 becomes 5; zero and losses pass unchanged.
        return value > 0.0D ? value * DIRECT_ATTACK_SPEED_GAIN_SCALE : value;
    }

    /**
     * Capped just under 1 so the multiplier never reaches zero; NaN, infinite and non-positive
     * fractions count as no reduction.
     */
    private static double capDamageReductionFraction(double reduction) {
        if (!Double.isFinite(reduction) || reduction <= 0.0D) return 0.0D;
        return Math.min(0.9999900054931641D, reduction);
    }
}
