// Plain stand-in of the host API for cyrator.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier;
    }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }
    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }

    public MobEffect m_19544_() { return effect; }
    public int m_19564_() { return amplifier; }

    /** Merges a newer instance of the same effect: a higher amplifier or a longer duration wins. */
    public boolean m_19558_(MobEffectInstance other) {
        boolean changed = false;
        // Here a replaced or weaker instance is lost; Minecraft keeps a longer-lasting one hidden
        // and resumes it afterwards.
        if (other.amplifier > amplifier) { amplifier = other.amplifier; duration = other.duration; changed = true; }
        else if (other.amplifier == amplifier && other.duration > duration) { duration = other.duration; changed = true; }
        return changed;
    }
    /** Counts down one tick; false once the effect has run out. */
    public boolean tick() { return --duration > 0; }
    @Override public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
