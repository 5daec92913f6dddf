/*
 * Caches hero skill state on the client: which of 32 skill ids are unlocked, which skill sits in
 * each of five equip slots, three upgrade levels and four sphere counts. applySync replaces the
 * whole cache, and the unlock setters change it locally. setEquippedSkill and clearEquippedSkill
 * change it and also report to the server through HeroSkillActionPacket, while the buy and upgrade
 * requests only send a packet. Each packet is sent only when RpgNetwork.CHANNEL is set and a
 * player exists.
 */
package cyrator.client;

import cyrator.network.HeroSkillActionPacket;
import cyrator.network.RpgNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public final class ClientHeroSkillState {
    /**
     * Flags for ids 0 to 31; UNLOCKED_LIST keeps the unlocked ids in the order they were added,
     * with no duplicates.
     */
    private static final boolean[] UNLOCKED = new boolean[32];
    /**
     * A value of -1 marks an empty equip slot.
     */
    private static final int[] EQUIPPED = new int[] {-1, -1, -1, -1, -1};
    private static final List<Integer> UNLOCKED_LIST = new ArrayList<>();
    private static int MEAT_HOOK_UPGRADE_LEVEL = 0;
    private static int MEAT_HOOK_CATCH_LEVEL = 0;
    private static int ROT_UPGRADE_LEVEL = 0;
    private static final long[] SPHERE_COUNTS = new long[] {0L, 0L, 0L, 0L};

    private ClientHeroSkillState() {
    }

    public static boolean isUnlocked(int skillIndex) {
        if (skillIndex < 0 || skillIndex >= UNLOCKED.length) {
            return false;
        }
        return UNLOCKED[skillIndex];
    }

    public static void setUnlocked(int skillIndex, boolean unlocked) {
        if (skillIndex < 0 || skillIndex >= UNLOCKED.length) {
            return;
        }
        UNLOCKED[skillIndex] = unlocked;
        if (unlocked && !UNLOCKED_LIST.contains(skillIndex)) {
            UNLOCKED_LIST.add(skillIndex);
        }
    }

    public static void appendUnlocked(int skillIndex) {
        if (skillIndex < 0 || skillIndex >= UNLOCKED.length) {
            return;
        }
        UNLOCKED[skillIndex] = true;
        if (!UNLOCKED_LIST.contains(skillIndex)) {
            UNLOCKED_LIST.add(skillIndex);
        }
    }

    public static List<Integer> getUnlockedSkills() {
        // Returns a copy, so callers cannot change the cached list.
        return new ArrayList<>(UNLOCKED_LIST);
    }

    public static int getEquippedSkill(int slot) {
        if (slot < 0 || slot >= EQUIPPED.length) {
            return -1;
        }
        return EQUIPPED[slot];
    }

    public static void setEquippedSkill(int slot, int skill) {
        if (slot < 0 || slot >= EQUIPPED.length) {
            return;
        }
        // The local slot changes first; the action 1 packet follows only when the channel and a
        // player exist, so with neither the change stays local.
        EQUIPPED[slot] = skill;
        if (RpgNetwork.CHANNEL != null && Minecraft.m_91087_().f_91074_ != null) {
            RpgNetwork.CHANNEL.sendToServer(new HeroSkillActionPacket(1, slot, skill));
        }
    }

    public static void clearEquippedSkill(int slot) {
        if (slot < 0 || slot >= EQUIPPED.length) {
            return;
        }
        // Clears the slot to -1 and reports it with action 2 and a skill of -1.
        EQUIPPED[slot] = -1;
        if (RpgNetwork.CHANNEL != null && Minecraft.m_91087_().f_91074_ != null) {
            RpgNetwork.CHANNEL.sendToServer(new HeroSkillActionPacket(2, slot, -1));
        }
    }

    public static void requestBuySkill(int skillIndex) {
        // Only ids 0 to 3 can be requested for purchase, sent as action 0 with slot -1.
        if (skillIndex < 0 || skillIndex >= 4) {
            return;
        }
        if (RpgNetwork.CHANNEL != null && Minecraft.m_91087_().f_91074_ != null) {
            RpgNetwork.CHANNEL.sendToServer(new HeroSkillActionPacket(0, -1, skillIndex));
        }
    }

    public static void requestUpgradeSkill(int skillIndex) {
        // Only ids 0, 1 and 4 can be requested for upgrade, sent as action 3 with slot -1.
        if (skillIndex != 0 && skillIndex != 1 && skillIndex != 4) {
            return;
        }
        if (RpgNetwork.CHANNEL != null && Minecraft.m_91087_().f_91074_ != null) {
            RpgNetwork.CHANNEL.sendToServer(new HeroSkillActionPacket(3, -1, skillIndex));
        }
    }

    public static int getMeatHookUpgradeLevel() {
        // The getters clamp again: the hook and rot levels to 0..4, the catch level to 0..5.
        return Math.max(0, Math.min(4, MEAT_HOOK_UPGRADE_LEVEL));
    }

    public static int getMeatHookCatchLevel() {
        return Math.max(0, Math.min(5, MEAT_HOOK_CATCH_LEVEL));
    }

    public static int getRotUpgradeLevel() {
        return Math.max(0, Math.min(4, ROT_UPGRADE_LEVEL));
    }

    public static long getSphereCount(int index) {
        if (index < 0 || index >= SPHERE_COUNTS.length) {
            return 0L;
        }
        return Math.max(0L, SPHERE_COUNTS[index]);
    }

    public static void applySync(List<Integer> unlocked, int[] equipped, int meatHookUpgradeLevel,
            int meatHookCatchLevel, int rotUpgradeLevel, long[] sphereCounts) {
        // Everything is reset first, so a null or short argument leaves defaults: equipped [7, 3]
        // fills slots 0 and 1 and leaves slots 2 to 4 at -1, while out-of-range unlock ids are
        // dropped.
        for (int i = 0; i < UNLOCKED.length; i++) {
            UNLOCKED[i] = false;
        }
        UNLOCKED_LIST.clear();
        if (unlocked != null) {
            for (int s : unlocked) {
                if (s >= 0 && s < UNLOCKED.length) {
                    UNLOCKED[s] = true;
                    if (!UNLOCKED_LIST.contains(s)) {
                        UNLOCKED_LIST.add(s);
                    }
                }
            }
        }
        for (int i = 0; i < EQUIPPED.length; i++) {
            EQUIPPED[i] = -1;
        }
        if (equipped != null) {
            for (int i = 0; i < Math.min(EQUIPPED.length, equipped.length); i++) {
                // Equipped ids are copied as given, with no range check.
                EQUIPPED[i] = equipped[i];
            }
        }
        MEAT_HOOK_UPGRADE_LEVEL = Math.max(0, Math.min(4, meatHookUpgradeLevel));
        MEAT_HOOK_CATCH_LEVEL = Math.max(0, Math.min(5, meatHookCatchLevel));
        ROT_UPGRADE_LEVEL = Math.max(0, Math.min(4, rotUpgradeLevel));
        for (int i = 0; i < SPHERE_COUNTS.length; i++) {
            SPHERE_COUNTS[i] = 0L;
        }
        if (sphereCounts != null) {
            for (int i = 0; i < Math.min(SPHERE_COUNTS.length, sphereCounts.length); i++) {
                // Negative sphere counts are stored as 0.
                SPHERE_COUNTS[i] = Math.max(0L, sphereCounts[i]);
            }
        }
    }

    public static void applySync(List<Integer> unlocked, int[] equipped, int meatHookUpgradeLevel) {
        // This short form sets the catch and rot levels to 0 and all sphere counts to 0.
        applySync(unlocked, equipped, meatHookUpgradeLevel, 0, 0, null);
    }
}
