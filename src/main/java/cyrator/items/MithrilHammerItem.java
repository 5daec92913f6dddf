/*
 * Plain item subclass; nothing is added beyond forwarding properties to DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class MithrilHammerItem extends DotaItem {
  public MithrilHammerItem(Item.Properties props) {
    super(props);
  }
}
