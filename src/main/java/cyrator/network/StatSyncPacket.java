/*
 * Packs three int attributes, four floats and one int bonus for the client's stat panel. handle
 * hands all eight to ClientStatState.set in one call on the client's main thread. The ints go
 * through m_130130_ and m_130242_, and the floats through writeFloat and readFloat. Each write in
 * encode must match the read at the same position in decode.
 */
package cyrator.network;

import cyrator.client.ClientStatState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends the effective attributes and derived stats shown in the stat panel.
 */
public class StatSyncPacket {
    public final int str;
    public final int agi;
    public final int intel;
    public final float hpRegen;
    public final float manaRegen;
    public final float magicResistPct;
    public final float armorDurabilityBonus;
    public final int bonusDamage;

    public StatSyncPacket(int str, int agi, int intel, float hpRegen, float manaRegen, float magicResistPct, float armorDurabilityBonus, int bonusDamage) {
        this.str = str;
        this.agi = agi;
        this.intel = intel;
        this.hpRegen = hpRegen;
        this.manaRegen = manaRegen;
        this.magicResistPct = magicResistPct;
        this.armorDurabilityBonus = armorDurabilityBonus;
        this.bonusDamage = bonusDamage;
    }

    public static void encode(StatSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.str);
        buf.m_130130_(msg.agi);
        buf.m_130130_(msg.intel);
        buf.writeFloat(msg.hpRegen);
        buf.writeFloat(msg.manaRegen);
        buf.writeFloat(msg.magicResistPct);
        buf.writeFloat(msg.armorDurabilityBonus);
        // bonusDamage is written last, after the floats, so decode reads it as the eighth value
        // rather than together with the other ints.
        buf.m_130130_(msg.bonusDamage);
    }

    public static StatSyncPacket decode(FriendlyByteBuf buf) {
        // The arguments are evaluated left to right, in the same order as the writes: three ints,
        // four floats, one int. Swapping two float lines here would silently swap their values
        // rather than fail.
        return new StatSyncPacket(
            buf.m_130242_(),
            buf.m_130242_(),
            buf.m_130242_(),
            buf.readFloat(),
            buf.readFloat(),
            buf.readFloat(),
            buf.readFloat(),
            buf.m_130242_()
        );
    }

    public static void handle(StatSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientStatState.set(msg.str, msg.agi, msg.intel, msg.hpRegen, msg.manaRegen,
            msg.magicResistPct, msg.armorDurabilityBonus, msg.bonusDamage));
        ctx.get().setPacketHandled(true);
    }
}
