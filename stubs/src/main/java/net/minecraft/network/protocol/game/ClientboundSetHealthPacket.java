// Plain stand-in of the host API for cyrator.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Unlike the game's packet, it has no buffer read or write.
 */
public class ClientboundSetHealthPacket implements Packet<ClientGamePacketListener> {
    private final float health;
    private final int food;
    private final float saturation;

    public ClientboundSetHealthPacket(float health, int food, float saturation) {
        this.health = health;
        this.food = food;
        this.saturation = saturation;
    }

    @Override
    public void m_5797_(ClientGamePacketListener handler) {
        handler.m_7710_(this);
    }

    /** getHealth */
    public float m_133238_() {
        return health;
    }

    /** getFood */
    public int m_133239_() {
        return food;
    }

    /** getSaturation */
    public float m_133240_() {
        return saturation;
    }
}
