// Plain stand-in of the host API for cyrator.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}
    public static final SoundEvent f_12089_ = new SoundEvent(new ResourceLocation("entity.experience_orb.pickup"));
}
