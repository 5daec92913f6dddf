// Plain stand-in of the host API for cyrator.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * The client's actions: each runs the client half here (Forge event, client-side item/block/entity code)
 * and then hands the action to the server half, as the packet would.
 */
public class MultiPlayerGameMode {
    /** The server half of each action (the launcher runs the host flows on the server player). */
    public interface ServerActions {
        void attack(Player player, Entity target);

        void useItem(Player player, InteractionHand hand);

        void useItemOn(Player player, InteractionHand hand, BlockHitResult hit);

        void interact(Player player, Entity target, InteractionHand hand);

        void releaseUsingItem(Player player);
    }

    private final Minecraft minecraft;
    private final ServerActions server;

    public MultiPlayerGameMode(Minecraft minecraft, ServerActions server) {
        this.minecraft = minecraft;
        this.server = server;
    }

    public void m_105223_(Player player, Entity target) {
        // Only the server half attacks; Minecraft also runs the attack on the client player unless
        // spectating.
        server.attack(player, target);
        player.m_36334_();
    }

    public InteractionResult m_233721_(Player player, InteractionHand hand) {
        InteractionResult result = InteractionResult.PASS;
        ItemStack stack = player.m_21120_(hand);
        if (!player.m_36335_().m_41519_(stack.m_41720_())) {
            PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                result = event.getCancellationResult();
            } else {
                // The stack returned by use is dropped here; Minecraft puts it into the hand when
                // it differs from the held one.
                result = stack.m_41682_(minecraft.f_91073_, player, hand).m_19089_();
            }
        }
        server.useItem(player, hand);
        return result;
    }

    public InteractionResult m_233732_(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result;
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_(), hit);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            result = event.getCancellationResult();
        } else {
            // The block is always used first, sneaking or not; Minecraft skips the block when the
            // player sneaks holding an item in either hand.
            result = minecraft.f_91073_.m_8055_(hit.m_82425_()).m_60664_(minecraft.f_91073_, player, hand, hit);
            if (!result.m_19077_()) {
                ItemStack stack = player.m_21120_(hand);
                result = stack.m_41619_() ? InteractionResult.PASS : stack.m_41661_(new UseOnContext(player, hand, hit));
            }
        }
        server.useItemOn(player, hand, hit);
        return result;
    }

    public InteractionResult m_105226_(Player player, Entity target, InteractionHand hand) {
        InteractionResult result;
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            result = event.getCancellationResult();
        } else {
            result = player.m_36157_(target, hand);
        }
        server.interact(player, target, hand);
        return result;
    }

    public void m_105277_(Player player) {
        server.releaseUsingItem(player);
        player.m_21253_();
    }
}
