/*
 * Sends the active-hotbar packet through the real client channel and reads the slot the server
 * handler stored in the sender's persistent data. Each send needs one tick before the check: 11 is
 * stored as sent, and 20 comes back as 13.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cyrator.network.ActiveHotbarSelectPacket;
import cyrator.network.RpgNetwork;
import org.junit.jupiter.api.Test;

/** A client request reaches its server handler with the sender: the active hotbar slot chosen is stored, clamped to the last slot. */
class NetworkTest extends GameTest {
    @Test
    void clientRequestReachesTheSendersServerHandler() {
        RpgNetwork.CHANNEL.sendToServer(new ActiveHotbarSelectPacket(11));
        game.tick();
        assertEquals(11, player.getPersistentData().m_128451_("d2w_active_hotbar_slot"));
        RpgNetwork.CHANNEL.sendToServer(new ActiveHotbarSelectPacket(20));
        game.tick();
        assertEquals(13, player.getPersistentData().m_128451_("d2w_active_hotbar_slot"), "clamped");
    }
}
