/*
 * Looks up the Forge capability handle through which player mana data is read and written.
 */
package cyrator.rpg;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

public class ManaCapabilities {
    public static final Capability<IManaData> MANA_DATA = CapabilityManager.get(new CapabilityToken<IManaData>() {});
}
