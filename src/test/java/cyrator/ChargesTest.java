/*
 * Places items that hold charges in the custom slots and ticks once so their charges and schedules
 * are set. It then moves the next-charge times to the following tick to force a refill, and
 * finally spends a Raindrop charge with a magic hit. The assertions read both the server stacks'
 * tags and the client's mirror of the slots.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cyrator.client.ClientCustomInventoryState;
import cyrator.rpg.RpgRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Charges of the Raindrop, Hand of Midas, and the primary Urn/Vessel tick in the custom slots and reach the client. */
class ChargesTest extends GameTest {

    /**
     * Returns the stack's own tag, so later writes through it, as with the schedules, change the
     * server stack in place.
     */
    private CompoundTag tag(int slot) {
        return inv().getSlot(slot).m_41783_();
    }

    @Test
    void chargesSeedScheduleAndRefill() {
        ItemStack midas = new ItemStack(RpgRegistry.MIDAS_ITEM.get());
        // Midas starts at zero charges so its refill shows.
        midas.m_41784_().m_128405_("d2w_midas_charges", 0);
        inv().setSlot(0, new ItemStack(RpgRegistry.RAINDROP_ITEM.get()));
        inv().setSlot(15, new ItemStack(RpgRegistry.VESSEL_ITEM.get()));
        inv().setSlot(16, new ItemStack(RpgRegistry.URN_ITEM.get()));
        inv().setSlot(17, midas);
        game.tick();
        long now = level().m_46467_();
        // After one tick the Raindrop in plain slot 0 holds 6. The Vessel in slot 15 holds 2, with
        // its next charge 12000 ticks on. The Urn in slot 16 has no schedule, and the Midas has
        // its next charge 5200 ticks on.
        assertEquals(6, tag(0).m_128451_("d2w_raindrop_charges"));
        assertEquals(2, tag(15).m_128451_("d2w_urn_charges"));
        assertEquals(now + 12000, tag(15).m_128454_("d2w_urn_next"), "the vessel is the primary urn");
        assertFalse(tag(16).m_128441_("d2w_urn_next"), "a second urn does not charge");
        assertEquals(now + 5200, tag(17).m_128454_("d2w_midas_next"));

        // the intervals run out
        tag(15).m_128356_("d2w_urn_next", now + 1);
        tag(17).m_128356_("d2w_midas_next", now + 1);
        // Both schedules were set to now + 1, so they fall due on this tick. The new schedules
        // count from that due time, which is why they read now + 1 plus the interval.
        game.tick();
        assertEquals(3, tag(15).m_128451_("d2w_urn_charges"));
        assertEquals(now + 1 + 12000, tag(15).m_128454_("d2w_urn_next"));
        assertEquals(2, tag(16).m_128451_("d2w_urn_charges"));
        assertEquals(1, tag(17).m_128451_("d2w_midas_charges"));
        assertEquals(now + 1 + 5200, tag(17).m_128454_("d2w_midas_next"));
        assertEquals(3, ClientCustomInventoryState.getSlot(15).m_41783_().m_128451_("d2w_urn_charges"), "synced to the client");
        assertEquals(6, ClientCustomInventoryState.getSlot(0).m_41783_().m_128451_("d2w_raindrop_charges"));

        // a magic hit over 10 after resist spends a charge, and the client's count follows within a tick
        player.m_6469_(player.m_269291_().m_269425_(), 100.0F);
        // A magic hit of 100 leaves more than 10 after resist. The Raindrop therefore spends one
        // of its 6 charges, and the client shows 5 after a single tick.
        game.tick();
        assertEquals(5, ClientCustomInventoryState.getSlot(0).m_41783_().m_128451_("d2w_raindrop_charges"));
    }
}
