// Plain stand-in of the host API for cyrator.
package net.minecraft.network;

/**
 * Declares no methods, unlike the game's PacketListener, which has a disconnect callback.
 */
public interface PacketListener {
}
