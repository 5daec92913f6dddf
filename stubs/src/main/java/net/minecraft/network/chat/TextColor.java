// Plain stand-in of the host API for cyrator.
package net.minecraft.network.chat;

public final class TextColor {
    private final int value;
    private TextColor(int value) { this.value = value & 0xFFFFFF; }
    public static TextColor m_131266_(int rgb) { return new TextColor(rgb); }
    public int getValue() { return value; }
    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }
    @Override public int hashCode() { return value; }
    /**
     * Always prints the #RRGGBB form, where the game prints a named colour by its name.
     */
    @Override public String toString() { return String.format("#%06X", value); }
}
