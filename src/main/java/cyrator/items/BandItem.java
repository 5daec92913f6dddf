/*
 * Declares an item whose only behavior is inherited from DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class BandItem extends DotaItem {
    public BandItem(Item.Properties props) {
        super(props);
    }
}
