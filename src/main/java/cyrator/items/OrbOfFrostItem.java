/*
 * Plain item subclass whose constructor only forwards properties to DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class OrbOfFrostItem extends DotaItem {
  public OrbOfFrostItem(Item.Properties props) {
    super(props);
  }
}
