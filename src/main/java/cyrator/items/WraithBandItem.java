/*
 * Plain DotaItem subclass with only a constructor that forwards properties.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class WraithBandItem extends DotaItem {
    public WraithBandItem(Item.Properties props) { super(props); }
}
