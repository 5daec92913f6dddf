// Plain stand-in of the host API for cyrator.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent m_237119_() { return m_237113_(""); }
    static MutableComponent literal(String text) { return m_237113_(text); }
    static MutableComponent translatable(String key) { return m_237115_(key); }
    static MutableComponent translatable(String key, Object... args) { return m_237110_(key, args); }
    static MutableComponent empty() { return m_237119_(); }
    /** The text of this component alone (literal text, or the translation with its arguments filled in). */
    String contentsText();
    Style m_7383_();
    List<Component> m_7360_();
    MutableComponent m_6881_();
    default MutableComponent copy() { return m_6881_(); }
    default String getString() { StringBuilder b = new StringBuilder(contentsText()); for (Component c : m_7360_()) b.append(c.getString()); return b.toString(); }
}
