/*
 * Item type adding no behavior; its constructor hands properties to DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class PerseveranceItem extends DotaItem {
  public PerseveranceItem(Item.Properties props) {
    super(props);
  }
}
