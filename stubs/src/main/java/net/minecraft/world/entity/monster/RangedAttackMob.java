// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.monster;

/** Marker for mobs that attack from range (the mod only tests for it). */
public interface RangedAttackMob { }
