/*
 * Plain DotaItem subclass; the constructor only forwards item properties.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class WindLaceItem extends DotaItem {
    public WindLaceItem(Item.Properties props) { super(props); }
}
