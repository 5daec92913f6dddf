/*
 * Forge event handlers and client sync for player stats. Every Player entity gets a Provider
 * holding one StatData under KEY, saved with the entity. When a player is cloned on the server,
 * the new copy's stats are recomputed from its RPG level. sendStats rebuilds level stats, folds in
 * item and consumable bonuses and the frost regen penalty, and sends the result to that player's
 * client.
 */
package cyrator.rpg;

import cyrator.network.RpgNetwork;
import cyrator.network.StatSyncPacket;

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

@Mod.EventBusSubscriber(modid = "cyrator")
public class StatEvents {
    /**
     * Capability id; the Provider's NBT is stored under it with the entity, so stats saved under a
     * different id would not be loaded.
     */
    private static final ResourceLocation KEY = new ResourceLocation("cyrator", "dota_stats");

    @SubscribeEvent
    public static void attachCaps(AttachCapabilitiesEvent<Entity> e) {
        // Only the entity type is checked, so players on either side get stats.
        if (e.getObject() instanceof Player) e.addCapability(KEY, new Provider());
    }

    // Recompute the cloned player's stats from their level
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone e) {
        Player player = e.getEntity();
        // Client-side clones are ignored.
        if (!(player instanceof ServerPlayer newPlayer)) return;

        // A player without RPG data is treated as level 1.
        int lvl = newPlayer.getCapability(RpgCapabilities.RPG_DATA)
                .map(IRpgData::getLevel)
                .orElse(1);

        newPlayer.getCapability(StatCapabilities.STATS).ifPresent(newStats -> {
            newStats.setFromLevel(lvl);
        });

    }

    // Server → Client sync
    public static void sendStats(ServerPlayer p) {
        // Nothing is sent until the network channel exists.
        if (RpgNetwork.CHANNEL == null) return;

        int lvl = p.getCapability(RpgCapabilities.RPG_DATA)
                .map(IRpgData::getLevel)
                .orElse(1);

        p.getCapability(StatCapabilities.STATS).ifPresent(stats -> {
            // Recalculate core from level, then add item and effect bonuses
            stats.setFromLevel(lvl);

            ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(p);
            float clarityBonus = RpgEvents.getClarityBonus(p);
            float basiliusBonus = RpgEvents.getBasiliusBonus(p);
            float salveBonus = RpgEvents.getSalveBonus(p);
            float tangoBonus = RpgEvents.getTangoBonus(p);
            float headdressBonus = RpgEvents.getHeaddressBonus(p);
            // Consumable and effect bonuses from RpgEvents are folded into the HP regen and mana
            // regen arguments; the rest come straight from item bonuses.
            var eff = ItemStatHelper.fromLevelAndBonus(
                    lvl,
                    bonus.str, bonus.agi, bonus.intel,
                    bonus.maxHp, bonus.hpRegen + salveBonus + tangoBonus + headdressBonus,
                    bonus.manaRegen + clarityBonus + basiliusBonus, // MP regen bonus
                    bonus.manaMaxPct, // Mana% bonus
                    bonus.atkSpeed, bonus.moveSpeed,bonus.armor, bonus.magicResist, bonus.damage // Total damage
            );

            // Only the sent regen is scaled by the frost penalty; the packet also converts magic
            // resist through effectiveResistancePercent and carries bonus.damage, the item damage
            // alone.
            float hpRegen = eff.hpRegen;
            // The penalty is a fraction: 0.25 turns regen 8 into 6; zero or negative leaves regen
            // as is.
            float frostPenalty = RpgEvents.getOrbFrostRegenPenalty(p);
            if (frostPenalty > 0f) {
                hpRegen *= (1.0f - frostPenalty);
            }

            // Send everything
            RpgNetwork.sendToClient(p, new StatSyncPacket(
                    eff.str, eff.agi, eff.intel,
                    hpRegen,
                    eff.manaRegen,
                    DotaStats.effectiveResistancePercent(eff.magicResistPct),
                    eff.armorDurabilityBonus,
                    bonus.damage
            ));
        });
    }

    /**
     * One StatData per player entity; opt is handed out only for STATS, and saving delegates to
     * StatData's NBT methods.
     */
    private static class Provider implements ICapabilitySerializable<CompoundTag> {
        private final StatData data = new StatData();
        private final LazyOptional<IStatData> opt = LazyOptional.of(() -> data);

        @Nonnull @Override public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
            return cap == StatCapabilities.STATS ? opt.cast() : LazyOptional.empty();
        }
        @Override public CompoundTag serializeNBT() { return data.serializeNBT(); }
        @Override public void deserializeNBT(CompoundTag nbt) { data.deserializeNBT(nbt); }
    }
}
