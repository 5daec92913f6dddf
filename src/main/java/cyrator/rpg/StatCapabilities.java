/*
 * Holds the Forge capability handle for IStatData, resolved by CapabilityManager from the token's
 * type; players are queried through STATS.
 */
package cyrator.rpg;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

public class StatCapabilities {
    public static final Capability<IStatData> STATS = CapabilityManager.get(new CapabilityToken<>() {});
}
