/*
 * Clears ClientHookCastState once per client tick by calling cleanup from a client-only event
 * subscription.
 */
package cyrator.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator", value = Dist.CLIENT)
public final class HookCastAnimationEvents {
    private HookCastAnimationEvents() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both START and END phases, so filtering to END makes cleanup run
        // once per tick, after that tick's work.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        ClientHookCastState.cleanup();
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
    }
}
