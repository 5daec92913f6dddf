/*
 * Item type with no own behavior; the constructor only forwards its properties.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class MorbidMaskItem extends DotaItem {
  public MorbidMaskItem(Item.Properties props) {
    super(props);
  }
}
