// Plain stand-in of the host API for cyrator.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Fixed-width metrics (6 px a character, 9 px a line); world-space texts of a frame are kept in drawn. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9;
    public final List<Text> drawn = new ArrayList<>();

    public record Text(String text, float x, float y, float z, int color) {}

    public int m_92895_(String s) {
        // Section-sign formatting codes count as characters here, so "§c" adds 12 px, while the
        // game's width skips them.
        return s == null ? 0 : s.codePointCount(0, s.length()) * CHAR_WIDTH;
    }

    public int m_92852_(Component t) {
        return m_92895_(t.getString());
    }

    /** The characters of a sequence, without styles. */
    public static String plain(FormattedCharSequence seq) {
        return seq.text();
    }

    public String m_92834_(String s, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        int cps = s.codePointCount(0, s.length());
        return cps <= chars ? s : s.substring(0, s.offsetByCodePoints(0, chars));
    }

    /** Word wrap: breaks at spaces where possible, else inside a word; keeps explicit line breaks. */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        int max = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String para : text.getString().split("\n", -1)) {
            String rest = para;
            while (rest.codePointCount(0, rest.length()) > max) {
                int cut = rest.offsetByCodePoints(0, max);
                int space = rest.lastIndexOf(' ', cut);
                int end = space > 0 ? space : cut;
                // Each line gets one fixed style, so any colour or formatting in the component is
                // lost, unlike the game's splitter, which keeps styles.
                out.add(FormattedCharSequence.m_13714_(rest.substring(0, end), Style.f_131099_));
                rest = rest.substring(space > 0 ? end + 1 : end);
            }
            out.add(FormattedCharSequence.m_13714_(rest, Style.f_131099_));
        }
        return out;
    }

    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffer, DisplayMode mode, int background, int packedLight) {
        Vector3f p = pose.transformPosition(new Vector3f(x, y, 0));
        drawn.add(new Text(text, p.x, p.y, p.z, color));
        return (int) x + m_92895_(text) + (shadow ? 1 : 0);
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
