/*
 * Base for every test. One launcher is booted statically and shared by all test classes in the
 * JVM, so anything a test leaves behind must be removed in leave. Before each test a fresh Tester
 * joins. After it, every player logs out, every non-player entity in a box covering the world
 * horizontally is discarded, and a final tick lets those removals take effect. The helpers read
 * the player's custom inventory, mana and gold capabilities.
 */
package cyrator;

import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.inventory.ICustomInventoryData;
import cyrator.rpg.GoldCapabilities;
import cyrator.rpg.IManaData;
import cyrator.rpg.ManaCapabilities;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import standin.Launcher;

/** Boots the launcher once per test JVM; each test gets a freshly joined client player and a level cleared of mobs. */
public abstract class GameTest {
    /**
     * Static so the boot happens once per test JVM rather than once per test.
     */
    protected static final Launcher game = Launcher.boot();
    protected ServerPlayer player;

    @BeforeEach
    void joinPlayer() {
        player = game.join("Tester");
        // One tick lets the join be processed before the test acts.
        game.tick();
    }

    @AfterEach
    void leave() {
        // Walks an array copy, so logging players out does not change the collection being
        // iterated.
        for (ServerPlayer p : game.players().toArray(new ServerPlayer[0])) game.logout(p);
        // The box spans ±3e7 horizontally and −512 to 512 vertically. Players are skipped, since
        // they were handled by logout above.
        for (Entity e : level().m_6443_(Entity.class, new AABB(-3.0E7, -512, -3.0E7, 3.0E7, 512, 3.0E7), e -> !(e instanceof Player))) {
            e.m_146870_();
        }
        game.tick();
    }

    protected ServerLevel level() {
        return game.server.m_129783_();
    }

    protected ICustomInventoryData inv() {
        // Returns null when the capability is absent, so callers then fail with a
        // NullPointerException.
        return player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).orElse(null);
    }

    protected IManaData mana() {
        return player.getCapability(ManaCapabilities.MANA_DATA).orElse(null);
    }

    protected int gold() {
        // Gives -1 when the capability is absent, which no real gold total would match.
        return player.getCapability(GoldCapabilities.GOLD_DATA).map(g -> g.getGold()).orElse(-1);
    }

    /** The text of every message the player has received so far, joined by new lines. */
    protected static String messages(Player p) {
        StringBuilder sb = new StringBuilder();
        p.receivedMessages.forEach(c -> sb.append(c.getString()).append('\n'));
        return sb.toString();
    }
}
