/*
 * Subscribes to player events for the cyrator mod: after login and after respawn it calls
 * HeroSkillSyncPacket.syncTo for the server player, and when a player entity is cloned it copies
 * the five equip slots and all unlocked skill ids from the old entity to the new one.
 */
package cyrator.rpg;

import cyrator.network.HeroSkillSyncPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator")
public final class HeroSkillSyncEvents {

    private HeroSkillSyncEvents() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        // Only server-side players are synced; other player instances are ignored.
        if (player instanceof ServerPlayer sp) {
            HeroSkillSyncPacket.syncTo(sp);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getEntity();
        if (player instanceof ServerPlayer sp) {
            HeroSkillSyncPacket.syncTo(sp);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer newPlayer)) return;
        if (!(event.getOriginal() instanceof ServerPlayer oldPlayer)) return;

        // Copy equip loadout
        for (int i = 0; i < 5; i++) {
            // Empty slots read as -1 and are written back as -1, so the new player's five slots
            // match the old ones exactly.
            HeroSkillData.setEquipped(newPlayer, i, HeroSkillData.getEquipped(oldPlayer, i));
        }

        // Copy unlocked skills
        for (int id : HeroSkillData.getUnlocked(oldPlayer)) {
            // For each id, unlock sets both the flag and the list entry on the new player.
            HeroSkillData.unlock(newPlayer, id);
        }
    }
}
