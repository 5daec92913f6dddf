// Plain stand-in of the host API for cyrator.
package com.mojang.blaze3d.platform;

/** A window size only: framebuffer pixels and the GUI scale that gives the gui-scaled size. */
public final class Window {
    private final int width;
    private final int height;
    private double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public void m_85378_(double scale) {
        this.guiScale = scale;
    }

    public int m_85445_() {
        return (int) Math.ceil(width / guiScale);
    }

    public int m_85446_() {
        return (int) Math.ceil(height / guiScale);
    }
}
