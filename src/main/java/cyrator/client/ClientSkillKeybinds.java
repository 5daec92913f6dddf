/*
 * Defines four skill key mappings, with default keys 1 to 4, and turns their presses into skill
 * casts on each client tick. A press looks up the skill equipped in the matching slot and starts a
 * local visual prediction for skill ids 0 and 1. It then sends a CastHeroSkillPacket to the
 * server. On the first tick that has a local player, the first four vanilla hotbar mappings are
 * rebound once.
 */
package cyrator.client;

import com.mojang.blaze3d.platform.InputConstants;

import cyrator.CyraTor;
import cyrator.network.CastHeroSkillPacket;
import cyrator.network.RpgNetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Keys 1..4 for quick use of equipped hero skills.
 */
public final class ClientSkillKeybinds {
    private static final String CAT = "key.categories.cyrator.skills";
    private static final KeyMapping SKILL_1 = new KeyMapping("key.cyrator.skill_1", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_1, CAT);
    private static final KeyMapping SKILL_2 = new KeyMapping("key.cyrator.skill_2", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_2, CAT);
    private static final KeyMapping SKILL_3 = new KeyMapping("key.cyrator.skill_3", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_3, CAT);
    // Vanilla mapping: key 4 = inventory hotbar 4.
    private static final KeyMapping SKILL_ULTIMATE = new KeyMapping("key.cyrator.skill_ultimate", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_4, CAT);
    /**
     * The flag is static, so the vanilla rebinding happens at most once per game process, not once
     * per world join.
     */
    private static boolean vanillaHotbarKeysReset = false;

    private ClientSkillKeybinds() {}

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(SKILL_1);
        event.register(SKILL_2);
        event.register(SKILL_3);
        event.register(SKILL_ULTIMATE);
    }

    /**
     * With no local player the method exits before the reset, so the rebinding waits until a
     * player exists.
     */
    public static void onClientTick() {
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (!vanillaHotbarKeysReset) {
            resetVanillaHotbarKeys(mc);
        }
        // While mc.f_91080_ is non-null, no presses are read. Otherwise each while loop calls
        // triggerSkillSlot once per true result of m_90859_, so several presses in one tick each
        // cast. The ultimate key sends slot index 4, and no key here sends slot 3.
        if (mc.f_91080_ != null) return;

        while (SKILL_1.m_90859_()) triggerSkillSlot(0);
        while (SKILL_2.m_90859_()) triggerSkillSlot(1);
        while (SKILL_3.m_90859_()) triggerSkillSlot(2);
        while (SKILL_ULTIMATE.m_90859_()) triggerSkillSlot(4);
    }

    /**
     * A negative skill id means the slot is empty, and nothing happens. The local effects run
     * before the packet is sent without waiting for any reply. They still run when
     * RpgNetwork.CHANNEL is null and the packet is skipped.
     */
    private static void triggerSkillSlot(int slot) {
        int skill = ClientHeroSkillState.getEquippedSkill(slot);
        if (skill < 0) return;
        var mc = Minecraft.m_91087_();
        // Сразу чуть поднимаем правую руку как визуальный прогноз броска.
        if (mc.f_91074_ != null && skill == 0) {
            // Skill id 0 starts a local hook cast for this player's entity id and swings the main
            // hand before the server has answered.
            ClientHookCastState.startLocal(mc.f_91074_.m_19879_(), 4);
            mc.f_91074_.m_21011_(InteractionHand.MAIN_HAND, true);
        }
        // Локально ожидаем беззвучный урон от Rot.
        if (mc.f_91074_ != null && skill == 1) {
            ClientRotEffectRenderer.expectSilentLocalRotHurt(mc.f_91074_.m_19879_(), 20);
        }
        if (RpgNetwork.CHANNEL != null) {
            RpgNetwork.CHANNEL.sendToServer(new CastHeroSkillPacket(slot, skill));
        }
    }

    /**
     * Rebinds entries 0 to 3 of mc.f_91066_.f_92056_ to InputConstants.f_84822_, then calls
     * KeyMapping.m_90854_ and m_92169_. The log records this as clearing vanilla hotbar keys 1 to
     * 4. The flag is set only after these calls, so if one of them throws, the reset is retried on
     * the next tick.
     */
    private static void resetVanillaHotbarKeys(net.minecraft.client.Minecraft mc) {
        for (int i = 0; i < 4; i++) {
            mc.f_91066_.f_92056_[i].m_90848_(InputConstants.f_84822_);
        }
        KeyMapping.m_90854_();
        mc.f_91066_.m_92169_();
        vanillaHotbarKeysReset = true;
        CyraTor.LOGGER.info("[D2W] Vanilla hotbar keys 1..4 cleared for skill keybinds.");
    }
}
