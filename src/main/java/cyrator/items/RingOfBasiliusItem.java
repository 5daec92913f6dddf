/*
 * Adds no logic beyond DotaItem; the constructor just forwards its properties.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class RingOfBasiliusItem extends DotaItem {
  public RingOfBasiliusItem(Item.Properties props) {
    super(props);
  }
}
