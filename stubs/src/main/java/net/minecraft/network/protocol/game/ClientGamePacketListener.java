// Plain stand-in of the host API for cyrator.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/**
 * Declares three handlers only; the game's listener has one for every clientbound packet.
 */
public interface ClientGamePacketListener extends PacketListener {
    /** handleBlockEntityData: the client loads the tag into its block entity at the packet's position. */
    void m_7545_(ClientboundBlockEntityDataPacket packet);

    /** handleSetHealth: the local player's health and food as the server sees them. */
    void m_7710_(ClientboundSetHealthPacket packet);

    /** handleItemCooldown: the local player's cooldown of the packet's item. */
    void m_7701_(ClientboundCooldownPacket packet);
}
