/*
 * Holds the capability handle for ICustomInventoryData, resolved from the type token; Provider
 * compares against it by identity when answering capability queries.
 */
package cyrator.inventory;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

public final class CustomInventoryCapabilities {
    private CustomInventoryCapabilities() {}

    public static final Capability<ICustomInventoryData> CUSTOM_INVENTORY =
            CapabilityManager.get(new CapabilityToken<>() {});
}
