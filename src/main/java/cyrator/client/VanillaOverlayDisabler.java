/*
 * Cancels the vanilla PLAYER_HEALTH overlay in its Pre render phase, so the vanilla health bar is
 * not drawn, while every other overlay is left unchanged.
 */
package cyrator.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator", value = Dist.CLIENT)
public class VanillaOverlayDisabler {
    @SubscribeEvent
    public static void onPre(RenderGuiOverlayEvent.Pre e){
        if(e.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id())){
            e.setCanceled(true);
        }
    }
}
