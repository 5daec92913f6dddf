/*
 * Keeps a player's hero skill state in the player's persistent data tag: which skill ids are
 * unlocked, which skill sits in each of five equip slots, stored counts for four sphere tiers, and
 * upgrade levels for Meat Hook, its catch, and Rot. Unlocks are held twice, as an id list and as
 * per-id flags, and every read merges both. Sphere items are moved out of the inventory into the
 * stored counts before any spend, so upgrades pay from carried and stored spheres alike. Each
 * upgrade checks its level cap, pays that step's price, and only then writes the new level.
 */
package cyrator.rpg;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class HeroSkillData {

    // ---------------------------
    // NBT keys
    // ---------------------------
    private static final String KEY_UNLOCKED_LIST = "d2w_pudge_unlocked_list";
    /**
     * Flags are read back only for ids 0 to 31 in getUnlocked; a higher id counts as unlocked only
     * through the list.
     */
    private static final String KEY_UNLOCKED_PREFIX = "d2w_skill_unlocked_"; // + id => boolean
    private static final String KEY_EQUIP_PREFIX = "d2w_pudge_skill_slot_"; // + slotIndex => int skill id (-1 empty)

    private static final String KEY_MHOOK_UPGRADE_LEVEL = "d2w_skill_mhook_upgrade_level"; // 0..4
    private static final String KEY_MHOOK_CATCH_LEVEL = "d2w_skill_mhook_catch_level"; // 0..5

    private static final String KEY_ROT_UPGRADE_LEVEL = "d2w_skill_rot_upgrade_level"; // 0..4

    // Sphere counts are stored directly on player
    private static final String KEY_SPHERE_COMMON = "d2w_sphere_common";
    private static final String KEY_SPHERE_RARE = "d2w_sphere_rare";
    private static final String KEY_SPHERE_MYTHICAL = "d2w_sphere_mythical";
    private static final String KEY_SPHERE_LEGENDARY = "d2w_sphere_legendary";

    private HeroSkillData() {
    }

    // ---------------------------
    // Unlocks
    // ---------------------------
    public static List<Integer> getUnlocked(ServerPlayer p) {
        CompoundTag tag = p.getPersistentData();
        List<Integer> out = new ArrayList<>();
        // Starts from the stored id list, keeping its order and any repeats it holds.
        ListTag list = tag.m_128437_(KEY_UNLOCKED_LIST, 3);
        for (int i = 0; i < list.size(); i++) out.add(list.m_128763_(i));
        // Per-skill boolean flags
        for (int i = 0; i < 32; i++) {
            // Adds each flagged id from 0 to 31 that is not already present; e.g. list [3] with
            // flags 3 and 5 yields [3, 5].
            if (tag.m_128471_(KEY_UNLOCKED_PREFIX + i) && !out.contains(i)) out.add(i);
        }
        return out;
    }

    public static boolean isUnlocked(ServerPlayer p, int skill) {
        // Rebuilds the whole merged list on every call, so it sees both the list and the flags.
        return getUnlocked(p).contains(skill);
    }

    public static void unlock(ServerPlayer p, int skill) {
        CompoundTag tag = p.getPersistentData();
        // The flag is set first, so getUnlocked already includes an id from 0 to 31, and the
        // contains check covers ids outside that range.
        tag.m_128379_(KEY_UNLOCKED_PREFIX + skill, true);
        List<Integer> list = getUnlocked(p);
        if (!list.contains(skill)) list.add(skill);
        // Rewrites the list as the merged result, which also copies any flag-only ids into the
        // list.
        writeUnlocked(tag, list);
    }

    // ---------------------------
    // Equip loadout
    // ---------------------------
    public static int getEquipped(ServerPlayer p, int slot) {
        CompoundTag tag = p.getPersistentData();
        String key = KEY_EQUIP_PREFIX + slot;
        // A slot never written reads as -1, the same empty marker clearEquipped stores; slot
        // numbers are not range-checked here.
        if (!tag.m_128425_(key, 3)) return -1;
        return tag.m_128451_(key);
    }

    public static int[] getEquippedAll(ServerPlayer p) {
        // Five slots, 0 to 4, matching the loop in removeSkillFromAllSlots and the copy in the
        // clone handler.
        int[] out = new int[5];
        for (int i = 0; i < out.length; i++) out[i] = getEquipped(p, i);
        return out;
    }

    public static void setEquipped(ServerPlayer p, int slot, int skill) {
        // Writes the id as given, with no check that it is unlocked or already held in another
        // slot.
        p.getPersistentData().m_128405_(KEY_EQUIP_PREFIX + slot, skill);
    }

    public static void clearEquipped(ServerPlayer p, int slot) {
        p.getPersistentData().m_128405_(KEY_EQUIP_PREFIX + slot, -1);
    }

    public static void removeSkillFromAllSlots(ServerPlayer p, int skill) {
        for (int i = 0; i < 5; i++) {
            // Clears every slot holding this id, so copies in several slots are all removed.
            if (getEquipped(p, i) == skill) clearEquipped(p, i);
        }
    }

    // ---------------------------
    // Spheres
    // ---------------------------
    public static boolean consumeCommonSphere(ServerPlayer p) {
        return consumeSphere(p, RpgRegistry.SPHERE_COMMON_ITEM.get(), 1);
    }

    public static boolean consumeCommonSphere(ServerPlayer p, int amount) {
        return consumeSphere(p, RpgRegistry.SPHERE_COMMON_ITEM.get(), amount);
    }

    public static boolean consumeRareSphere(ServerPlayer p, int amount) {
        return consumeSphere(p, RpgRegistry.SPHERE_RARE_ITEM.get(), amount);
    }

    public static boolean consumeMythicalSphere(ServerPlayer p, int amount) {
        return consumeSphere(p, RpgRegistry.SPHERE_MYTHICAL_ITEM.get(), amount);
    }

    public static boolean consumeLegendarySphere(ServerPlayer p, int amount) {
        return consumeSphere(p, RpgRegistry.SPHERE_LEGENDARY_ITEM.get(), amount);
    }

    /** Returns sphere count stored in player persistent data. */
    public static long getSphereCount(ServerPlayer p, net.minecraft.world.item.Item sphereItem) {
        CompoundTag tag = p.getPersistentData();
        String key = keyForSphere(sphereItem);
        // A non-sphere item reads as 0; unlike the consume methods, this does not absorb inventory
        // items first.
        return key == null ? 0L : tag.m_128454_(key);
    }

    /**
     * Takes up to amount from the stored count of that sphere item and returns how many are still
     * to find. A non-sphere item takes nothing.
     */
    public static int consumeStoredSpheres(ServerPlayer p, Item item, int amount) {
        String key = keyForSphere(item);
        if (key == null || amount <= 0) return amount;
        CompoundTag tag = p.getPersistentData();
        long current = tag.m_128454_(key);
        // The cast stays in int range because the result is at most amount. Example: stored 3,
        // asked 5 takes 3, leaves 0 and returns 2; stored 10, asked 4 leaves 6 and returns 0.
        int taken = (int) Math.min(current, amount);
        tag.m_128356_(key, current - taken);
        return amount - taken;
    }

    /**
     * Returns counts as [common, rare, mythical, legendary].
     */
    public static long[] getAllSphereCounts(ServerPlayer p) {
        return new long[]{
            getSphereCount(p, RpgRegistry.SPHERE_COMMON_ITEM.get()),
            getSphereCount(p, RpgRegistry.SPHERE_RARE_ITEM.get()),
            getSphereCount(p, RpgRegistry.SPHERE_MYTHICAL_ITEM.get()),
            getSphereCount(p, RpgRegistry.SPHERE_LEGENDARY_ITEM.get())
        };
    }

    /** Moves all sphere items in the inventory into the stored counts. */
    public static boolean absorbSpheresFromInventory(ServerPlayer p) {
        Inventory inv = p.m_150109_();
        if (inv == null) return false;

        // Uses |= rather than || so all four tiers are absorbed even after an earlier one reports
        // a change.
        boolean changed = false;
        changed |= absorbOne(inv, p, RpgRegistry.SPHERE_COMMON_ITEM.get());
        changed |= absorbOne(inv, p, RpgRegistry.SPHERE_RARE_ITEM.get());
        changed |= absorbOne(inv, p, RpgRegistry.SPHERE_MYTHICAL_ITEM.get());
        changed |= absorbOne(inv, p, RpgRegistry.SPHERE_LEGENDARY_ITEM.get());
        return changed;
    }

    // ---------------------------
    // Upgrade logic
    // ---------------------------

    // Meat Hook: 4 upgrades
    public static int getMeatHookUpgradeLevel(ServerPlayer p) {
        int v = p.getPersistentData().m_128451_(KEY_MHOOK_UPGRADE_LEVEL);
        // Stored values outside 0 to 4 read as clamped into that range.
        return Math.max(0, Math.min(4, v));
    }

    public static boolean tryUpgradeMeatHook(ServerPlayer p) {
        int cur = getMeatHookUpgradeLevel(p);
        // At the cap nothing is spent.
        if (cur >= 4) return false;

        int next = cur + 1;
        // Price per step: level 1 costs one common, levels 2 and 3 one rare each, level 4 two
        // rare; going from 0 to 4 costs 1 common and 4 rare in all.
        switch (next) {
            case 1 -> { if (!consumeCommonSphere(p, 1)) return false; }
            case 2 -> { if (!consumeRareSphere(p, 1)) return false; }
            case 3 -> { if (!consumeRareSphere(p, 1)) return false; }
            case 4 -> { if (!consumeRareSphere(p, 2)) return false; }
            default -> { return false; }
        }

        // Reached only after payment succeeds. A failed payment returns false with the level
        // unchanged, though inventory spheres may already have been moved into the stored counts.
        p.getPersistentData().m_128405_(KEY_MHOOK_UPGRADE_LEVEL, next);
        return true;
    }

    // Meat Hook catch: 5 upgrades
    public static int getMeatHookCatchLevel(ServerPlayer p) {
        int v = p.getPersistentData().m_128451_(KEY_MHOOK_CATCH_LEVEL);
        return Math.max(0, Math.min(5, v));
    }

    public static boolean tryUpgradeMeatHookCatch(ServerPlayer p) {
        int cur = getMeatHookCatchLevel(p);
        if (cur >= 5) return false;

        int next = cur + 1;
        // Prices: levels 1 and 2 one common each, 3 and 4 one rare each, 5 one legendary; a full
        // run costs 2 common, 2 rare and 1 legendary.
        switch (next) {
            case 1 -> { if (!consumeCommonSphere(p, 1)) return false; }
            case 2 -> { if (!consumeCommonSphere(p, 1)) return false; }
            case 3 -> { if (!consumeRareSphere(p, 1)) return false; }
            case 4 -> { if (!consumeRareSphere(p, 1)) return false; }
            case 5 -> { if (!consumeLegendarySphere(p, 1)) return false; }
            default -> { return false; }
        }

        p.getPersistentData().m_128405_(KEY_MHOOK_CATCH_LEVEL, next);
        return true;
    }

    // Rot: 4 upgrades
    public static int getRotUpgradeLevel(ServerPlayer p) {
        int v = p.getPersistentData().m_128451_(KEY_ROT_UPGRADE_LEVEL);
        return Math.max(0, Math.min(4, v));
    }

    public static boolean tryUpgradeRot(ServerPlayer p) {
        int cur = getRotUpgradeLevel(p);
        if (cur >= 4) return false;

        int next = cur + 1;
        // Prices: level 1 one common, 2 two common, 3 one rare, 4 two rare; a full run costs 3
        // common and 3 rare.
        switch (next) {
            case 1 -> { if (!consumeCommonSphere(p, 1)) return false; }
            case 2 -> { if (!consumeCommonSphere(p, 2)) return false; }
            case 3 -> { if (!consumeRareSphere(p, 1)) return false; }
            case 4 -> { if (!consumeRareSphere(p, 2)) return false; }
            default -> { return false; }
        }

        p.getPersistentData().m_128405_(KEY_ROT_UPGRADE_LEVEL, next);
        return true;
    }

    // ---------------------------
    // Internals
    // ---------------------------
    private static boolean consumeSphere(ServerPlayer p, Item item, int amount) {
        // A zero or negative amount succeeds without absorbing or spending anything.
        if (amount <= 0) return true;
        // Absorbing first lets spheres still carried as items count toward the price.
        absorbSpheresFromInventory(p);
        CompoundTag tag = p.getPersistentData();
        String key = keyForSphere(item);
        long current = tag.m_128454_(key);
        // All or nothing: with stored 1 and asked 2 it returns false and the 1 stays.
        if (current < amount) return false;
        tag.m_128356_(key, current - amount);
        return true;
    }

    private static boolean absorbOne(Inventory inv, ServerPlayer p, Item sphereItem) {
        long gained = 0;
        // Walks the inventory's item list, adding each matching stack's size and then setting that
        // stack to zero, which empties it.
        for (int i = 0; i < p.m_150109_().f_35974_.size(); i++) {
            ItemStack st = inv.f_35974_.get(i);
            if (st.m_41619_()) continue;
            if (st.m_41720_() != sphereItem) continue;
            gained += st.m_41613_();
            st.m_41764_(0); // fully absorb
        }
        // The stored count grows only when at least one item was found, and the return reports
        // whether anything moved.
        if (gained > 0) {
            CompoundTag tag = p.getPersistentData();
            String key = keyForSphere(sphereItem);
            tag.m_128356_(key, tag.m_128454_(key) + gained);
            return true;
        }
        return false;
    }

    private static String keyForSphere(Item item) {
        // Items are matched by identity against the registered sphere items.
        if (item == RpgRegistry.SPHERE_COMMON_ITEM.get()) return KEY_SPHERE_COMMON;
        if (item == RpgRegistry.SPHERE_RARE_ITEM.get()) return KEY_SPHERE_RARE;
        if (item == RpgRegistry.SPHERE_MYTHICAL_ITEM.get()) return KEY_SPHERE_MYTHICAL;
        if (item == RpgRegistry.SPHERE_LEGENDARY_ITEM.get()) return KEY_SPHERE_LEGENDARY;
        // Any other item has no sphere count.
        return null;
    }

    private static void writeUnlocked(CompoundTag tag, List<Integer> values) {
        // Builds a fresh list that replaces whatever list was stored before.
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (int v : values) {
            list.add(net.minecraft.nbt.IntTag.m_128679_(v));
        }
        tag.m_128365_(KEY_UNLOCKED_LIST, list);
    }
}
