package cyrator.rpg;

import cyrator.entity.BasherEffectEntity;
import cyrator.init.ModEntities;
import cyrator.inventory.CustomInventoryServerLogic;
import cyrator.items.ItemDefs;
import cyrator.network.DominateSyncPacket;
import cyrator.network.RpgNetwork;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "cyrator")
public class RpgEvents {
    /**
     * Fixed UUID so the phase modifier can be found again, replaced and removed without stacking
     * copies.
     */
    private static final UUID PHASE_SPEED_UUID = UUID.fromString("1f6c9cc3-95f2-4f8a-8b4a-03efc9f0e1c4");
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

    private static final UUID BUCKLER_ARMOR_UUID = UUID.fromString("0a919e77-bf3d-4a86-8b37-2790b30f0a8f");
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

    private static final UUID DOM_HP_UUID = UUID.fromString("d4ad1f34-5c9e-4b0c-8b6a-0d8e4c92c1a1");
    private static final UUID DOM_DMG_UUID = UUID.fromString("b2b3a2a6-7c7b-4a3b-9a6a-7f0e3d4a5c6d");
    private static final UUID DOM_ARM_UUID = UUID.fromString("f3b6a7d2-2c65-4a67-9e2d-7f78b2c6f0ab");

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
            AttributeModifier mod = speed.m_22111_(DOM_ARM_UUID);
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
        player.m_150109_().m_6836_(8, restore);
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
                .map(m -> _lambda$trySpendMana$33(amount, (IManaData) m)).orElse(false);
    }

    private static final UUID GLIMMER_MS_UUID = UUID.fromString("7a3c1a4f-9f1e-4f6b-9d8a-3a6f9b2c1e7f");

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

    private static final UUID SHADOW_BLADE_MS_UUID = UUID.fromString("7e2c1bc4-96af-4c8a-a496-5646a2aeeec6");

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

}
