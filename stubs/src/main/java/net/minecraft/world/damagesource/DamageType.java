// Plain stand-in of the host API for cyrator.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) { }
