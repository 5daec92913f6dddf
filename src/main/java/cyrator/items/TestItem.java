/*
 * Spawns a TestAreaEntity at the player's position, owned by the player's UUID and given a life of
 * 400 ticks. When sp.m_7500_() is false, each use needs 50 mana from the MANA_DATA capability and
 * starts a 300-tick cooldown. When it is true, both are skipped. In both cases
 * RpgEvents.sendVitalsTo(sp) runs after the spawn.
 */
package cyrator.items;

import cyrator.entity.TestAreaEntity;
import cyrator.init.ModEntities;
import cyrator.rpg.ManaCapabilities;
import cyrator.rpg.RpgEvents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class TestItem extends DotaItem {
    private static final float MANA_COST = 50f;
    private static final int COOLDOWN_TICKS = 300; // 15s
    private static final int LIFE_TICKS = 400; // 20s

    public TestItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);

        // cooldown gate
        if (sp.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);

        // mana check and spend
        if (sp.m_7500_()) {
            // No mana cost or cooldown in creative, always spawn
            if (level instanceof ServerLevel server) {
                // Position, life and owner are all set before the entity is passed to
                // server.m_7967_.
                TestAreaEntity test = new TestAreaEntity(ModEntities.TEST_AREA.get(), server);
                test.m_6034_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
                test.setLife(LIFE_TICKS);
                test.setOwner(sp.m_20148_());
                server.m_7967_(test);
            }
            RpgEvents.sendVitalsTo(sp);
            return InteractionResultHolder.m_19096_(stack);
        }
        // If the player has no MANA_DATA capability, orElse returns m_19100_, and no mana is spent
        // and nothing is spawned.
        return sp.getCapability(ManaCapabilities.MANA_DATA).map(mana -> {
            // The test is a strict less-than, so exactly 50 mana is enough and leaves 0.
            if (mana.getMana() < MANA_COST) return InteractionResultHolder.<ItemStack>m_19100_(stack);
            mana.add(-MANA_COST);
            // Mana is deducted and the cooldown started before the level is checked for
            // ServerLevel, so both are spent even if no entity is spawned.
            sp.m_36335_().m_41524_(this, COOLDOWN_TICKS);

            if (level instanceof ServerLevel server) {
                TestAreaEntity test = new TestAreaEntity(ModEntities.TEST_AREA.get(), server);
                test.m_6034_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
                test.setLife(LIFE_TICKS);
                test.setOwner(sp.m_20148_());
                server.m_7967_(test);
            }
            RpgEvents.sendVitalsTo(sp);
            return InteractionResultHolder.m_19096_(stack);
        }).orElse(InteractionResultHolder.m_19100_(stack));
    }
}
