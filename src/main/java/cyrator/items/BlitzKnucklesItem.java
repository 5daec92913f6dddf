/*
 * Declares an item whose only behavior is inherited from DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class BlitzKnucklesItem extends DotaItem {
    public BlitzKnucklesItem(Item.Properties props) {
        super(props);
    }
}
