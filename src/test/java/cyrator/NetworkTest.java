package cyrator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cyrator.client.ClientSoulRingState;
import cyrator.network.ActiveHotbarSelectPacket;
import cyrator.network.RpgNetwork;
import cyrator.network.SoulRingSyncPacket;
import org.junit.jupiter.api.Test;

/** Issue 4: RpgNetwork carries a server-to-client sync to its client state and a client request to its server handler with the sender. */
class NetworkTest extends GameTest {
    @Test
    void serverSyncFillsTheClientState() {
        long end = level().m_46467_() + 1234L;
        RpgNetwork.sendToClient(player, new SoulRingSyncPacket(end));
        game.tick();
        assertEquals(end, ClientSoulRingState.getEndTick());
    }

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
