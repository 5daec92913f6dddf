// Plain stand-in of the host API for cyrator.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    /** What a message handler gets: direction, sender (server side only) and the receiving side's work queue. */
    public static class Context {
        private final Connection connection;
        private final NetworkDirection direction;
        private boolean packetHandled;

        public Context(Connection connection, NetworkDirection direction) {
            this.connection = connection;
            this.direction = direction;
        }

        public ServerPlayer getSender() {
            return direction == NetworkDirection.PLAY_TO_SERVER ? connection.player : null;
        }

        /** Handlers are delivered on the receiving side's main loop, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
