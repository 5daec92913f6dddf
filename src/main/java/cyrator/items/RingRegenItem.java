/*
 * DotaItem subclass with no own logic; the constructor only forwards properties.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class RingRegenItem extends DotaItem {
  public RingRegenItem(Item.Properties props) {
    super(props);
  }
}
