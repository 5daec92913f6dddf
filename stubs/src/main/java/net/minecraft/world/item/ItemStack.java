// Plain stand-in of the host API for cyrator.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import com.google.common.collect.Multimap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);
    public static final ItemStack EMPTY = f_41583_;
    private final Item item; private int count; private CompoundTag tag;
    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.m_5456_(); this.count = count; }
    public ItemStack(ItemLike item, int count, CompoundTag tag) { this(item, count); this.tag = tag; }
    public static ItemStack m_41712_(CompoundTag t) {
        Item it = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(t.m_128461_("id")));
        if (it == null) return f_41583_;
        ItemStack s = new ItemStack(it, t.m_128445_("Count"));
        if (t.m_128425_("tag", CompoundTag.TAG_COMPOUND)) s.tag = t.m_128469_("tag").m_6426_();
        return s;
    }
    public CompoundTag m_41739_(CompoundTag t) {
        ResourceLocation id = item == null ? null : BuiltInRegistries.f_257033_.m_7981_(item);
        t.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        t.m_128344_("Count", (byte) count);
        if (tag != null) t.m_128365_("tag", tag.m_6426_());
        return t;
    }
    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int n) { count = n; }
    public void m_41769_(int n) { m_41764_(count + n); }
    public void m_41774_(int n) { m_41769_(-n); }
    public int m_41741_() { return m_41720_().m_41459_(); }
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.m_6426_();
        return c;
    }
    public boolean m_150930_(Item it) { return m_41720_() == it; }
    public boolean m_41782_() { return tag != null; }
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    public static boolean m_150942_(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_() && java.util.Objects.equals(a.tag, b.tag); }
    public Component m_41786_() {
        CompoundTag d = tag == null ? null : tag.m_128469_("display");
        // The custom name is shown as literal text here; the host parses it as a JSON text
        // component.
        if (d != null && d.m_128425_("Name", CompoundTag.TAG_STRING)) return Component.m_237113_(d.m_128461_("Name"));
        return m_41720_().m_7626_(this);
    }
    /** Tooltip: the hover name, the item's own lines, then Forge's ItemTooltipEvent. */
    public List<Component> m_41651_(Player player, TooltipFlag flag) {
        // Only these three sources are used; the host also adds enchantment, attribute, durability
        // and, with the advanced flag, id lines.
        List<Component> lines = new ArrayList<>();
        lines.add(m_41786_());
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }
    /**
     * A stack's own AttributeModifiers tag is ignored here; the host uses it in place of the
     * item's modifiers and posts Forge's ItemAttributeModifierEvent.
     */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) { return m_41720_().m_7167_(slot); }
    public int m_41779_() { return m_41720_().m_8105_(this); }
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) { return m_41720_().m_7203_(level, player, hand); }
    public InteractionResult m_41661_(UseOnContext ctx) { return m_41720_().m_6225_(ctx); }
    public InteractionResult m_41647_(Player player, LivingEntity target, InteractionHand hand) { return m_41720_().m_6880_(this, player, target, hand); }
    public void m_41674_(Level level, LivingEntity entity, int timeLeft) { m_41720_().m_5551_(this, level, entity, timeLeft); }
    public void m_41666_(Level level, Entity entity, int slot, boolean selected) { if (!m_41619_()) m_41720_().m_6883_(this, level, entity, slot, selected); }
    // Mojang names
    public boolean isEmpty() { return m_41619_(); }
    public int getCount() { return m_41613_(); }
    public void setCount(int n) { m_41764_(n); }
    public void shrink(int n) { m_41774_(n); }
    public ItemStack copy() { return m_41777_(); }
    public boolean is(Item it) { return m_150930_(it); }
    public CompoundTag getTag() { return m_41783_(); }
    public CompoundTag getOrCreateTag() { return m_41784_(); }
    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
