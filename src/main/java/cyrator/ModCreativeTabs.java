/*
 * Defines one creative tab through a deferred register, whose label is a translation key, whose
 * icon comes from ModItems.METKA, and whose contents are the lists kept by ModBlocks and ModItems.
 */
package cyrator;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, CyraTor.MOD_ID);

    private ModCreativeTabs() {
    }

    public static final RegistryObject<CreativeModeTab> CYRATOR_TAB = CREATIVE_MODE_TABS.register(
            "cyrator",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.cyrator"))
                    .m_257737_(() -> ModItems.METKA.get().m_7968_())
                    .m_257501_((parameters, output) -> {
                        // Runs when the tab's contents are built, after registration, so every
                        // get() finds a filled entry; blocks are emitted before plain items,
                        // giving the 2 block items the first two slots.
                        ModBlocks.creativeTabItems().forEach(item -> output.m_246326_(item.get()));
                        ModItems.creativeTabItems().forEach(item -> output.m_246326_(item.get()));
                    })
                    .m_257652_()
    );

    public static void register(IEventBus bus) {
        CREATIVE_MODE_TABS.register(bus);
    }
}
