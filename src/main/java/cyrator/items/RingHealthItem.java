/*
 * Plain DotaItem subclass; its constructor only passes the properties through.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class RingHealthItem extends DotaItem {
  public RingHealthItem(Item.Properties props) {
    super(props);
  }
}
