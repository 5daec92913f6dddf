/*
 * Tells the client whether the local player is stunned and which yaw and pitch to hold. One
 * boolean and then two floats are written and read in the same order. handle passes all three to
 * ClientStunState.setStunned on the client's main thread.
 */
package cyrator.network;

import cyrator.client.ClientStunState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends the local player's stun flag with the look angles to lock while it lasts.
 */
public class StunSyncPacket {
    public final boolean active;
    public final float yaw;
    public final float pitch;

    /**
     * yaw and pitch are sent whatever the value of active. This class gives them no special
     * handling when active is false.
     */
    public StunSyncPacket(boolean active, float yaw, float pitch) {
        this.active = active;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public static void encode(StunSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.writeFloat(msg.yaw);
        buf.writeFloat(msg.pitch);
    }

    public static StunSyncPacket decode(FriendlyByteBuf buf) {
        return new StunSyncPacket(buf.readBoolean(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(StunSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientStunState.setStunned(msg.active, msg.yaw, msg.pitch));
        ctx.get().setPacketHandled(true);
    }
}
