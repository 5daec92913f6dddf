/*
 * Starts a delayed teleport to the dimension from sp.m_8963_() and the position from sp.m_8961_().
 * If that position is null, it uses Level.f_46428_ and that level's m_220360_ position instead.
 * Use is refused while the item is cooling down, while the player's d2w_rod_end tick is still
 * ahead, or while a teleport is already in progress. Starting records the destination, the start
 * and end ticks, both selected-slot values and a lock position in the player's persistent data. It
 * also opens a cast bar through CastBarServer and spawns effect entities at both ends. This class
 * only records the request and never moves the player itself.
 */
package cyrator.items;

import cyrator.entity.TeleportEffectEntity;
import cyrator.init.ModEntities;
import cyrator.rpg.CastBarServer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class TownPortalScrollItem extends DotaItem {
	/**
	 * 110 ticks is 5.5 seconds at 20 ticks per second, and the stored end tick is the start tick
	 * plus this value. The 5000-tick cooldown is 250 seconds.
	 */
	private static final int CAST_TICKS = 110; // 5.5s
	private static final int COOLDOWN_TICKS = 5000; // 250s

	public TownPortalScrollItem(Item.Properties props) { super(props); }

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		if (level.f_46443_ || !(player instanceof ServerPlayer sp)) {
			return InteractionResultHolder.m_19098_(player.m_21120_(hand));
		}
		ItemStack stack = player.m_21120_(hand);
		if (sp.m_36335_().m_41519_(this)) {
			return InteractionResultHolder.m_19098_(stack);
		}
		long now = level.m_46467_();
		// A stored d2w_rod_end tick later than now blocks the scroll.
		if (sp.getPersistentData().m_128454_("d2w_rod_end") > now) {
			return InteractionResultHolder.m_19098_(stack);
		}
		if (isTeleporting(sp, now)) {
			return InteractionResultHolder.m_19098_(stack);
		}
		ResourceKey<Level> targetDim = sp.m_8963_();
		BlockPos targetPos = sp.m_8961_();
		// Without a stored respawn position, the destination falls back to Level.f_46428_ and that
		// level's m_220360_ position.
		if (targetPos == null) {
			targetDim = Level.f_46428_;
			targetPos = sp.f_8924_.m_129880_(targetDim).m_220360_();
		}
		startTeleport(sp, targetDim, targetPos, now);
		// The cooldown is skipped when m_7500_ is true, but every started cast still removes one
		// scroll.
		if (!sp.m_7500_()) {
			sp.m_36335_().m_41524_(this, COOLDOWN_TICKS);
		}
		stack.m_41774_(1);
		return InteractionResultHolder.m_19096_(stack);
	}

	private static void startTeleport(ServerPlayer player, ResourceKey<Level> dim, BlockPos pos, long now) {
		CompoundTag tag = player.getPersistentData();
		tag.m_128356_("d2w_tp_start", now);
		// Ticks are absolute game time. A start at tick 1000 ends at 1110, and isTeleporting
		// reports true from tick 1000 through 1109.
		tag.m_128356_("d2w_tp_end", now + CAST_TICKS);
		tag.m_128405_("d2w_tp_x", pos.m_123341_());
		tag.m_128405_("d2w_tp_y", pos.m_123342_());
		tag.m_128405_("d2w_tp_z", pos.m_123343_());
		tag.m_128359_("d2w_tp_dim", dim.m_135782_().toString());
		// The vanilla selected slot and the stored d2w_active_hotbar_slot value are both
		// snapshotted, together with the caster's exact position in the d2w_tp_lock keys.
		tag.m_128405_("d2w_tp_slot_vanilla", player.m_150109_().f_35977_);
		tag.m_128405_("d2w_tp_slot_virtual", tag.m_128451_("d2w_active_hotbar_slot"));
		tag.m_128347_("d2w_tp_lock_x", player.m_20185_());
		tag.m_128347_("d2w_tp_lock_y", player.m_20186_());
		tag.m_128347_("d2w_tp_lock_z", player.m_20189_());
		CastBarServer.begin(player, "teleport", "Teleport", now, now + CAST_TICKS);

		int src = spawnEffect(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_());
		// Effect ids are stored only when positive, so a failed spawn (-1) leaves the key unset.
		if (src > 0) tag.m_128405_("d2w_tp_effect_src", src);
		ServerLevel target = player.f_8924_.m_129880_(dim);
		// If the destination level cannot be resolved, only the source effect is spawned, and the
		// teleport data is still recorded.
		if (target != null) {
			int dst = spawnEffect(target, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
			if (dst > 0) tag.m_128405_("d2w_tp_effect_dst", dst);
		}
	}

	/**
	 * Returns the new entity's m_19879_ id, or -1 when level is not a ServerLevel.
	 */
	private static int spawnEffect(LevelAccessor level, double x, double y, double z) {
		if (!(level instanceof ServerLevel server)) return -1;
		TeleportEffectEntity effect = new TeleportEffectEntity(
				ModEntities.TELEPORT_EFFECT.get(), server);
		effect.m_6034_(x, y, z);
		server.m_7967_(effect);
		return effect.m_19879_();
	}

	/**
	 * Without a d2w_tp_end key no teleport is in progress. Otherwise the result is true only
	 * strictly before the end tick, so a finished cast stops counting without the key being
	 * removed.
	 */
	public static boolean isTeleporting(ServerPlayer player, long now) {
		CompoundTag tag = player.getPersistentData();
		if (!tag.m_128441_("d2w_tp_end")) return false;
		long end = tag.m_128454_("d2w_tp_end");
		return now < end;
	}

}
