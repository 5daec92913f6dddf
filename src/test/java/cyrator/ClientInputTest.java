/*
 * Taps real number keys through the client keyboard handler and checks two things: the equipped
 * skill is cast on the server, and the hotbar selection does not move.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cyrator.network.HeroSkillSyncPacket;
import cyrator.rpg.HeroSkillData;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The registered skill keys send their packets when pressed in game, and no longer pick a hotbar slot (the active-slot keys are ManaAndHotbarTest's). */
class ClientInputTest extends GameTest {
    /**
     * Sends a press and then a release as one tap. The cast appears only once ticks run.
     */
    private void press(int key) {
        game.minecraft.f_91068_.keyPress(key, true);
        game.minecraft.f_91068_.keyPress(key, false);
    }

    @Test
    void skillKeyCastsEquippedSkill() {
        HeroSkillData.unlock(player, 0);
        HeroSkillData.setEquipped(player, 0, 0);
        HeroSkillSyncPacket.syncTo(player);
        game.tick();
        // Selecting hotbar slot 3 first lets the last assertion tell whether key 1 changed it.
        game.minecraft.f_91074_.m_150109_().f_35977_ = 3;

        press(GLFW.GLFW_KEY_1);
        game.tick(2);
        assertEquals("meat_hook", player.getPersistentData().m_128461_("d2w_cast_bar_id"), "key 1 sent CastHeroSkillPacket(0, hook)");
        assertEquals(3, game.minecraft.f_91074_.m_150109_().f_35977_, "key 1 no longer picks a hotbar slot");
    }
}
