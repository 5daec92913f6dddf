/*
 * Item type with no behavior of its own beyond DotaItem construction.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class OrbOfBlightItem extends DotaItem {
  public OrbOfBlightItem(Item.Properties props) {
    super(props);
  }
}
