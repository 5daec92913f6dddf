/*
 * Declares an item whose only behavior is inherited from DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class BootsSpeedItem extends DotaItem {
    public BootsSpeedItem(Item.Properties props) {
        super(props);
    }
}
