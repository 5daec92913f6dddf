/*
 * Declares an item whose only behavior is inherited from DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class ChainmailItem extends DotaItem {
    public ChainmailItem(Item.Properties props) {
        super(props);
    }
}
