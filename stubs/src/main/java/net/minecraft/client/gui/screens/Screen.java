// Plain stand-in of the host API for cyrator.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component f_96539_;
    public Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public List<AbstractWidget> widgets() {
        return widgets;
    }

    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        // Posts no ScreenEvent.Init Pre or Post, unlike Forge, which fires them around init.
        widgets.clear();
        m_7856_();
    }

    protected void m_7856_() {}

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : widgets) w.m_88315_(gg, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics gg) {
        // One flat colour, unlike Minecraft, which fills a gradient over a level or the dirt
        // texture without one.
        gg.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget w : widgets) {
            if (w.m_6375_(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        return false;
    }

    public boolean m_6913_() {
        return true;
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public void m_7861_() {}

    public void m_86600_() {}

    public boolean m_7043_() {
        return true;
    }

    public static boolean m_96638_() {
        return InputConstants.isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }
}
