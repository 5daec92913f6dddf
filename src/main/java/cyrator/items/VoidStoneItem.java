/*
 * Plain DotaItem subclass whose constructor just passes the properties through.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class VoidStoneItem extends DotaItem {
    public VoidStoneItem(Item.Properties props) { super(props); }
}
