/*
 * Runs /rpg subcommands as the test player through the launcher's command runner and checks their
 * effects on game state. Each test reads three things: the integer result (0 on failure, 1 on
 * success here), stun state from RpgEvents, and the player's chat log through messages. Refusal is
 * proved by all three together: the result is 0, no stun or boss appears, and the log holds the
 * parser's error.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.*;

import cyrator.entity.BossPudgeEntity;
import cyrator.init.ModEntities;
import cyrator.rpg.RpgEvents;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The /rpg subcommands and their permission checks. */
class CommandTest extends GameTest {
    /**
     * Counts BossPudgeEntity instances in a region around the player widened by 6. The spawn test
     * expects exactly one, so it relies on GameTest.leave discarding every non-player entity after
     * each test.
     */
    private int bossesNear() {
        return level().m_6443_(BossPudgeEntity.class, player.m_20191_().m_82400_(6), e -> true).size();
    }

    @Test
    void operatorCommandsNeedPermissionLevelTwo() {
        ServerPlayer other = game.join("Other");
        // Each line runs at level 0, below the level two the test name requires, so every one must
        // be rejected.
        for (String line : new String[] {"/rpg stun Other", "/rpg stunlook", "/rpg tpdunge", "/rpg spawnbosspudge"})
            assertEquals(0, game.command(player, line, 0), line);
        assertFalse(RpgEvents.isBasherStunned(other));
        assertEquals(0, bossesNear());
        // The limit -1 keeps trailing empty pieces, so the piece count minus one equals the number
        // of occurrences even when the log ends with the phrase. Four commands were refused, so
        // four occurrences are expected.
        assertEquals(4, messages(player).split("Unknown or incomplete command", -1).length - 1, messages(player)); // refused before running
    }

    @Test
    void stunNamesItsTargetOrFails() {
        ServerPlayer other = game.join("Other");
        // Without a level argument the call returns 0 here; a missing or unknown target fails with
        // no side effect.
        assertEquals(0, game.command(player, "/rpg stun")); // no target
        assertEquals(0, game.command(player, "/rpg stun Nobody"));
        assertFalse(RpgEvents.isBasherStunned(other));
        assertEquals(1, game.command(player, "/rpg stun Other 40", 2));
        assertTrue(RpgEvents.isBasherStunned(other));
        assertTrue(messages(other).contains("You are stunned for 40 ticks"));
        // 41 ticks is one more than the 40-tick stun from the message above, so the stun has
        // surely run out.
        game.tick(41);
        assertFalse(RpgEvents.isBasherStunned(other));
    }

    @Test
    void stunlookStunsWhatThePlayerLooksAt() {
        // These two calls match dummyAhead in HeroSkillTest, which leave the client looking along
        // +Z, so the boss placed 10 blocks along +Z is in the crosshair.
        game.minecraft.f_91074_.m_146922_(0);
        game.minecraft.f_91074_.m_146926_(0);
        game.tick();
        assertEquals(0, game.command(player, "/rpg stunlook", 2));
        // Nothing stands in view yet, so the first try fails with the range message.
        assertTrue(messages(player).contains("No living target in crosshair within 32 blocks"), messages(player));
        BossPudgeEntity boss = ModEntities.BOSS_PUDGE.get().m_20615_(level());
        boss.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 10, 180, 0);
        level().m_7967_(boss);
        assertEquals(1, game.command(player, "/rpg stunlook 30", 2));
        assertTrue(RpgEvents.isBasherStunned(boss));
    }

    @Test
    void spawnbosspudgeSpawnsAtThePlayer() {
        assertEquals(1, game.command(player, "/rpg spawnbosspudge", 2));
        assertEquals(1, bossesNear());
    }
}
