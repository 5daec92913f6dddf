/*
 * Opens the upgrade screen when the player right-clicks a block that passes the
 * RpgRegistry.UPTOOL_BLOCK check, then cancels the event with a SUCCESS result so the click is not
 * processed further.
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
public final class UptoolClientEvents {
    private UptoolClientEvents() {
    }

    @SubscribeEvent
    public static void onRightClickUptoolBlock(PlayerInteractEvent.RightClickBlock event) {
        // Limiting this to the main hand keeps the screen from opening a second time for the
        // off-hand event of the same click.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        if (!event.getLevel().f_46443_) {
            return;
        }

        if (!event.getLevel().m_8055_(event.getPos()).m_60713_(RpgRegistry.UPTOOL_BLOCK.get())) {
            return;
        }

        HeroClient.openUptoolScreen();
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
