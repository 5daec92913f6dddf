// Plain stand-in of the host API for cyrator.
package net.minecraftforge.client.event;

import net.minecraft.world.level.ItemLike;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.client.ItemDecoratorHandler;
import net.minecraftforge.eventbus.api.Event;

public class RegisterItemDecorationsEvent extends Event {
    public void register(ItemLike itemLike, IItemDecorator decorator) {
        ItemDecoratorHandler.add(itemLike.m_5456_(), decorator);
    }
}
