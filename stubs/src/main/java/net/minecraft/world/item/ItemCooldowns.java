// Plain stand-in of the host API for cyrator.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private record Cooldown(int start, int end) {}
    private final Map<Item, Cooldown> cooldowns = new HashMap<>();
    private int tickCount;
    public boolean m_41519_(Item item) { return m_41521_(item, 0f) > 0f; }
    public float m_41521_(Item item, float partialTick) {
        Cooldown c = cooldowns.get(item);
        if (c == null) return 0f;
        float total = c.end - c.start, left = c.end - (tickCount + partialTick);
        return Math.max(0f, Math.min(1f, left / total));
    }
    /** Starts (or, for no ticks, ends) the item's cooldown. */
    public void m_41524_(Item item, int ticks) {
        if (ticks <= 0) { cooldowns.remove(item); return; }
        cooldowns.put(item, new Cooldown(tickCount, tickCount + ticks));
        onCooldownStarted(item, ticks);
    }
    protected void onCooldownStarted(Item item, int ticks) {}
    /**
     * No onCooldownEnded hook runs when an entry expires, unlike the host.
     */
    public void m_41518_() { tickCount++; cooldowns.values().removeIf(c -> c.end <= tickCount); }
}
