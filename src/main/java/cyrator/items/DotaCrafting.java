/*
 * Holds the list of craftable item definitions and looks one up by lot id.
 */
package cyrator.items;

import java.util.List;

public final class DotaCrafting {

    public static final List<ItemDef> CRAFTABLES = List.of(
        ItemDefs.CRISALYATOR
    );

    private DotaCrafting() {}

    /**
     * Scans CRAFTABLES in order and returns the first ItemDef whose lotId matches, or null when
     * none does.
     */
    public static ItemDef getByLotId(int lotId) {
        for (ItemDef item : CRAFTABLES) {
            if (item.lotId() == lotId) {
                return item;
            }
        }
        return null;
    }
}
