/*
 * Teleports the server player up to MAX_DISTANCE blocks along their look direction, using a block
 * ray cast that ignores fluids. canBlink first checks three game-time deadlines kept in persistent
 * data. After a blink by a non-creative player, a new deadline is written there and the item gets
 * a matching cooldown.
 */
package cyrator.items;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BlinkDaggerItem extends DotaItem {
    private static final double MAX_DISTANCE = 20.0;

    public BlinkDaggerItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        if (!canBlink(sp)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        Vec3 start = sp.m_146892_();
        Vec3 look = sp.m_20154_().m_82541_();
        Vec3 end = start.m_82549_(look.m_82490_(MAX_DISTANCE));

        BlockHitResult hit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
        Vec3 target = end;
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            target = hit.m_82450_();
        }
        // When a block was hit, the destination moves half a block back toward the player from the
        // hit point. A clear path keeps the full 20-block end point.
        target = (hit.m_6662_() == HitResult.Type.BLOCK)
                ? target.m_82546_(look.m_82490_(0.5))
                : target;

        sp.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);

        if (!sp.m_7500_()) {
            // Stored as absolute game time: a blink at tick 1000 stores 1240, which canBlink
            // compares against. The item cooldown of the same 240 ticks mirrors it on the player's
            // cooldown tracker.
            sp.getPersistentData().m_128356_("d2w_blink_cd_until", sp.m_9236_().m_46467_() + 240L);
            sp.m_36335_().m_41524_(this, 240);
        }

        return InteractionResultHolder.m_19096_(stack);
    }

    private static boolean canBlink(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        long rodEnd = player.getPersistentData().m_128454_("d2w_rod_end");
        long blockUntil = player.getPersistentData().m_128454_("d2w_blink_block_until");
        long cdUntil = player.getPersistentData().m_128454_("d2w_blink_cd_until");
        // Missing keys read as 0, so a player with no stored deadlines can always blink. Creative
        // mode skips only the own cooldown, not the block or rod deadlines.
        return now >= blockUntil && (player.m_7500_() || now >= cdUntil) && now >= rodEnd;
    }
}
