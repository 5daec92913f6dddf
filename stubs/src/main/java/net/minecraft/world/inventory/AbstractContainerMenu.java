// Plain stand-in of the host API for cyrator.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    protected Slot m_38897_(Slot s) { s.f_40219_ = f_38839_.size(); f_38839_.add(s); lastSlots.add(ItemStack.f_41583_); return s; }
    public Slot m_38853_(int i) { return f_38839_.get(i); }
    public ItemStack m_142621_() { return carried; }
    public void m_142503_(ItemStack s) { carried = s; }
    /** Records the slot contents as sent (there is no remote menu copy to update in the stand-in). */
    public void m_38946_() { for (int i = 0; i < f_38839_.size(); i++) lastSlots.set(i, f_38839_.get(i).m_7993_().m_41777_()); }
}
