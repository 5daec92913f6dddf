// Plain stand-in of the host API for cyrator.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/**
 * No write method, unlike the game's Packet.
 */
public interface Packet<T extends PacketListener> {
    /** handle */
    void m_5797_(T handler);
}
