/*
 * Declares an item whose only behavior is inherited from DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class BasherItem extends DotaItem {
    public BasherItem(Item.Properties props) {
        super(props);
    }
}
