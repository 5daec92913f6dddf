/*
 * Exercises the 20 custom slots end to end. The client sends CustomInventoryClickPacket or
 * CustomInventoryShiftMovePacket over RpgNetwork, server ticks apply them to the player's custom
 * inventory capability, and sync then fills ClientCustomInventoryState, ClientManaState and
 * ClientStatState. Slots from 15 up hold active items and those below hold passives. Non-Dota
 * items are refused by clicks but left in place by the tick. The static click helper is shared
 * with ManaAndHotbarTest.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyrator.client.ClientCustomInventoryState;
import cyrator.client.ClientManaState;
import cyrator.client.ClientStatState;
import cyrator.network.CustomInventoryClickPacket;
import cyrator.network.CustomInventoryShiftMovePacket;
import cyrator.network.RpgNetwork;
import cyrator.rpg.ManaCapabilities;
import cyrator.rpg.RpgRegistry;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The 20 custom slots used from the client, their rules, and the stats their items give. */
class CustomInventoryTest extends GameTest {
    /**
     * Returns -1 when the capability is absent, so a missing capability fails the comparisons
     * instead of throwing.
     */
    private float maxMana() { return player.getCapability(ManaCapabilities.MANA_DATA).map(m -> m.getMaxMana()).orElse(-1F); }
    private static ItemStack stack(Supplier<? extends Item> item, int count) { return new ItemStack(item.get(), count); }

    private ItemStack click(int slot, int button, ItemStack carried) { return click(player, slot, button, carried); }

    /** The client clicks a custom slot with a stack on its cursor (picked up on both sides, as a vanilla slot click does); gives the server's cursor after. */
    static ItemStack click(ServerPlayer sp, int slot, int button, ItemStack carried) {
        // The stack goes on both cursors before sending, because the server holds a click while
        // its own cursor is empty (see clickWaitsForTheServersCursorThenApplies).
        sp.f_36096_.m_142503_(carried.m_41777_());
        game.minecraft.f_91074_.f_36096_.m_142503_(carried.m_41777_());
        RpgNetwork.CHANNEL.sendToServer(new CustomInventoryClickPacket(slot, button, game.minecraft.f_91074_.f_36096_.m_142621_()));
        // Two ticks give the server time to apply the click and the resulting sync time to reach
        // the client before the cursor counts are compared.
        game.tick(2);
        // Only counts are compared, so a mismatch in item type between the two cursors would pass
        // this check.
        assertEquals(sp.f_36096_.m_142621_().m_41613_(), game.minecraft.f_91074_.f_36096_.m_142621_().m_41613_(), "carried synced");
        return sp.f_36096_.m_142621_();
    }

    @Test
    void clickedItemsBecomeStatsAndReachTheClient() {
        // Baselines are read first so the asserts below check deltas, independent of the player's
        // base attributes.
        float hp = player.m_21233_();
        double armor = player.m_21133_(Attributes.f_22284_), damage = player.m_21133_(Attributes.f_22281_);
        double speed = player.m_21133_(Attributes.f_22279_), attackSpeed = player.m_21133_(Attributes.f_22283_);
        float mana = maxMana();
        int slot = 0;
        // Eight items go into passive slots 0 to 7, each click taking the whole one-item stack off
        // the cursor; the boots appear twice on purpose.
        for (Supplier<? extends Item> item : List.of(RpgRegistry.VITALITY_BOOSTER_ITEM, RpgRegistry.CHAINMAIL_ITEM, RpgRegistry.ENERGY_BOOSTER_ITEM,
                RpgRegistry.BLADES_ATTACK_ITEM, RpgRegistry.GLOVES_HASTE_ITEM, RpgRegistry.BOOTS_ITEM, RpgRegistry.BOOTS_ITEM, RpgRegistry.GAUNTLETS_ITEM))
            assertTrue(click(slot++, 0, stack(item, 1)).m_41619_(), "placed from the cursor");
        assertEquals(RpgRegistry.GAUNTLETS_ITEM.get(), inv().getSlot(7).m_41720_());
        assertEquals(RpgRegistry.VITALITY_BOOSTER_ITEM.get(), ClientCustomInventoryState.getSlot(0).m_41720_());
        // The stat line shows 3 strength (base 5 + 3). Each point is worth 4 health and 0.3
        // damage, so max health rises by the flat 250 plus 12, and damage by the flat 9 plus 0.9.
        assertEquals(hp + 250 + 3 * 4, player.m_21233_(), 0.01);
        assertEquals(armor + 4, player.m_21133_(Attributes.f_22284_), 0.01);
        assertEquals(damage + 9 + 3 * 0.3, player.m_21133_(Attributes.f_22281_), 0.01);
        assertEquals(attackSpeed + 2.0, player.m_21133_(Attributes.f_22283_), 0.01);
        // Two boots sit in slots 5 and 6, yet speed rises by 0.015 once, not 0.03.
        assertEquals(speed + 0.015, player.m_21133_(Attributes.f_22279_), 0.0001, "only the fastest boots count");
        assertEquals(mana + 250, maxMana(), 0.01);
        // Twenty ticks are allowed before the client-side states are read, since they are filled
        // only by sync packets.
        game.tick(20);
        assertEquals(maxMana(), ClientManaState.maxMana, 0.01);
        assertEquals(5 + 3, ClientStatState.str);
        assertEquals(9, ClientStatState.bonusDamage, 0.01);
    }

    @Test
    void onlyTheBestDagonGivesStats() {
        click(15, 0, stack(RpgRegistry.DAGON_1_ITEM, 1));
        click(16, 0, stack(RpgRegistry.DAGON_3_ITEM, 1));
        game.tick(20);
        // Dagon 1 is in slot 15 and Dagon 3 in slot 16. Only one bonus counts, so intelligence
        // reads base 1 + 18 and strength 5 + 7.
        assertEquals(1 + 18, ClientStatState.intel);
        assertEquals(5 + 7, ClientStatState.str);
    }

    @Test
    void slotsRefuseItemsOutsideTheirRange() {
        ItemStack blade = stack(RpgRegistry.SHADOW_BLADE_ITEM, 1);
        // An active item is refused in passive slot 0, and below a passive is refused in active
        // slot 15. Both come back on the cursor unchanged.
        assertEquals(RpgRegistry.SHADOW_BLADE_ITEM.get(), click(0, 0, blade).m_41720_(), "an active item stays on the cursor");
        assertEquals(RpgRegistry.CHAINMAIL_ITEM.get(), click(15, 0, stack(RpgRegistry.CHAINMAIL_ITEM, 1)).m_41720_());
        assertEquals(Items.COMPASS, click(3, 0, new ItemStack(Items.COMPASS)).m_41720_(), "a non-Dota item is refused");
        // The same blade stack is then accepted in its own range, leaving the cursor empty.
        assertTrue(click(15, 0, blade).m_41619_());
        // The refused clicks left slots 0 and 3 empty.
        assertTrue(inv().getSlot(0).m_41619_() && inv().getSlot(3).m_41619_());
    }

    @Test
    void clickWaitsForTheServersCursorThenApplies() {
        // Only the client's cursor gets the chainmail here; the server's stays empty.
        game.minecraft.f_91074_.f_36096_.m_142503_(stack(RpgRegistry.CHAINMAIL_ITEM, 1));
        RpgNetwork.CHANNEL.sendToServer(new CustomInventoryClickPacket(0, 0, game.minecraft.f_91074_.f_36096_.m_142621_()));
        game.tick(2);
        assertTrue(inv().getSlot(0).m_41619_(), "the server's cursor is still empty: the click waits");
        // Setting the server's cursor afterwards is enough: one more tick applies the click that
        // was held, so a pending click survives across ticks.
        player.f_36096_.m_142503_(stack(RpgRegistry.CHAINMAIL_ITEM, 1));
        game.tick();
        assertEquals(RpgRegistry.CHAINMAIL_ITEM.get(), inv().getSlot(0).m_41720_());
        assertTrue(player.f_36096_.m_142621_().m_41619_());
    }

    @Test
    void creativeClickPlacesTheClientsCursor() {
        // With this flag set, as the test name's creative case, the server places the stack
        // carried in the packet rather than waiting for its own cursor.
        player.m_150110_().f_35937_ = true;
        game.minecraft.f_91074_.f_36096_.m_142503_(stack(RpgRegistry.CHAINMAIL_ITEM, 1));
        RpgNetwork.CHANNEL.sendToServer(new CustomInventoryClickPacket(0, 0, game.minecraft.f_91074_.f_36096_.m_142621_()));
        game.tick(2);
        assertEquals(RpgRegistry.CHAINMAIL_ITEM.get(), inv().getSlot(0).m_41720_());
        assertTrue(game.minecraft.f_91074_.f_36096_.m_142621_().m_41619_(), "the client's cursor is cleared by the sync");
    }

    @Test
    void rightClickSplitsAndPlacesOne() {
        // Five clarities are placed in active slot 16.
        click(16, 0, stack(RpgRegistry.CLARITY_ITEM, 5));
        // A right click with an empty cursor on 5 takes the larger half, 3, and leaves 2 in the
        // slot.
        assertEquals(3, click(16, 1, ItemStack.f_41583_).m_41613_(), "the larger half to the cursor");
        assertEquals(2, inv().getSlot(16).m_41613_());
        // A right click with 3 on the cursor onto empty slot 17 places one and keeps 2 on the
        // cursor.
        assertEquals(2, click(17, 1, stack(RpgRegistry.CLARITY_ITEM, 3)).m_41613_());
        assertEquals(1, inv().getSlot(17).m_41613_());
        assertEquals(2, ClientCustomInventoryState.getSlot(16).m_41613_());
    }

    @Test
    void shiftMoveGoesToTheItemsRangeAndBack() {
        player.m_150109_().m_6836_(0, stack(RpgRegistry.CHAINMAIL_ITEM, 1));
        player.m_150109_().m_6836_(1, stack(RpgRegistry.CLARITY_ITEM, 2));
        // With the flag false, indices 36 and 37 move main inventory slots 0 and 1 into the custom
        // slots. Chainmail goes to the first passive slot (0) and clarity to the first active slot
        // (15).
        RpgNetwork.CHANNEL.sendToServer(new CustomInventoryShiftMovePacket(false, 36));
        RpgNetwork.CHANNEL.sendToServer(new CustomInventoryShiftMovePacket(false, 37));
        // One tick handles both queued packets.
        game.tick();
        assertEquals(RpgRegistry.CHAINMAIL_ITEM.get(), inv().getSlot(0).m_41720_());
        assertEquals(2, inv().getSlot(15).m_41613_());
        assertTrue(player.m_150109_().m_8020_(0).m_41619_() && player.m_150109_().m_8020_(1).m_41619_());
        assertEquals(RpgRegistry.CLARITY_ITEM.get(), ClientCustomInventoryState.getSlot(15).m_41720_());
        // With the flag true, index 0 moves custom slot 0 back, and the chainmail returns to main
        // inventory slot 0.
        RpgNetwork.CHANNEL.sendToServer(new CustomInventoryShiftMovePacket(true, 0));
        game.tick();
        assertTrue(inv().getSlot(0).m_41619_());
        assertEquals(RpgRegistry.CHAINMAIL_ITEM.get(), player.m_150109_().m_8020_(0).m_41720_());
    }

    @Test
    void tickMovesMisplacedItemsIntoTheirRange() {
        // Misplaced on purpose: an active in passive slot 0, an active in passive slot 1, a
        // passive in active slot 15, and a non-Dota item in slot 2.
        inv().setSlot(0, stack(RpgRegistry.SHADOW_BLADE_ITEM, 1));
        inv().setSlot(1, stack(RpgRegistry.CLARITY_ITEM, 4));
        inv().setSlot(15, stack(RpgRegistry.CHAINMAIL_ITEM, 1));
        inv().setSlot(2, new ItemStack(Items.COMPASS));
        game.tick();
        assertEquals(RpgRegistry.CHAINMAIL_ITEM.get(), inv().getSlot(0).m_41720_(), "swapped with the passive in an active slot");
        assertEquals(RpgRegistry.SHADOW_BLADE_ITEM.get(), inv().getSlot(15).m_41720_());
        assertTrue(inv().getSlot(1).m_41619_());
        // Clarity goes to 16 rather than 15 because the swap already put the blade in 15.
        assertEquals(4, inv().getSlot(16).m_41613_(), "moved to the first free active slot");
        assertEquals(Items.COMPASS, inv().getSlot(2).m_41720_(), "a non-Dota item stays");
        assertEquals(RpgRegistry.CLARITY_ITEM.get(), ClientCustomInventoryState.getSlot(16).m_41720_());
    }
}
