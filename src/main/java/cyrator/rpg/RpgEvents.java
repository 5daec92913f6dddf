package cyrator.rpg;

import com.mojang.logging.LogUtils;
import cyrator.network.RpgNetwork;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.slf4j.Logger;

/**
 * Static handlers here are registered on the Forge event bus for the "cyrator" mod id.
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
    private static final UUID DOM_ARM_UUID = UUID.fromString("f3b6a7d2-2c65-4a67-9e2d-7f78b2c6f0ab");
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
            e.getOriginal().getCapability(RpgCapabilities.RPG_DATA).ifPresent(src -> _lambda$onClone$1(newP, src));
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

        p.getCapability(StatCapabilities.STATS).ifPresent(sd -> _lambda$onRespawn$2(lvl, sd));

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
        p.getCapability(ManaCapabilities.MANA_DATA).ifPresent(md -> _lambda$onRespawn$3(md));
        // stats are applied again a couple of ticks after respawn
        p.getPersistentData().m_128356_(RESPAWN_STATS_REAPPLY_AT, p.m_9236_().m_46467_() + 2L);

        // Every stat, health and persistent-data change above has already been made on the server,
        // so a null channel skips only the client sync. The reapply tick is stored before this
        // return, so it survives either way.
        if (RpgNetwork.CHANNEL == null) return;

        p.getCapability(RpgCapabilities.RPG_DATA).ifPresent(data -> _lambda$onRespawn$5(p, data));

        StatEvents.sendStats(p);
        sendVitalsTo(p);
        p.getCapability(GoldCapabilities.GOLD_DATA).ifPresent(gold -> _lambda$onRespawn$7(p, gold));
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

        p.getCapability(StatCapabilities.STATS).ifPresent(sd -> _lambda$onLogin$8(lvl, sd));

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

        p.getCapability(RpgCapabilities.RPG_DATA).ifPresent(data -> _lambda$onLogin$10(p, data));

        StatEvents.sendStats(p);
        sendVitalsTo(p);
        p.getCapability(GoldCapabilities.GOLD_DATA).ifPresent(gold -> _lambda$onLogin$12(p, gold));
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

}
