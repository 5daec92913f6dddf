// Plain stand-in of the host API for cyrator.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    public PlayerList(MinecraftServer server) { this.server = server; }
    public List<ServerPlayer> m_11314_() { return players; }
    public ServerPlayer m_11259_(UUID id) { for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p; return null; }
    /** A joining player: listed, then added to its level. */
    public void placeNewPlayer(ServerPlayer player) { players.add(player); player.m_284548_().m_8834_(player); }
    /**
     * Only unlists; Minecraft also saves the player and removes it from its level.
     */
    public void m_11286_(ServerPlayer player) { players.remove(player); }
}
