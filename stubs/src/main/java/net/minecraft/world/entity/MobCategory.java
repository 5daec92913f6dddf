// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity;

/**
 * The real enum also has water and axolotl categories.
 */
public enum MobCategory { MONSTER, CREATURE, AMBIENT, MISC }
