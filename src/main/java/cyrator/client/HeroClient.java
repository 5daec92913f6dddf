/*
 * Static entry points that build a new screen and hand it to the client for display, so callers
 * never construct screens themselves. openPudgeScreen passes the given PudgeEntity into
 * HeroPudgeScreen, openPudgeTrainingScreen passes null and false instead, and openUptoolScreen
 * builds UptoolScreen under its own title key.
 */
package cyrator.client;

import cyrator.entity.PudgeEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Client-only helpers that replace the current screen; the three hero screens use the same title
 * key.
 */
public final class HeroClient {
    private HeroClient() {}

    public static void openPudgeScreen(PudgeEntity source) {
        Minecraft.m_91087_().m_91152_(new HeroPudgeScreen(
                Component.m_237115_("screen.cyrator.hero_select.title"),
                source
        ));
    }

    public static void openHeroSelectScreen() {
        Minecraft.m_91087_().m_91152_(new HeroSelectScreen(
                Component.m_237115_("screen.cyrator.hero_select.title")
        ));
    }

    public static void openPudgeTrainingScreen() {
        Minecraft.m_91087_().m_91152_(new HeroPudgeScreen(
                Component.m_237115_("screen.cyrator.hero_select.title"),
                null,
                false
        ));
    }

    public static void openUptoolScreen() {
        Minecraft.m_91087_().m_91152_(new UptoolScreen(
                Component.m_237115_("screen.cyrator.uptool.title")
        ));
    }
}
