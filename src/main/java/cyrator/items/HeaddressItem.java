/*
 * Item type with no behavior of its own; the constructor only forwards properties to DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class HeaddressItem extends DotaItem {
  public HeaddressItem(Item.Properties props) {
    super(props);
  }
}
