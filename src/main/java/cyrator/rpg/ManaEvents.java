/*
 * Attaches a mana data capability to every player entity and copies its values to the new player
 * object when a player is cloned for any reason other than death. Each Provider owns one ManaData
 * and saves it with the entity.
 */
package cyrator.rpg;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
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
public class ManaEvents {
    private static final ResourceLocation KEY = new ResourceLocation("cyrator", "mana_data");

    @SubscribeEvent
    public static void attachCaps(AttachCapabilitiesEvent<Entity> e) {
        // Non-player entities get no mana.
        if (!(e.getObject() instanceof Player)) return;
        e.addCapability(KEY, new Provider());
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone e) {
        // After a death, the clone keeps ManaData's defaults instead of the old values.
        if (e.isWasDeath()) return;
        // The original player's capabilities are revived so they can be read, then invalidated
        // again in the finally block even if the copy throws.
        e.getOriginal().reviveCaps();
        try {
            e.getOriginal().getCapability(ManaCapabilities.MANA_DATA).ifPresent(oldMana ->
                    e.getEntity().getCapability(ManaCapabilities.MANA_DATA).ifPresent(newMana ->
                            newMana.set(oldMana.getMana(), oldMana.getMaxMana(), oldMana.getRegen())
                    )
            );
        } finally {
            e.getOriginal().invalidateCaps();
        }
    }

    private static class Provider implements ICapabilitySerializable<CompoundTag> {
        private final ManaData data = new ManaData();
        /**
         * One LazyOptional wraps the single data instance, so every lookup returns the same
         * ManaData.
         */
        private final LazyOptional<IManaData> opt = LazyOptional.of(() -> data);

        @Nonnull
        @Override
        public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
            // Any other capability gets an empty optional.
            return cap == ManaCapabilities.MANA_DATA ? opt.cast() : LazyOptional.empty();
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
}
