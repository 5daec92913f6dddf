package cyrator.client;

import cyrator.rpg.RpgRegistry;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders small white counters for items that still keep charges on their ItemStack NBT.
 *  - Raindrop (ITEM_RAINDROP): d2w_raindrop_charges
 *  - Midas: d2w_midas_charges
 *  - Urn of Shadows: d2w_urn_charges
 *  - Vessel of Disease: d2w_urn_charges (same counter, initialized only if missing)
 *  - Desolator: d2w_desol_stacks (clamped to 0..8)
 */
@Mod.EventBusSubscriber(modid = "cyrator", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class RaindropChargeOverlay {

    /**
     * One ChargesDecorator instance is made per item. Each one works out which counter to read
     * from the stack's item, so an item that is registered here but not matched in render draws
     * nothing.
     */
    @SubscribeEvent
    public static void onRegisterItemDecorators(RegisterItemDecorationsEvent event) {
        // Raindrop counter
        event.register(RpgRegistry.RAINDROP_ITEM.get(), new ChargesDecorator());
        // Midas counter
        event.register(RpgRegistry.MIDAS_ITEM.get(), new ChargesDecorator());
        // Urn & Vessel share the same visual tag (we initialize to 2 when missing)
        event.register(RpgRegistry.URN_ITEM.get(), new ChargesDecorator());
        event.register(RpgRegistry.VESSEL_ITEM.get(), new ChargesDecorator());
        // Desolator stacks
        event.register(RpgRegistry.DESOLATOR_ITEM.get(), new ChargesDecorator());
    }

    private static class ChargesDecorator implements IItemDecorator {
        @Override
        public boolean render(GuiGraphics guiGraphics, Font font, ItemStack stack, int x, int y) {
            // Stacks that fail this check get no counter and report false.
            if (stack.m_41619_()) return false;
            // Desolator stacks are always shown, even at 0.
            // For other items we render only if charges exist > 0.
            boolean isDesolator = stack.m_41720_() == RpgRegistry.DESOLATOR_ITEM.get();
            int charges;
            if (stack.m_41720_() == RpgRegistry.RAINDROP_ITEM.get()) {
                charges = stack.m_41784_().m_128451_("d2w_raindrop_charges");
            } else if (stack.m_41720_() == RpgRegistry.MIDAS_ITEM.get()) {
                charges = stack.m_41784_().m_128451_("d2w_midas_charges");
            } else if (stack.m_41720_() == RpgRegistry.URN_ITEM.get() || stack.m_41720_() == RpgRegistry.VESSEL_ITEM.get()) {
                var tag = stack.m_41784_();
                // Urn and Vessel share one key. A missing key is written as 2 into the stack's tag
                // during rendering, while an existing value, even 0, is kept.
                if (!tag.m_128441_("d2w_urn_charges")) tag.m_128405_("d2w_urn_charges", 2); // default shared
                charges = tag.m_128451_("d2w_urn_charges");
            } else if (isDesolator) {
                CompoundTag tag = stack.m_41784_();
                // Stored stacks are clamped for display to 0..8, so 11 shows as 8 and -3 shows as
                // 0.
                charges = Math.max(0, Math.min(8, tag.m_128451_("d2w_desol_stacks")));
            } else {
                // not one of the tracked items
                return false;
            }

            // For non-desolator items, only show the number if > 0. For desolator, always show.
            if (!isDesolator && charges <= 0) return false;

            String text = Integer.toString(charges);
            // White color
            int color = 0xFFFFFFFF;
            // Right aligned in the slot
            float tx = x + 16 - font.m_92895_(text);
            guiGraphics.drawString(font, text, tx, y, color, true);
            return true;
        }
    }
}
