/*
 * Item type adding nothing beyond DotaItem; the constructor just passes its properties up.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class HelmIronWillItem extends DotaItem {
  public HelmIronWillItem(Item.Properties props) {
    super(props);
  }
}
