// Plain stand-in of the host API for cyrator.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final Connection f_9742_, connection;
    public final ServerPlayer f_9743_, player;
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server; this.f_9742_ = this.connection = connection; this.f_9743_ = this.player = player;
        connection.player = player;
        player.f_8906_ = player.connection = this;
    }
    /** Moves the player to the given place and look (the client copy reads the same entity state). */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) { player.m_7678_(x, y, z, yRot, xRot); }
    /** send: the packet goes to this player's client through the connection. */
    public void m_9829_(Packet<?> packet) { connection.m_129512_(packet); }
    /**
     * Teleports only move the entity here; Minecraft also sends the client a position packet and
     * awaits confirmation.
     */
    public void teleport(double x, double y, double z, float yRot, float xRot) { m_9774_(x, y, z, yRot, xRot); }
}
