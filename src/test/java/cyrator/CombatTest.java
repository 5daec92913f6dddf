/*
 * Exercises the combat rules end to end. Static helpers spawn skeletons, fill custom slots, and
 * attack through the client's game mode so that the server's whole attack path runs; they then
 * read back health lost, stats and drawn text. Tests seed a random source with LOW_ROLLS right
 * before a hit, so chance-based procs, crits and evasion fire every time. Many tests tick 20 times
 * after filling a slot so the item's stats apply before the attack. Results are checked on the
 * server and in the client state classes, which shows they are synced.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.*;

import cyrator.client.ClientBuffState;
import cyrator.client.ClientGoldState;
import cyrator.client.ClientStunState;
import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.items.ItemDefs;
import cyrator.network.ActiveHotbarUseNowPacket;
import cyrator.network.RpgNetwork;
import cyrator.rpg.GoldCapabilities;
import cyrator.rpg.IGoldData;
import cyrator.rpg.IRpgData;
import cyrator.rpg.ManaCapabilities;
import cyrator.rpg.RpgCapabilities;
import cyrator.rpg.RpgRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The attack and damage model, on-hit procs, kill rewards, buff state, stuns, domination and auras (the Shadow Blade fade is ActiveItems2Test's). */
class CombatTest extends GameTest {
    static final long LOW_ROLLS = 2029175L; // java.util.Random seed whose first six floats are below 0.08

    static Skeleton spawn(double x, double y, double z) {
        // The skeleton is spawned with zero yaw and pitch and keeps its default health.
        Skeleton mob = (Skeleton) EntityType.f_20524_.m_20615_(game.server.m_129783_());
        mob.m_7678_(x, y, z, 0.0F, 0.0F);
        game.server.m_129783_().m_7967_(mob);
        return mob;
    }

    /** A skeleton two blocks ahead of the player (who faces +z) with 1000 health, so big hits stay measurable. */
    static Skeleton spawnAhead(ServerPlayer p) {
        Skeleton mob = spawn(p.m_20185_(), p.m_20186_(), p.m_20189_() + 2.0);
        // Max health is raised to 1000 before health is set, since health cannot go above the max.
        mob.m_21051_(Attributes.f_22276_).m_22100_(1000.0);
        mob.m_21153_(1000.0F);
        return mob;
    }

    static void slot(ServerPlayer p, int slot, Item item) {
        // This writes only to the server's custom inventory. It does not reapply stats itself, so
        // tests tick afterwards when stats matter.
        p.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> inv.setSlot(slot, new ItemStack(item)));
    }

    /** The client's attack on the entity (its server half runs the host attack flow); returns the health it lost. */
    static float hit(LivingEntity target) {
        float before = target.m_21223_();
        // The server half runs inside this call, so health lost can be read straight after it
        // without a tick.
        game.minecraft.f_91072_.m_105223_(game.minecraft.f_91074_, target);
        return before - target.m_21223_();
    }

    /** Setup: a full pool of 500 mana for an active item's cost. */
    static void fillMana(ServerPlayer p) {
        p.getCapability(ManaCapabilities.MANA_DATA).ifPresent(m -> { m.setMaxMana(500.0F); m.setMana(500.0F); });
    }

    /**
     * The attribute value the tests take as the base damage of one hit.
     */
    static float damage(ServerPlayer p) { return (float) p.m_21133_(Attributes.f_22281_); }

    static String frameText() {
        Font font = game.minecraft.f_91062_;
        // Clears the font's record of drawn strings, renders one client frame and joins every
        // string drawn, one per line, so tests can search for damage numbers or "miss".
        font.drawn.clear();
        game.minecraft.frame(0.0F, 0, 0);
        StringBuilder sb = new StringBuilder();
        font.drawn.forEach(t -> sb.append(t.text()).append('\n'));
        return sb.toString();
    }

    // ---- attack model

    @Test
    void attackSpeedGatesSwingsDeniesJumpCritsAndShowsTheDamage() {
        Skeleton mob = spawnAhead(player);
        // The player is lifted 3 blocks and given one tick so they are falling and off the ground.
        // The hit still equals plain damage, which shows no jump crit applied.
        player.m_6034_(player.m_20185_(), player.m_20186_() + 3.0, player.m_20189_());
        game.tick(); // falling: a vanilla jump crit would multiply by 1.5
        assertTrue(player.f_19789_ > 0.0F && !player.m_20096_());
        assertEquals(damage(player), hit(mob), 1.0E-3F);
        assertEquals(0.0F, hit(mob), "a swing inside the attack interval is cancelled");
        game.tick();
        // The damage number is looked for with one decimal place, as %.1f formats it.
        assertTrue(frameText().contains(String.format("%.1f", damage(player))), "damage number drawn on the client");
        // After waiting the interval from getAttackSpeedIntervalTicks, a swing lands again.
        game.tick(cyrator.rpg.RpgEvents.getAttackSpeedIntervalTicks(player));
        assertTrue(hit(mob) > 0.0F);
    }

    @Test
    void crystalysCritMultipliesTheHit() {
        Skeleton mob = spawnAhead(player);
        slot(player, 0, RpgRegistry.CRYSTALYS_ITEM.get());
        game.tick(20);
        // Seeding after the 20 stat ticks and just before the hit keeps those ticks from using up
        // the low rolls. The crit then makes the hit 1.6 times base damage.
        player.m_217043_().m_188584_(LOW_ROLLS);
        assertEquals(damage(player) * 1.6F, hit(mob), 1.0E-3F);
    }

    @Test
    void evadedHitDealsNothingAndShowsMiss() {
        ServerPlayer bob = game.join("Bob");
        bob.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 2.0);
        slot(bob, 0, RpgRegistry.TALISMAN_EVASION_ITEM.get());
        game.tick();
        // Evasion belongs to the target, so it is Bob's random source that is seeded. The hit
        // deals 0, and the next frame draws "miss".
        bob.m_217043_().m_188584_(LOW_ROLLS);
        assertEquals(0.0F, hit(bob));
        game.tick();
        assertTrue(frameText().contains("miss"));
    }

    // ---- on-hit procs

    @Test
    void basherStunsAndFreezesTheMob() {
        Skeleton mob = spawnAhead(player);
        slot(player, 0, RpgRegistry.BASHER_ITEM.get());
        game.tick(20);
        player.m_217043_().m_188584_(LOW_ROLLS);
        float base = damage(player);
        // The proc adds a flat 30 to base damage and puts the Basher on cooldown. Thirty ticks
        // later the 24-tick stun has lifted.
        assertEquals(base + 30.0F, hit(mob), 1.0E-3F);
        assertTrue(mob.m_21525_(), "stunned mob has no AI");
        assertTrue(player.m_36335_().m_41519_(RpgRegistry.BASHER_ITEM.get()));
        game.tick(30);
        assertFalse(mob.m_21525_(), "the 24-tick stun ends");
    }

    @Test
    void orbOfFrostSlowsARangedTargetForThreeSeconds() {
        Skeleton mob = spawnAhead(player);
        double speed = mob.m_21133_(Attributes.f_22279_);
        slot(player, 0, RpgRegistry.ORB_FROST_ITEM.get());
        // No roll is seeded and no tick is waited for. The hit brings speed down to 87 percent,
        // and after 61 ticks it is back to the original.
        hit(mob);
        assertEquals(speed * 0.87, mob.m_21133_(Attributes.f_22279_), 1.0E-6);
        game.tick(61);
        assertEquals(speed, mob.m_21133_(Attributes.f_22279_), 1.0E-6);
    }

    @Test
    void javelinProcAddsANestedMagicHit() {
        Skeleton mob = spawnAhead(player);
        slot(player, 0, RpgRegistry.JAVELIN_ITEM.get());
        game.tick(20);
        player.m_217043_().m_188584_(LOW_ROLLS);
        // The nested magic hit adds a flat 20 on top of base damage.
        assertEquals(damage(player) + 20.0F, hit(mob), 1.0E-3F);
    }

    @Test
    void desolatorGainsAStackForEachPlayerKill() {
        slot(player, 0, RpgRegistry.DESOLATOR_ITEM.get());
        ServerPlayer bob = game.join("Bob");
        bob.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 2.0);
        game.tick();
        // Bob is left at 1 health so one hit kills him. The stack count is then read from the
        // Desolator's own tag in slot 0.
        bob.m_21153_(1.0F);
        hit(bob);
        assertTrue(bob.m_21224_());
        ItemStack desolator = player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).map(inv -> inv.getSlot(0)).orElse(null);
        assertEquals(1, desolator.m_41783_().m_128451_("d2w_desol_stacks"));
    }

    // ---- kill rewards and distance scaling

    @Test
    void farMobIsTougherAndPaysMore() {
        player.m_6021_(600.5, player.m_20186_(), 0.5); // distance step 2
        Skeleton mob = spawn(600.5, player.m_20186_(), 2.5);
        game.tick(21);
        assertEquals(60.0F, mob.m_21233_(), 1.0E-3F); // +100% max health per step
        // Gold and exp are read before the kill as baselines.
        int gold = player.getCapability(GoldCapabilities.GOLD_DATA).map(IGoldData::getGold).orElse(null);
        int exp = player.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getExp).orElse(null);
        // Health is dropped to 1 so the single hit kills, and one more tick lets the rewards
        // arrive. 14.4 rounds to 14 and 18.5 to 19.
        mob.m_21153_(1.0F);
        hit(mob);
        assertTrue(mob.m_21224_());
        game.tick();
        assertEquals(gold + 14, player.getCapability(GoldCapabilities.GOLD_DATA).map(IGoldData::getGold).orElse(null)); // 10 * 1.44
        assertEquals(exp + 19, player.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getExp).orElse(null)); // 10 * 1.85
        assertEquals(gold + 14, ClientGoldState.gold);
    }

    // ---- buff and debuff state

    @Test
    void debuffStateReachesTheClient() {
        Skeleton mob = spawnAhead(player);
        slot(player, 0, RpgRegistry.DESOLATOR_ITEM.get());
        hit(mob);
        // The Desolator hit writes a future end time into the mob's persistent data. After 21
        // ticks ClientBuffState must hold the same end for that entity id.
        long end = mob.getPersistentData().m_128454_("d2w_desol_end");
        assertTrue(end > level().m_46467_());
        game.tick(21);
        assertEquals(end, ClientBuffState.get(mob.m_19879_()).desolEnd());
    }

    // ---- stuns and action locks

    @Test
    void stunnedPlayerCannotAttackAndTheClientIsLocked() {
        Skeleton mob = spawnAhead(player);
        // The command returns 1 when it succeeds. The 40-tick stun reaches ClientStunState after
        // one tick and blocks the hit completely; after 41 ticks it has cleared and a hit lands.
        assertEquals(1, game.command(player, "/rpg stun Tester 40"));
        game.tick();
        assertTrue(ClientStunState.isStunned());
        assertEquals(0.0F, hit(mob));
        game.tick(41);
        assertFalse(ClientStunState.isStunned());
        assertTrue(hit(mob) > 0.0F);
    }

    // ---- domination

    @Test
    void helmOfTheDominatorBindsTheMobInSight() {
        Skeleton mob = spawnAhead(player);
        float maxHp = mob.m_21233_();
        // The helm is in custom slot 15, which is active slot 0. ActiveHotbarUseNowPacket(0) uses
        // that slot directly, without a key press.
        slot(player, 15, RpgRegistry.HELM_DOM_ITEM.get());
        fillMana(player);
        // With 79 mana nothing happens. With a full pool the mob records the player's UUID as
        // owner, gains max health, drops the player as a target, and the client's copy of the
        // entity carries the same owner.
        player.getCapability(ManaCapabilities.MANA_DATA).ifPresent(m -> m.setMana(79.0F));
        RpgNetwork.CHANNEL.sendToServer(new ActiveHotbarUseNowPacket(0));
        game.tick(2);
        assertFalse(mob.getPersistentData().m_128403_("d2w_dom_owner"), "it costs 80 mana");
        fillMana(player);
        RpgNetwork.CHANNEL.sendToServer(new ActiveHotbarUseNowPacket(0));
        game.tick(2);
        assertEquals(player.m_20148_(), mob.getPersistentData().m_128342_("d2w_dom_owner"));
        assertTrue(mob.m_21233_() > maxHp, "gains part of the owner's health");
        mob.m_6710_(player);
        assertNull(mob.m_5448_(), "never targets its owner");
        assertEquals(player.m_20148_(), game.minecraft.f_91073_.m_6815_(mob.m_19879_()).getPersistentData().m_128342_("d2w_dom_owner"));

        player.m_36335_().m_41524_(RpgRegistry.HELM_DOM_ITEM.get(), 0); // the 40-second cooldown ends
        fillMana(player);
        RpgNetwork.CHANNEL.sendToServer(new ActiveHotbarUseNowPacket(0));
        game.tick(2);
        // After the cooldown is cleared, a third use on the mob it already owns keeps that mob
        // alive and owned.
        assertTrue(mob.m_6084_(), "dominating its own unit again keeps it");
        assertEquals(player.m_20148_(), mob.getPersistentData().m_128342_("d2w_dom_owner"));
    }

    // ---- auras

    @Test
    void regenAurasAddTheirHealthPerSecond() {
        // Each round sets health to 2 and measures what 20 ticks add. The plain round gives the
        // base; the Headdress round must add its bonus regen plus 6, and the Pipe round its bonus
        // plus 2.5 twice.
        player.m_21153_(2.0F);
        game.tick(20);
        float plain = player.m_21223_() - 2.0F;
        slot(player, 0, RpgRegistry.HEADDRESS_ITEM.get());
        player.m_21153_(2.0F);
        game.tick(20);
        assertEquals(plain + ItemDefs.HEADDRESS.bonusHpRegen() + 6.0F, player.m_21223_() - 2.0F, 1.0E-3F);
        slot(player, 0, RpgRegistry.PIPE_ITEM.get());
        game.tick(40); // the headdress aura's window runs out
        player.m_21153_(2.0F);
        game.tick(20);
        // the pipe aura heals through the regen stat and, having no player check, directly as well
        assertEquals(plain + ItemDefs.PIPE.bonusHpRegen() + 2.5F + 2.5F, player.m_21223_() - 2.0F, 1.0E-3F);
    }

    @Test
    void vladmirInTheInventoryGivesItsDamageAura() {
        Skeleton mob = spawnAhead(player);
        player.m_150109_().m_36054_(new ItemStack(RpgRegistry.VLAD_ITEM.get())); // the aura looks in the main inventory
        // After 20 ticks, a Vladmir in the main inventory rather than a custom slot makes the hit
        // 1.18 times base damage.
        game.tick(20);
        assertEquals(damage(player) * 1.18F, hit(mob), 1.0E-3F);
    }
}
