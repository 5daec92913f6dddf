/*
 * Checks that server mana changes reach ClientManaState. A cast is sent directly as a
 * CastHeroSkillPacket, and an active item is used by pressing and releasing Z through the
 * launcher's keyboard handler. Each step is followed by ticks so the server applies it and syncs
 * the result back before the client state is compared.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyrator.client.ClientManaState;
import cyrator.network.CastHeroSkillPacket;
import cyrator.network.RpgNetwork;
import cyrator.rpg.RpgRegistry;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Mana spent and item mana regen reach the HUD state; keys Z X C V B use the active slots (the blood grenade's hold is ActiveItemsTest's). */
class ManaAndHotbarTest extends GameTest {
    /** The key goes down or up; the client's tick sends the packet, the server's next tick runs it. */
    private void key(int glfwKey, boolean down) {
        game.minecraft.f_91068_.keyPress(glfwKey, down);
        game.tick(2);
    }

    @Test
    void skillCastSpendsManaAndTheHudFollows() {
        float full = mana().getMana();
        assertEquals(full, ClientManaState.mana, 0.01);
        // The cost of 30 is given by the assert message below, not derived here.
        RpgNetwork.CHANNEL.sendToServer(new CastHeroSkillPacket(0, 0));
        game.tick(2);
        assertEquals(full - 30.0F, mana().getMana(), 0.01, "Meat Hook costs 30 mana");
        assertEquals(mana().getMana(), ClientManaState.mana, 0.01);
    }

    @Test
    void keyUsesTheActiveSlotAndRaisesManaRegen() {
        // Two clarities go into active slot 15, the slot key Z uses.
        CustomInventoryTest.click(player, 15, 0, new ItemStack(RpgRegistry.CLARITY_ITEM.get(), 2));
        float regen = mana().getRegen();
        key(GLFW.GLFW_KEY_Z, true);
        // Both press and release are sent; the use is checked only after the release.
        key(GLFW.GLFW_KEY_Z, false);
        assertEquals(1, inv().getSlot(15).m_41613_(), "one clarity used");
        // One clarity raises regen by 6.
        assertEquals(regen + 6.0F, mana().getRegen(), 0.01);
        assertEquals(mana().getRegen(), ClientManaState.regen, 0.01);
        assertTrue(player.m_21205_().m_41619_(), "the main hand is given back");
        mana().setMana(0);
        // A hundred ticks is 5 seconds at 20 ticks a second, and 5 × 6 gives the 30 mana expected
        // from empty.
        game.tick(100);
        assertEquals(30, mana().getMana(), 0.01, "Clarity's 6 mana a second");
    }
}
