// Plain stand-in of the host API for cyrator.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.Item;

/** An item cooldown started on the server, for the client player's own cooldowns. */
public class ClientboundCooldownPacket implements Packet<ClientGamePacketListener> {
    private final Item item;
    private final int duration;

    public ClientboundCooldownPacket(Item item, int duration) {
        this.item = item;
        this.duration = duration;
    }

    @Override
    public void m_5797_(ClientGamePacketListener handler) {
        handler.m_7701_(this);
    }

    /** getItem */
    public Item m_43989_() {
        return item;
    }

    /** getDuration */
    public int m_43990_() {
        return duration;
    }
}
