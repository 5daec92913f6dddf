// Plain stand-in of the host API for cyrator.
package net.minecraft.world.level.biome;

/** One plains biome; tags answer through its holder's key. */
public final class Biome {
}
