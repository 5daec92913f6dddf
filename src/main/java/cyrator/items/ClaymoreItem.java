/*
 * A plain DotaItem subclass; its tooltip stats come from its ItemDef.
 */
package cyrator.items;

import net.minecraft.world.item.Item;

public class ClaymoreItem extends DotaItem {
    public ClaymoreItem(Item.Properties props) {
        super(props);
    }
}
