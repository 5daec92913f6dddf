/*
 * No behaviour of its own; DotaItem builds its coloured name and tooltip.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class GauntletsItem extends DotaItem {
    public GauntletsItem(Item.Properties props) {
        super(props);
    }
}
