/*
 * Attaches a gold capability to every Player under the cyrator:gold_data key, saved with the
 * player's NBT, and copies the gold amount to the new player object when PlayerEvent.Clone fires.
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

/**
 * Attach/serialize gold capability to players and preserve on death.
 */
@Mod.EventBusSubscriber(modid = "cyrator")
public class GoldEvents {

    private static final ResourceLocation KEY = new ResourceLocation("cyrator", "gold_data");

    @SubscribeEvent
    public static void attachCaps(AttachCapabilitiesEvent<Entity> e) {
        if (!(e.getObject() instanceof Player)) {
            return;
        }

        // Each player gets its own GoldData instance. GOLD_DATA requests receive it, and any other
        // capability gets an empty optional. Saving and loading pass straight through to GoldData.
        class Provider implements ICapabilitySerializable<CompoundTag> {
            private final GoldData inst = new GoldData();
            private final LazyOptional<IGoldData> opt = LazyOptional.of(() -> inst);

            @Override
            public @Nonnull <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
                return cap == GoldCapabilities.GOLD_DATA ? opt.cast() : LazyOptional.empty();
            }

            @Override
            public CompoundTag serializeNBT() {
                return inst.serializeNBT();
            }

            @Override
            public void deserializeNBT(CompoundTag nbt) {
                inst.deserializeNBT(nbt);
            }
        }

        e.addCapability(KEY, new Provider());
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone e) {
        // By the time Clone fires, the old player's capabilities have been invalidated, so they
        // are revived to read the old gold. Only the gold value is copied.
        e.getOriginal().reviveCaps();
        try {
            e.getOriginal().getCapability(GoldCapabilities.GOLD_DATA).ifPresent(oldG -> e.getEntity().getCapability(GoldCapabilities.GOLD_DATA)
                    .ifPresent(newG -> newG.setGold(oldG.getGold())));
        } finally {
            // The finally block invalidates the old player's capabilities again even if the copy
            // throws, so the discarded entity stops handing them out.
            e.getOriginal().invalidateCaps();
        }
    }

}
