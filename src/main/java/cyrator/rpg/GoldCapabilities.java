/*
 * Holds the Forge capability handle for IGoldData, obtained from CapabilityManager with a type
 * token. GoldEvents uses it to attach and look up each player's gold.
 */
package cyrator.rpg;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

/** Capabilities container for gold system. */
public final class GoldCapabilities {
    private GoldCapabilities() {}

    public static final Capability<IGoldData> GOLD_DATA =
            CapabilityManager.get(new CapabilityToken<IGoldData>() {});
}
