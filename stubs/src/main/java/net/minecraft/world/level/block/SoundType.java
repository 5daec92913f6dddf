// Plain stand-in of the host API for cyrator.
package net.minecraft.world.level.block;

public class SoundType {
    /**
     * These sound types carry only volume and pitch, while Minecraft's also name their break,
     * step, place, hit and fall sounds.
     */
    public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F);
    public static final SoundType f_154654_ = new SoundType(1.0F, 1.0F);
    private final float volume, pitch;
    public SoundType(float volume, float pitch) { this.volume = volume; this.pitch = pitch; }
}
