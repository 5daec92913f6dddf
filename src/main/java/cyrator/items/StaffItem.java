/*
 * A plain DotaItem subclass that only passes its properties to the parent constructor.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class StaffItem extends DotaItem {
    public StaffItem(Item.Properties props) { super(props); }
}
