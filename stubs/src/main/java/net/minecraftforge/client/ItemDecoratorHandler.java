// Plain stand-in of the host API for cyrator.
package net.minecraftforge.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The decorators registered for one item, run in registration order over a GUI item slot. */
public final class ItemDecoratorHandler {
    private static final Map<Item, ItemDecoratorHandler> HANDLERS = new HashMap<>();
    private static final ItemDecoratorHandler EMPTY = new ItemDecoratorHandler();
    private final List<IItemDecorator> decorators = new ArrayList<>();

    public static void add(Item item, IItemDecorator decorator) {
        HANDLERS.computeIfAbsent(item, i -> new ItemDecoratorHandler()).decorators.add(decorator);
    }

    public static ItemDecoratorHandler of(ItemStack stack) {
        return HANDLERS.getOrDefault(stack.m_41720_(), EMPTY);
    }

    public List<IItemDecorator> decorators() {
        return decorators;
    }

    public void render(GuiGraphics gg, Font font, ItemStack stack, int x, int y) {
        // Each decorator's boolean result is ignored, while the game resets render state after a
        // decorator returns true.
        for (IItemDecorator d : decorators) d.render(gg, font, stack, x, y);
    }
}
