/*
 * Drives each active item end to end through the real game loop: give puts a stack in an active
 * slot, press taps that slot's client key, and the assertions read back the server's world, the
 * player's stats and the client state classes. The helpers keep one order of steps. The slot is
 * filled and stats are reapplied, then the slot is synced to the client, then a tick runs, so the
 * client's key handler sees the item before any press. Look direction is set on the client and
 * reaches the server only by ticking, so look must come before press wherever an item aims. The
 * area around spawn is cleared before and after every test, so placed or grown blocks never carry
 * over.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.*;

import cyrator.client.ClientBucklerState;
import cyrator.client.ClientGoldState;
import cyrator.client.ClientPhaseBootsState;
import cyrator.client.ClientSoulRingState;
import cyrator.client.ClientTangoState;
import cyrator.entity.BossPudgeEntity;
import cyrator.init.ModEntities;
import cyrator.inventory.CustomInventoryEvents;
import cyrator.rpg.IManaData;
import cyrator.rpg.ManaCapabilities;
import cyrator.rpg.RpgEvents;
import cyrator.rpg.RpgRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Active items used from their active slots (keys Z X C V B), with their refusals; an active item in the vanilla hand does nothing. */
class ActiveItemsTest extends GameTest {

    /**
     * Active slot i is custom index 15 + i, so slot(0) reads 15 and slot(4) reads 19. This reads
     * the server's copy, the one that presses consume from.
     */
    private ItemStack slot(int i) { return inv().getSlot(15 + i); }

    /** Puts a stack into active slot i (custom slot 15 + i), reapplies stats and lets the client see it, as a click would. */
    private void give(int i, Item item, int count) {
        inv().setSlot(15 + i, new ItemStack(item, count));
        // Stats are reapplied after the stack lands so the item's stat effects count before a test
        // reads them. The sync and the tick after it let the client's copy of the slot hold the
        // item before the key is pressed.
        RpgEvents.reapplyPlayerStatsAndVitals(player);
        CustomInventoryEvents.syncToClient(player);
        game.tick();
    }

    /** Presses the key of active slot i on the client; the use packet runs on the next tick. */
    private void press(int i) {
        // Key names are 1-based while slots are 0-based, so press(0) taps
        // key.cyrator.active_slot_1. Two ticks cover the client tick that sends the press and the
        // server tick that handles it.
        KeyMapping.m_90835_(KeyMapping.byName("key.cyrator.active_slot_" + (i + 1)).getKey());
        game.tick(2);
    }

    /** The client turns the player's look (the server copies it each tick). */
    private void look(float yaw, float pitch) {
        game.minecraft.f_91074_.m_146922_(yaw);
        game.minecraft.f_91074_.m_146926_(pitch);
        // One tick is what carries both angles to the server before the next press aims.
        game.tick();
    }

    /** Clear air around spawn (trees grown here go again); the player stands at 0.5 64 0.5. */
    @BeforeEach
    @AfterEach
    void clearAround() {
        // The box spans x and z from -8 to 8 and y from 64 to 72. It covers the tree column at z 3
        // and the blocks the tests place or grow up to y 68. The layer at y 63 is left alone, and
        // the grass and iron branch tests rely on it.
        for (int x = -8; x <= 8; x++) for (int y = 64; y <= 72; y++) for (int z = -8; z <= 8; z++) level().m_46961_(new BlockPos(x, y, z), false);
        // Resetting the position after clearing gives every test the same start, even those that
        // moved or teleported the player.
        player.m_6021_(0.5, 64, 0.5);
    }

    /**
     * Places a Boss Pudge at the player's own coordinates plus dz on z, with zero rotation. It
     * then turns the player to yaw 0 and pitch 0, so the mob sits straight on the look line that
     * targeted items use.
     */
    private BossPudgeEntity mobAhead(double dz) {
        BossPudgeEntity p = ModEntities.BOSS_PUDGE.get().m_20615_(level());
        p.m_21557_(true);
        p.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_() + dz, 0, 0);
        level().m_7967_(p);
        look(0, 0);
        return p;
    }

    @Test
    void theVanillaHandCannotUseAnActiveItem() {
        // Both the server player and the client player get a Mango, because the client's use call
        // works on its own copy. Zeroing mana makes any restore visible.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(RpgRegistry.MANGO_ITEM.get()));
        game.minecraft.f_91074_.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(RpgRegistry.MANGO_ITEM.get()));
        mana().setMana(0);
        game.minecraft.f_91072_.m_233721_(game.minecraft.f_91074_, InteractionHand.MAIN_HAND);
        game.tick();
        // The count still being 1 and mana still below 1 show the hand use neither consumed the
        // Mango nor restored mana.
        assertEquals(1, player.m_21205_().m_41613_());
        assertTrue(mana().getMana() < 1);
    }

    @Test
    void faerieFireHealsAndMangoRestoresManaAtOnce() {
        // The two boosters go into plain slots 0 and 1 before give runs, so give's stat reapply
        // already counts them.
        inv().setSlot(0, new ItemStack(RpgRegistry.ENERGY_BOOSTER_ITEM.get()));
        inv().setSlot(1, new ItemStack(RpgRegistry.VITALITY_BOOSTER_ITEM.get()));
        give(0, RpgRegistry.FAERIE_FIRE_ITEM.get(), 1);
        give(1, RpgRegistry.MANGO_ITEM.get(), 1);
        // Health starts at 10 and mana at 50. The Faerie Fire must lift health to 95 within 1, and
        // the Mango must lift mana to 150. Each stack held one item, so each use empties its slot.
        player.m_21153_(10);
        mana().setMana(50);
        press(0);
        assertEquals(95, player.m_21223_(), 1);
        assertTrue(slot(0).m_41619_());
        press(1);
        assertEquals(150, mana().getMana(), 1e-4);
        assertTrue(slot(1).m_41619_());
    }

    @Test
    void quellingBladeCutsOneLogAndTangoEatsTheRestOfTheTree() {
        // Builds a column at x 0, z 3 from y 64 to 67, topped at y 68 by a second block kind: the
        // tree both items act on.
        for (int y = 64; y <= 67; y++) level().m_7731_(new BlockPos(0, y, 3), Blocks.f_49999_.m_49966_(), 3);
        level().m_7731_(new BlockPos(0, 68, 3), Blocks.f_50050_.m_49966_(), 3);
        give(0, RpgRegistry.QBLADE_ITEM.get(), 1);
        give(1, RpgRegistry.TANGO_ITEM.get(), 3);
        // Yaw 90 with pitch 30 aims at the ground on the -x side, away from the tree. The grass
        // check at -3 63 0 shows the blade leaves that block in place.
        look(90, 30);
        press(0); // grass is no tree
        assertTrue(level().m_8055_(new BlockPos(-3, 63, 0)).m_60713_(Blocks.f_50440_));
        look(0, 0);
        // Looking straight ahead at eye height, the blade removes only the block at y 65. The one
        // at y 64 stays, and the blade keeps its single stack.
        press(0);
        assertTrue(level().m_8055_(new BlockPos(0, 65, 3)).m_60795_());
        assertFalse(level().m_8055_(new BlockPos(0, 64, 3)).m_60795_());
        assertEquals(1, slot(0).m_41613_());
        look(0, -20);
        // Pitch -20 looks upward. The Tango removes y 66 to 68, uses one of its three, and sets
        // the client's end tick exactly 320 past the world time.
        press(1);
        for (int y = 66; y <= 68; y++) assertTrue(level().m_8055_(new BlockPos(0, y, 3)).m_60795_(), "y " + y);
        assertEquals(2, slot(1).m_41613_());
        assertEquals(level().m_46467_() + 320, ClientTangoState.getEndTick());
    }

    @Test
    void ironBranchGrowsATreeOnFreeGrassOnly() {
        give(0, RpgRegistry.IRON_BRANCH_ITEM.get(), 1);
        // A block at 0 66 3, above the site the look points at, stops the first press, so the
        // stack is kept.
        level().m_7731_(new BlockPos(0, 66, 3), Blocks.f_50069_.m_49966_(), 3);
        look(0, 30);
        press(0);
        assertEquals(1, slot(0).m_41613_());
        level().m_46961_(new BlockPos(0, 66, 3), false);
        // With the block removed, the second press consumes the branch. The grown tree has a trunk
        // block at 0 68 3 and a canopy block at 1 68 4.
        press(0);
        assertTrue(slot(0).m_41619_());
        assertTrue(level().m_8055_(new BlockPos(0, 68, 3)).m_60713_(Blocks.f_49999_));
        assertTrue(level().m_8055_(new BlockPos(1, 68, 4)).m_60713_(Blocks.f_50050_));
    }

    @Test
    void clarityBuffsTheUserAndSalveTheAllyLookedAt() {
        ServerPlayer ally = game.join("Ally");
        // The ally stands 3 blocks along +z. Yaw 90 looks away from them, so Clarity falls back to
        // the user: it adds 6 to regen and uses one of two.
        ally.m_6021_(0.5, 64, 3.5);
        game.tick();
        give(0, RpgRegistry.CLARITY_ITEM.get(), 2);
        give(1, RpgRegistry.SALVE_ITEM.get(), 1);
        look(90, 0); // nobody there: Clarity on self
        float regen = mana().getRegen();
        press(0);
        assertEquals(regen + 6, mana().getRegen(), 1e-4);
        assertEquals(1, slot(0).m_41613_());
        look(0, 0);
        // Facing yaw 0 aims the Salve at the ally. Their health, set to 5, must rise by at least
        // 10 over the 20 ticks.
        ally.m_21153_(5);
        press(1);
        game.tick(20);
        assertTrue(ally.m_21223_() >= 15, "10 a second from the salve: " + ally.m_21223_());
        assertTrue(slot(1).m_41619_());
    }

    @Test
    void townPortalScrollCastsThenTeleportsHome() {
        // The player starts 30 blocks out on both x and z, and the first press uses one of two
        // scrolls to begin the cast.
        player.m_6021_(30.5, 64, 30.5);
        give(0, RpgRegistry.TOWN_PORTAL_SCROLL_ITEM.get(), 2);
        press(0);
        assertEquals(1, slot(0).m_41613_());
        press(0); // still casting and on cooldown
        assertEquals(1, slot(0).m_41613_());
        // After 100 more ticks x is still 30.5, and after 10 more the player is at 0.5 0.5. The
        // teleport therefore lands between those two checks.
        game.tick(100);
        assertEquals(30.5, player.m_20185_(), 1e-6);
        game.tick(10);
        assertEquals(0.5, player.m_20185_(), 1e-6);
        assertEquals(0.5, player.m_20189_(), 1e-6);
    }

    @Test
    void bloodGrenadeIsHeldThenThrownAtTheMobAhead() {
        give(2, RpgRegistry.BLOOD_GRENADE_ITEM.get(), 1);
        BossPudgeEntity target = mobAhead(8);
        // The key is set to held on the client before the tap is counted. The grenade stays in the
        // slot for three ticks while the key is down.
        var key = KeyMapping.byName("key.cyrator.active_slot_3").getKey();
        KeyMapping.m_90837_(key, true);
        KeyMapping.m_90835_(key);
        game.tick(3);
        assertFalse(slot(2).m_41619_(), "held, not thrown yet");
        // Releasing the key throws the grenade, which empties the slot within two ticks. Forty
        // more ticks let it reach the boss 8 blocks ahead and cut its health.
        KeyMapping.m_90837_(key, false);
        game.tick(2);
        assertTrue(slot(2).m_41619_());
        float hp = target.m_21223_();
        game.tick(40);
        assertTrue(target.m_21223_() < hp);
    }

    @Test
    void blinkDaggerJumpsAlongTheLookThenCoolsDown() {
        give(0, RpgRegistry.DAGGERB_ITEM.get(), 1);
        look(0, 0);
        press(0);
        // From z 0.5 facing +z, one press moves the player exactly 20 blocks. The client's
        // cooldown record for the item is what shades the slot.
        assertEquals(20.5, player.m_20189_(), 1e-6);
        assertTrue(game.minecraft.f_91074_.m_36335_().m_41519_(RpgRegistry.DAGGERB_ITEM.get()), "the client shades the slot");
        player.m_6021_(0.5, 64, 0.5);
        // After the player is moved back, a press within the cooldown leaves z at 0.5.
        press(0);
        assertEquals(0.5, player.m_20189_(), 1e-6);
    }

    @Test
    void soulRingTradesHealthForManaOncePerCooldown() {
        // The Vitality Booster in slot 0 is counted by give's stat reapply. Health then starts at
        // 100.
        inv().setSlot(0, new ItemStack(RpgRegistry.VITALITY_BOOSTER_ITEM.get()));
        give(0, RpgRegistry.RINGS_ITEM.get(), 1);
        player.m_21153_(100);
        float max = mana().getMaxMana();
        // The press halves health to 50 and raises max mana by 150. The client end tick is set 200
        // past the world time.
        press(0);
        assertEquals(max + 150, mana().getMaxMana(), 1e-4);
        assertEquals(50, player.m_21223_(), 1);
        long end = ClientSoulRingState.getEndTick();
        assertEquals(level().m_46467_() + 200, end);
        game.tick(5);
        // A press five ticks later leaves the end tick unchanged, so it was refused rather than
        // restarted.
        press(0);
        assertEquals(end, ClientSoulRingState.getEndTick());
    }

    @Test
    void falconBladePushesForwardButNotWhenLookingStraightDown() {
        give(0, RpgRegistry.FALCON_BLADE_ITEM.get(), 1);
        // Pitch 90 looks straight down. The push then has no horizontal part, and z stays at 0.5
        // after 10 ticks.
        look(0, 90);
        press(0);
        game.tick(10);
        assertEquals(0.5, player.m_20189_(), 1e-6);
        look(0, 0);
        // At pitch 0 the same push carries the player past z 4 within 10 ticks.
        press(0);
        game.tick(10);
        assertTrue(player.m_20189_() > 4);
    }

    @Test
    void powerTreadsCycleTheirAttribute() {
        give(0, RpgRegistry.POWER_TREADS_ITEM.get(), 1);
        // The index in d2w_pt_attr goes from 0 to 1 on the first press. Two more presses bring it
        // back to 0, which fits a cycle of three values.
        press(0);
        assertEquals(1, slot(0).m_41783_().m_128451_("d2w_pt_attr"));
        press(0);
        press(0);
        assertEquals(0, slot(0).m_41783_().m_128451_("d2w_pt_attr"));
    }

    @Test
    void phaseBootsSpeedUpOncePerCooldown() {
        give(0, RpgRegistry.PHASE_BOOTS_ITEM.get(), 1);
        // Base speed is read before the press. The press multiplies it by 1.1 and sets the client
        // end tick 60 past the world time.
        double speed = player.m_21133_(Attributes.f_22279_);
        press(0);
        assertEquals(speed * 1.1, player.m_21133_(Attributes.f_22279_), 1e-6);
        assertEquals(level().m_46467_() + 60, ClientPhaseBootsState.getEndTick());
        game.tick(60);
        assertEquals(speed, player.m_21133_(Attributes.f_22279_), 1e-6);
        // At the end of the 60 ticks speed is back to base. A press then still changes nothing,
        // because the cooldown outlasts the boost.
        press(0); // cooling down
        assertEquals(speed, player.m_21133_(Attributes.f_22279_), 1e-6);
    }

    @Test
    void arcaneBootsRestoreTheAllysManaOncePerCooldown() {
        ServerPlayer ally = game.join("Ally");
        // The other player counts as an ally because their UUID string is written into the user's
        // d2w_allies list in persistent data.
        ally.m_6021_(3.5, 64, 0.5);
        ListTag allies = new ListTag();
        allies.add(StringTag.m_129297_(ally.m_20148_().toString()));
        player.getPersistentData().m_128365_("d2w_allies", allies);
        IManaData allyMana = ally.getCapability(ManaCapabilities.MANA_DATA).orElse(null);
        allyMana.setMana(0);
        give(0, RpgRegistry.BOOTSA_ITEM.get(), 1);
        // The first press fills the ally's mana from 0 to their max. After mana is zeroed again,
        // the second press within the cooldown leaves it at 0.
        press(0);
        assertEquals(allyMana.getMaxMana(), allyMana.getMana(), 1e-4);
        allyMana.setMana(0);
        press(0);
        assertEquals(0, allyMana.getMana(), 1e-4);
    }

    @Test
    void handOfMidasTurnsAMobIntoGoldButNotAPlayer() {
        give(0, RpgRegistry.MIDAS_ITEM.get(), 1);
        BossPudgeEntity pudge = mobAhead(3);
        int gold = gold();
        // The press lowers the stored charges to 1. Forty-five ticks later the boss is removed,
        // and gold has risen by 260 on the server and in ClientGoldState alike.
        press(0);
        assertEquals(1, slot(0).m_41783_().m_128451_("d2w_midas_charges"));
        game.tick(45);
        assertTrue(pudge.m_213877_());
        assertEquals(gold + 260, gold());
        assertEquals(gold + 260, ClientGoldState.gold);
        ServerPlayer other = game.join("Other");
        // Another player now stands 3 blocks ahead, where the boss was. The press on them is
        // refused, so the charge count stays at 1.
        other.m_6021_(0.5, 64, 3.5);
        game.tick();
        press(0);
        assertEquals(1, slot(0).m_41783_().m_128451_("d2w_midas_charges"));
    }

    @Test
    void bucklerArmoursOncePerCooldown() {
        give(0, RpgRegistry.BUCKLER_ITEM.get(), 1);
        double armor = player.m_21133_(Attributes.f_22284_);
        // Armour rises by 3. A second press five ticks later leaves the client end tick unchanged.
        press(0);
        assertEquals(armor + 3, player.m_21133_(Attributes.f_22284_), 1e-6);
        long end = ClientBucklerState.getEndTick();
        game.tick(5);
        press(0);
        assertEquals(end, ClientBucklerState.getEndTick());
    }

    @Test
    void urnHealsTheUserWhileChargesLastAndVesselHurtsTheMob() {
        give(0, RpgRegistry.URN_ITEM.get(), 1);
        // The Urn is given one charge by hand. Yaw 90 finds no target, so the first press heals
        // the user and uses that charge.
        slot(0).m_41784_().m_128405_("d2w_urn_charges", 1);
        give(1, RpgRegistry.VESSEL_ITEM.get(), 1);
        look(90, 0);
        press(0);
        assertEquals(0, slot(0).m_41783_().m_128451_("d2w_urn_charges"));
        // Health set to 10 must reach at least 12 over 21 ticks.
        player.m_21153_(10);
        game.tick(21);
        assertTrue(player.m_21223_() >= 12, "healed " + player.m_21223_());
        // Removing d2w_urn_heal_end makes the refused press visible. With no charge left, the
        // press does not write that key again.
        player.getPersistentData().m_128473_("d2w_urn_heal_end");
        press(0); // no charge left
        assertFalse(player.getPersistentData().m_128441_("d2w_urn_heal_end"));
        BossPudgeEntity pudge = mobAhead(3);
        float hp = pudge.m_21223_();
        // The Vessel, used on the boss 3 blocks ahead, drops its charge count to 1 and lowers the
        // boss's health within 21 ticks.
        press(1);
        assertEquals(1, slot(1).m_41783_().m_128451_("d2w_urn_charges"));
        game.tick(21);
        assertTrue(pudge.m_21223_() < hp);
    }
}
