/*
 * Drives the trader through its screen as the client would: it spawns one ahead, right-clicks it,
 * scrolls, and clicks drawn items or texts. Results are read from the player's server-side
 * inventory and gold. The other tests send TradeBuyPacket or CraftItemPacket straight through the
 * channel and check after a tick. All prices come from ItemDefs, so the expectations follow the
 * table rather than fixed numbers, and held ingredients lower what a buy costs.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyrator.client.ClientGoldState;
import cyrator.client.TraderScreen;
import cyrator.entity.TraiderEntity;
import cyrator.init.ModEntities;
import cyrator.items.ItemDefs;
import cyrator.network.CraftItemPacket;
import cyrator.network.RpgNetwork;
import cyrator.rpg.GoldCapabilities;
import cyrator.rpg.HeroSkillData;
import cyrator.rpg.RpgRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The trader's screen, opened by right-clicking the trader, buys and sells through TradeBuy/TradeSellPacket; CraftItemPacket crafts the Crisalyator. */
class TradeTest extends GameTest {
    private final Minecraft mc = game.minecraft;

    /**
     * Writes the server's gold directly; the client mirror only learns of it through the mod's
     * sync.
     */
    private void setGold(int gold) {
        player.getCapability(GoldCapabilities.GOLD_DATA).ifPresent(g -> g.setGold(gold));
    }

    /**
     * Sums stack sizes over the same inventory list that the full-inventory test fills, so items
     * in the off-hand list are not counted.
     */
    private int count(Item item) {
        return player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    /** A trader stands 1.5 blocks ahead; the client right-clicks it with the use key. */
    private TraderScreen openTrader() {
        TraiderEntity trader = ModEntities.TRAIDER.get().m_20615_(level());
        // Placed 1.5 blocks along z from the player so the use click that follows hits it.
        trader.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 1.5);
        level().m_7967_(trader);
        game.tick();
        mc.f_91067_.press(0, 0, 1);
        mc.f_91067_.release(0, 0, 1);
        game.tick();
        // Returns the open trader screen, or fails if the right-click opened something else.
        return assertInstanceOf(TraderScreen.class, mc.f_91080_);
    }

    private void click(String kind, String name, int button) {
        click(kind, name, button, true);
    }

    /** Clicks, with the given button, the centre of the last (or first) thing the frame drew under this name (an item or a text). */
    private void click(String kind, String name, int button, boolean last) {
        // A new frame is drawn for every click, so positions reflect the screen as it is now.
        GuiGraphics gg = mc.frame(0, 0, 0);
        // With last set, the reduce keeps the final match; otherwise it keeps the first, which
        // skips copies drawn later in the same frame.
        GuiGraphics.Op op = gg.ops.stream().filter(o -> o.kind().equals(kind) && o.detail().equals(name)).reduce((a, b) -> last ? b : a)
                .orElseThrow(() -> new AssertionError(name + " not drawn")); // the screen draws after the HUD
        mc.f_91067_.press(op.x() + op.w() / 2.0, op.y() + op.h() / 2.0, button);
        mc.f_91067_.release(op.x() + op.w() / 2.0, op.y() + op.h() / 2.0, button);
        // One tick lets any packet sent by the click be handled before the caller checks.
        game.tick();
    }

    @Test
    void buyPaysPriceLessHeldIngredientsAndSellGivesHalf() {
        player.m_150109_().m_36054_(new ItemStack(RpgRegistry.CIRCLET_ITEM.get()));
        // The held Circlet counts toward the Bracer, so the cost is the difference: a 500 Bracer
        // and a 150 Circlet would leave 350.
        int cost = ItemDefs.BRACER.price() - ItemDefs.CIRCLET.price();
        setGold(cost - 1);
        openTrader();
        mc.frame(0, 0, 0);
        mc.f_91067_.scroll(100, 100, -40); // down to the Common section
        click("item", "Bracer", 0); // selects the lot: its panel shows the price less the held Circlet
        assertTrue(mc.frame(0, 0, 0).texts().contains("Price: " + cost));
        click("item", "Bracer", 1, false); // right-clicks the lot (the panel draws Bracer again after it)
        // With one gold short the purchase is refused whole: no Bracer arrives and the Circlet
        // stays.
        assertEquals(0, count(RpgRegistry.BRACER_ITEM.get()), "one gold short: refused");
        assertEquals(1, count(RpgRegistry.CIRCLET_ITEM.get()));

        setGold(cost);
        click("item", "Bracer", 1, false);
        assertEquals(1, count(RpgRegistry.BRACER_ITEM.get()));
        assertEquals(0, count(RpgRegistry.CIRCLET_ITEM.get()));
        // Exactly the reduced cost was taken, leaving nothing.
        assertEquals(0, gold());

        // Switches the screen to selling; the right-click that follows sells the last Bracer
        // drawn.
        click("text", "SELL", 0);
        click("item", "Bracer", 1);
        assertEquals(0, count(RpgRegistry.BRACER_ITEM.get()));
        // Selling gives half the table price using integer division, so a 505 price would return
        // 252.
        assertEquals(ItemDefs.BRACER.price() / 2, gold());
        // The client's gold mirror has caught up with the sale.
        assertEquals(gold(), ClientGoldState.gold);
    }

    @Test
    void buyingVesselSpendsTheUrnAndKeepsItsCharges() {
        ItemStack urn = new ItemStack(RpgRegistry.URN_ITEM.get());
        // Seven charges on the Urn, which should reappear on the Vessel.
        urn.m_41784_().m_128405_("d2w_urn_charges", 7);
        player.m_150109_().m_36054_(urn);
        player.m_150109_().m_36054_(new ItemStack(RpgRegistry.VITALITY_BOOSTER_ITEM.get()));
        // With the full Vessel price given, the gold left must equal the value of the held Urn and
        // Vitality Booster that the buy used up.
        setGold(ItemDefs.VESSEL.price());
        RpgNetwork.CHANNEL.sendToServer(new cyrator.network.TradeBuyPacket(ItemDefs.VESSEL.lotId()));
        game.tick();
        ItemStack vessel = player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(RpgRegistry.VESSEL_ITEM.get())).findFirst().orElseThrow();
        assertEquals(7, vessel.m_41783_().m_128451_("d2w_urn_charges"));
        assertEquals(0, count(RpgRegistry.URN_ITEM.get()) + count(RpgRegistry.VITALITY_BOOSTER_ITEM.get()));
        assertEquals(ItemDefs.URN.price() + ItemDefs.VITALITY_BOOSTER.price(), gold(), "paid price less the held urn and booster");
    }

    @Test
    void buyingWithAFullInventoryDropsTheItemAtThePlayersFeet() {
        // The only ingredient is held in the off hand, so the buy must look beyond the main
        // inventory list.
        player.m_150109_().f_35976_.set(0, new ItemStack(RpgRegistry.CIRCLET_ITEM.get())); // the ingredient is in the off hand
        // Every main slot holds a compass, so the bought Bracer cannot fit and has to be dropped.
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) player.m_150109_().f_35974_.set(i, new ItemStack(Items.COMPASS));
        setGold(ItemDefs.BRACER.price());
        RpgNetwork.CHANNEL.sendToServer(new cyrator.network.TradeBuyPacket(ItemDefs.BRACER.lotId()));
        game.tick();
        // The off-hand Circlet was used up as an ingredient.
        assertTrue(player.m_150109_().f_35976_.get(0).m_41619_());
        assertEquals(ItemDefs.CIRCLET.price(), gold(), "paid price less the Circlet");
        // Frees one slot so the dropped Bracer can be picked up.
        player.m_150109_().f_35974_.set(0, ItemStack.f_41583_);
        game.tick(45); // past the pickup delay; the throw carried it some 2.5 blocks ahead
        player.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 2.5);
        game.tick();
        assertEquals(1, count(RpgRegistry.BRACER_ITEM.get()), "picked up once there is room");
    }

    @Test
    void craftItemPacketMakesCrisalyatorCarryingDesolatorStacks() {
        ItemStack desolator = new ItemStack(RpgRegistry.DESOLATOR_ITEM.get());
        desolator.m_41784_().m_128405_("d2w_desol_stacks", 5);
        player.m_150109_().m_36054_(desolator);
        player.m_150109_().m_36054_(new ItemStack(RpgRegistry.CRYSTALYS_ITEM.get()));
        // Adds up every recipe entry for the mythical sphere, in case it is listed more than once.
        int spheres = ItemDefs.CRISALYATOR.recipe().stream().filter(i -> i.def() == ItemDefs.SPHERE_MYTHICAL).mapToInt(i -> i.count()).sum();
        // One sphere short of what the recipe needs.
        player.m_150109_().m_36054_(new ItemStack(RpgRegistry.SPHERE_MYTHICAL_ITEM.get(), spheres - 1));
        // The tick comes before the craft so the held spheres are taken in, as the final check
        // adds both the bank and the inventory.
        game.tick();

        RpgNetwork.CHANNEL.sendToServer(new CraftItemPacket(ItemDefs.CRISALYATOR.lotId()));
        game.tick();
        // A missing sphere refuses the whole craft, and the Desolator is not used up.
        assertEquals(0, count(RpgRegistry.CRISALYATOR_ITEM.get()), "a sphere short: nothing crafted");
        assertEquals(1, count(RpgRegistry.DESOLATOR_ITEM.get()));

        player.m_150109_().m_36054_(new ItemStack(RpgRegistry.SPHERE_MYTHICAL_ITEM.get()));
        game.tick();
        RpgNetwork.CHANNEL.sendToServer(new CraftItemPacket(ItemDefs.CRISALYATOR.lotId()));
        game.tick();
        ItemStack result = player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(RpgRegistry.CRISALYATOR_ITEM.get())).findFirst().orElseThrow();
        // The Desolator's 5 soul stacks carry over onto the Crisalyator.
        assertEquals(5, result.m_41783_().m_128451_("d2w_desol_stacks"));
        assertEquals(0, count(RpgRegistry.DESOLATOR_ITEM.get()) + count(RpgRegistry.CRYSTALYS_ITEM.get()));
        // All spheres are gone from both the bank and the inventory; the sum is a long, hence 0L.
        assertEquals(0L, HeroSkillData.getSphereCount(player, RpgRegistry.SPHERE_MYTHICAL_ITEM.get()) + count(RpgRegistry.SPHERE_MYTHICAL_ITEM.get()));
    }
}
