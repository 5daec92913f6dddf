/*
 * Fills two vanilla creative tabs with this mod's items when the game builds tab contents. The
 * single handler, buildTabs, runs once for each tab being built. It compares the event's tab key
 * with two CreativeModeTabs constants and hands a fixed list of RpgRegistry entries to the event
 * for whichever tab matches. Every other tab is left unchanged. Within each block, items are
 * handed over in the order their lines appear, so a new item's place is set by where its line is
 * inserted.
 */
package cyrator.client;

import cyrator.rpg.RpgRegistry;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * bus = MOD is required because the tab-contents event is posted on the mod event bus, so a
 * subscriber left on the default bus would never see it. No Dist is given, so the class is
 * registered on both client and server sides.
 */
@Mod.EventBusSubscriber(modid = "cyrator", bus = Mod.EventBusSubscriber.Bus.MOD)
public class CreativeTabEvents {

    @SubscribeEvent
    public static void buildTabs(BuildCreativeModeTabContentsEvent event) {
        // The key is compared by identity, which holds because tab keys are shared constant
        // instances. A match adds the three block items below and nothing else.
        if (event.getTabKey() == CreativeModeTabs.f_256791_) {
            // Each .get() reads the RpgRegistry entry at the moment the event fires, not when this
            // class loads.
            event.m_246326_(RpgRegistry.RUNE_STAND_ITEM.get());
            event.m_246326_(RpgRegistry.INVOCATION_BLOCK_ITEM.get());
            event.m_246326_(RpgRegistry.SLERN_BLOCK_ITEM.get());
        }
        // This is an independent check rather than an else-if, so each block depends only on its
        // own key. This tab receives every other item in the list, ending with the spawn egg.
        if (event.getTabKey() == CreativeModeTabs.f_256968_) {
            event.m_246326_(RpgRegistry.TOTEM_RUNE_ITEM.get());
            event.m_246326_(RpgRegistry.EXP_RUNE_ITEM.get());
            event.m_246326_(RpgRegistry.METKA_ITEM.get());
            event.m_246326_(RpgRegistry.IRON_BRANCH_ITEM.get());
            event.m_246326_(RpgRegistry.CIRCLET_ITEM.get());
            event.m_246326_(RpgRegistry.MANTLE_INT_ITEM.get());
            event.m_246326_(RpgRegistry.NULL_TALISMAN_ITEM.get());
            event.m_246326_(RpgRegistry.TOWN_PORTAL_SCROLL_ITEM.get());
            event.m_246326_(RpgRegistry.FAERIE_FIRE_ITEM.get());
            event.m_246326_(RpgRegistry.CLARITY_ITEM.get());
            event.m_246326_(RpgRegistry.MANGO_ITEM.get());
            event.m_246326_(RpgRegistry.SALVE_ITEM.get());
            event.m_246326_(RpgRegistry.TANGO_ITEM.get());
            event.m_246326_(RpgRegistry.BLOOD_GRENADE_ITEM.get());
            event.m_246326_(RpgRegistry.GAUNTLETS_ITEM.get());
            event.m_246326_(RpgRegistry.SLIPPERS_ITEM.get());
            event.m_246326_(RpgRegistry.BASIL_ITEM.get());
            event.m_246326_(RpgRegistry.HEADDRESS_ITEM.get());
            event.m_246326_(RpgRegistry.URN_ITEM.get());
            event.m_246326_(RpgRegistry.BOOTST_ITEM.get());
            event.m_246326_(RpgRegistry.BOOTSA_ITEM.get());
            event.m_246326_(RpgRegistry.BOOTSB_ITEM.get());
            event.m_246326_(RpgRegistry.DRUM_ITEM.get());
            event.m_246326_(RpgRegistry.MEKA_ITEM.get());
            event.m_246326_(RpgRegistry.VLAD_ITEM.get());
            event.m_246326_(RpgRegistry.VESSEL_ITEM.get());
            event.m_246326_(RpgRegistry.GREAVES_ITEM.get());
            event.m_246326_(RpgRegistry.DISCORD_ITEM.get());
            event.m_246326_(RpgRegistry.GLIMMER_ITEM.get());
            event.m_246326_(RpgRegistry.FORCE_STAFF_ITEM.get());
            event.m_246326_(RpgRegistry.WITCH_BLADE_ITEM.get());
            event.m_246326_(RpgRegistry.PARASMA_ITEM.get());
            event.m_246326_(RpgRegistry.AETHER_LENS_ITEM.get());
            event.m_246326_(RpgRegistry.ROD_ATOS_ITEM.get());
            event.m_246326_(RpgRegistry.EULS_ITEM.get());
            event.m_246326_(RpgRegistry.DAGON_1_ITEM.get());
            event.m_246326_(RpgRegistry.DAGON_2_ITEM.get());
            event.m_246326_(RpgRegistry.DAGON_3_ITEM.get());
            event.m_246326_(RpgRegistry.DAGON_4_ITEM.get());
            event.m_246326_(RpgRegistry.DAGON_5_ITEM.get());
            event.m_246326_(RpgRegistry.CRYSTALYS_ITEM.get());
            event.m_246326_(RpgRegistry.BASHER_ITEM.get());
            event.m_246326_(RpgRegistry.SHADOW_BLADE_ITEM.get());
            event.m_246326_(RpgRegistry.DESOLATOR_ITEM.get());
            event.m_246326_(RpgRegistry.RING_TARRASQUE_ITEM.get());
            event.m_246326_(RpgRegistry.TIARA_ITEM.get());
            event.m_246326_(RpgRegistry.CORNUCOPIA_ITEM.get());
            event.m_246326_(RpgRegistry.ENERGY_BOOSTER_ITEM.get());
            event.m_246326_(RpgRegistry.VITALITY_BOOSTER_ITEM.get());
            event.m_246326_(RpgRegistry.POINT_BOOSTER_ITEM.get());
            event.m_246326_(RpgRegistry.TALISMAN_EVASION_ITEM.get());
            event.m_246326_(RpgRegistry.PLATEMAIL_ITEM.get());
            event.m_246326_(RpgRegistry.HYPERSTONE_ITEM.get());
            event.m_246326_(RpgRegistry.ULTIMATE_ORB_ITEM.get());
            event.m_246326_(RpgRegistry.DEMON_EDGE_ITEM.get());
            event.m_246326_(RpgRegistry.MYSTIC_STAFF_ITEM.get());
            event.m_246326_(RpgRegistry.REAVER_ITEM.get());
            event.m_246326_(RpgRegistry.EAGLESONG_ITEM.get());
            event.m_246326_(RpgRegistry.SACRED_RELIC_ITEM.get());
            event.m_246326_(RpgRegistry.PIPE_ITEM.get());
            event.m_246326_(RpgRegistry.SPHERE_COMMON_ITEM.get());
            event.m_246326_(RpgRegistry.SPHERE_RARE_ITEM.get());
            event.m_246326_(RpgRegistry.SPHERE_MYTHICAL_ITEM.get());
            event.m_246326_(RpgRegistry.SPHERE_LEGENDARY_ITEM.get());
            // Spawn eggs go through the same call as ordinary items.
            event.m_246326_(RpgRegistry.BOXING_DUMMY_SPAWN_EGG.get());
        }
    }
}
