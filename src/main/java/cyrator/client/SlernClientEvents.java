/*
 * On the client only, a main-hand right-click on SLERN_BLOCK opens the hero-select screen through
 * HeroClient and then cancels the event with a SUCCESS result.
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
public final class SlernClientEvents {
    private SlernClientEvents() {}

    @SubscribeEvent
    public static void onRightClickSlernBlock(PlayerInteractEvent.RightClickBlock event) {
        // The off-hand firing of the same click is ignored, so the screen opens once per click.
        if (event.getHand() != InteractionHand.MAIN_HAND) return; // avoid double fire

        // client-side only
        if (!event.getLevel().f_46443_) return;

        // inspect clicked block
        if (!event.getLevel().m_8055_(event.getPos()).m_60713_(RpgRegistry.SLERN_BLOCK.get()))
            return;

        // open local hero-select immediately
        HeroClient.openHeroSelectScreen();

        // consume the interaction so nothing else reacts
        event.setCanceled(true);
        // Besides being cancelled, the interaction reports SUCCESS as its result.
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
