// Plain stand-in of the host API for cyrator.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** Keyboard input: to the open screen, else to the key mappings bound to that key. */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(int keyCode, boolean pressed) {
        InputConstants.setKeyDown(keyCode, pressed);
        InputConstants.Key key = InputConstants.Type.KEYSYM.m_84895_(keyCode);
        if (minecraft.f_91080_ != null) {
            KeyMapping.m_90837_(key, false);
            // The screen always gets 0 for scancode and modifiers, and no Forge screen or key
            // input events are posted, unlike the game.
            if (pressed) minecraft.f_91080_.m_7933_(keyCode, 0, 0);
            return;
        }
        KeyMapping.m_90837_(key, pressed);
        if (pressed) KeyMapping.m_90835_(key);
    }
}
