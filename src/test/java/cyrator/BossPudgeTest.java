/*
 * Spawns a Boss Pudge near the player and lets the real tick loop run its AI. The tests then check
 * what each ability leaves on the player, on a second player and on the dungeon record. bossAt
 * returns only once the boss has chosen the player as its target, so every test starts from a
 * known AI state. The waits after that are loops with upper bounds, because their timing depends
 * on when the AI scans.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.*;

import cyrator.entity.BossPudgeEntity;
import cyrator.entity.HookProjectileEntity;
import cyrator.init.ModEntities;
import cyrator.network.HeroSkillSyncPacket;
import cyrator.rpg.HeroSkillData;
import cyrator.worldgen.DungeSavedData;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Boss Pudge hooks, rots, dismembers and hits; its death clears its dungeon record. */
class BossPudgeTest extends GameTest {
    /**
     * Places the boss dz blocks along +z with yaw 180 and ticks up to 200 times until it has a
     * target. The test fails if that target is anything but the player, or if there is none.
     */
    private BossPudgeEntity bossAt(double dz) {
        BossPudgeEntity b = ModEntities.BOSS_PUDGE.get().m_20615_(level());
        b.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_() + dz, 180, 0);
        level().m_7967_(b);
        for (int i = 0; i < 200 && b.m_5448_() == null; i++) game.tick(); // it looks for a target now and then
        assertSame(player, b.m_5448_());
        return b;
    }

    @Test
    void hooksAPlayerFromRange() {
        // The boss starts 12 blocks away and must launch a hook within 12 ticks. The check counts
        // any hook entity within 30 blocks of its box.
        Vec3 start = player.m_20182_();
        BossPudgeEntity boss = bossAt(12);
        float health = player.m_21223_();
        boolean hookSeen = false;
        for (int i = 0; i < 12 && !hookSeen; i++) {
            game.tick();
            hookSeen = !level().m_6443_(HookProjectileEntity.class, boss.m_20191_().m_82400_(30), h -> true).isEmpty();
        }
        assertTrue(hookSeen);
        // Thirty ticks later the player must be more than 4 blocks from the start and have lost
        // health.
        game.tick(30);
        assertTrue(player.m_20182_().m_82554_(start) > 4.0, "pulled " + player.m_20182_().m_82554_(start));
        assertTrue(player.m_21223_() < health);
    }

    @Test
    void rotDismemberAndMeleeUpClose() {
        // The extra 500 max health, filled straight away, keeps the player alive through the rot,
        // the pull and the melee.
        player.m_21051_(Attributes.f_22276_).m_22118_(new AttributeModifier(UUID.randomUUID(), "outlast the fight", 500, AttributeModifier.Operation.ADDITION));
        player.m_21153_(player.m_21233_());
        BossPudgeEntity boss = bossAt(2);
        ServerPlayer creative = game.join("Creative");
        creative.m_150110_().f_35937_ = creative.m_150110_().f_35934_ = true;
        // The second player is in creative with both ability flags set and stands 1.5 blocks
        // beside the boss. They must keep full health after the 10 rot ticks.
        creative.m_6021_(boss.m_20185_() + 1.5, boss.m_20186_(), boss.m_20189_());
        float health = player.m_21223_();
        game.tick(10);
        assertTrue(boss.isRotVisualActive());
        assertTrue(player.m_21223_() < health);
        assertEquals(creative.m_21233_(), creative.m_21223_(), "a creative player beside the boss takes no rot");
        assertNotNull(player.m_21051_(Attributes.f_22279_).m_22111_(UUID.fromString("9eb4ab74-2438-45cd-9f36-654f8bc262a9"))); // rot slow
        for (int i = 0; i < 65 && player.m_20270_(boss) >= 1.9; i++) game.tick(); // when the channel starts depends on the AI's target scan
        assertTrue(player.m_20270_(boss) < 1.9, "dismember pulls to " + player.m_20270_(boss));
        game.tick(80); // dismember lasts 65 ticks, then melee
        // The boss must be recorded as the player's last attacker, which is the proof that a melee
        // hit landed after the channel.
        assertSame(boss, player.m_21188_(), "hp " + player.m_21223_() + "/" + player.m_21233_());
    }

    @Test
    void deathByAPlayersHookClearsTheDungeonBossRecord() {
        BossPudgeEntity boss = ModEntities.BOSS_PUDGE.get().m_20615_(level());
        // The boss's health is set to 2 only after its first tick, so one hook hit kills it.
        boss.m_21557_(true);
        boss.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 8, 0, 0);
        level().m_7967_(boss);
        game.tick(); // distance scaling sets its health on its first tick
        boss.m_21153_(2.0F);
        BlockPos invocation = new BlockPos(0, 64, 8);
        DungeSavedData data = DungeSavedData.get(level());
        // Marking it as the active boss for the invocation at 0 64 8 lets the test see that its
        // death removes that entry.
        data.markActiveBossForInvocation(invocation, boss.m_20148_());
        // The client looks along +z, at the boss 8 blocks ahead, before the skill_1 key casts the
        // synced skill.
        game.minecraft.f_91074_.m_146922_(0);
        game.minecraft.f_91074_.m_146926_(0);
        HeroSkillData.setEquipped(player, 0, 0); // Meat Hook on key 1 (casting it checks no unlock)
        HeroSkillSyncPacket.syncTo(player);
        game.tick();
        KeyMapping.m_90835_(KeyMapping.byName("key.cyrator.skill_1").getKey());
        game.tick(40);
        assertTrue(boss.m_21224_(), boss.m_21223_() + " " + messages(player));
        assertNull(data.getActiveBossForInvocation(invocation));
    }
}
