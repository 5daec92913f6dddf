/*
 * Applies the stun kept in ClientStunState on the Forge event bus. Movement input is zeroed on
 * each input update, and the full player lock is enforced on client ticks. Stun state is cleared
 * on both login and logout, so a stun cannot carry over into the next session.
 */
package cyrator.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Блокировка ввода движения и взгляда при оглушении. */
@Mod.EventBusSubscriber(modid = "cyrator", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientStunEvents {
    private ClientStunEvents() {}

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientStunState.clear();
    }

    @SubscribeEvent
    public static void onClientLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        ClientStunState.clear();
    }

    /**
     * Zeroes the freshly updated input only while stunned. When not stunned, the event passes
     * through untouched.
     */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (ClientStunState.isStunned()) {
            ClientStunState.clearInput(event.getInput());
        }
    }

    /**
     * The condition accepts both phases, so the lock is applied at the start and at the end of
     * every client tick.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.START || event.phase == TickEvent.Phase.END) {
            ClientStunState.enforceLocalPlayerLock();
        }
    }
}
