/*
 * Client-only event hooks. During mod setup, block entity renderers are registered for three
 * registry types. The nested Hud class draws RpgHudOverlay after GUI overlays are rendered.
 */
package cyrator.client;

import cyrator.client.render.SlernRenderer;
import cyrator.client.render.UptoolRenderer;
import cyrator.rpg.RpgRegistry;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "cyrator", value = {Dist.CLIENT}, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientHudEvents {
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers each registration to the main thread, after the parallel setup phase.
        event.enqueueWork(() -> BlockEntityRenderers.m_173590_(RpgRegistry.RUNE_STAND_BE.get(), RuneStandBER::new));
        event.enqueueWork(() -> BlockEntityRenderers.m_173590_(RpgRegistry.SLERN_BE.get(), SlernRenderer::new));
        event.enqueueWork(() -> BlockEntityRenderers.m_173590_(RpgRegistry.UPTOOL_BE.get(), UptoolRenderer::new));
    }

    // This class sits on the Forge bus rather than the mod bus, because GUI render events are
    // posted there; a handler on the outer class would never receive them.
    @Mod.EventBusSubscriber(modid = "cyrator", value = {Dist.CLIENT}, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class Hud {
        @SubscribeEvent
        public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
            RpgHudOverlay.render(event.getGuiGraphics());
        }
    }
}
