// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Slots 0-8 hotbar, 9-35 main, 36-39 armour, 40 offhand. */
public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_); // items
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_); // armor
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_); // offhand
    public final NonNullList<ItemStack> items = f_35974_, offhand = f_35976_;
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_; // selected
    public final Player f_35978_; // player
    private int timesChanged;

    public Inventory(Player player) { this.f_35978_ = player; }

    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }
    @Override public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }
    private NonNullList<ItemStack> listFor(int[] slot) {
        for (NonNullList<ItemStack> l : compartments) { if (slot[0] < l.size()) return l; slot[0] -= l.size(); }
        return null;
    }
    @Override public ItemStack m_8020_(int slot) { int[] s = {slot}; NonNullList<ItemStack> l = listFor(s); return l == null ? ItemStack.f_41583_ : l.get(s[0]); }
    @Override public void m_6836_(int slot, ItemStack stack) { int[] s = {slot}; NonNullList<ItemStack> l = listFor(s); if (l != null) l.set(s[0], stack); }
    public int m_36050_() { for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i; return -1; }
    public boolean m_36054_(ItemStack stack) { return m_36040_(-1, stack); }
    public boolean add(ItemStack stack) { return m_36054_(stack); }
    /** Adds to matching stacks first, then to free slots; what fits is taken from the given stack. */
    public boolean m_36040_(int slot, ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (slot >= 0) { if (!f_35974_.get(slot).m_41619_()) return false; f_35974_.set(slot, stack.m_41777_()); stack.m_41764_(0); return true; }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack cur = f_35974_.get(i);
            if (!cur.m_41619_() && ItemStack.m_150942_(cur, stack) && cur.m_41613_() < cur.m_41741_()) {
                int move = Math.min(stack.m_41613_(), cur.m_41741_() - cur.m_41613_());
                cur.m_41769_(move); stack.m_41774_(move);
            }
        }
        while (!stack.m_41619_()) {
            int free = m_36050_();
            if (free < 0) return false;
            int move = Math.min(stack.m_41613_(), stack.m_41741_());
            ItemStack put = stack.m_41777_(); put.m_41764_(move);
            f_35974_.set(free, put); stack.m_41774_(move);
        }
        return true;
    }
    public void m_6211_() { for (NonNullList<ItemStack> l : compartments) for (int i = 0; i < l.size(); i++) l.set(i, ItemStack.f_41583_); }
    @Override public void m_6596_() { timesChanged++; }
    public void setChanged() { m_6596_(); }

    /** Ticks each stack (Item.inventoryTick). */
    public void m_36068_() {
        for (NonNullList<ItemStack> l : compartments)
            for (int i = 0; i < l.size(); i++) if (!l.get(i).m_41619_()) l.get(i).m_41666_(f_35978_.m_9236_(), f_35978_, i, f_35977_ == i);
    }

    /**
     * Slots are saved as ints numbered 0-40 straight through, while Minecraft saves armour as
     * bytes 100-103 and the offhand as 150.
     */
    public ListTag m_36026_(ListTag out) {
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack st = m_8020_(i);
            if (st.m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            t.m_128405_("Slot", i);
            st.m_41739_(t);
            out.add(t);
        }
        return out;
    }
    public void m_36035_(ListTag in) {
        m_6211_();
        for (int k = 0; k < in.size(); k++) {
            CompoundTag t = in.m_128728_(k);
            m_6836_(t.m_128451_("Slot"), ItemStack.m_41712_(t));
        }
    }
}
