// Plain stand-in of the host API for cyrator.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/** The vanilla HUD layers in drawing order; the hotbar and health layers keep plain draws, the rest draw nothing. */
public enum VanillaGuiOverlay {
    HOTBAR("hotbar", (gui, gg, pt, w, h) -> {
        var player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        gg.m_280163_(Textures.WIDGETS, w / 2 - 91, h - 22, 0, 0, 182, 22, 256, 256);
        var inv = player.m_150109_();
        for (int i = 0; i < 9; i++) gg.m_280480_(inv.m_8020_(i), w / 2 - 88 + i * 20, h - 19);
    }),
    CROSSHAIR("crosshair", (gui, gg, pt, w, h) -> {}),
    PLAYER_HEALTH("player_health", (gui, gg, pt, w, h) -> {
        var player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        // Unlike Forge's layer, which draws empty containers and half hearts, this one draws only
        // full hearts: health 7 gives ceil(3.5) = 4, laid out in rows of ten, with each row 10
        // pixels higher.
        int hearts = (int) Math.ceil(player.m_21223_() / 2.0F);
        for (int i = 0; i < hearts; i++) gg.m_280163_(Textures.ICONS, w / 2 - 91 + (i % 10) * 8, h - 39 - (i / 10) * 10, 52, 0, 9, 9, 256, 256);
    }),
    ARMOR_LEVEL("armor_level", (gui, gg, pt, w, h) -> {}),
    FOOD_LEVEL("food_level", (gui, gg, pt, w, h) -> {}),
    AIR_LEVEL("air_level", (gui, gg, pt, w, h) -> {}),
    EXPERIENCE_BAR("experience_bar", (gui, gg, pt, w, h) -> {}),
    CHAT_PANEL("chat_panel", (gui, gg, pt, w, h) -> {});

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String id, IGuiOverlay overlay) {
        this.type = new NamedGuiOverlay(new ResourceLocation("minecraft", id), overlay);
    }

    public ResourceLocation id() {
        return type.id();
    }

    public NamedGuiOverlay type() {
        return type;
    }

    private static final class Textures {
        static final ResourceLocation WIDGETS = new ResourceLocation("minecraft", "textures/gui/widgets.png");
        static final ResourceLocation ICONS = new ResourceLocation("minecraft", "textures/gui/icons.png");
    }
}
