// Plain stand-in of the host API for cyrator.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component title; private final Supplier<ItemStack> icon; private final DisplayItemsGenerator generator;
    private List<ItemStack> displayItems = List.of();
    private CreativeModeTab(Builder b) { title = b.title; icon = b.icon; generator = b.generator; }
    public static Builder builder() { return new Builder(); }
    /** Runs the display generator; an item stack given twice is an error, as in the host. */
    public void m_269498_(ItemDisplayParameters params) {
        List<ItemStack> out = new ArrayList<>();
        // No BuildCreativeModeTabContentsEvent follows the generator here, so Forge listeners
        // cannot add entries, unlike in the host.
        generator.m_257865_(params, stack -> {
            if (stack.m_41613_() != 1) throw new IllegalArgumentException("Stack size must be exactly 1");
            for (ItemStack s : out) if (ItemStack.m_150942_(s, stack)) throw new IllegalStateException("Duplicate tab entry: " + stack);
            out.add(stack);
        });
        displayItems = Collections.unmodifiableList(out);
    }
    public Collection<ItemStack> m_260957_() { return displayItems; }

    public static class Builder {
        private Component title = Component.m_237119_(); private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (p, o) -> {};
        public Builder m_257941_(Component t) { title = t; return this; }
        public Builder m_257737_(Supplier<ItemStack> i) { icon = i; return this; }
        public Builder m_257501_(DisplayItemsGenerator g) { generator = g; return this; }
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }
    @FunctionalInterface public interface DisplayItemsGenerator { void m_257865_(ItemDisplayParameters params, Output output); }
    /**
     * Only the permission flag is carried; the host record also holds the enabled feature flags
     * and a registry lookup.
     */
    public record ItemDisplayParameters(boolean hasPermissions) {}
    @FunctionalInterface public interface Output {
        void m_246342_(ItemStack stack);
        default void m_246326_(ItemLike item) { m_246342_(new ItemStack(item)); }
    }
}
