/*
 * Crisalyator item type: a DotaItem that adds nothing beyond its constructor.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class CrisalyatorItem extends DotaItem {

    public CrisalyatorItem(Item.Properties props) {
        super(props);
    }
}
