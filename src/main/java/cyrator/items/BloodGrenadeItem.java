/*
 * Thrown by releasing a held use: using the item only starts the use, and everything else happens
 * on release. On the server, release hurts the thrower, spawns a BloodGrenadeEntity just below eye
 * height, aimed along the player's pitch and yaw at SPEED, and removes one from the stack. A use
 * duration of 72000 ticks means release normally comes from the player letting go.
 */
package cyrator.items;

import cyrator.entity.BloodGrenadeEntity;
import cyrator.init.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BloodGrenadeItem extends DotaItem {
    public static final float SPEED = 1.0f;
    public static final float GRAVITY = 0.03f;
    public static final double MAX_RANGE = 10.0;

    public BloodGrenadeItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // No side check here, so the use starts on both client and server and plays the bow
        // animation while held.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (level.f_46443_) return;
        if (!(entity instanceof ServerPlayer sp)) return;
        if (!(level instanceof ServerLevel serverLevel)) return;

        // The thrower takes 10 damage on every release, however long the item was held, since
        // timeLeft is never read.
        sp.m_6469_(sp.m_269291_().m_269425_(), 10.0f);

        BloodGrenadeEntity grenade =
                new BloodGrenadeEntity(ModEntities.BLOOD_GRENADE.get(), serverLevel);
        grenade.m_5602_(sp);
        Vec3 origin = sp.m_146892_();
        grenade.m_6034_(origin.f_82479_, origin.f_82480_ - 0.1, origin.f_82481_);
        // The eye position is handed to the grenade separately from its spawn point, which sits
        // 0.1 lower.
        grenade.setOrigin(origin);
        grenade.m_37251_(sp, sp.m_146909_(), sp.m_146908_(), 0.0f, SPEED, 0.0f);
        serverLevel.m_7967_(grenade);

        stack.m_41774_(1);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }
}
