/*
 * Item type with no behavior of its own; the constructor forwards properties to DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class RecipeItem extends DotaItem {
  public RecipeItem(Item.Properties props) {
    super(props);
  }
}
