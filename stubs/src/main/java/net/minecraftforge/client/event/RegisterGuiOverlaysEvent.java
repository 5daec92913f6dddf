// Plain stand-in of the host API for cyrator.
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/** Posted on a mod's bus; ids get that mod's namespace. */
public class RegisterGuiOverlaysEvent extends Event {
    private final String namespace;

    public RegisterGuiOverlaysEvent(String namespace) {
        this.namespace = namespace;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        GuiOverlayManager.add(new NamedGuiOverlay(new ResourceLocation(namespace, id), overlay));
    }
}
