/*
 * Checks mixin effects through results seen on the client. Moving the mouse through the launcher's
 * mouse handler turns the local player unless a stun has reached the client. A RotSilentHurtPacket
 * marks one entity so its client copy shows no hurt animation when struck.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.*;

import cyrator.network.RotSilentHurtPacket;
import cyrator.network.RpgNetwork;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Skeleton;
import org.junit.jupiter.api.Test;

/** The mod's mixins as the agent applies them to the host: stun look lock, Rot hurt suppression (the attack strength accessor is CombatTest's). */
class MixinTest extends GameTest {
    @Test
    void stunnedLocalPlayerCannotTurnByMouse() {
        LocalPlayer lp = game.minecraft.f_91074_;
        float yaw = lp.m_146908_();
        game.minecraft.f_91067_.move(100.0, 0.0);
        // This control shows the mouse turns the player before any stun.
        assertNotEquals(yaw, lp.m_146908_(), 1.0E-3F);
        assertEquals(1, game.command(player, "/rpg stun Tester 5"));
        // One tick lets the 5-tick stun reach the client.
        game.tick();
        yaw = lp.m_146908_();
        game.minecraft.f_91067_.move(100.0, 0.0);
        assertEquals(yaw, lp.m_146908_(), 1.0E-3F);
        game.tick(6); // the stun ends and the client is told
        game.minecraft.f_91067_.move(100.0, 0.0);
        assertNotEquals(yaw, lp.m_146908_(), 1.0E-3F);
    }

    @Test
    void rotSuppressionCancelsTheClientHurtAnimation() {
        Skeleton quiet = CombatTest.spawn(player.m_20185_() - 1.0, player.m_20186_(), player.m_20189_() + 2.0);
        Skeleton loud = CombatTest.spawn(player.m_20185_() + 1.0, player.m_20186_(), player.m_20189_() + 2.0);
        game.tick();
        // Only quiet is marked; loud is the control, hit the same way.
        RpgNetwork.sendToClient(player, new RotSilentHurtPacket(quiet.m_19879_(), 40));
        game.tick();
        quiet.m_6469_(quiet.m_269291_().m_269425_(), 1.0F);
        loud.m_6469_(loud.m_269291_().m_269425_(), 1.0F);
        game.tick();
        // The client copy of quiet keeps this field at 0, while loud's rises above 0 from the same
        // hit.
        assertEquals(0, ((LivingEntity) game.minecraft.f_91073_.m_6815_(quiet.m_19879_())).f_20916_);
        assertTrue(((LivingEntity) game.minecraft.f_91073_.m_6815_(loud.m_19879_())).f_20916_ > 0);
    }
}
