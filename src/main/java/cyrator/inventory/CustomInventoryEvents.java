/*
 * Wires the custom inventory into Forge game events. Every Player gets a Provider that holds and
 * saves a CustomInventoryData, and clones copy that data slot by slot. Login, respawn and each
 * server tick normalize it through CustomInventoryServerLogic and push it to the client in a sync
 * packet. Each server tick first drains clicks queued by CustomInventoryClickPacket, and logout
 * drops that queue. Four interaction events are intercepted at highest priority and cancelled when
 * CustomInventoryServerLogic reports that the held stack must not be used normally.
 */
package cyrator.inventory;

import cyrator.network.CustomInventoryClickPacket;
import cyrator.network.CustomInventorySyncPacket;
import cyrator.network.RpgNetwork;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator")
public class CustomInventoryEvents {

    private static final ResourceLocation KEY = new ResourceLocation("cyrator", "custom_inventory");

    @SubscribeEvent
    public static void attachCaps(AttachCapabilitiesEvent<Entity> e) {
        // Only Player entities get a Provider, and Forge saves and loads its NBT under KEY along
        // with the rest of the player data.
        if (e.getObject() instanceof Player) {
            e.addCapability(KEY, new Provider());
        }
    }

    /**
     * At HIGHEST priority, lower-priority Clone listeners see the new player's inventory already
     * filled. No death flag is checked, so the slots carry over on death as well as on any other
     * clone.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClone(PlayerEvent.Clone e) {
        // ВАЖНО: без revive/invalidate capability со старого игрока может быть недоступна
        e.getOriginal().reviveCaps();
        try {
            e.getOriginal().getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(oldInv ->
                    e.getEntity().getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(newInv -> {
                        for (int i = 0; i < ICustomInventoryData.SLOT_COUNT; i++) {
                            // setSlot stores the result of m_41777_, so the new player does not
                            // share stack objects with the old one.
                            newInv.setSlot(i, oldInv.getSlot(i));
                        }
                    })
            );
        } finally {
            // Placed in finally so the old player's capabilities are invalidated again even if the
            // copy throws.
            e.getOriginal().invalidateCaps();
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        Player p = e.getEntity();
        if (p instanceof ServerPlayer sp) {
            // Normalizing before syncing makes the client's first packet reflect the normalized
            // slots.
            sp.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(CustomInventoryServerLogic::normalizeSlots);
            syncToClient(sp);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        Player p = e.getEntity();
        if (p instanceof ServerPlayer sp) {
            // Queued clicks are otherwise handled in onPlayerTick; logout clears them for this
            // player.
            CustomInventoryClickPacket.clearPendingClicks(sp);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        Player p = e.getEntity();
        if (p instanceof ServerPlayer sp) {
            // Same normalize-then-sync order as onLogin. Afterwards the current m_46467_ value
            // plus 2 is written to persistent data, so a value of 1000 stores 1002.
            sp.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(CustomInventoryServerLogic::normalizeSlots);
            syncToClient(sp);
            // Schedule a stat reapply two ticks after respawn
            sp.getPersistentData().m_128356_("d2w_respawn_stats_reapply_at",
                    sp.m_9236_().m_46467_() + 2L);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // All four interaction listeners run at HIGHEST priority and pass their hand to
        // blockVanillaDotaUse, so any cancellation is set before lower-priority listeners see the
        // event.
        blockVanillaDotaUse(event, event.getHand());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        blockVanillaDotaUse(event, event.getHand());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        blockVanillaDotaUse(event, event.getHand());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        blockVanillaDotaUse(event, event.getHand());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server side continues; the ServerPlayer check guards the cast
        // below.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer)) return;

        ServerPlayer serverPlayer = (ServerPlayer) event.player;
        // Queued clicks are applied first, so normalization and the stack ticks below see their
        // results in the same tick.
        CustomInventoryClickPacket.processPendingClicks(serverPlayer);

        serverPlayer.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> {
            // changed starts as normalizeSlots' result and turns true for any stack its tick
            // altered. At most one sync packet goes out per player per tick, and none when nothing
            // changed.
            boolean changed = CustomInventoryServerLogic.normalizeSlots(inv);
            for (int i = 0; i < ICustomInventoryData.SLOT_COUNT; i++) {
                ItemStack stack = inv.getSlot(i);
                if (!stack.m_41619_()) {
                    // The copy taken before m_41666_ is the baseline, because the tick acts on the
                    // stored stack itself.
                    ItemStack before = stack.m_41777_();
                    stack.m_41666_(serverPlayer.m_9236_(), serverPlayer, i, false);
                    if (!sameStackState(before, stack)) {
                        inv.setSlot(i, stack);
                        changed = true;
                    }
                }
            }
            if (changed) {
                syncToClient(serverPlayer);
            }
        });
    }

    private static void blockVanillaDotaUse(PlayerInteractEvent event, InteractionHand hand) {
        Player player = event.getEntity();
        // If either is null there is nothing to check, so the event is left untouched.
        if (hand == null || player == null) {
            return;
        }

        ItemStack stack = player.m_21120_(hand);
        if (!CustomInventoryServerLogic.shouldBlockVanillaUse(player, stack)) {
            return;
        }

        // Cancelling with FAIL stops the normal use for this hand.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    /**
     * Sends the whole inventory; syncToClientWithCarried also adds the stack from
     * f_36096_.m_142621_ to the packet.
     */
    public static void syncToClient(ServerPlayer player) {
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv ->
                RpgNetwork.sendToClient(player, new CustomInventorySyncPacket(inv))
        );
    }

    public static void syncToClientWithCarried(ServerPlayer player) {
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv ->
                RpgNetwork.sendToClient(player, new CustomInventorySyncPacket(inv, player.f_36096_.m_142621_()))
        );
    }

    private static boolean sameStackState(ItemStack first, ItemStack second) {
        // Two stacks for which m_41619_ holds are equal regardless of anything else. Otherwise
        // count and m_150942_ must both match, so stacks that pass m_150942_ with counts 16 and 15
        // still count as a change.
        if (first.m_41619_() && second.m_41619_()) {
            return true;
        }
        return first.m_41613_() == second.m_41613_() && ItemStack.m_150942_(first, second);
    }

    /**
     * One Provider per player. The LazyOptional is built once over the same data object, so every
     * capability lookup on that player reaches one shared CustomInventoryData.
     */
    private static class Provider implements ICapabilitySerializable<CompoundTag> {
        private final CustomInventoryData data = new CustomInventoryData();
        private final LazyOptional<ICustomInventoryData> opt = LazyOptional.of(() -> data);

        @Nonnull
        @Override
        public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
            // Identity compare against the handle from CustomInventoryCapabilities; any other
            // capability gets an empty optional.
            return cap == CustomInventoryCapabilities.CUSTOM_INVENTORY
                    ? opt.cast()
                    : LazyOptional.empty();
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
