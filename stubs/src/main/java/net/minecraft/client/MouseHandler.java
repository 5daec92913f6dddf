// Plain stand-in of the host API for cyrator.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/** Mouse input in gui-scaled coordinates: to the open screen (with Forge's Pre events) or to the mouse key mappings. */
public class MouseHandler {
    private final Minecraft minecraft;
    private final boolean[] down = new boolean[3];

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void press(double x, double y, int button) {
        if (button < down.length) down[button] = true;
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button))) screen.m_6375_(x, y, button);
            return;
        }
        // No Forge InputEvent.MouseButton events are posted here, so nothing can cancel an in-game
        // click as it can under Forge.
        InputConstants.Key key = InputConstants.Type.MOUSE.m_84895_(button);
        KeyMapping.m_90837_(key, true);
        KeyMapping.m_90835_(key);
    }

    public void release(double x, double y, int button) {
        if (button < down.length) down[button] = false;
        KeyMapping.m_90837_(InputConstants.Type.MOUSE.m_84895_(button), false);
        Screen screen = minecraft.f_91080_;
        if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, button))) {
            screen.m_6348_(x, y, button);
        }
    }

    public void drag(double x, double y, int button, double dx, double dy) {
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_7979_(x, y, button, dx, dy);
    }

    /** Mouse look: with no screen open the raw movement turns the player (sensitivity 1). */
    public void move(double dx, double dy) {
        if (minecraft.f_91080_ == null && minecraft.f_91074_ != null) minecraft.f_91074_.turn(dx, dy);
    }

    /** One notch is delta 1.0; in game it moves the selected hotbar slot. */
    public void scroll(double x, double y, double delta) {
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_6050_(x, y, delta);
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta, down[0], down[2], down[1], x, y))) return;
        // Any non-zero delta moves exactly one slot (0.25 moves one, as does 3.0). The game adds
        // up fractional deltas and moves only once a whole notch has built up.
        if (minecraft.f_91074_ != null && delta != 0) {
            var inv = minecraft.f_91074_.m_150109_();
            inv.f_35977_ = Math.floorMod(inv.f_35977_ - (int) Math.signum(delta), 9);
        }
    }
}
