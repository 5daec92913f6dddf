// Plain stand-in of the host API for cyrator.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InputConstants {
    private static final Set<Integer> DOWN = new HashSet<>();
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);

    /** Physical key state, as set by the keyboard handler. */
    public static boolean isKeyDown(int keyCode) {
        // The game asks GLFW for a window's key state; this stub reads a static set filled only by
        // setKeyDown.
        return DOWN.contains(keyCode);
    }

    public static void setKeyDown(int keyCode, boolean down) {
        if (down) DOWN.add(keyCode); else DOWN.remove(keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key m_84895_(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
