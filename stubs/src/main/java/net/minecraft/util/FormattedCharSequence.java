// Plain stand-in of the host API for cyrator.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Text laid out for drawing: its characters and one style. */
public interface FormattedCharSequence {
    /**
     * Minecraft's feeds characters to a sink instead.
     */
    String text();
    Style style();
    static FormattedCharSequence m_13714_(String text, Style style) {
        return new FormattedCharSequence() { public String text() { return text; } public Style style() { return style; } };
    }
}
