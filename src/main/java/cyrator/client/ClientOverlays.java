/*
 * Adds three HUD layers above everything else when the client registers overlays. Each lambda
 * passes only the graphics argument to the RPG, HP or mana overlay renderer.
 */
package cyrator.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientOverlays {

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent e) {
        // The gui, partialTick, sw and sh arguments are dropped, so each overlay's render works
        // only from the graphics object it receives.
        e.registerAboveAll("d2w_rpg", (gui, gg, partialTick, sw, sh) -> {
            RpgHudOverlay.render(gg);
        });
        e.registerAboveAll("d2w_hp_pool", (gui, gg, partialTick, sw, sh) -> {
            HpHudOverlay.render(gg);
        });
        e.registerAboveAll("d2w_mana_pool", (gui, gg, partialTick, sw, sh) -> {
            ManaHudOverlay.render(gg);
        });
    }
}
