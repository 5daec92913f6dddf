/*
 * Adds nothing to DotaItem; the constructor just passes its properties up.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class OrbOfCorrosionItem extends DotaItem {
  public OrbOfCorrosionItem(Item.Properties props) {
    super(props);
  }
}
