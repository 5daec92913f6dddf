// Plain stand-in of the host API for cyrator.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;

/** A bow; the stand-in has no arrow items, so a bow always has ammunition. */
public class BowItem extends Item {
    public BowItem(Item.Properties p) { super(p); }
    @Override public int m_8105_(ItemStack stack) { return 72000; }
    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.BOW; }
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // No arrow check or ArrowNockEvent here, unlike the host, which cannot draw without arrows
        // outside creative.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }
    /** Posts ArrowLooseEvent, then shoots an arrow whose speed grows with the draw time. */
    @Override public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return;
        ArrowLooseEvent event = new ArrowLooseEvent(player, stack, level, m_8105_(stack) - timeLeft, true);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getCharge() < 0) return;
        float power = m_40661_(event.getCharge());
        if (power < 0.1F || level.f_46443_) return;
        Arrow arrow = new Arrow(level, player);
        arrow.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, power * 3.0F, 1.0F);
        if (power == 1.0F) arrow.m_36762_(true);
        // Unlike the host: no enchantment effects, durability loss, arrow use or sound.
        level.m_7967_(arrow);
    }
    public static float m_40661_(int charge) { float f = charge / 20.0F; f = (f * f + f * 2.0F) / 3.0F; return Math.min(f, 1.0F); }
}
