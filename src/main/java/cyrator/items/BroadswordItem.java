/*
 * Declares an item whose only behavior is inherited from DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class BroadswordItem extends DotaItem {
    public BroadswordItem(Item.Properties props) {
        super(props);
    }
}
