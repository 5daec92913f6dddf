// Plain stand-in of the host API for cyrator.
package net.minecraft.network.syncher;

/**
 * No read, write or copy methods, unlike the game's serializer.
 */
public interface EntityDataSerializer<T> { }
