/*
 * Carries a shop lot id from client to server and, on the server thread, sells the matching item
 * definition to the sender. The price drops by the value of recipe ingredients the player already
 * holds, and those ingredients are then consumed. Buying a VESSEL also uses up the player's oldest
 * URN and carries its charges over; age comes from a creation time stamped into each urn's tag the
 * first time it is scanned. Once the item is granted and gold deducted, gold, stats and vitals are
 * pushed back to that player.
 */
package cyrator.network;

import cyrator.items.ItemDef;
import cyrator.items.ItemDefs;
import cyrator.items.RecipeIngredient;
import cyrator.rpg.GoldCapabilities;
import cyrator.rpg.RpgEvents;
import cyrator.rpg.StatEvents;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class TradeBuyPacket {
    public final int lotId;

    public TradeBuyPacket(int lotId) {
        this.lotId = lotId;
    }

    public static void encode(TradeBuyPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.lotId);
    }

    public static TradeBuyPacket decode(FriendlyByteBuf buf) {
        return new TradeBuyPacket(buf.readInt());
    }

    public static void handle(TradeBuyPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            ItemDef def = ItemDefs.getByLot(msg.lotId);
            if (def == null) return;

            // When the m_150110_().f_35937_ flag is set, the item is handed over with no gold
            // check and no ingredients taken, and none of the syncs below are sent.
            if (player.m_150110_().f_35937_) {
                ItemStack stack = createStack(def);
                player.m_150109_().m_36054_(stack);
                return;
            }

            player.getCapability(GoldCapabilities.GOLD_DATA).ifPresent(gold -> {
                // Worked example: price 500, and the recipe needs 2 of an ingredient worth 100
                // while the player holds 1, so the discount is 100 and the cost is 400. If held
                // ingredients are worth more than the price, the cost is clamped to 0.
                int finalCost = def.price() - computeCraftDiscount(player, def);
                if (finalCost < 0) finalCost = 0;
                // Too little gold ends the purchase here, before anything in the inventory
                // changes.
                if (gold.getGold() < finalCost) return;
                int vesselCharges = -1;
                // For VESSEL, one unit of the oldest urn is taken here and its charges are kept,
                // so consumeCraftItems is told to skip URN ingredients. With no urn found,
                // vesselCharges stays -1 and the new stack keeps the default of 2 charges from
                // createStack.
                if (def == ItemDefs.VESSEL) {
                    ItemStack urnStack = findOldestUrn(player);
                    if (!urnStack.m_41619_()) {
                        vesselCharges = readUrnCharges(urnStack);
                        urnStack.m_41774_(1);
                    }
                    consumeCraftItems(player, def, true);
                } else {
                    consumeCraftItems(player, def, false);
                }

                ItemStack stack = createStack(def);
                if (def == ItemDefs.VESSEL && vesselCharges >= 0) {
                    stack.m_41784_().m_128405_("d2w_urn_charges", vesselCharges);
                }
                // If m_36054_ reports false, the stack is passed to m_36176_ instead.
                if (!player.m_150109_().m_36054_(stack)) {
                    player.m_36176_(stack, false);
                }
                // Gold is deducted only after the item is granted. The gold sync is skipped when
                // the channel is null, but stats and vitals are still sent.
                gold.addGold(-finalCost);
                if (RpgNetwork.CHANNEL != null) {
                    RpgNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new GoldSyncPacket(gold.getGold()));
                }
                StatEvents.sendStats(player);
                RpgEvents.sendVitalsTo(player);
            });
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Each ingredient adds its unit price (priceOverride when positive, otherwise the ingredient's
     * own price) times the smaller of held and required count. Holding more than required adds no
     * further discount.
     */
    private static int computeCraftDiscount(ServerPlayer player, ItemDef def) {
        int discount = 0;
        for (RecipeIngredient ing : def.recipe()) {
            int available = countItem(player, ing.def().item().get());
            int use = Math.min(available, ing.count());
            int price = ing.priceOverride() > 0 ? ing.priceOverride() : ing.def().price();
            discount += price * use;
        }
        return discount;
    }

    /**
     * Ingredients with a count of zero or less are skipped. skipUrn leaves URN ingredients for the
     * caller, which has already taken one urn.
     */
    private static void consumeCraftItems(ServerPlayer player, ItemDef def, boolean skipUrn) {
        for (RecipeIngredient ing : def.recipe()) {
            int remaining = ing.count();
            if (remaining <= 0) continue;
            if (skipUrn && ing.def() == ItemDefs.URN) continue;
            removeItems(player, ing.def().item().get(), remaining);
        }
    }

    /**
     * Sums matching stack sizes across both f_35974_ and f_35976_.
     */
    private static int countItem(ServerPlayer player, Item item) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_150930_(item)) continue;
            count += stack.m_41613_();
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (!stack.m_150930_(item)) continue;
            count += stack.m_41613_();
        }
        return count;
    }

    /**
     * Shrinks matching stacks in f_35974_ first, then f_35976_, until count reaches zero. Returns
     * how many could not be removed, which is 0 when enough were found.
     */
    private static int removeItems(ServerPlayer player, Item item, int count) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (count <= 0) break;
            if (!stack.m_150930_(item)) continue;
            int take = Math.min(stack.m_41613_(), count);
            stack.m_41774_(take);
            count -= take;
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (count <= 0) break;
            if (!stack.m_150930_(item)) continue;
            int take = Math.min(stack.m_41613_(), count);
            stack.m_41774_(take);
            count -= take;
        }
        return count;
    }

    /**
     * Sets per-item defaults: TANGO gets a stack size of 3, RAINDROP gets 6 charges, and URN and
     * VESSEL get 2 charges.
     */
    private static ItemStack createStack(ItemDef def) {
        ItemStack stack = new ItemStack(def.item().get());
        if (def == ItemDefs.TANGO) {
            stack.m_41764_(3);
        } else if (def == ItemDefs.RAINDROP) {
            stack.m_41784_().m_128405_("d2w_raindrop_charges", 6);
        } else if (def == ItemDefs.URN || def == ItemDefs.VESSEL) {
            stack.m_41784_().m_128405_("d2w_urn_charges", 2);
        }
        return stack;
    }

    /**
     * Keeps the stack with the smallest creation stamp. On a tie the first one found wins, with
     * f_35974_ scanned before f_35976_. Every urn scanned gets stamped, so unstamped urns take the
     * current time. Returns ItemStack.f_41583_ when there is no urn, which the caller detects with
     * m_41619_.
     */
    private static ItemStack findOldestUrn(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        long bestTime = Long.MAX_VALUE;
        ItemStack best = ItemStack.f_41583_;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() != ItemDefs.URN.item().get()) continue;
            long created = ensureUrnCreated(stack, now);
            if (created < bestTime) {
                bestTime = created;
                best = stack;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_41720_() != ItemDefs.URN.item().get()) continue;
            long created = ensureUrnCreated(stack, now);
            if (created < bestTime) {
                bestTime = created;
                best = stack;
            }
        }
        return best;
    }

    /**
     * A missing charges tag is first written as 2, matching the createStack default, so the value
     * read is never absent.
     */
    private static int readUrnCharges(ItemStack urn) {
        net.minecraft.nbt.CompoundTag tag = urn.m_41784_();
        if (!tag.m_128441_("d2w_urn_charges")) {
            tag.m_128405_("d2w_urn_charges", 2);
        }
        return tag.m_128451_("d2w_urn_charges");
    }

    /**
     * The stamp is written once; later calls return the first value rather than now.
     */
    private static long ensureUrnCreated(ItemStack stack, long now) {
        net.minecraft.nbt.CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_("d2w_urn_created")) {
            tag.m_128356_("d2w_urn_created", now);
        }
        return tag.m_128454_("d2w_urn_created");
    }
}
