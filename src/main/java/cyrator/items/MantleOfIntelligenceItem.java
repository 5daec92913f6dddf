/*
 * Item type without behavior of its own; its constructor forwards properties to DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class MantleOfIntelligenceItem extends DotaItem {
  public MantleOfIntelligenceItem(Item.Properties props) {
    super(props);
  }
}
