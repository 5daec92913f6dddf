// Plain stand-in of the host API for cyrator.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The HUD layers in order: vanilla ones, then those mods registered (kept here by RegisterGuiOverlaysEvent). */
public final class GuiOverlayManager {
    private static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();

    private GuiOverlayManager() {}

    public static List<NamedGuiOverlay> getOverlays() {
        if (OVERLAYS.isEmpty()) {
            for (VanillaGuiOverlay v : VanillaGuiOverlay.values()) OVERLAYS.add(v.type());
        }
        return Collections.unmodifiableList(OVERLAYS);
    }

    /** Called by RegisterGuiOverlaysEvent.registerAboveAll. */
    public static void add(NamedGuiOverlay overlay) {
        getOverlays();
        OVERLAYS.add(overlay);
    }
}
