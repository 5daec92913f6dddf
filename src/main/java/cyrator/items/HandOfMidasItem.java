/*
 * Keeps a per-stack charge count and a recharge deadline in the stack's tag. m_6883_ refills the
 * count and m_6880_ spends it on a living target. Both read a missing TAG_CHARGES as MAX_CHARGES.
 * m_6883_ removes TAG_NEXT_CHARGE whenever the stack is full, so a deadline only lingers while
 * charges are below the maximum.
 */
package cyrator.items;

import cyrator.rpg.RpgEvents;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class HandOfMidasItem extends DotaItem {
  public static final String TAG_CHARGES = "d2w_midas_charges";
  public static final String TAG_NEXT_CHARGE = "d2w_midas_next";

  public static final int MAX_CHARGES = 2;
  public static final int RECHARGE_TICKS = 5200;

  public HandOfMidasItem(Item.Properties props) {
    super(props);
  }

  @Override
  public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    if (level.f_46443_) return;
    CompoundTag tag = stack.m_41784_();

    // A stack without the key counts as full and gets MAX_CHARGES written, so later reads find a
    // stored value.
    int charges = tag.m_128441_(TAG_CHARGES) ? tag.m_128451_(TAG_CHARGES) : MAX_CHARGES;
    if (!tag.m_128441_(TAG_CHARGES)) {
      tag.m_128405_(TAG_CHARGES, charges);
    }

    if (charges >= MAX_CHARGES) {
      if (tag.m_128441_(TAG_NEXT_CHARGE)) {
        tag.m_128473_(TAG_NEXT_CHARGE);
      }
      return;
    }

    if (!tag.m_128441_(TAG_NEXT_CHARGE)) {
      tag.m_128356_(TAG_NEXT_CHARGE, level.m_46467_() + RECHARGE_TICKS);
      return;
    }

    long next = tag.m_128454_(TAG_NEXT_CHARGE);
    // Example with RECHARGE_TICKS 5200: at 0 charges with a deadline T, reaching T gives 1 charge
    // and a new deadline of T+5200, and reaching that gives 2 and removes the key. Chaining from
    // next rather than the current value keeps the schedule when calls come late, adding at most
    // one charge per call.
    if (level.m_46467_() >= next) {
      charges++;
      tag.m_128405_(TAG_CHARGES, charges);
      if (charges < MAX_CHARGES) {
        tag.m_128356_(TAG_NEXT_CHARGE, next + RECHARGE_TICKS);
      } else {
        tag.m_128473_(TAG_NEXT_CHARGE);
      }
    }
  }

  @Override
  public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
    if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
    if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
    if (!RpgEvents.canMidasTarget(target)) return InteractionResult.PASS;

    CompoundTag tag = stack.m_41784_();
    int charges = tag.m_128441_(TAG_CHARGES) ? tag.m_128451_(TAG_CHARGES) : MAX_CHARGES;
    if (charges <= 0) return InteractionResult.PASS;

    if (RpgEvents.applyHandOfMidas(sp, target)) {
      charges = Math.max(0, charges - 1);
      tag.m_128405_(TAG_CHARGES, charges);
      // An existing deadline is left as it is, so spending a second charge while one is already
      // recharging does not push the refill back.
      if (charges < MAX_CHARGES && !tag.m_128441_(TAG_NEXT_CHARGE)) {
        tag.m_128356_(TAG_NEXT_CHARGE, player.m_9236_().m_46467_() + RECHARGE_TICKS);
      }
      return InteractionResult.CONSUME;
    }
    return InteractionResult.PASS;
  }
}
