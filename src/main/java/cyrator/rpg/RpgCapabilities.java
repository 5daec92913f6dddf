/*
 * Looks up the Forge capability handles for player RPG data, which includes the level, and for HP
 * data.
 */
package cyrator.rpg;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

public class RpgCapabilities {
    public static final Capability<IRpgData> RPG_DATA =
            CapabilityManager.get(new CapabilityToken<IRpgData>() {});
    public static final Capability<IHpData> HP_DATA =
            CapabilityManager.get(new CapabilityToken<IHpData>() {});
}
