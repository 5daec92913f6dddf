/*
 * Drives hero skills three ways. HeroSkillActionPacket buys, upgrades, equips and clears;
 * HeroSkillData calls followed by HeroSkillSyncPacket.syncTo set a loadout directly; and key
 * presses through named key mappings start casts from the client. Results are read from
 * ClientHeroSkillState, ClientCastBarState, ClientRotState and from the target boss's position and
 * health. As these tests use them, skill 0 is Meat Hook, skill 1 Rot and skill 3 Dismember, in
 * slot 4 for the ultimate key.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.*;

import cyrator.client.ClientCastBarState;
import cyrator.client.ClientHeroSkillState;
import cyrator.client.ClientRotState;
import cyrator.entity.BossPudgeEntity;
import cyrator.init.ModEntities;
import cyrator.network.HeroSkillActionPacket;
import cyrator.network.HeroSkillSyncPacket;
import cyrator.network.RpgNetwork;
import cyrator.rpg.HeroSkillData;
import cyrator.rpg.ManaCapabilities;
import cyrator.rpg.RpgCapabilities;
import cyrator.rpg.RpgRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Hero skill actions by packet, casting by keys 1-4, sphere absorption. */
class HeroSkillTest extends GameTest {
    private void act(int action, int slot, int skill) {
        RpgNetwork.CHANNEL.sendToServer(new HeroSkillActionPacket(action, slot, skill));
        // Two ticks let the packet reach the server and the resulting sync come back before the
        // client state is read.
        game.tick(2);
    }

    /** Unlocks and equips through the server data, then syncs the client's loadout. */
    private void equip(int slot, int skill) {
        HeroSkillData.unlock(player, skill);
        HeroSkillData.setEquipped(player, slot, skill);
        // Without the sync the client would still hold the old loadout when a key is pressed.
        HeroSkillSyncPacket.syncTo(player);
        game.tick();
    }

    private static void press(String key) {
        KeyMapping.m_90835_(KeyMapping.byName("key.cyrator." + key).getKey());
        // Two ticks let the press travel from client to server and the cast begin.
        game.tick(2);
    }

    /** A boss without AI standing dz blocks in front of the player (who looks along +Z). */
    private BossPudgeEntity dummyAhead(double dz) {
        BossPudgeEntity b = ModEntities.BOSS_PUDGE.get().m_20615_(level());
        b.m_21557_(true);
        b.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_() + dz, 0, 0);
        level().m_7967_(b);
        // Client yaw and pitch are zeroed so the boss at +dz along Z is straight ahead.
        game.minecraft.f_91074_.m_146922_(0);
        game.minecraft.f_91074_.m_146926_(0);
        game.tick();
        return b;
    }

    @Test
    void buyUpgradeEquipAndClearWithSpheres() {
        player.m_150109_().m_36054_(new ItemStack(RpgRegistry.SPHERE_COMMON_ITEM.get(), 3));
        // Buying skill 0 takes one common sphere: 3 becomes 2.
        act(HeroSkillActionPacket.BUY, 0, 0);
        assertTrue(ClientHeroSkillState.isUnlocked(0));
        assertEquals(2, ClientHeroSkillState.getSphereCount(0));
        // The upgrade takes another: 2 becomes 1, and Meat Hook reaches level 1.
        act(HeroSkillActionPacket.UPGRADE, 0, 0);
        assertEquals(1, ClientHeroSkillState.getMeatHookUpgradeLevel());
        act(HeroSkillActionPacket.BUY, 0, 3); // the ultimate costs two, one is left
        assertFalse(ClientHeroSkillState.isUnlocked(3));
        // The failed buy leaves the count at 1.
        assertEquals(1, ClientHeroSkillState.getSphereCount(0));
        act(HeroSkillActionPacket.EQUIP, 3, 0); // slot 3 takes only the passive
        assertEquals(-1, ClientHeroSkillState.getEquippedSkill(3));
        act(HeroSkillActionPacket.EQUIP, 0, 0);
        assertEquals(0, ClientHeroSkillState.getEquippedSkill(0));
        act(HeroSkillActionPacket.CLEAR, 0, 0);
        assertEquals(-1, ClientHeroSkillState.getEquippedSkill(0));
    }

    @Test
    void sphereItemsAreAbsorbedIntoTheBank() {
        player.m_150109_().m_36054_(new ItemStack(RpgRegistry.SPHERE_RARE_ITEM.get(), 5));
        // Twelve ticks allow the absorption pass to run.
        game.tick(12);
        assertTrue(player.m_150109_().f_35974_.stream().noneMatch(s -> s.m_41720_() == RpgRegistry.SPHERE_RARE_ITEM.get() && !s.m_41619_()));
        // Rare spheres are counted in bank index 1, common ones in index 0.
        assertEquals(5, ClientHeroSkillState.getSphereCount(1));
    }

    @Test
    void meatHookPullsAndDamagesThenWaitsForCooldown() {
        equip(0, 0);
        BossPudgeEntity target = dummyAhead(10);
        press("skill_1");
        assertEquals("Meat Hook", ClientCastBarState.getLabel());
        // Forty ticks let the hook fly out 10 blocks and pull the target back to within 3.
        game.tick(40);
        assertTrue(target.m_20270_(player) < 3.0, "pulled to " + target.m_20270_(player));
        assertTrue(target.m_21223_() < target.m_21233_());
        press("skill_1");
        // A second press during the cooldown gives a chat message instead of a cast.
        assertTrue(messages(player).contains("Meat Hook CD: "), messages(player));
    }

    @Test
    void rotTogglesHurtsSlowsAndCostsHealth() {
        equip(1, 1);
        // Two blocks keeps the target inside Rot's area.
        BossPudgeEntity target = dummyAhead(2);
        double speed = target.m_21133_(Attributes.f_22279_);
        press("skill_2");
        assertTrue(ClientRotState.isActive(player.m_19879_()));
        // Twenty ticks of Rot must hurt and slow the target and also cost the caster health.
        game.tick(20);
        assertTrue(target.m_21223_() < target.m_21233_());
        assertTrue(target.m_21133_(Attributes.f_22279_) < speed);
        assertTrue(player.m_21223_() < player.m_21233_());
        assertEquals(player.m_21223_(), game.minecraft.f_91074_.m_21223_(), 1.0E-4); // silent health sync
        press("skill_2");
        assertFalse(ClientRotState.isActive(player.m_19879_()));
    }

    @Test
    void dismemberNeedsUnlockThenChannelsAPull() {
        player.getCapability(RpgCapabilities.RPG_DATA).ifPresent(d -> d.set(10, 0, 5000)); // max mana above the 60 it costs
        // Twenty-five ticks let the raised max mana take effect before mana is filled to it.
        game.tick(25);
        player.getCapability(ManaCapabilities.MANA_DATA).ifPresent(m -> m.setMana(m.getMaxMana()));
        BossPudgeEntity target = dummyAhead(2.5);
        HeroSkillData.setEquipped(player, 4, 3); // equipped but never unlocked
        HeroSkillSyncPacket.syncTo(player);
        game.tick();
        press("skill_ultimate");
        // Without the unlock the cast never starts, and five more ticks confirm the target is
        // untouched.
        assertNotEquals("Dismember", ClientCastBarState.getLabel());
        game.tick(5);
        assertEquals(target.m_21233_(), target.m_21223_());
        equip(4, 3);
        press("skill_ultimate");
        assertEquals("Dismember", ClientCastBarState.getLabel(), messages(player));
        // Sixty-five ticks let the channel run to its end.
        game.tick(65);
        assertTrue(target.m_21223_() < target.m_21233_());
        assertTrue(target.m_20270_(player) < 2.0, "pulled to " + target.m_20270_(player));
    }
}
