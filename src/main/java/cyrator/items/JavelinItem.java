/*
 * Declares an item with no extra behavior; the constructor only hands its properties to DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class JavelinItem extends DotaItem {
  public JavelinItem(Item.Properties props) {
    super(props);
  }
}
