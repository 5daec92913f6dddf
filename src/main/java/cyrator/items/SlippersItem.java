/*
 * A plain DotaItem subclass that only passes its properties to the parent constructor.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class SlippersItem extends DotaItem {
    public SlippersItem(Item.Properties props) { super(props); }
}
