/*
 * Plain DotaItem subclass; the constructor only forwards the given properties.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class OgreAxeItem extends DotaItem {
  public OgreAxeItem(Item.Properties props) {
    super(props);
  }
}
