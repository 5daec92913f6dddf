/*
 * Declares an item whose only behavior is inherited from DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class AetherLensItem extends DotaItem {
    public AetherLensItem(Item.Properties props) {
        super(props);
    }
}
