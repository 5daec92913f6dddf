/*
 * Sends one entity's buff state to the client, where handle stores it in ClientBuffState under the
 * entity id. The data is that entity's buff end ticks, one shadow flag and three health values.
 * The field order is the wire format: encode writes entityId, 32 longs, one boolean and three
 * doubles, and decode must read them back in exactly that order because the buffer carries no
 * field names. A new buff needs the same change in the fields, constructor, encode, decode, the
 * constructor call in decode and the BuffSnapshot call in handle.
 */
package cyrator.network;

import cyrator.client.ClientBuffState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class BuffStateSyncPacket {
    /**
     * Key for the client state; each packet updates exactly one entity.
     */
    private final int entityId;

    /**
     * The 32 long values pass through to the snapshot unchanged; nothing here checks or converts
     * them.
     */
    private final long clarityEnd;
    private final long salveEnd;
    private final long tangoEnd;
    private final long ghostEnd;
    private final long soulRingEnd;
    private final long phaseEnd;
    private final long momEnd;
    private final long bucklerEnd;
    private final long bucklerAuraEnd;
    private final long drumEnd;

    private final long vladEnd;
    private final long basilEnd;
    private final long headdressEnd;
    private final long greavesEnd;
    private final long discordEnd;
    private final long glimmerEnd;
    private final long ovEnd;
    private final long obEnd;
    private final long desolEnd;
    private final long ofEnd;
    private final long ocEnd;
    private final long wbEnd;
    private final long bgDotEnd;
    private final long urnHealEnd;
    private final long urnDotEnd;
    private final long vesselHealEnd;
    private final long vesselDotEnd;
    private final long parasmaEnd;
    private final long bootsBearingEnd;
    private final long pipeAuraEnd;
    private final long pipeEnd;
    private final long rodEnd;

    /**
     * Sent as one boolean between the longs and the doubles.
     */
    private final boolean shadowActive;

    /**
     * Sent last, in this order: current, max, regen.
     */
    private final double extraHpCur;
    private final double extraHpMax;
    private final double hpRegen;

    /**
     * Parameter order equals wire order and BuffSnapshot order. All the longs share one type, so
     * swapping two arguments still compiles and mislabels the buffs.
     */
    public BuffStateSyncPacket(
            int entityId,
            long clarityEnd,
            long salveEnd,
            long tangoEnd,
            long ghostEnd,
            long soulRingEnd,
            long phaseEnd,
            long momEnd,
            long bucklerEnd,
            long bucklerAuraEnd,
            long drumEnd,
            long vladEnd,
            long basilEnd,
            long headdressEnd,
            long greavesEnd,
            long discordEnd,
            long glimmerEnd,
            long ovEnd,
            long obEnd,
            long desolEnd,
            long ofEnd,
            long ocEnd,
            long wbEnd,
            long bgDotEnd,
            long urnHealEnd,
            long urnDotEnd,
            long vesselHealEnd,
            long vesselDotEnd,
            long parasmaEnd,
            long bootsBearingEnd,
            long pipeAuraEnd,
            long pipeEnd,
            long rodEnd,
            boolean shadowActive,
            double extraHpCur,
            double extraHpMax,
            double hpRegen
    ) {
        this.entityId = entityId;

        this.clarityEnd = clarityEnd;
        this.salveEnd = salveEnd;
        this.tangoEnd = tangoEnd;
        this.ghostEnd = ghostEnd;
        this.soulRingEnd = soulRingEnd;
        this.phaseEnd = phaseEnd;
        this.momEnd = momEnd;
        this.bucklerEnd = bucklerEnd;
        this.bucklerAuraEnd = bucklerAuraEnd;
        this.drumEnd = drumEnd;

        this.vladEnd = vladEnd;
        this.basilEnd = basilEnd;
        this.headdressEnd = headdressEnd;
        this.greavesEnd = greavesEnd;
        this.discordEnd = discordEnd;
        this.glimmerEnd = glimmerEnd;
        this.ovEnd = ovEnd;
        this.obEnd = obEnd;
        this.desolEnd = desolEnd;
        this.ofEnd = ofEnd;
        this.ocEnd = ocEnd;
        this.wbEnd = wbEnd;
        this.bgDotEnd = bgDotEnd;
        this.urnHealEnd = urnHealEnd;
        this.urnDotEnd = urnDotEnd;
        this.vesselHealEnd = vesselHealEnd;
        this.vesselDotEnd = vesselDotEnd;
        this.parasmaEnd = parasmaEnd;
        this.bootsBearingEnd = bootsBearingEnd;
        this.pipeAuraEnd = pipeAuraEnd;
        this.pipeEnd = pipeEnd;
        this.rodEnd = rodEnd;

        this.shadowActive = shadowActive;

        this.extraHpCur = extraHpCur;
        this.extraHpMax = extraHpMax;
        this.hpRegen = hpRegen;
    }

    public static void encode(BuffStateSyncPacket msg, FriendlyByteBuf buf) {
        // Each packet is 4 + 32 * 8 + 1 + 3 * 8 = 285 bytes.
        buf.writeInt(msg.entityId);

        buf.writeLong(msg.clarityEnd);
        buf.writeLong(msg.salveEnd);
        buf.writeLong(msg.tangoEnd);
        buf.writeLong(msg.ghostEnd);
        buf.writeLong(msg.soulRingEnd);
        buf.writeLong(msg.phaseEnd);
        buf.writeLong(msg.momEnd);
        buf.writeLong(msg.bucklerEnd);
        buf.writeLong(msg.bucklerAuraEnd);
        buf.writeLong(msg.drumEnd);

        buf.writeLong(msg.vladEnd);
        buf.writeLong(msg.basilEnd);
        buf.writeLong(msg.headdressEnd);
        buf.writeLong(msg.greavesEnd);
        buf.writeLong(msg.discordEnd);
        buf.writeLong(msg.glimmerEnd);
        buf.writeLong(msg.ovEnd);
        buf.writeLong(msg.obEnd);
        buf.writeLong(msg.desolEnd);
        buf.writeLong(msg.ofEnd);
        buf.writeLong(msg.ocEnd);
        buf.writeLong(msg.wbEnd);
        buf.writeLong(msg.bgDotEnd);
        buf.writeLong(msg.urnHealEnd);
        buf.writeLong(msg.urnDotEnd);
        buf.writeLong(msg.vesselHealEnd);
        buf.writeLong(msg.vesselDotEnd);
        buf.writeLong(msg.parasmaEnd);
        buf.writeLong(msg.bootsBearingEnd);
        buf.writeLong(msg.pipeAuraEnd);
        buf.writeLong(msg.pipeEnd);
        buf.writeLong(msg.rodEnd);

        buf.writeBoolean(msg.shadowActive);

        buf.writeDouble(msg.extraHpCur);
        buf.writeDouble(msg.extraHpMax);
        buf.writeDouble(msg.hpRegen);
    }

    public static BuffStateSyncPacket decode(FriendlyByteBuf buf) {
        // Locals are read top to bottom, so this block must mirror encode line for line.
        int entityId = buf.readInt();

        long clarityEnd = buf.readLong();
        long salveEnd = buf.readLong();
        long tangoEnd = buf.readLong();
        long ghostEnd = buf.readLong();
        long soulRingEnd = buf.readLong();
        long phaseEnd = buf.readLong();
        long momEnd = buf.readLong();
        long bucklerEnd = buf.readLong();
        long bucklerAuraEnd = buf.readLong();
        long drumEnd = buf.readLong();

        long vladEnd = buf.readLong();
        long basilEnd = buf.readLong();
        long headdressEnd = buf.readLong();
        long greavesEnd = buf.readLong();
        long discordEnd = buf.readLong();
        long glimmerEnd = buf.readLong();
        long ovEnd = buf.readLong();
        long obEnd = buf.readLong();
        long desolEnd = buf.readLong();
        long ofEnd = buf.readLong();
        long ocEnd = buf.readLong();
        long wbEnd = buf.readLong();
        long bgDotEnd = buf.readLong();
        long urnHealEnd = buf.readLong();
        long urnDotEnd = buf.readLong();
        long vesselHealEnd = buf.readLong();
        long vesselDotEnd = buf.readLong();
        long parasmaEnd = buf.readLong();
        long bootsBearingEnd = buf.readLong();
        long pipeAuraEnd = buf.readLong();
        long pipeEnd = buf.readLong();
        long rodEnd = buf.readLong();

        boolean shadowActive = buf.readBoolean();

        double extraHpCur = buf.readDouble();
        double extraHpMax = buf.readDouble();
        double hpRegen = buf.readDouble();

        // The grouping of arguments per line is only layout; only their order counts.
        return new BuffStateSyncPacket(
                entityId,
                clarityEnd, salveEnd, tangoEnd, ghostEnd, soulRingEnd, phaseEnd,
                momEnd, bucklerEnd, bucklerAuraEnd, drumEnd,
                vladEnd, basilEnd, headdressEnd, greavesEnd, discordEnd, glimmerEnd,
                ovEnd, obEnd, desolEnd, ofEnd, ocEnd, wbEnd, bgDotEnd,
                urnHealEnd, urnDotEnd, vesselHealEnd, vesselDotEnd, parasmaEnd,
                bootsBearingEnd, pipeAuraEnd, pipeEnd, rodEnd,
                shadowActive,
                extraHpCur, extraHpMax, hpRegen
        );
    }

    /**
     * The BuffSnapshot takes the same 36 values (32 longs, one boolean, three doubles) in wire
     * order, and it is built and stored on the client work queue.
     */
    public static void handle(BuffStateSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                ClientBuffState.set(msg.entityId, new ClientBuffState.BuffSnapshot(
                        msg.clarityEnd,
                        msg.salveEnd,
                        msg.tangoEnd,
                        msg.ghostEnd,
                        msg.soulRingEnd,
                        msg.phaseEnd,
                        msg.momEnd,
                        msg.bucklerEnd,
                        msg.bucklerAuraEnd,
                        msg.drumEnd,
                        msg.vladEnd,
                        msg.basilEnd,
                        msg.headdressEnd,
                        msg.greavesEnd,
                        msg.discordEnd,
                        msg.glimmerEnd,
                        msg.ovEnd,
                        msg.obEnd,
                        msg.desolEnd,
                        msg.ofEnd,
                        msg.ocEnd,
                        msg.wbEnd,
                        msg.bgDotEnd,
                        msg.urnHealEnd,
                        msg.urnDotEnd,
                        msg.vesselHealEnd,
                        msg.vesselDotEnd,
                        msg.parasmaEnd,
                        msg.bootsBearingEnd,
                        msg.pipeAuraEnd,
                        msg.pipeEnd,
                        msg.rodEnd,
                        msg.shadowActive,
                        msg.extraHpCur,
                        msg.extraHpMax,
                        msg.hpRegen
                ))
        );
        // The packet is marked handled right away, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}
