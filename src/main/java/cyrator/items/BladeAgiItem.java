/*
 * Declares an item whose only behavior is inherited from DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class BladeAgiItem extends DotaItem {
    public BladeAgiItem(Item.Properties props) {
        super(props);
    }
}
