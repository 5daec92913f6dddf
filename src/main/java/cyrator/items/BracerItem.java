/*
 * Declares an item whose only behavior is inherited from DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class BracerItem extends DotaItem {
    public BracerItem(Item.Properties props) {
        super(props);
    }
}
