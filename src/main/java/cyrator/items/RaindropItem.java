/*
 * Gives each stack a TAG_CHARGES value of MAX_CHARGES (6) the first time m_6883_ runs on the
 * server. An existing value, including 0, is left untouched, so nothing here refills or spends
 * charges.
 */
package cyrator.items;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RaindropItem extends DotaItem {
  public static final int MAX_CHARGES = 6;
  public static final String TAG_CHARGES = "d2w_raindrop_charges";

  public RaindropItem(Item.Properties props) {
    super(props);
  }

  @Override
  public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    if (level.f_46443_) return;
    CompoundTag tag = stack.m_41784_();
    if (!tag.m_128441_(TAG_CHARGES)) {
      tag.m_128405_(TAG_CHARGES, MAX_CHARGES);
    }
  }
}
