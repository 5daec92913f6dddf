/*
 * Runs kills, a respawn and a relog in the test game and checks that the server-side capabilities
 * and the client mirror states agree. The capabilities covered are RPG level and exp, gold, custom
 * slots, hero skills and mana. The helpers all read the shared player field, which respawn and
 * relog replace, so each lookup fetches the capability afresh. setUp writes known server values
 * and then blanks the client states, so assertKeptAndResent passes only if the server sends them
 * again.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyrator.client.ClientCustomInventoryState;
import cyrator.client.ClientGoldState;
import cyrator.client.ClientHeroSkillState;
import cyrator.client.ClientManaState;
import cyrator.client.ClientRpgState;
import cyrator.client.ClientStatState;
import cyrator.init.ModEntities;
import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.rpg.GoldCapabilities;
import cyrator.rpg.HeroSkillData;
import cyrator.rpg.IRpgData;
import cyrator.rpg.RpgCapabilities;
import cyrator.rpg.RpgRegistry;
import java.util.List;
import java.util.UUID;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Exp and gold from kills, level-ups, and what respawn and relog keep and resend. */
class PlayerDataTest extends GameTest {
    /**
     * Gives null when the capability is absent, so a missing capability fails in the caller's
     * asserts as a NullPointerException.
     */
    private IRpgData rpg() { return player.getCapability(RpgCapabilities.RPG_DATA).orElse(null); }

    /** The client player hits a spawned Boss Pudge left with 1 health (without AI, so it cannot stun the player first). */
    private void killMob() {
        Mob mob = ModEntities.BOSS_PUDGE.get().m_20615_(level());
        mob.m_7678_(player.m_20185_() + 1.5, player.m_20186_(), player.m_20189_(), 0, 0);
        mob.m_21557_(true);
        level().m_7967_(mob);
        // The tick comes before the attack so the client world already has the new mob to hit.
        game.tick();
        // Health is cut only after the tick, so the single hit below is enough to kill.
        mob.m_21153_(1.0F);
        game.minecraft.f_91072_.m_105223_(game.minecraft.f_91074_, game.minecraft.f_91073_.m_6815_(mob.m_19879_()));
        assertTrue(mob.m_21224_(), "mob killed");
        // Two more ticks let the kill rewards be applied and their sync packets reach the client
        // states.
        game.tick(2);
    }

    @Test
    void killGivesExpAndGoldThatReachTheClient() {
        // Level 1 with 198 of 200 exp: the kill's 5 exp makes 203, level 2 takes 200, and 3 is
        // left toward the next 500.
        rpg().set(1, 198, 200);
        // Read before the kill so the level-up's rebuilt maximum can be compared against it.
        float maxHp = player.m_21233_();
        killMob();
        assertEquals("2/3/500", rpg().getLevel() + "/" + rpg().getExp() + "/" + rpg().getNextReq(), "5 exp for an unlisted mob near 0,0");
        assertEquals(4, gold());
        assertTrue(player.m_21233_() > maxHp, "a level-up rebuilds max health");
        assertEquals("2/3/500", ClientRpgState.level + "/" + ClientRpgState.exp + "/" + ClientRpgState.nextReq);
        assertEquals(4, ClientGoldState.gold);
    }

    /** Level, gold, a custom slot and the profile's client states, with mana run down. */
    private void setUp() {
        rpg().set(4, 50, 1000);
        player.getCapability(GoldCapabilities.GOLD_DATA).ifPresent(g -> g.setGold(300));
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> inv.setSlot(0, new ItemStack(RpgRegistry.ENERGY_BOOSTER_ITEM.get())));
        HeroSkillData.unlock(player, 2);
        HeroSkillData.setEquipped(player, 0, 2);
        // The ticks run before mana is cut to 10, so the later checks can tell a respawn refill
        // (full mana) from a relog keep (10).
        game.tick(21);
        mana().setMana(10);
        // The client states are set to values the server never holds, so assertKeptAndResent can
        // only pass after fresh packets overwrite them.
        ClientHeroSkillState.setEquippedSkill(0, -1);
        ClientRpgState.set(1, 0, 200);
        ClientGoldState.gold = 0;
        ClientStatState.str = 0;
        ClientCustomInventoryState.setSlots(List.of());
    }

    private void assertKeptAndResent() {
        assertEquals(4, rpg().getLevel());
        assertEquals(50, rpg().getExp());
        assertEquals(300, gold());
        assertEquals(RpgRegistry.ENERGY_BOOSTER_ITEM.get(), player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).map(i -> i.getSlot(0).m_41720_()).orElse(null));
        assertEquals("4/50/1000", ClientRpgState.level + "/" + ClientRpgState.exp + "/" + ClientRpgState.nextReq);
        assertEquals(300, ClientGoldState.gold);
        assertEquals(5 + 3, ClientStatState.str, "level 4 strength");
        assertEquals(RpgRegistry.ENERGY_BOOSTER_ITEM.get(), ClientCustomInventoryState.getSlot(0).m_41720_());
        assertTrue(HeroSkillData.isUnlocked(player, 2));
        assertEquals(2, HeroSkillData.getEquipped(player, 0));
        assertEquals(2, ClientHeroSkillState.getEquippedSkill(0));
    }

    @Test
    void respawnKeepsLevelGoldAndSlotsWithFullMana() {
        setUp();
        // A hit of Float.MAX_VALUE makes sure the player dies whatever their health.
        player.m_6469_(player.m_269291_().m_287172_(), Float.MAX_VALUE);
        assertTrue(player.m_21224_());
        // The player object after respawn is a new one; the field is replaced so every helper
        // reads the respawned player.
        player = game.respawn(player, true);
        game.tick(3);
        assertKeptAndResent();
        // A maximum above 250 holds only while the Energy Booster in custom slot 0 still counts
        // after death.
        assertTrue(mana().getMaxMana() > 250.0F, "energy booster mana");
        assertEquals(mana().getMaxMana(), mana().getMana());
        assertEquals(mana().getMaxMana(), ClientManaState.mana);
        // Respawn also leaves health at its maximum.
        assertEquals(player.m_21233_(), player.m_21223_());
    }

    @Test
    void relogKeepsDataAndResendsClientStates() {
        setUp();
        // Rejoining with the same profile UUID makes the new player load the data the old one
        // saved on logout.
        UUID profile = player.m_20148_();
        // 30 is above the vanilla 20, so the check after relog shows that the stored value is kept
        // rather than capped.
        player.m_21153_(30.0F);
        game.logout(player);
        player = game.join("Tester", profile);
        game.tick();
        assertKeptAndResent();
        // Unlike respawn, relog keeps the run-down 10 mana and resends it.
        assertEquals(10.0F, ClientManaState.mana, 0.01F);
        assertEquals(30.0F, player.m_21223_(), 0.01F, "health above the vanilla 20 is kept");
    }
}
