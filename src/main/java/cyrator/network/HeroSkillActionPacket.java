/*
 * Carries a player's request to buy, equip, clear or upgrade a hero skill from client to server,
 * where handle checks it and changes HeroSkillData. The action, slot and skill ints are written by
 * encode and read back by decode in that order. After every action, including an unknown or
 * refused one, the server sends a HeroSkillSyncPacket so the client matches server state again.
 * Skills 0 to 3 fit slots by kind: normal skills in slots 0 to 2, the passive skill 2 only in slot
 * 3, the ultimate skill 3 only in slot 4.
 */
package cyrator.network;

import cyrator.rpg.HeroSkillData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class HeroSkillActionPacket {
    /**
     * Action codes that select the branch in handle; any other value changes nothing but still
     * triggers a sync.
     */
    public static final int BUY = 0;
    public static final int EQUIP = 1;
    public static final int CLEAR = 2;
    public static final int UPGRADE = 3;

    private final int action;
    private final int slot;
    /**
     * Skill index; for UPGRADE it may also be 4, meaning the Meat Hook catch upgrade.
     */
    private final int skill;

    public HeroSkillActionPacket(int action, int slot, int skill) {
        this.action = action;
        this.slot = slot;
        this.skill = skill;
    }

    public static void encode(HeroSkillActionPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.action);
        buf.m_130130_(pkt.slot);
        buf.m_130130_(pkt.skill);
    }

    public static HeroSkillActionPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the three reads match the encode order
        // action, slot, skill.
        return new HeroSkillActionPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(HeroSkillActionPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer p = ctx.get().getSender();
        // With no sender there is no player to act on, so the packet is only marked handled and no
        // work is queued.
        if (p == null) {
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> {
            switch (pkt.action) {
                case BUY -> handleBuy(p, pkt.skill);
                case EQUIP -> handleEquip(p, pkt.slot, pkt.skill);
                case CLEAR -> handleClear(p, pkt.slot);
                case UPGRADE -> handleUpgrade(p, pkt.skill);
                default -> {
                }
            }
            // Runs even when the action was refused, so any change the client assumed is replaced
            // by the real state.
            HeroSkillSyncPacket.syncTo(p);
        });
        ctx.get().setPacketHandled(true);
    }

    private static void handleBuy(ServerPlayer p, int skill) {
        if (skill < 0 || skill >= 4) return;
        // An already unlocked skill is never charged again.
        if (HeroSkillData.isUnlocked(p, skill)) return;
        boolean paid;
        if (skill == 3) {
            // The ultimate costs two spheres.
            paid = HeroSkillData.consumeCommonSphere(p, 2);
        } else {
            paid = HeroSkillData.consumeCommonSphere(p);
        }
        // The skill unlocks only when the consume call reports that the player paid.
        if (paid) HeroSkillData.unlock(p, skill);
    }

    private static void handleEquip(ServerPlayer p, int slot, int skill) {
        if (slot < 0 || slot >= 5) return;
        if (skill < 0 || skill >= 4) return;
        if (!HeroSkillData.isUnlocked(p, skill)) return;
        if (!isAllowed(skill, slot)) return;
        // Clearing the skill from every slot first keeps it in one slot: moving skill 0 from slot
        // 1 to slot 0 leaves slot 1 empty.
        HeroSkillData.removeSkillFromAllSlots(p, skill);
        HeroSkillData.setEquipped(p, slot, skill);
    }

    /**
     * Only 0, 1 and the catch code 4 have upgrades; 2, 3 and other values are ignored, and costs
     * and level limits are left to the tryUpgrade calls.
     */
    private static void handleUpgrade(ServerPlayer p, int skill) {
        if (skill == 0) {
            if (!HeroSkillData.isUnlocked(p, 0)) return;
            HeroSkillData.tryUpgradeMeatHook(p);
        } else if (skill == 4) {
            // 4 selects the Meat Hook catch upgrade, which requires the hook itself.
            if (!HeroSkillData.isUnlocked(p, 0)) return;
            HeroSkillData.tryUpgradeMeatHookCatch(p);
        } else if (skill == 1) {
            if (!HeroSkillData.isUnlocked(p, 1)) return;
            HeroSkillData.tryUpgradeRot(p);
        }
    }

    private static void handleClear(ServerPlayer p, int slot) {
        // Clearing needs only a valid slot index, not an unlocked skill.
        if (slot < 0 || slot >= 5) return;
        HeroSkillData.clearEquipped(p, slot);
    }

    /**
     * Example: skill 2 in slot 3 is PASSIVE and allowed; skill 2 in slot 0 fails, since slots 0 to
     * 2 need NORMAL.
     */
    private static boolean isAllowed(int skill, int slot) {
        SkillKind kind = skillKind(skill);
        if (slot == 3) return kind == SkillKind.PASSIVE;
        if (slot == 4) return kind == SkillKind.ULTIMATE;
        return kind == SkillKind.NORMAL;
    }

    /**
     * Skills 0 and 1, and any other index, count as NORMAL.
     */
    private static SkillKind skillKind(int skill) {
        if (skill == 2) return SkillKind.PASSIVE;
        if (skill == 3) return SkillKind.ULTIMATE;
        return SkillKind.NORMAL;
    }

    private enum SkillKind {
        NORMAL,
        PASSIVE,
        ULTIMATE
    }
}
