/*
 * Declares an item whose only behavior is inherited from DotaItem.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class BladesOfAttackItem extends DotaItem {
    public BladesOfAttackItem(Item.Properties props) {
        super(props);
    }
}
