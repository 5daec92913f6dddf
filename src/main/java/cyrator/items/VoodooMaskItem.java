/*
 * Adds no behaviour over DotaItem beyond forwarding its properties.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class VoodooMaskItem extends DotaItem {
    public VoodooMaskItem(Item.Properties props) { super(props); }
}
