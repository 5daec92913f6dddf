/*
 * Registers an event subscriber class for the cyrator mod that declares no handlers, so it reacts
 * to no events.
 */
package cyrator.rpg;

import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator")
public class HpEvents {

}
