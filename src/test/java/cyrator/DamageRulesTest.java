/*
 * Checks the damage model's numbers by landing real hits through CombatTest's static helpers
 * (spawn, spawnAhead, slot, hit, damage) and comparing health changes with formulas written in the
 * asserts. Each test sets one condition (mob armour, an equipped item, distance from the origin, a
 * second player) and traces a single hit through it. magicHit gives the direct hit used for the
 * resistance check.
 */
package cyrator;

import static cyrator.CombatTest.*;
import static org.junit.jupiter.api.Assertions.*;

import cyrator.rpg.RpgRegistry;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Skeleton;
import org.junit.jupiter.api.Test;

/** Rules of the damage model and of mob scaling by distance, through real hits. */
class DamageRulesTest extends GameTest {

    @Test
    void armourCurveReducesByPointZeroSixPerPoint() {
        Skeleton mob = spawnAhead(player);
        // The skeleton gets 10 armour, the same figure the host formula below is computed with.
        mob.m_21051_(Attributes.f_22284_).m_22100_(10.0);
        float d = damage(player);
        // the host's own armour step first (armour 10, no toughness), then the mod's curve: 0.6 / 1.6 off
        float vanilla = d * (1.0F - Math.max(2.0F, 10.0F - d / 2.0F) / 25.0F);
        // Armour 10 gives 10 × 0.06 = 0.6, and 0.6 / 1.6 = 0.375 is taken off, which leaves the
        // 0.625 factor.
        assertEquals(vanilla * 0.625F, hit(mob), 1.0E-3F);
    }

    @Test
    void morbidMaskHealsEighteenPercentOfTheHit() {
        Skeleton mob = spawnAhead(player);
        slot(player, 0, RpgRegistry.MORBID_MASK_ITEM.get());
        // Health is set to 10 so the heal stays below max and is measured in full.
        player.m_21153_(10.0F);
        float dealt = hit(mob);
        assertEquals(10.0F + dealt * 0.18F, player.m_21223_(), 1.0E-3F);
    }

    @Test
    void farMobsKeepHealthAboveTheAttributeCapInAPool() {
        // Each 250 blocks along X is one step, so 25000 blocks is step 100, and 2000 / 100 gives
        // 20 health per step.
        Skeleton mob = spawn(250.0 * 100 + 0.5, player.m_20186_(), 0.5); // step 100: +2000 max health
        // The player stands 2 blocks from the mob so the hit lands and the scaling ticks run near
        // both.
        player.m_6021_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_() - 2.0);
        game.tick(21);
        assertEquals(1000.0 + 20.0, mob.m_21233_(), 1.0E-3); // the attribute takes at most 1000 of the bonus
        // The other 1000 of the 2000 bonus is kept in the mob's persistent data as the pool's
        // maximum.
        assertEquals(1000.0, mob.getPersistentData().m_128459_("d2w_mob_extra_hp_max"), 1.0E-3);
        hit(mob);
        // The attribute health stays at 1020 because the hit is taken from the pool.
        assertEquals(1020.0F, mob.m_21223_(), 1.0E-3F, "the pool absorbs first");
        assertTrue(mob.getPersistentData().m_128459_("d2w_mob_extra_hp_cur") < 1000.0);
    }

    @Test
    void cloakAddsTwentyRawPointsOfMagicResistance() {
        ServerPlayer bob = game.join("Bob");
        slot(bob, 0, RpgRegistry.CLOAK_ITEM.get());
        float plain = magicHit(player), cloaked = magicHit(bob);
        // taken = amount * 100 / (100 + raw), so amount / taken - 1 is raw / 100
        assertEquals(20.0F, 100.0F * (10.0F / cloaked - 10.0F / plain), 1.0E-2F);
    }

    static float magicHit(ServerPlayer p) {
        float before = p.m_21223_();
        p.m_6469_(p.m_269291_().m_269425_(), 10.0F);
        return before - p.m_21223_();
    }
}
