/*
 * Holds the mod's plain items and the item register they share with ModBlocks' block items: each
 * constant goes through registerItem, which queues a supplier in ITEMS and records the handle in a
 * list, and ModCreativeTabs later walks that list after ModBlocks' own list. Nothing is built
 * until register(bus) has attached ITEMS to the mod bus and the item registry event fires; until
 * then the constants are empty handles.
 */
package cyrator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Plain items of the mod. Each constant registers an Item with default properties under
 * cyrator:<name> and appends it to the creative tab list in declaration order.
 */
public final class ModItems {
    /**
     * Package-private so ModBlocks.registerBlock can add block items here; that puts plain items
     * and block items in one id namespace, so an item name here must not equal a block name such
     * as "mana_block", and a duplicate name is rejected when it is registered.
     */
    static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, CyraTor.MOD_ID);

    /**
     * Declared above the constants on purpose: static initializers run in textual order, so if
     * this field came later, the first registerItem call would find it null and class
     * initialization would fail with a NullPointerException. Holds only this class's items; block
     * items live in ModBlocks' separate list.
     */
    private static final List<RegistryObject<? extends Item>> CREATIVE_TAB_ITEMS = new ArrayList<>();

    /**
     * Private constructor: the class is only a holder of static registrations and their list.
     */
    private ModItems() {
    }

    /**
     * Constants are sorted by ASCII order of their id, and since the list records them in
     * declaration order the tab shows them sorted too; inserting a new line at its sorted place
     * keeps that. Worked example: AMULETS is index 0 here and, behind the two block items, the
     * third entry in the tab.
     */
    public static final RegistryObject<Item> AMULETS = registerItem("amulets");
    public static final RegistryObject<Item> BAND = registerItem("band");
    public static final RegistryObject<Item> BANDW = registerItem("bandw");
    public static final RegistryObject<Item> BASHER = registerItem("basher");
    public static final RegistryObject<Item> BASIL = registerItem("basil");
    public static final RegistryObject<Item> BELT = registerItem("belt");
    public static final RegistryObject<Item> BLADEAGI = registerItem("bladeagi");
    public static final RegistryObject<Item> BLADEF = registerItem("bladef");
    public static final RegistryObject<Item> BLADESATK = registerItem("bladesatk");
    public static final RegistryObject<Item> BLITZ = registerItem("blitz");
    public static final RegistryObject<Item> BLOOD_GRENADE = registerItem("blood_grenade");
    public static final RegistryObject<Item> BOOTS = registerItem("boots");
    public static final RegistryObject<Item> BOOTSA = registerItem("bootsa");
    public static final RegistryObject<Item> BOOTSB = registerItem("bootsb");
    public static final RegistryObject<Item> BOOTSP = registerItem("bootsp");
    public static final RegistryObject<Item> BOOTST = registerItem("bootst");
    public static final RegistryObject<Item> BOOTSTA = registerItem("bootsta");
    public static final RegistryObject<Item> BRACER = registerItem("bracer");
    public static final RegistryObject<Item> BROADSWORD = registerItem("broadsword");
    public static final RegistryObject<Item> BUCKLER = registerItem("buckler");
    public static final RegistryObject<Item> CHAINMAIL = registerItem("chainmail");
    public static final RegistryObject<Item> CHAINV = registerItem("chainv");
    public static final RegistryObject<Item> CIRCLET = registerItem("circlet");
    public static final RegistryObject<Item> CLARITY = registerItem("clarity");
    public static final RegistryObject<Item> CLAYMORE = registerItem("claymore");
    public static final RegistryObject<Item> CLOAK = registerItem("cloak");
    public static final RegistryObject<Item> CORNUCOPIA = registerItem("cornucopia");
    public static final RegistryObject<Item> CRISTAL = registerItem("cristal");
    public static final RegistryObject<Item> CROWN = registerItem("crown");
    public static final RegistryObject<Item> DAGGERB = registerItem("daggerb");
    public static final RegistryObject<Item> DAGON1 = registerItem("dagon1");
    public static final RegistryObject<Item> DAGON2 = registerItem("dagon2");
    public static final RegistryObject<Item> DAGON3 = registerItem("dagon3");
    public static final RegistryObject<Item> DAGON4 = registerItem("dagon4");
    public static final RegistryObject<Item> DAGON5 = registerItem("dagon5");
    public static final RegistryObject<Item> DESOL = registerItem("desol");
    public static final RegistryObject<Item> DIADEM = registerItem("diadem");
    public static final RegistryObject<Item> DISCORD = registerItem("discord");
    public static final RegistryObject<Item> DRUM = registerItem("drum");
    public static final RegistryObject<Item> EAGLESONG = registerItem("eaglesong");
    public static final RegistryObject<Item> EBOOSTER = registerItem("ebooster");
    public static final RegistryObject<Item> EDGED = registerItem("edged");
    public static final RegistryObject<Item> EUL = registerItem("eul");
    public static final RegistryObject<Item> EXP_RUNE = registerItem("exp_rune");
    public static final RegistryObject<Item> FAERIE_FIRE = registerItem("faerie_fire");
    public static final RegistryObject<Item> GAUNTLETS = registerItem("gauntlets");
    public static final RegistryObject<Item> GEM = registerItem("gem");
    public static final RegistryObject<Item> GHOSTS = registerItem("ghosts");
    public static final RegistryObject<Item> GLIMER = registerItem("glimer");
    public static final RegistryObject<Item> GLOVEH = registerItem("gloveh");
    public static final RegistryObject<Item> GREAVES = registerItem("greaves");
    public static final RegistryObject<Item> HAMMER = registerItem("hammer");
    public static final RegistryObject<Item> HAT = registerItem("hat");
    public static final RegistryObject<Item> HEADDRESS = registerItem("headdress");
    public static final RegistryObject<Item> HELMD = registerItem("helmd");
    public static final RegistryObject<Item> HELMETI = registerItem("helmeti");
    public static final RegistryObject<Item> HOM = registerItem("hom");
    public static final RegistryObject<Item> HOOKP = registerItem("hookp");
    public static final RegistryObject<Item> HYPERSTONE = registerItem("hyperstone");
    public static final RegistryObject<Item> IRONBRACH = registerItem("ironbrach");
    public static final RegistryObject<Item> JAVELIN = registerItem("javelin");
    public static final RegistryObject<Item> LINSA = registerItem("linsa");
    public static final RegistryObject<Item> MANGO = registerItem("mango");
    public static final RegistryObject<Item> MANTLEOFINTELLIGENCE = registerItem("mantleofintelligence");
    public static final RegistryObject<Item> MASKM = registerItem("maskm");
    public static final RegistryObject<Item> MASKS = registerItem("masks");
    public static final RegistryObject<Item> MASKV = registerItem("maskv");
    public static final RegistryObject<Item> MEKA = registerItem("meka");
    /**
     * ModCreativeTabs uses this item's stack as the tab icon, so renaming or removing the constant
     * breaks that file, while changing only the string keeps the icon but moves it to a new id.
     */
    public static final RegistryObject<Item> METKA = registerItem("metka");
    public static final RegistryObject<Item> MOM = registerItem("mom");
    public static final RegistryObject<Item> NULLTALISMAN = registerItem("nulltalisman");
    public static final RegistryObject<Item> OBRCOR = registerItem("obrcor");
    public static final RegistryObject<Item> OGRE_AXE = registerItem("ogre_axe");
    public static final RegistryObject<Item> ORBB = registerItem("orbb");
    public static final RegistryObject<Item> ORBF = registerItem("orbf");
    public static final RegistryObject<Item> ORBU = registerItem("orbu");
    public static final RegistryObject<Item> ORBV = registerItem("orbv");
    public static final RegistryObject<Item> PARASMA = registerItem("parasma");
    public static final RegistryObject<Item> PBOOSTER = registerItem("pbooster");
    public static final RegistryObject<Item> PERSIK = registerItem("persik");
    public static final RegistryObject<Item> PIPE = registerItem("pipe");
    public static final RegistryObject<Item> PLATEMAIL = registerItem("platemail");
    public static final RegistryObject<Item> PT = registerItem("pt");
    public static final RegistryObject<Item> PTI = registerItem("pti");
    public static final RegistryObject<Item> PTL = registerItem("ptl");
    public static final RegistryObject<Item> PTS = registerItem("pts");
    public static final RegistryObject<Item> QBLADE = registerItem("qblade");
    public static final RegistryObject<Item> RAINDROP = registerItem("raindrop");
    public static final RegistryObject<Item> RAW_MANA = registerItem("raw_mana");
    public static final RegistryObject<Item> REAVER = registerItem("reaver");
    public static final RegistryObject<Item> RECEPT = registerItem("recept");
    /**
     * "ring_protection" sorts before "ringh" because '_' (code 95) is below every lowercase letter
     * (97 and up), which is why names with underscores sit where plain word order would not put
     * them.
     */
    public static final RegistryObject<Item> RING_PROTECTION = registerItem("ring_protection");
    public static final RegistryObject<Item> RINGH = registerItem("ringh");
    public static final RegistryObject<Item> RINGREGEN = registerItem("ringregen");
    public static final RegistryObject<Item> RINGS = registerItem("rings");
    public static final RegistryObject<Item> RINGT = registerItem("ringt");
    public static final RegistryObject<Item> ROA = registerItem("roa");
    public static final RegistryObject<Item> ROBE = registerItem("robe");
    public static final RegistryObject<Item> RODP = registerItem("rodp");
    public static final RegistryObject<Item> RUNE_STAND = registerItem("rune_stand");
    public static final RegistryObject<Item> SACRETR = registerItem("sacretr");
    public static final RegistryObject<Item> SALVE = registerItem("salve");
    public static final RegistryObject<Item> SBLADE = registerItem("sblade");
    public static final RegistryObject<Item> SLIPPERS = registerItem("slippers");
    public static final RegistryObject<Item> SPHERE_COMMON = registerItem("sphere_common");
    public static final RegistryObject<Item> SPHERE_LEGENDARY = registerItem("sphere_legendary");
    public static final RegistryObject<Item> SPHERE_MYTHICAL = registerItem("sphere_mythical");
    public static final RegistryObject<Item> SPHERE_RARE = registerItem("sphere_rare");
    public static final RegistryObject<Item> STAFF = registerItem("staff");
    public static final RegistryObject<Item> STAFFF = registerItem("stafff");
    public static final RegistryObject<Item> STAFFM = registerItem("staffm");
    public static final RegistryObject<Item> STAFFO = registerItem("staffo");
    public static final RegistryObject<Item> STONEV = registerItem("stonev");
    public static final RegistryObject<Item> TALISMANE = registerItem("talismane");
    public static final RegistryObject<Item> TANGO = registerItem("tango");
    public static final RegistryObject<Item> TELEPORT = registerItem("teleport");
    public static final RegistryObject<Item> TEST = registerItem("test");
    public static final RegistryObject<Item> TIARA = registerItem("tiara");
    public static final RegistryObject<Item> TOTEM_RUNE = registerItem("totem_rune");
    public static final RegistryObject<Item> TOWN_PORTAL_SCROLL = registerItem("town_portal_scroll");
    public static final RegistryObject<Item> URNS = registerItem("urns");
    public static final RegistryObject<Item> VBOOSTER = registerItem("vbooster");
    public static final RegistryObject<Item> VESELS = registerItem("vesels");
    public static final RegistryObject<Item> VLADIK = registerItem("vladik");
    public static final RegistryObject<Item> WINDL = registerItem("windl");
    /**
     * Last of 126 constants, one per line from AMULETS to here, so with the 2 block items ahead
     * the tab holds 128 entries and WITCHB is the 128th.
     */
    public static final RegistryObject<Item> WITCHB = registerItem("witchb");

    /**
     * Gives every item a fresh, unmodified Item.Properties and the base Item class, so none of
     * these items carries custom behavior; an item that needs its own subclass or properties must
     * be registered separately rather than through this helper.
     */
    private static RegistryObject<Item> registerItem(String name) {
        // The supplier is not run here; Forge calls it during the item registry event, so calling
        // get() on the returned handle earlier, for instance from another static initializer,
        // fails because the entry is not filled yet.
        RegistryObject<Item> item = ITEMS.register(name, () -> new Item(new Item.Properties()));
        // One entry per call, and each constant's initializer runs once, so the list has no
        // duplicates; it is never cleared or reordered afterwards.
        CREATIVE_TAB_ITEMS.add(item);
        return item;
    }

    /**
     * A read-only view over the live list rather than a copy: callers cannot add to it, and it
     * holds the full contents once the class has finished initializing, which calling this static
     * method from ModCreativeTabs triggers before iteration starts.
     */
    public static List<RegistryObject<? extends Item>> creativeTabItems() {
        return Collections.unmodifiableList(CREATIVE_TAB_ITEMS);
    }

    /**
     * Attaches ITEMS to the mod bus; block items from ModBlocks are included only if ModBlocks'
     * static fields ran before the item registry event fires, because those fields are what queue
     * them.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
