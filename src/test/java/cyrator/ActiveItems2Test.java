/*
 * Runs a full game through GameTest. Each test puts items in active slots and presses the bound
 * key on the client, then ticks so the use can reach the server. It then checks server persistent
 * data, the client state mirrors, attributes and cooldowns. Helpers set mana, spawn AI-less
 * skeletons in front of the player and list nearby entities. Most tests pair a refused use (too
 * little mana, no target, or cooldown) with a successful one, so each test shows both where the
 * limit lies and what the item does.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.*;

import cyrator.client.ClientGhostState;
import cyrator.client.ClientMomState;
import cyrator.client.ClientShadowAmuletState;
import cyrator.entity.RodAtosProjectileEntity;
import cyrator.entity.TestAreaEntity;
import cyrator.rpg.ManaCapabilities;
import cyrator.rpg.RpgEvents;
import cyrator.rpg.RpgRegistry;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/** Active items used from the active slots (keys Z X C V B), with their mana, target and cooldown refusals (the rest are in ActiveItemsTest). */
class ActiveItems2Test extends GameTest {

    /** Puts the item into active slot i (custom slot 15 + i). */
    private void equip(int i, RegistryObject<Item> item) {
        // Active slot i is custom slot 15 + i, so i runs from 0 to 4 for the five keys. The ally
        // mark test later reads slot 15 directly for this reason.
        inv().setSlot(15 + i, new ItemStack(item.get()));
    }

    /** Presses the active-slot key i (Z X C V B) on the client; the use reaches the server by packet. */
    private static void press(int i) {
        // The key is looked up by its registered name, key.cyrator.active_slot_1 for i = 0. The
        // two ticks after the press are what every assertion following a press relies on for the
        // use to have been handled.
        KeyMapping.m_90835_(KeyMapping.byName("key.cyrator.active_slot_" + (i + 1)).getKey());
        game.tick(2);
    }

    /** Four Energy Boosters in passive slots raise max mana by 1000; then mana is set. */
    private void mana(float amount) {
        // Passive slots 0 to 3 get the boosters and a tick passes before setMana, so the raised
        // maximum is already in effect. Calling mana again refills the same four slots, so a test
        // can call it repeatedly just to change the amount.
        for (int i = 0; i < 4; i++) inv().setSlot(i, new ItemStack(RpgRegistry.ENERGY_BOOSTER_ITEM.get()));
        game.tick();
        player.getCapability(ManaCapabilities.MANA_DATA).ifPresent(m -> m.setMana(amount));
    }

    private long now() {
        // Game time of the level in ticks, the clock the d2w_*_end values are compared with.
        return level().m_46467_();
    }

    /** A skeleton without AI dz blocks in front of the player, who looks along +Z. */
    private Skeleton mobAhead(double dz) {
        Skeleton s = (Skeleton) EntityType.f_20524_.m_20615_(level());
        s.m_21557_(true);
        s.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_() + dz, 0, 0);
        level().m_7967_(s);
        // The client player's yaw and pitch are zeroed after spawning, and the tick then lets the
        // new look and the new mob settle before the mob is returned.
        game.minecraft.f_91074_.m_146922_(0);
        game.minecraft.f_91074_.m_146926_(0);
        game.tick();
        return s;
    }

    private <T extends Entity> List<T> near(Class<T> type) {
        // Searches the player's bounding box grown by 16 in every direction, filtering by class
        // only.
        return level().m_6443_(type, player.m_20191_().m_82400_(16), e -> true);
    }

    private boolean onCooldown(RegistryObject<Item> item) {
        // Reads the server player's cooldown tracker, so it shows cooldowns set by the server-side
        // use.
        return player.m_36335_().m_41519_(item.get());
    }

    /** An allied (dominated) skeleton and an enemy one around the player. */
    private Skeleton[] allyAndEnemy() {
        Skeleton ally = mobAhead(3), enemy = mobAhead(5);
        // Tagging the skeleton 3 blocks ahead with the player's UUID under d2w_dom_owner makes it
        // the ally. The skeleton at 5 blocks is left untagged and stays an enemy.
        ally.getPersistentData().m_128362_("d2w_dom_owner", player.m_20148_());
        game.tick();
        return new Skeleton[] {ally, enemy};
    }

    @Test
    void ghostScepterGivesGhostFormOnceUntilCooldown() {
        equip(0, RpgRegistry.GHOSTS_ITEM);
        press(0);
        long end = player.getPersistentData().m_128454_("d2w_ghost_end");
        // Ghost form must end within 80 ticks of the use, and the client mirror, keyed by the
        // player's entity id, must hold the same end tick.
        assertTrue(end > now() && end <= now() + 80, "ghost end " + end + " now " + now());
        assertEquals(end, ClientGhostState.getEndTick(player.m_19879_()));
        assertTrue(onCooldown(RpgRegistry.GHOSTS_ITEM));
        float mr = RpgEvents.getEffectiveMagicResistPct(player);
        // Ghost form turns 100 raw magic damage into 130 before resistance is applied. At 25%
        // resistance, for example, the expected result is 130 × 0.75 = 97.5.
        assertEquals(130f * (1 - mr / 100f), RpgEvents.applyMagicDamageModifiers(player, 100f), 0.01); // ghost form takes more magic damage
        // After 80 ticks the end key has been removed. The next press finds the item still on
        // cooldown, so the key is not written again.
        game.tick(80);
        assertFalse(player.getPersistentData().m_128441_("d2w_ghost_end"));
        press(0); // on cooldown: no ghost form
        assertFalse(player.getPersistentData().m_128441_("d2w_ghost_end"));
    }

    @Test
    void maskOfMadnessBuffsAttackSpeedAndRefusesWhileOnCooldown() {
        equip(1, RpgRegistry.MOM_ITEM);
        press(1);
        long end = player.getPersistentData().m_128454_("d2w_mom_end");
        assertTrue(end > now());
        assertEquals(end, ClientMomState.getEndTick());
        double buffed = player.m_21133_(Attributes.f_22283_);
        // 120 ticks is long enough for the attack speed buff to lapse while the cooldown is still
        // running.
        game.tick(120);
        assertTrue(player.m_21133_(Attributes.f_22283_) < buffed);
        press(1); // the 260-tick cooldown still runs
        assertFalse(player.getPersistentData().m_128441_("d2w_mom_end"));
    }

    @Test
    void shadowAmuletFadesAfterStandingStillAndBreaksOnMoving() {
        equip(2, RpgRegistry.AMULETS_ITEM);
        press(2);
        // The state is pending right after the press. 40 ticks of standing still turn it into
        // invisibility, and the client mirror shows it as active.
        assertTrue(ClientShadowAmuletState.isPending(player.m_19879_()));
        game.tick(40);
        assertTrue(player.m_20145_());
        assertTrue(ClientShadowAmuletState.isActive(player.m_19879_()));
        // A 3-block teleport counts as moving and ends the fade within two ticks. The press that
        // follows is refused, so nothing goes pending again.
        player.m_6021_(player.m_20185_() + 3, player.m_20186_(), player.m_20189_());
        game.tick(2);
        assertFalse(player.m_20145_());
        assertFalse(ClientShadowAmuletState.isActive(player.m_19879_()));
        press(2); // cooldown
        assertFalse(ClientShadowAmuletState.isPending(player.m_19879_()));
    }

    @Test
    void shadowBladeNeedsManaFadesAfterItsDelayAndTheFirstAttackBreaksIt() {
        equip(0, RpgRegistry.SHADOW_BLADE_ITEM);
        // 74 mana is refused and 76 is accepted, so the cost is above 74 and no more than 76.
        mana(74);
        press(0);
        assertFalse(player.getPersistentData().m_128441_("d2w_sblade_end"));
        mana(76);
        press(0);
        assertFalse(player.m_20145_());
        // Invisibility is not immediate. After 6 ticks the active flag is set, and both the server
        // player and the client player are invisible.
        game.tick(6);
        assertTrue(player.getPersistentData().m_128471_("d2w_sblade_active"));
        assertTrue(player.m_20145_());
        assertTrue(game.minecraft.f_91074_.m_20145_(), "on the client too");
        assertTrue(onCooldown(RpgRegistry.SHADOW_BLADE_ITEM));
        Skeleton mob = CombatTest.spawnAhead(player);
        mob.m_6710_(player);
        assertNull(mob.m_5448_(), "mobs cannot target an invisible player");
        // The hit that breaks invisibility deals the player's normal damage plus 15, and that same
        // hit ends the invisibility.
        assertEquals(CombatTest.damage(player) + 15.0F, CombatTest.hit(mob), 1.0E-3F);
        assertFalse(player.m_20145_());
    }

    @Test
    void glimmerCapeHidesTheCasterAndNeedsMana() {
        equip(0, RpgRegistry.GLIMMER_ITEM);
        // 79 mana is refused and 81 is accepted, which brackets the cost.
        mana(79);
        press(0);
        assertFalse(player.getPersistentData().m_128441_("d2w_glimmer_end"));
        mana(81);
        double speed = player.m_21133_(Attributes.f_22279_);
        press(0);
        // The caster is hidden and faster after 8 ticks, and visible again 160 ticks later.
        game.tick(8);
        assertTrue(player.m_20145_());
        assertTrue(player.m_21133_(Attributes.f_22279_) > speed);
        game.tick(160);
        assertFalse(player.m_20145_());
    }

    @Test
    void forceStaffPushesTheCasterOrTheLookedAtTarget() {
        equip(0, RpgRegistry.FORCE_STAFF_ITEM);
        game.minecraft.f_91074_.m_146922_(0);
        double z = player.m_20189_();
        press(0);
        // With yaw 0 and nothing targeted, the push moves the caster exactly 8 blocks along +Z.
        assertEquals(z + 8, player.m_20189_(), 0.01);
        press(0); // on cooldown
        assertEquals(z + 8, player.m_20189_(), 0.01);

        // 380 ticks outlast the cooldown. With a skeleton 3 blocks ahead, the push moves the
        // skeleton 8 blocks and leaves the caster where it was.
        game.tick(380);
        Skeleton s = mobAhead(3);
        double sz = s.m_20189_();
        z = player.m_20189_();
        press(0);
        assertEquals(sz + 8, s.m_20189_(), 0.01);
        assertEquals(z, player.m_20189_(), 0.01);
    }

    @Test
    void eulsLiftsTheTargetThenDropsItWithDamageOrCyclonesTheCaster() {
        equip(0, RpgRegistry.EULS_ITEM);
        Skeleton s = mobAhead(3);
        double y = s.m_20186_();
        float hp = s.m_21223_();
        press(0);
        game.tick();
        // The target is 2 blocks higher one tick after the use. Within 50 more ticks it is back at
        // its starting height and has lost health.
        assertEquals(y + 2, s.m_20186_(), 0.01);
        game.tick(50);
        assertEquals(y, s.m_20186_(), 0.01);
        assertTrue(s.m_21223_() < hp);
        press(0); // on cooldown
        assertFalse(s.getPersistentData().m_128441_("d2w_euls_end"));

        // After 500 ticks the cooldown has passed and the skeleton has been removed. With nothing
        // in sight, the use lifts the caster by 2 blocks instead.
        game.tick(500);
        s.m_146870_();
        game.tick();
        double py = player.m_20186_();
        press(0);
        game.tick();
        assertEquals(py + 2, player.m_20186_(), 0.01);
    }

    @Test
    void dagonsNukeByLevelAndNeedTargetManaAndCooldown() {
        // Slot i holds Dagon level i + 1, so press(i) casts that level.
        for (int i = 0; i < 5; i++) equip(i, List.of(RpgRegistry.DAGON_1_ITEM, RpgRegistry.DAGON_2_ITEM, RpgRegistry.DAGON_3_ITEM, RpgRegistry.DAGON_4_ITEM, RpgRegistry.DAGON_5_ITEM).get(i));
        mana(1000);
        // With nothing in sight the cast is refused, and no cooldown starts.
        press(0); // nothing in sight
        assertFalse(onCooldown(RpgRegistry.DAGON_1_ITEM));
        Skeleton s = mobAhead(3);
        // Max health and health are raised to 1024 so the five casts cannot kill the target. Their
        // raw damage adds up to 10 + 50 + 100 + 200 + 400 = 760.
        s.m_21051_(Attributes.f_22276_).m_22100_(1024);
        s.m_21153_(1024);
        float full = s.m_21223_();
        // 119 mana is one short of the 120 cost, so the target keeps full health.
        mana(119);
        press(0);
        assertEquals(full, s.m_21223_(), 0.5);
        mana(1000);
        float hp = s.m_21223_();
        float[] damage = {10, 50, 100, 200, 400};
        for (int i = 0; i < 5; i++) {
            press(i);
            // Each level's damage passes through the target's magic modifiers, and every cast
            // spends 120 mana. After level 3, for example, the mana reads 1000 − 360 = 640.
            assertEquals(RpgEvents.applyMagicDamageModifiers(s, damage[i]), hp - s.m_21223_(), 0.5, "dagon " + (i + 1));
            assertEquals(1000 - 120 * (i + 1), mana().getMana(), 1e-3, "120 mana a cast stays spent");
            hp = s.m_21223_();
        }
        // Level 5 was cast just above, so pressing it again changes nothing.
        press(4); // on cooldown
        assertEquals(hp, s.m_21223_(), 0.5);
    }

    @Test
    void rodOfAtosProjectileFliesToTheTargetAndRootsIt() {
        equip(0, RpgRegistry.ROD_ATOS_ITEM);
        Skeleton s = mobAhead(6);
        press(0);
        // Exactly one projectile exists right after the press. 10 ticks later it has reached the
        // skeleton 6 blocks away and is gone, leaving a d2w_rod_end root timer set in the future.
        assertEquals(1, near(RodAtosProjectileEntity.class).size());
        assertTrue(onCooldown(RpgRegistry.ROD_ATOS_ITEM));
        game.tick(10);
        assertTrue(near(RodAtosProjectileEntity.class).isEmpty());
        assertTrue(s.getPersistentData().m_128454_("d2w_rod_end") > now());
        press(0); // on cooldown
        assertTrue(near(RodAtosProjectileEntity.class).isEmpty());
    }

    @Test
    void allyMarkJoinsTwoPlayersAndIsUsedUp() {
        equip(0, RpgRegistry.METKA_ITEM);
        press(0); // no one in sight
        // With no one in sight the mark stays in active slot 0, which is custom slot 15.
        assertFalse(inv().getSlot(15).m_41619_());
        ServerPlayer other = game.join("Other");
        // The second player stands 3 blocks ahead along +Z. The alliance must hold in both
        // directions, and the mark is consumed.
        other.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 3, 0, 0);
        game.minecraft.f_91074_.m_146922_(0);
        game.tick();
        press(0);
        assertTrue(RpgEvents.areAlliedPlayers(player, other) && RpgEvents.areAlliedPlayers(other, player));
        assertTrue(inv().getSlot(15).m_41619_());
    }

    @Test
    void testItemSpendsManaAndItsAreaDamagesWhatStandsInIt() {
        equip(0, RpgRegistry.TEST_ITEM);
        mana(49);
        // 49 mana is refused and no area appears. 51 is accepted later.
        press(0);
        assertTrue(near(TestAreaEntity.class).isEmpty());
        Skeleton s = mobAhead(2);
        Skeleton far = mobAhead(6);
        float hp = s.m_21223_(), farHp = far.m_21223_();
        mana(51);
        press(0);
        assertEquals(1, near(TestAreaEntity.class).size());
        // After 21 ticks the skeleton 2 blocks ahead has lost health while the one at 6 blocks is
        // untouched.
        game.tick(21);
        assertTrue(s.m_21223_() < hp);
        assertEquals(farHp, far.m_21223_());
        press(0); // on cooldown
        // The refused press leaves the count at one, so no second area is spawned.
        assertEquals(1, near(TestAreaEntity.class).size());
    }

    @Test
    void pipeShieldsAlliesWithMagicResistAndNeedsMana() {
        equip(0, RpgRegistry.PIPE_ITEM);
        Skeleton enemy = mobAhead(3);
        float mr = RpgEvents.getEffectiveMagicResistPct(player);
        mana(149);
        press(0);
        // 149 mana leaves resistance unchanged. 151 raises the caster's, and the enemy gets no
        // d2w_pipe_active_end.
        assertEquals(mr, RpgEvents.getEffectiveMagicResistPct(player));
        mana(151);
        press(0);
        assertTrue(RpgEvents.getEffectiveMagicResistPct(player) > mr);
        assertFalse(enemy.getPersistentData().m_128441_("d2w_pipe_active_end"));
    }

    @Test
    void mekansmAndGreavesHealAlliesAndGreavesCleansesTheCaster() {
        equip(0, RpgRegistry.MEKA_ITEM);
        equip(1, RpgRegistry.GREAVES_ITEM);
        Skeleton[] mobs = allyAndEnemy();
        for (Skeleton m : mobs) m.m_21153_(1);
        press(0);
        // The ally goes from 1 health to 251, or to its maximum if that is lower, while the enemy
        // stays at 1.
        assertEquals(Math.min(251, mobs[0].m_21233_()), mobs[0].m_21223_(), 0.01);
        assertEquals(1, mobs[1].m_21223_(), 0.5);
        mobs[0].m_21153_(1);
        press(0); // on cooldown
        assertEquals(1, mobs[0].m_21223_(), 0.5);

        // The player and the ally get the same effect. Greaves heals the ally but removes the
        // effect from the player only.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200));
        mobs[0].m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200));
        press(1);
        assertTrue(mobs[0].m_21223_() > 2);
        assertEquals(1, mobs[1].m_21223_(), 0.5);
        assertFalse(player.m_21023_(MobEffects.f_19597_));
        assertTrue(mobs[0].m_21023_(MobEffects.f_19597_)); // only the caster is cleansed
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200));
        press(1); // on cooldown
        assertTrue(player.m_21023_(MobEffects.f_19597_));
    }

    @Test
    void drumBootsOfBearingAndDiscordBuffAlliesAndDebuffEnemies() {
        equip(0, RpgRegistry.DRUM_ITEM);
        equip(1, RpgRegistry.BOOTSB_ITEM);
        equip(2, RpgRegistry.DISCORD_ITEM);
        Skeleton[] mobs = allyAndEnemy();
        mana(79);
        press(2); // too little mana for Discord
        assertFalse(mobs[1].getPersistentData().m_128441_("d2w_discord_end"));
        // Discord has just been refused for lack of mana, so these speeds are the baseline before
        // any buff.
        double speed = player.m_21133_(Attributes.f_22279_), allySpeed = mobs[0].m_21133_(Attributes.f_22279_), enemySpeed = mobs[1].m_21133_(Attributes.f_22279_);
        press(0);
        double drummed = player.m_21133_(Attributes.f_22279_);
        // Drum raises the caster's speed by at least 25% and raises the ally's too, leaving the
        // enemy's unchanged.
        assertTrue(drummed >= speed * 1.25 - 1e-6);
        assertTrue(mobs[0].m_21133_(Attributes.f_22279_) > allySpeed);
        assertEquals(enemySpeed, mobs[1].m_21133_(Attributes.f_22279_), 1e-6);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200));
        press(1);
        assertFalse(player.m_21023_(MobEffects.f_19597_));
        // Bearing multiplies the drummed speed by a further 1.15 and clears the effect. For
        // example, a drummed 0.125 becomes 0.14375.
        assertEquals(drummed * 1.15, player.m_21133_(Attributes.f_22279_), 1e-6);
        // The end ticks are recorded so the refused presses below can be shown not to extend them.
        long drumEnd = player.getPersistentData().m_128454_("d2w_drum_end"), bearingEnd = player.getPersistentData().m_128454_("d2w_bootsb_end");
        press(0);
        press(1); // both on cooldown
        assertEquals(drumEnd, player.getPersistentData().m_128454_("d2w_drum_end"));
        assertEquals(bearingEnd, player.getPersistentData().m_128454_("d2w_bootsb_end"));

        mana(81);
        float mr = RpgEvents.getEffectiveMagicResistPct(mobs[1]);
        press(2);
        assertTrue(mobs[1].getPersistentData().m_128454_("d2w_discord_end") > now());
        assertFalse(mobs[0].getPersistentData().m_128441_("d2w_discord_end"));
        // Dividing out the enemy's own resistance leaves 115 from 100 raw, so Discord makes the
        // target take 15% more magic damage. The ally is left unaffected.
        assertEquals(115f, RpgEvents.applyMagicDamageModifiers(mobs[1], 100f) / (1 - mr / 100f), 0.01);
    }
}
