/*
 * Handles main-hand right clicks on the invocation block on the client side: opens the invocation
 * screen for that position and cancels the event with a SUCCESS result, so the normal block
 * interaction does not continue.
 */
package cyrator.client;

import cyrator.rpg.RpgRegistry;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class InvocationClientEvents {
    private InvocationClientEvents() {}

    @SubscribeEvent
    public static void onRightClickInvocationBlock(PlayerInteractEvent.RightClickBlock event) {
        // Right-click events arrive once per hand, so ignoring the off hand opens the screen only
        // once per click.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!event.getLevel().f_46443_) return;
        if (!event.getLevel().m_8055_(event.getPos()).m_60713_(RpgRegistry.INVOCATION_BLOCK.get())) return;

        InvocationClient.openScreen(event.getPos());
        // Cancelling with SUCCESS reports the click as handled instead of letting default use
        // logic run.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
