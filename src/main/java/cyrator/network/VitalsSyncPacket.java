/*
 * Carries a player's current, maximum and regeneration values for hp and mana from server to
 * client, where they are written into ClientHpState and ClientManaState.
 */
package cyrator.network;

import cyrator.client.ClientHpState;
import cyrator.client.ClientManaState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class VitalsSyncPacket {
    public final float hp;
    public final float maxHp;
    public final float hpRegen;
    public final float mana;
    public final float maxMana;
    public final float manaRegen;

    public VitalsSyncPacket(float hp, float maxHp, float hpRegen, float mana, float maxMana, float manaRegen) {
        this.hp = hp;
        this.maxHp = maxHp;
        this.hpRegen = hpRegen;
        this.mana = mana;
        this.maxMana = maxMana;
        this.manaRegen = manaRegen;
    }

    /**
     * The buffer is positional, six floats or 24 bytes, so this write order must match the read
     * order in decode exactly. Adding a field means changing both methods and the constructor
     * together.
     */
    public static void encode(VitalsSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.hp);
        buf.writeFloat(msg.maxHp);
        buf.writeFloat(msg.hpRegen);
        buf.writeFloat(msg.mana);
        buf.writeFloat(msg.maxMana);
        buf.writeFloat(msg.manaRegen);
    }

    public static VitalsSyncPacket decode(FriendlyByteBuf buf) {
        return new VitalsSyncPacket(
            buf.readFloat(),
            buf.readFloat(),
            buf.readFloat(),
            buf.readFloat(),
            buf.readFloat(),
            buf.readFloat()
        );
    }

    public static void handle(VitalsSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The state is applied through enqueueWork instead of directly in the handler, so the
        // client state changes on the main thread rather than the network thread.
        ctx.get().enqueueWork(() -> {
            ClientHpState.set(msg.hp, msg.maxHp, msg.hpRegen);
            ClientManaState.set(msg.mana, msg.maxMana, msg.manaRegen);
        });
        ctx.get().setPacketHandled(true);
    }
}
