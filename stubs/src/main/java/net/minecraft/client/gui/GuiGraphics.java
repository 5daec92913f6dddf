// Plain stand-in of the host API for cyrator.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.client.ItemDecoratorHandler;
import org.joml.Vector3f;

/**
 * No pixels: every draw call is kept in ops (kind, text or texture, box after the pose transform,
 * colour), so a run or a test can read what one frame drew. Draws fully outside the scissor box are dropped.
 */
public class GuiGraphics {
    public record Op(String kind, String detail, int x, int y, int w, int h, int color) {}

    public final List<Op> ops = new ArrayList<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissor = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public int m_280182_() {
        return minecraft.m_91268_().m_85445_();
    }

    public int m_280206_() {
        return minecraft.m_91268_().m_85446_();
    }

    /** The texts drawn this frame, in order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (Op op : ops) if (op.kind.equals("text")) out.add(op.detail);
        return out;
    }

    private void add(String kind, String detail, float x, float y, float w, float h, int color) {
        Vector3f a = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0));
        Vector3f b = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x + w, y + h, 0));
        int x0 = Math.round(Math.min(a.x, b.x)), y0 = Math.round(Math.min(a.y, b.y));
        int x1 = Math.round(Math.max(a.x, b.x)), y1 = Math.round(Math.max(a.y, b.y));
        int[] s = scissor.peekLast();
        if (s != null && (x1 <= s[0] || x0 >= s[2] || y1 <= s[1] || y0 >= s[3])) return;
        ops.add(new Op(kind, detail, x0, y0, x1 - x0, y1 - y0, color));
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        add("fill", "", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return drawString(font, text, (float) x, (float) y, color, shadow);
    }

    public int drawString(Font font, String text, float x, float y, int color, boolean shadow) {
        if (text == null) return 0;
        add("text", text, x, y, font.m_92895_(text), font.f_92710_, color);
        return (int) x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, Font.plain(text), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    /**
     * Only the destination box is recorded. The UV and texture-size arguments are ignored, where
     * the game samples that region of the texture.
     */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        add("blit", texture.toString(), x, y, w, h, 0xFFFFFFFF);
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        if (!stack.m_41619_()) add("item", stack.m_41786_().getString(), x, y, 16, 16, 0xFFFFFFFF);
    }

    /** Count text, then the IItemDecorators registered for the item, as Forge does. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        if (stack.m_41613_() != 1) {
            String count = Integer.toString(stack.m_41613_());
            m_280056_(font, count, x + 17 - font.m_92895_(count), y + 9, 0xFFFFFFFF, true);
        }
        // No durability bar or cooldown overlay is recorded here, unlike the game, which draws
        // both before the decorators.
        ItemDecoratorHandler.of(stack).render(this, font, stack, x, y);
    }

    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        List<Component> lines = stack.m_41651_(minecraft.f_91074_, TooltipFlag.f_256752_);
        StringBuilder sb = new StringBuilder();
        for (Component c : lines) sb.append(sb.length() == 0 ? "" : "\n").append(c.getString());
        tooltip(font, sb.toString(), lines.size(), x, y);
    }

    public void m_280557_(Font font, Component text, int x, int y) {
        tooltip(font, text.getString(), 1, x, y);
    }

    private void tooltip(Font font, String text, int lines, int x, int y) {
        int w = 0;
        for (String l : text.split("\n")) w = Math.max(w, font.m_92895_(l));
        // Never moved back on screen near the right or bottom edge, while the game's tooltip
        // positioner flips or clamps it to keep it visible.
        add("tooltip", text, x + 12, y - 12, w, lines * (font.f_92710_ + 1), 0xF0100010);
    }

    /**
     * The colour tint is ignored in this stub, so recorded colours never reflect it, whereas the
     * game applies it to the draws that follow.
     */
    public void m_280246_(float r, float g, float b, float a) {}

    public void m_280588_(int x1, int y1, int x2, int y2) {
        // Pushes the box as given. The game intersects it with the enclosing scissor box, so here
        // a nested box can reach outside its parent.
        scissor.addLast(new int[] {x1, y1, x2, y2});
    }

    public void m_280618_() {
        scissor.pollLast();
    }
}
