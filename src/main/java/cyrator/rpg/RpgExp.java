/*
 * Grants RPG experience only for positive amounts and only to ServerPlayer instances, passing them
 * to RpgEvents.giveExp.
 */
package cyrator.rpg;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class RpgExp {

    public static void giveDotaExp(Player player, int amount) {
        if (amount <= 0) return;
        if (!(player instanceof ServerPlayer sp)) return;

        RpgEvents.giveExp(sp, amount);
    }
}
