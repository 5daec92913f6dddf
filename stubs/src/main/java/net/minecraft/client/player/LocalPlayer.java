// Plain stand-in of the host API for cyrator.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

/** The client-side player: its Input drives strafe/forward/jump each tick (after MovementInputUpdateEvent). */
public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_ = new Input(); // input

    public LocalPlayer(ClientLevel level, String name) { super(level, name); }

    @Override
    public void m_8107_() {
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        syncFieldAliases();
        f_20900_ = f_108618_.f_108566_;
        f_20902_ = f_108618_.f_108567_;
        m_6862_(f_108618_.f_108572_);
        m_20260_(f_108618_.f_108573_);
        super.m_8107_();
    }

    /** Health from the server: a drop plays the hurt animation and starts invulnerability. */
    public void hurtTo(float health) {
        syncFieldAliases();
        // Every update compares with the current health; Minecraft only sets the health on the
        // first update after spawning, without the hurt flash.
        float diff = m_21223_() - health;
        if (diff <= 0.0F) {
            m_21153_(health);
            if (diff < 0.0F) f_19802_ = 10;
        } else {
            f_20898_ = diff;
            f_19802_ = 20;
            m_21153_(health);
            f_20917_ = 10;
            f_20916_ = f_20917_;
        }
        syncFieldAliases();
    }
}
