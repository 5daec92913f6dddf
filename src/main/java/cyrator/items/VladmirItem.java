/*
 * Adds nothing to DotaItem; the constructor only forwards item properties.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class VladmirItem extends DotaItem {
    public VladmirItem(Item.Properties props) { super(props); }
}
