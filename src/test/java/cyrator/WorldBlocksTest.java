/*
 * Exercises three placeable world features through the same paths a player uses. useOn clicks a
 * block's top face through the client's game mode and ticks once, and near collects entities
 * around the player. The rune stand test checks that experience is granted once and that the rune
 * comes back after a fixed delay. The invocation test sends a confirm packet and checks four
 * things: the gold deducted, one boss spawned, the boss recorded in saved data, and a far position
 * refused. The dummy test spawns a dummy from its egg, hits it, and reads the damage from its
 * name.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.*;

import cyrator.entity.BossPudgeEntity;
import cyrator.entity.BoxingDummyEntity;
import cyrator.network.InvocationActionPacket;
import cyrator.network.RpgNetwork;
import cyrator.rpg.GoldCapabilities;
import cyrator.rpg.IRpgData;
import cyrator.rpg.RpgCapabilities;
import cyrator.rpg.RpgRegistry;
import cyrator.rpg.RuneStandBlockEntity;
import cyrator.worldgen.DungeSavedData;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The rune stand, the invocation's paid summon (its screen is ScreensTest's) and the boxing dummy (the test item's area is ActiveItems2Test's). */
class WorldBlocksTest extends GameTest {
    /**
     * Clicks the centre of the block's top face (y + 1.0) with the main hand. The single tick
     * afterwards lets the server half of the action and the client sync run before a test reads
     * any state.
     */
    private void useOn(BlockPos pos) {
        game.minecraft.f_91072_.m_233732_(game.minecraft.f_91074_, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5), Direction.UP, pos, false));
        game.tick();
    }

    private <T extends net.minecraft.world.entity.Entity> List<T> near(Class<T> type, double r) {
        // Grows the player's bounding box by r on every side, so r is a margin around the player
        // rather than a radius, and the predicate keeps every entity found.
        return level().m_6443_(type, player.m_20191_().m_82400_(r), e -> true);
    }

    @Test
    void runeStandGrantsExpOnceThenRespawnsItsRune() {
        BlockPos pos = new BlockPos(2, 64, 40);
        level().m_7731_(pos, RpgRegistry.RUNE_STAND_BLOCK.get().m_49966_(), 3);
        IRpgData data = player.getCapability(RpgCapabilities.RPG_DATA).orElse(null);
        useOn(pos);
        // The values are captured after the first use so the second use can be compared against
        // them exactly.
        int level = data.getLevel(), exp = data.getExp();
        assertEquals(2, level); // 400 exp: 200 to level 2, then the rest
        assertEquals(200, exp);
        useOn(pos); // no rune: nothing more
        assertEquals(level, data.getLevel());
        assertEquals(exp, data.getExp());
        RuneStandBlockEntity be = (RuneStandBlockEntity) level().m_7702_(pos);
        // Counting the tick inside each useOn, the rune is still missing 5992 ticks after it was
        // taken and present by 6002, which pins the respawn delay into that window.
        game.tick(5990);
        assertFalse(be.hasRune());
        game.tick(10);
        assertTrue(be.hasRune());
    }

    @Test
    void invocationTakesGoldAndSummonsBossPudge() {
        BlockPos pos = new BlockPos(3, 64, -30);
        level().m_7731_(pos, RpgRegistry.INVOCATION_BLOCK.get().m_49966_(), 3);
        int cost = InvocationActionPacket.computeSummonGoldCost(pos); // grows with the distance from 0,0
        // Giving exactly 500 more than the cost means a balance of 500 afterwards proves that only
        // the cost was taken.
        player.getCapability(GoldCapabilities.GOLD_DATA).ifPresent(g -> g.setGold(cost + 500));
        RpgNetwork.CHANNEL.sendToServer(new InvocationActionPacket(InvocationActionPacket.ACTION_CONFIRM, pos, 0));
        game.tick(2);
        // The search box is centred on the invocation block with an 8-block margin, not on the
        // player.
        List<BossPudgeEntity> bosses = level().m_6443_(BossPudgeEntity.class, new AABB(pos).m_82400_(8), e -> true);
        assertEquals(1, bosses.size());
        assertEquals(500, player.getCapability(GoldCapabilities.GOLD_DATA).map(g -> g.getGold()).orElse(-1));
        // The saved data must map this invocation block's position to the summoned boss's UUID.
        assertEquals(bosses.get(0).m_20148_(), DungeSavedData.get(level()).getActiveBossForInvocation(pos));

        BlockPos far = new BlockPos(40000, 64, 40000); // in a chunk that no one has loaded
        // The same confirm aimed at a far position must be answered with a chat message instead of
        // a summon.
        RpgNetwork.CHANNEL.sendToServer(new InvocationActionPacket(InvocationActionPacket.ACTION_CONFIRM, far, 0));
        game.tick(2);
        assertTrue(messages(player).contains("Too far from invocation block"));
    }

    @Test
    void boxingDummyFromItsEggCountsDamage() {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(RpgRegistry.BOXING_DUMMY_SPAWN_EGG.get()));
        // The egg is used on the ground block at y 63, so the dummy appears on its top face within
        // 4 blocks of the player.
        useOn(new BlockPos(0, 63, 2));
        List<BoxingDummyEntity> dummies = near(BoxingDummyEntity.class, 4);
        assertEquals(1, dummies.size());
        BoxingDummyEntity dummy = dummies.get(0);
        // The attack goes through the client's game mode, so it reaches the server copy of the
        // dummy.
        game.minecraft.f_91072_.m_105223_(game.minecraft.f_91074_, dummy);
        game.tick(25);
        String name = dummy.m_7755_().getString();
        // A name ending in "Total: 0.0" would mean the hit was not counted; the name is passed as
        // the failure message.
        assertTrue(name.startsWith("DPS: ") && !name.endsWith("Total: 0.0"), name);
        // The dummy must still be alive after taking the hit.
        assertTrue(dummy.m_6084_());
    }
}
