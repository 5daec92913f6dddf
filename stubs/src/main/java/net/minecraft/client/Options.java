// Plain stand-in of the host API for cyrator.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Arrays;
import org.lwjgl.glfw.GLFW;

public class Options {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";
    private static final String INVENTORY = "key.categories.inventory";
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_W, MOVEMENT);
    public final KeyMapping f_92086_ = new KeyMapping("key.left", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_A, MOVEMENT);
    public final KeyMapping f_92087_ = new KeyMapping("key.back", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_S, MOVEMENT);
    public final KeyMapping f_92088_ = new KeyMapping("key.right", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_D, MOVEMENT);
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_SPACE, MOVEMENT);
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_E, INVENTORY);
    public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY);
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, GAMEPLAY);
    public final KeyMapping[] f_92056_ = new KeyMapping[9];
    /** Every mapping, the mods' ones appended by RegisterKeyMappingsEvent. */
    public KeyMapping[] f_92059_;
    public boolean f_92062_;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private int saves;

    public Options() {
        for (int i = 0; i < 9; i++) {
            f_92056_[i] = new KeyMapping("key.hotbar." + (i + 1), InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_1 + i, INVENTORY);
        }
        // Only these eighteen bindings exist here. The game's list has many more, such as sprint,
        // drop and chat, so mods that go over it see fewer entries.
        KeyMapping[] base = {f_92096_, f_92095_, f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92090_, f_92092_};
        f_92059_ = Arrays.copyOf(base, base.length + 9);
        System.arraycopy(f_92056_, 0, f_92059_, base.length, 9);
    }

    public CameraType m_92176_() {
        return cameraType;
    }

    public void m_92157_(CameraType type) {
        this.cameraType = type;
    }

    /** No options file here; counts the saves so a run can see one happened. */
    public void m_92169_() {
        saves++;
    }

    public int saves() {
        return saves;
    }
}
