/*
 * Declares an item whose only behavior is inherited from DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class BeltItem extends DotaItem {
    public BeltItem(Item.Properties props) {
        super(props);
    }
}
