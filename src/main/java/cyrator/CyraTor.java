/*
 * Entry point the mod loader constructs: the constructor hooks the deferred registers and network
 * setup onto the mod event bus, then subscribes two handlers that only log, one for common setup
 * on the mod bus and one for server start on the game-wide bus.
 */
package cyrator;

import com.mojang.logging.LogUtils;

import cyrator.init.ModEntities;
import cyrator.network.RpgNetwork;
import cyrator.rpg.RpgRegistry;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(CyraTor.MOD_ID)
public class CyraTor {
    public static final String MOD_ID = "cyrator";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CyraTor(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();
        RpgRegistry.register(modEventBus);
        ModEntities.register(modEventBus);
        RpgNetwork.init();
        modEventBus.addListener(this::commonSetup);
        // Without this, onServerStarting would never run, since @SubscribeEvent methods are picked
        // up only from instances registered on that bus.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("{} loaded", MOD_ID);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("{} server hooks ready", MOD_ID);
    }
}
