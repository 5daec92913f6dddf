// Plain stand-in of the host API for cyrator.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

/** Another player as the client sees it: a copy the host keeps in step with the server. */
public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, String name) { super(level, name); }
}
