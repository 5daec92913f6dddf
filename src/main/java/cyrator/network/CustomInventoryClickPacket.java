/*
 * Carries a custom-inventory slot click from client to server and applies it there through a queue
 * kept per player. On the main thread, queueClick drops clicks whose slot is outside
 * 0..SLOT_COUNT-1 or whose button is not 0 or 1, and appends the rest to PENDING_CLICKS under the
 * player's UUID. processPendingClicks drains that queue and asks processClick to reconcile the
 * client's expected carried stack with the server's before calling CustomInventoryServerLogic,
 * syncing and reapplying RPG stats. Clicks that cannot be applied yet are requeued with a higher
 * attempt count, and clearPendingClicks discards a player's whole queue.
 */
package cyrator.network;

import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.inventory.CustomInventoryEvents;
import cyrator.inventory.CustomInventoryServerLogic;
import cyrator.inventory.ICustomInventoryData;
import cyrator.rpg.RpgEvents;

import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class CustomInventoryClickPacket {
    /**
     * A click is tried with attempts 0, 1, 2 and 3, so it gets four tries in all before it is
     * dropped without effect.
     */
    private static final int MAX_RETRY_ATTEMPTS = 3;
    /**
     * An entry exists only while a player has clicks waiting, because processPendingClicks removes
     * a queue once it is empty.
     */
    private static final Map<UUID, Queue<QueuedClick>> PENDING_CLICKS = new ConcurrentHashMap<>();

    private record QueuedClick(int slotIndex, int mouseButton, ItemStack clientCarried, int attempts) {
        /**
         * Builds the next attempt with attempts one higher and leaves this record as it is;
         * processPendingClicks checks attempts against MAX_RETRY_ATTEMPTS before calling it.
         */
        private QueuedClick retry() {
            return new QueuedClick(slotIndex, mouseButton, clientCarried.m_41777_(), attempts + 1);
        }
    }

    private final int slotIndex;
    private final int mouseButton; // 0 = left, 1 = right
    /**
     * This is the stack the client believed it held when it clicked, and processClick compares it
     * with the server's stack to decide whether the click can be replayed yet. A null passed to
     * the constructor becomes ItemStack.f_41583_.
     */
    private final ItemStack clientCarried;

    public CustomInventoryClickPacket(int slotIndex, int mouseButton) {
        this(slotIndex, mouseButton, ItemStack.f_41583_);
    }

    public CustomInventoryClickPacket(int slotIndex, int mouseButton, ItemStack clientCarried) {
        this.slotIndex = slotIndex;
        this.mouseButton = mouseButton;
        this.clientCarried = clientCarried == null ? ItemStack.f_41583_ : clientCarried.m_41777_();
    }

    /**
     * The field order here must match decode exactly: slot, then the button as a single byte, then
     * the carried stack.
     */
    public static void encode(CustomInventoryClickPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.slotIndex);
        // writeByte keeps only the low eight bits and decode reads them back as a signed byte, so
        // the button arrives as a value in -128..127; queueClick then rejects anything but 0 and
        // 1.
        buf.writeByte(pkt.mouseButton);
        buf.m_130055_(pkt.clientCarried);
    }

    public static CustomInventoryClickPacket decode(FriendlyByteBuf buf) {
        int slot = buf.m_130242_();
        byte button = buf.readByte();
        ItemStack carried = buf.m_130267_();
        return new CustomInventoryClickPacket(slot, button, carried);
    }

    /**
     * A packet with no sending player is marked handled and ignored. Otherwise the click is only
     * queued here, not applied, so it takes effect the next time processPendingClicks runs for
     * that player.
     */
    public static void handle(CustomInventoryClickPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player == null) {
            ctx.get().setPacketHandled(true);
            return;
        }

        ctx.get().enqueueWork(() -> queueClick(player, pkt.slotIndex, pkt.mouseButton, pkt.clientCarried));
        ctx.get().setPacketHandled(true);
    }

    /**
     * Handles only the clicks present on entry, because pendingNow is taken before the loop, so a
     * click requeued by retry() is not seen again in this call. For example, with two queued
     * clicks where the first fails at attempts 0, both are handled once and one click with
     * attempts 1 is left for the next call.
     */
    public static void processPendingClicks(ServerPlayer player) {
        Queue<QueuedClick> queue = PENDING_CLICKS.get(player.m_20148_());
        if (queue == null) {
            return;
        }

        int pendingNow = queue.size();
        for (int i = 0; i < pendingNow; i++) {
            QueuedClick click = queue.poll();
            // The queue can be drained or cleared elsewhere in the meantime, so a null poll ends
            // the pass early.
            if (click == null) {
                break;
            }

            boolean processed = processClick(player, click);
            if (!processed && click.attempts < MAX_RETRY_ATTEMPTS) {
                queue.add(click.retry());
            }
        }

        if (queue.isEmpty()) {
            // The two-argument remove drops the entry only while it still maps to this same queue
            // object, so a newer queue made after clearPendingClicks stays in place.
            PENDING_CLICKS.remove(player.m_20148_(), queue);
        }
    }

    public static void clearPendingClicks(ServerPlayer player) {
        if (player != null) {
            PENDING_CLICKS.remove(player.m_20148_());
        }
    }

    /**
     * Invalid clicks are dropped without notice and never reach PENDING_CLICKS.
     */
    private static void queueClick(ServerPlayer player, int slotIndex, int mouseButton, ItemStack clientCarried) {
        if (slotIndex < 0 || slotIndex >= ICustomInventoryData.SLOT_COUNT) {
            return;
        }

        if (mouseButton != 0 && mouseButton != 1) {
            return;
        }

        PENDING_CLICKS.computeIfAbsent(player.m_20148_(), id -> new ConcurrentLinkedQueue<>())
                .add(new QueuedClick(slotIndex, mouseButton, clientCarried.m_41777_(), 0));
    }

    /**
     * Returns false only when the click should be retried later. The boolean array lets the lambda
     * report that result. If the capability is absent, the lambda never runs and the click counts
     * as processed, so it is dropped.
     */
    private static boolean processClick(ServerPlayer player, QueuedClick click) {
        boolean[] processed = new boolean[]{true};
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> {
            ItemStack serverCarried = player.f_36096_.m_142621_();
            ItemStack clientCarried = click.clientCarried == null ? ItemStack.f_41583_ : click.clientCarried;
            boolean sameCarried = sameCarriedStack(serverCarried, clientCarried);

            // In creative mode the client's carried stack may differ from the server's;
            // apply the client's placement directly instead of replaying a normal click.
            if (!sameCarried && player.m_150110_().f_35937_) {
                // When the client's stack is not m_41619_, its placement is applied directly. Both
                // outcomes return with processed still true, so clicks on this creative path are
                // never retried.
                if (!clientCarried.m_41619_()) {
                    if (CustomInventoryServerLogic.applyCreativeClientPlacement(
                            inv, click.slotIndex, click.mouseButton, clientCarried)) {
                        player.f_36096_.m_142503_(ItemStack.f_41583_);
                        player.f_36096_.m_38946_();
                        CustomInventoryEvents.syncToClientWithCarried(player);
                        RpgEvents.reapplyPlayerStatsAndVitals(player);
                        return;
                    }

                    // Placement was not applied: clear the carried stack and resync the
                    // client onto the server's container state.
                    player.f_36096_.m_142503_(ItemStack.f_41583_);
                    CustomInventoryEvents.syncToClient(player);
                    return;
                }

                // The client held nothing, so the click is replayed as an ordinary click with
                // ItemStack.f_41583_ as the carried stack, not the server's differing stack.
                ItemStack newCarried = CustomInventoryServerLogic.applyClick(
                        inv, click.slotIndex, click.mouseButton, ItemStack.f_41583_);
                player.f_36096_.m_142503_(newCarried);
                player.f_36096_.m_38946_();
                CustomInventoryEvents.syncToClientWithCarried(player);
                RpgEvents.reapplyPlayerStatsAndVitals(player);
                return;
            }

            // Server and client agree on the carried stack, so the click is replayed against the
            // server's stack and its result becomes the new carried stack.
            if (sameCarried) {
                ItemStack newCarried = CustomInventoryServerLogic.applyClick(inv, click.slotIndex, click.mouseButton, serverCarried);
                player.f_36096_.m_142503_(newCarried);
                player.f_36096_.m_38946_();
                CustomInventoryEvents.syncToClientWithCarried(player);
                RpgEvents.reapplyPlayerStatsAndVitals(player);
                return;
            }

            // Java precedence makes this (server stack present and not m_41619_) or (client stack
            // m_41619_); in either case the server's own carried stack is used for the click.
            if (serverCarried != null && !serverCarried.m_41619_() || clientCarried.m_41619_()) {
                // A null server stack can only get here through the client-side test, and with no
                // server stack to replay against, the click waits for a retry.
                if (serverCarried == null) {
                    processed[0] = false;
                    return;
                }

                ItemStack newCarried = CustomInventoryServerLogic.applyClick(inv, click.slotIndex, click.mouseButton, serverCarried);
                player.f_36096_.m_142503_(newCarried);
                player.f_36096_.m_38946_();
                CustomInventoryEvents.syncToClientWithCarried(player);
                RpgEvents.reapplyPlayerStatsAndVitals(player);
                return;
            }

            // The server is not carrying what the client expects yet; retry later.
            processed[0] = false;
        });
        return processed[0];
    }

    /**
     * A null on either side counts as ItemStack.f_41583_. Two stacks that both pass m_41619_ match
     * whatever else they hold; otherwise both m_41613_ and ItemStack.m_150942_ must agree.
     */
    private static boolean sameCarriedStack(ItemStack a, ItemStack b) {
        if (a == null) {
            a = ItemStack.f_41583_;
        }
        if (b == null) {
            b = ItemStack.f_41583_;
        }
        if (a.m_41619_() && b.m_41619_()) {
            return true;
        }
        return a.m_41613_() == b.m_41613_() && ItemStack.m_150942_(a, b);
    }
}
