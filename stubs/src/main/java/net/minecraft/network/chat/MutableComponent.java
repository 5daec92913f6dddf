// Plain stand-in of the host API for cyrator.
package net.minecraft.network.chat;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String literal, key; private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;
    MutableComponent(String literal, String key, Object[] args) { this.literal = literal; this.key = key; this.args = args; }

    public String contentsText() {
        if (key == null) return literal;
        // Text always comes from the en_us table, where the game's client uses the chosen
        // language; a key missing from the table prints as the key itself.
        String pattern = Lang.TABLE.getOrDefault(key, key);
        Matcher m = Pattern.compile("%(?:(\\d+)\\$)?([sd%])").matcher(pattern);
        StringBuilder b = new StringBuilder(); int next = 0;
        while (m.find()) {
            String rep;
            if (m.group(2).equals("%")) rep = "%";
            else { int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++; rep = i < args.length ? argText(args[i]) : ""; }
            m.appendReplacement(b, Matcher.quoteReplacement(rep));
        }
        m.appendTail(b);
        return b.toString();
    }
    private static String argText(Object a) { return a instanceof Component c ? c.getString() : String.valueOf(a); }
    public Style m_7383_() { return style; }
    public List<Component> m_7360_() { return siblings; }
    public MutableComponent m_6881_() { MutableComponent c = new MutableComponent(literal, key, args); c.style = style; c.siblings.addAll(siblings); return c; }
    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    public MutableComponent m_130946_(String s) { return m_7220_(Component.m_237113_(s)); }
    public MutableComponent m_130940_(ChatFormatting f) { style = style.m_131157_(f); return this; }
    public MutableComponent m_130944_(ChatFormatting... fs) { for (ChatFormatting f : fs) m_130940_(f); return this; }
    public MutableComponent m_130938_(UnaryOperator<Style> op) { style = op.apply(style); return this; }
    public MutableComponent m_130948_(Style s) { style = s.m_131146_(style); return this; }
    public MutableComponent append(Component c) { return m_7220_(c); }
    public MutableComponent append(String s) { return m_130946_(s); }
    public MutableComponent withStyle(ChatFormatting f) { return m_130940_(f); }
    public MutableComponent withStyle(ChatFormatting... fs) { return m_130944_(fs); }
    public MutableComponent withStyle(UnaryOperator<Style> op) { return m_130938_(op); }
    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(c.literal, literal) && java.util.Objects.equals(c.key, key)
            && java.util.Arrays.equals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
    }
    @Override public int hashCode() { return java.util.Objects.hash(literal, key, style, siblings); }
    @Override public String toString() { return getString(); }

    /** en_us text of every assets/<ns>/lang/en_us.json on the class path (the mod's is assets/cyrator/lang). */
    static final class Lang {
        static final Map<String, String> TABLE = load();
        private static Map<String, String> load() {
            Map<String, String> t = new HashMap<>();
            try {
                // Only the cyrator lang file is read, so keys of the game or other mods print as
                // the bare key; the game's language covers every loaded namespace.
                Enumeration<URL> urls = MutableComponent.class.getClassLoader().getResources("assets/cyrator/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        o.entrySet().forEach(e -> t.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (Exception e) { throw new IllegalStateException("cannot read en_us.json", e); }
            return t;
        }
    }
}
