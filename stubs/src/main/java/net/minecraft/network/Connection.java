// Plain stand-in of the host API for cyrator.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/**
 * The link between one client and the integrated server in this JVM. Sent packets wait here until the
 * receiving side's main loop runs them (runClientBound on the client, runServerBound on the server).
 */
public class Connection {
    /** The server-side player of this link: the sender of client-to-server packets. */
    public ServerPlayer player;
    /** The client's game packet handler (ClientPacketListener); vanilla packets sent to this link are handled by it. */
    public PacketListener clientListener;
    private final Queue<Runnable> clientBound = new ArrayDeque<>();
    private final Queue<Runnable> serverBound = new ArrayDeque<>();
    private boolean connected = true;

    public synchronized void queueClientBound(Runnable delivery) {
        if (connected) clientBound.add(delivery);
    }

    public synchronized void queueServerBound(Runnable delivery) {
        if (connected) serverBound.add(delivery);
    }

    /** send: a vanilla packet to the client, handled by clientListener when the client runs its queue. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void m_129512_(Packet<?> packet) {
        // The game writes packets to a netty channel; here each is only queued, and one run while
        // clientListener is still null is dropped.
        queueClientBound(() -> {
            if (clientListener != null) ((Packet) packet).m_5797_(clientListener);
        });
    }

    public void runClientBound() {
        run(clientBound);
    }

    public void runServerBound() {
        run(serverBound);
    }

    private void run(Queue<Runnable> queue) {
        while (true) {
            Runnable r;
            synchronized (this) {
                r = queue.poll();
            }
            if (r == null) return;
            r.run();
        }
    }

    /** disconnect: queued packets are dropped. */
    public synchronized void m_129507_() {
        connected = false;
        clientBound.clear();
        serverBound.clear();
    }
}
