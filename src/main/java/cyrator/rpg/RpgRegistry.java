/*
 * Declares the mod's blocks, block entity types, items and one creative tab with Forge deferred
 * registers, then attaches those registers to the mod event bus. When the class loads, static
 * initializers run in textual order and each calls register with a name and a supplier, but no
 * game object is built yet. The suppliers run later, when Forge fires its registry events after
 * register(bus) has attached the four registers. Several suppliers call get() on entries declared
 * above them, so a block has to exist before the block entity type and block item that point at
 * it. The creative tab's content lambda then reads items both from this class and from
 * ItemDefs.ALL_ITEMS.
 */
package cyrator.rpg;

import cyrator.init.ModEntities;
import cyrator.items.AetherLensItem;
import cyrator.items.AllyMarkItem;
import cyrator.items.ArcaneBootsItem;
import cyrator.items.BandItem;
import cyrator.items.BasherItem;
import cyrator.items.BeltItem;
import cyrator.items.BladeAgiItem;
import cyrator.items.BladesOfAttackItem;
import cyrator.items.BlinkDaggerItem;
import cyrator.items.BlitzKnucklesItem;
import cyrator.items.BloodGrenadeItem;
import cyrator.items.BootsBearingItem;
import cyrator.items.BootsSpeedItem;
import cyrator.items.BracerItem;
import cyrator.items.BroadswordItem;
import cyrator.items.BucklerItem;
import cyrator.items.ChainmailItem;
import cyrator.items.CircletItem;
import cyrator.items.ClarityItem;
import cyrator.items.ClaymoreItem;
import cyrator.items.CloakItem;
import cyrator.items.CrisalyatorItem;
import cyrator.items.CrownItem;
import cyrator.items.CrystalysItem;
import cyrator.items.DagonItem;
import cyrator.items.DesolatorItem;
import cyrator.items.DiademItem;
import cyrator.items.DiscordItem;
import cyrator.items.DotaItem;
import cyrator.items.DrumItem;
import cyrator.items.EulsScepterItem;
import cyrator.items.FaerieFireItem;
import cyrator.items.FalconBladeItem;
import cyrator.items.FluffyHatItem;
import cyrator.items.ForceStaffItem;
import cyrator.items.GauntletsItem;
import cyrator.items.GemItem;
import cyrator.items.GhostScepterItem;
import cyrator.items.GlimmerCapeItem;
import cyrator.items.GlovesOfHasteItem;
import cyrator.items.GuardianGreavesItem;
import cyrator.items.HandOfMidasItem;
import cyrator.items.HeaddressItem;
import cyrator.items.HelmDominatorItem;
import cyrator.items.HelmIronWillItem;
import cyrator.items.IronBranchItem;
import cyrator.items.ItemDef;
import cyrator.items.ItemDefs;
import cyrator.items.JavelinItem;
import cyrator.items.MangoItem;
import cyrator.items.MantleOfIntelligenceItem;
import cyrator.items.MaskOfMadnessItem;
import cyrator.items.MekansmItem;
import cyrator.items.MithrilHammerItem;
import cyrator.items.MorbidMaskItem;
import cyrator.items.NullTalismanItem;
import cyrator.items.OblivionStaffItem;
import cyrator.items.OgreAxeItem;
import cyrator.items.OrbOfBlightItem;
import cyrator.items.OrbOfCorrosionItem;
import cyrator.items.OrbOfFrostItem;
import cyrator.items.OrbOfVenomItem;
import cyrator.items.ParasmaItem;
import cyrator.items.PerseveranceItem;
import cyrator.items.PhaseBootsItem;
import cyrator.items.PipeItem;
import cyrator.items.PowerTreadsItem;
import cyrator.items.QBladeItem;
import cyrator.items.RaindropItem;
import cyrator.items.RecipeItem;
import cyrator.items.RingHealthItem;
import cyrator.items.RingOfBasiliusItem;
import cyrator.items.RingProtectionItem;
import cyrator.items.RingRegenItem;
import cyrator.items.RobeItem;
import cyrator.items.RodOfAtosItem;
import cyrator.items.SageMaskItem;
import cyrator.items.SalveItem;
import cyrator.items.ShadowAmuletItem;
import cyrator.items.ShadowBladeItem;
import cyrator.items.SlippersItem;
import cyrator.items.SoulRingItem;
import cyrator.items.SpiritVesselItem;
import cyrator.items.StaffItem;
import cyrator.items.TangoItem;
import cyrator.items.TestItem;
import cyrator.items.TownPortalScrollItem;
import cyrator.items.TranquilBootsItem;
import cyrator.items.UrnOfShadowsItem;
import cyrator.items.VladmirItem;
import cyrator.items.VoidStoneItem;
import cyrator.items.VoodooMaskItem;
import cyrator.items.WindLaceItem;
import cyrator.items.WitchBladeItem;
import cyrator.items.WraithBandItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Only static members are declared, so there is one shared set of registers and registry objects
 * for the whole mod. Other code reads entries through the public RegistryObject fields. Those
 * get() calls work only after the matching registry event has filled each object.
 */
public class RpgRegistry {
    /**
     * All four registers must use the mod id; every entry is stored as "cyrator:<name>". The
     * same name, such as "rune_stand", may appear once in each registry, but a repeated name
     * within one register is rejected.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.f_256747_, "cyrator");
    /**
     * Unlike the block and item registers, this one holds only three entries. Each entry binds a
     * block entity factory to one of the blocks below, resolved through that block's
     * RegistryObject.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.f_256922_, "cyrator");
    /**
     * Everything the player can hold is registered through this one register: block items, plain
     * items, custom item classes, the Dagon tiers and a spawn egg. The string passed to each
     * register call, not the field name, is the id stored in saved item stacks and used by
     * resource files.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.f_256913_, "cyrator");
    /**
     * Holds a single tab, DOTA_CREATIVE_TAB. Its contents lambda pulls items from this class and
     * from ItemDefs.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, "cyrator");

    /**
     * These four blocks share the same properties chain and differ only in their block class.
     * INVOCATION_BLOCK has no block entity type registered here.
     */
    public static final RegistryObject<Block> RUNE_STAND_BLOCK = BLOCKS.register("rune_stand",
            () -> new RuneStandBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(2.0f).m_60955_()));
    /**
     * Uses the same properties chain as the rune stand. Because no block entity type names it,
     * this block never gets a block entity from this class.
     */
    public static final RegistryObject<Block> INVOCATION_BLOCK = BLOCKS.register("invocation",
            () -> new InvocationBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(2.0f).m_60955_()));
    /**
     * Paired with SLERN_BE and SLERN_BLOCK_ITEM below. Its block item's stack is also used as the
     * creative tab icon.
     */
    public static final RegistryObject<Block> SLERN_BLOCK = BLOCKS.register("slern",
            () -> new SlernBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(2.0f).m_60955_()));
    /**
     * Paired with UPTOOL_BE and the custom UptoolBlockItem. This follows the same three-part
     * pattern as slern: block, block entity type, and block item.
     */
    public static final RegistryObject<Block> UPTOOL_BLOCK = BLOCKS.register("uptool",
            () -> new UptoolBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(2.0f).m_60955_()));

    /**
     * The supplier calls RUNE_STAND_BLOCK.get() inside the lambda rather than at field
     * initialization. If the call moved outside, it would run at class load, before the block
     * registry event has filled that object, and fail. The builder takes the constructor reference
     * RuneStandBlockEntity::new as its factory, with the rune stand block as its block.
     */
    public static final RegistryObject<BlockEntityType<RuneStandBlockEntity>> RUNE_STAND_BE = BLOCK_ENTITIES.register("rune_stand",
            () -> BlockEntityType.Builder.<RuneStandBlockEntity>m_155273_(RuneStandBlockEntity::new, RUNE_STAND_BLOCK.get()).m_58966_(null));
    /**
     * Same deferred pattern as RUNE_STAND_BE. SLERN_BLOCK.get() is resolved only when the block
     * entity type registry event runs the supplier.
     */
    public static final RegistryObject<BlockEntityType<SlernBlockEntity>> SLERN_BE = BLOCK_ENTITIES.register("slern",
            () -> BlockEntityType.Builder.<SlernBlockEntity>m_155273_(SlernBlockEntity::new, SLERN_BLOCK.get()).m_58966_(null));
    /**
     * Same deferred pattern. UPTOOL_BLOCK.get() has to be filled before this supplier runs, or
     * get() throws.
     */
    public static final RegistryObject<BlockEntityType<UptoolBlockEntity>> UPTOOL_BE = BLOCK_ENTITIES.register("uptool",
            () -> BlockEntityType.Builder.<UptoolBlockEntity>m_155273_(UptoolBlockEntity::new, UPTOOL_BLOCK.get()).m_58966_(null));

    /**
     * Plain BlockItem with default Item.Properties. Unlike slern and uptool, no custom item class
     * wraps the rune stand.
     */
    public static final RegistryObject<Item> RUNE_STAND_ITEM = ITEMS.register("rune_stand",
            () -> new BlockItem(RUNE_STAND_BLOCK.get(), new Item.Properties()));
    /**
     * Also a plain BlockItem. It places the block that has no block entity type here.
     */
    public static final RegistryObject<Item> INVOCATION_BLOCK_ITEM = ITEMS.register("invocation",
            () -> new BlockItem(INVOCATION_BLOCK.get(), new Item.Properties()));
    /**
     * SlernBlockItem wraps the slern block. This item is the tab icon and the first entry the
     * tab's content lambda adds.
     */
    public static final RegistryObject<Item> SLERN_BLOCK_ITEM = ITEMS.register("slern",
            () -> new SlernBlockItem(SLERN_BLOCK.get(), new Item.Properties()));
    /**
     * UptoolBlockItem wraps the uptool block, mirroring the slern pairing.
     */
    public static final RegistryObject<Item> UPTOOL_BLOCK_ITEM = ITEMS.register("uptool",
            () -> new UptoolBlockItem(UPTOOL_BLOCK.get(), new Item.Properties()));
    /**
     * TOTEM_RUNE_ITEM and EXP_RUNE_ITEM are bare Item instances built from default
     * Item.Properties. The m_41487_ call used by most entries below is not applied to them.
     */
    public static final RegistryObject<Item> TOTEM_RUNE_ITEM = ITEMS.register("totem_rune",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> EXP_RUNE_ITEM = ITEMS.register("exp_rune",
            () -> new Item(new Item.Properties()));
    /**
     * Most entries from here on follow one pattern: a dedicated item class built from
     * Item.Properties with m_41487_(1). Here the registry id "ironbrach" differs from the field
     * name. Renaming that string would change the item's identity in saves and resource lookups,
     * while renaming the field would not.
     */
    public static final RegistryObject<Item> IRON_BRANCH_ITEM = ITEMS.register("ironbrach",
            () -> new IronBranchItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> CIRCLET_ITEM = ITEMS.register("circlet",
            () -> new CircletItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> MANTLE_INT_ITEM = ITEMS.register("mantleofintelligence",
            () -> new MantleOfIntelligenceItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> NULL_TALISMAN_ITEM = ITEMS.register("nulltalisman",
            () -> new NullTalismanItem(new Item.Properties().m_41487_(1)));
    /**
     * Built from default Item.Properties without m_41487_. It therefore differs from the
     * neighbouring entries that pass 1.
     */
    public static final RegistryObject<Item> TOWN_PORTAL_SCROLL_ITEM = ITEMS.register("town_portal_scroll",
            () -> new TownPortalScrollItem(new Item.Properties()));
    public static final RegistryObject<Item> FAERIE_FIRE_ITEM = ITEMS.register("faerie_fire",
            () -> new FaerieFireItem(new Item.Properties().m_41487_(1)));
    /**
     * Like the town portal scroll, clarity skips the m_41487_ call and keeps default properties.
     */
    public static final RegistryObject<Item> CLARITY_ITEM = ITEMS.register("clarity",
            () -> new ClarityItem(new Item.Properties()));
    public static final RegistryObject<Item> MANGO_ITEM = ITEMS.register("mango",
            () -> new MangoItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SALVE_ITEM = ITEMS.register("salve",
            () -> new SalveItem(new Item.Properties().m_41487_(1)));
    /**
     * The only entry in this block that passes 3 to m_41487_ instead of 1.
     */
    public static final RegistryObject<Item> TANGO_ITEM = ITEMS.register("tango",
            () -> new TangoItem(new Item.Properties().m_41487_(3)));
    public static final RegistryObject<Item> BLOOD_GRENADE_ITEM = ITEMS.register("blood_grenade",
            () -> new BloodGrenadeItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> GAUNTLETS_ITEM = ITEMS.register("gauntlets",
            () -> new GauntletsItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SLIPPERS_ITEM = ITEMS.register("slippers",
            () -> new SlippersItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BELT_ITEM = ITEMS.register("belt",
            () -> new BeltItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BAND_ITEM = ITEMS.register("band",
            () -> new BandItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> ROBE_ITEM = ITEMS.register("robe",
            () -> new RobeItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> CROWN_ITEM = ITEMS.register("crown",
            () -> new CrownItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> OGRE_AXE_ITEM = ITEMS.register("ogre_axe",
            () -> new OgreAxeItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BLADE_AGI_ITEM = ITEMS.register("bladeagi",
            () -> new BladeAgiItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> STAFF_ITEM = ITEMS.register("staff",
            () -> new StaffItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> DIADEM_ITEM = ITEMS.register("diadem",
            () -> new DiademItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> QBLADE_ITEM = ITEMS.register("qblade",
            () -> new QBladeItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> RING_PROTECTION_ITEM = ITEMS.register("ring_protection",
            () -> new RingProtectionItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> RING_REGEN_ITEM = ITEMS.register("ringregen",
            () -> new RingRegenItem(new Item.Properties().m_41487_(1)));
    /**
     * Field names and ids often differ, as with SAGE_MASK_ITEM stored under "masks". To find an
     * item from its id, search the string, not the field name.
     */
    public static final RegistryObject<Item> SAGE_MASK_ITEM = ITEMS.register("masks",
            () -> new SageMaskItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> HAT_ITEM = ITEMS.register("hat",
            () -> new FluffyHatItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> WIND_LACE_ITEM = ITEMS.register("windl",
            () -> new WindLaceItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> CLOAK_ITEM = ITEMS.register("cloak",
            () -> new CloakItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BOOTS_ITEM = ITEMS.register("boots",
            () -> new BootsSpeedItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> GEM_ITEM = ITEMS.register("gem",
            () -> new GemItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> AMULETS_ITEM = ITEMS.register("amulets",
            () -> new ShadowAmuletItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> GHOSTS_ITEM = ITEMS.register("ghosts",
            () -> new GhostScepterItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> DAGGERB_ITEM = ITEMS.register("daggerb",
            () -> new BlinkDaggerItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> RING_HEALTH_ITEM = ITEMS.register("ringh",
            () -> new RingHealthItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> VOID_STONE_ITEM = ITEMS.register("stonev",
            () -> new VoidStoneItem(new Item.Properties().m_41487_(1)));
    /**
     * The fifteen entries from here through SACRED_RELIC_ITEM all build DotaItem with m_41487_(1).
     * Inside this class they differ only by registry id. Each supplier still creates its own
     * DotaItem, because one item instance cannot be registered under two names.
     */
    public static final RegistryObject<Item> RING_TARRASQUE_ITEM = ITEMS.register("ringt",
            () -> new DotaItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> TIARA_ITEM = ITEMS.register("tiara",
            () -> new DotaItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> CORNUCOPIA_ITEM = ITEMS.register("cornucopia",
            () -> new DotaItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> ENERGY_BOOSTER_ITEM = ITEMS.register("ebooster",
            () -> new DotaItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> VITALITY_BOOSTER_ITEM = ITEMS.register("vbooster",
            () -> new DotaItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> POINT_BOOSTER_ITEM = ITEMS.register("pbooster",
            () -> new DotaItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> TALISMAN_EVASION_ITEM = ITEMS.register("talismane",
            () -> new DotaItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> PLATEMAIL_ITEM = ITEMS.register("platemail",
            () -> new DotaItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> HYPERSTONE_ITEM = ITEMS.register("hyperstone",
            () -> new DotaItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> ULTIMATE_ORB_ITEM = ITEMS.register("orbu",
            () -> new DotaItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> DEMON_EDGE_ITEM = ITEMS.register("edged",
            () -> new DotaItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> MYSTIC_STAFF_ITEM = ITEMS.register("staffm",
            () -> new DotaItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> REAVER_ITEM = ITEMS.register("reaver",
            () -> new DotaItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> EAGLESONG_ITEM = ITEMS.register("eaglesong",
            () -> new DotaItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SACRED_RELIC_ITEM = ITEMS.register("sacretr",
            () -> new DotaItem(new Item.Properties().m_41487_(1)));
    /**
     * From here the pattern returns to one dedicated class per item, each with m_41487_(1).
     */
    public static final RegistryObject<Item> PIPE_ITEM = ITEMS.register("pipe",
            () -> new PipeItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BANDW_ITEM = ITEMS.register("bandw",
            () -> new WraithBandItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BRACER_ITEM = ITEMS.register("bracer",
            () -> new BracerItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> RINGS_ITEM = ITEMS.register("rings",
            () -> new SoulRingItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> MORBID_MASK_ITEM = ITEMS.register("maskm",
            () -> new MorbidMaskItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> VOODOO_MASK_ITEM = ITEMS.register("maskv",
            () -> new VoodooMaskItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> RAINDROP_ITEM = ITEMS.register("raindrop",
            () -> new RaindropItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> TEST_ITEM = ITEMS.register("test",
            () -> new TestItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> ORB_VENOM_ITEM = ITEMS.register("orbv",
            () -> new OrbOfVenomItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> ORB_BLIGHT_ITEM = ITEMS.register("orbb",
            () -> new OrbOfBlightItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BLADES_ATTACK_ITEM = ITEMS.register("bladesatk",
            () -> new BladesOfAttackItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> FALCON_BLADE_ITEM = ITEMS.register("bladef",
            () -> new FalconBladeItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> POWER_TREADS_ITEM = ITEMS.register("pt",
            () -> new PowerTreadsItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> PHASE_BOOTS_ITEM = ITEMS.register("bootsp",
            () -> new PhaseBootsItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> OBLIVION_STAFF_ITEM = ITEMS.register("staffo",
            () -> new OblivionStaffItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> FORCE_STAFF_ITEM = ITEMS.register("stafff",
            () -> new ForceStaffItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> PERSEVERANCE_ITEM = ITEMS.register("persik",
            () -> new PerseveranceItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> MOM_ITEM = ITEMS.register("mom",
            () -> new MaskOfMadnessItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> MIDAS_ITEM = ITEMS.register("hom",
            () -> new HandOfMidasItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> HELM_DOM_ITEM = ITEMS.register("helmd",
            () -> new HelmDominatorItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> ORB_FROST_ITEM = ITEMS.register("orbf",
            () -> new OrbOfFrostItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> ORB_CORROSION_ITEM = ITEMS.register("obrcor",
            () -> new OrbOfCorrosionItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> GLOVES_HASTE_ITEM = ITEMS.register("gloveh",
            () -> new GlovesOfHasteItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> CHAINMAIL_ITEM = ITEMS.register("chainmail",
            () -> new ChainmailItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> HELM_IRON_WILL_ITEM = ITEMS.register("helmeti",
            () -> new HelmIronWillItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BROADSWORD_ITEM = ITEMS.register("broadsword",
            () -> new BroadswordItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BLITZ_KNUCKLES_ITEM = ITEMS.register("blitz",
            () -> new BlitzKnucklesItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> JAVELIN_ITEM = ITEMS.register("javelin",
            () -> new JavelinItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> CLAYMORE_ITEM = ITEMS.register("claymore",
            () -> new ClaymoreItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> MITHRIL_HAMMER_ITEM = ITEMS.register("hammer",
            () -> new MithrilHammerItem(new Item.Properties().m_41487_(1)));
    /**
     * ForgeSpawnEggItem receives ModEntities.BOXING_DUMMY itself rather than a resolved entity
     * type, which keeps the entity lookup deferred. It also takes two RGB colours, 0xB0B0B0 and
     * 0x3E3E3E, and default properties. It is the only item this class builds from a Forge item
     * class.
     */
    public static final RegistryObject<Item> BOXING_DUMMY_SPAWN_EGG = ITEMS.register("boxing_dummy_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.BOXING_DUMMY, 0xB0B0B0, 0x3E3E3E, new Item.Properties()));
    public static final RegistryObject<Item> RECIPE_ITEM = ITEMS.register("recept",
            () -> new RecipeItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> METKA_ITEM = ITEMS.register("metka",
            () -> new AllyMarkItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BUCKLER_ITEM = ITEMS.register("buckler",
            () -> new BucklerItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BASIL_ITEM = ITEMS.register("basil",
            () -> new RingOfBasiliusItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> HEADDRESS_ITEM = ITEMS.register("headdress",
            () -> new HeaddressItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> URN_ITEM = ITEMS.register("urns",
            () -> new UrnOfShadowsItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BOOTST_ITEM = ITEMS.register("bootst",
            () -> new TranquilBootsItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BOOTSA_ITEM = ITEMS.register("bootsa",
            () -> new ArcaneBootsItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BOOTSB_ITEM = ITEMS.register("bootsb",
            () -> new BootsBearingItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> DRUM_ITEM = ITEMS.register("drum",
            () -> new DrumItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> MEKA_ITEM = ITEMS.register("meka",
            () -> new MekansmItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> VLAD_ITEM = ITEMS.register("vladik",
            () -> new VladmirItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> VESSEL_ITEM = ITEMS.register("vesels",
            () -> new SpiritVesselItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> GREAVES_ITEM = ITEMS.register("greaves",
            () -> new GuardianGreavesItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> DISCORD_ITEM = ITEMS.register("discord",
            () -> new DiscordItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> GLIMMER_ITEM = ITEMS.register("glimer",
            () -> new GlimmerCapeItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> WITCH_BLADE_ITEM = ITEMS.register("witchb",
            () -> new WitchBladeItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> EULS_ITEM = ITEMS.register("eul",
            () -> new EulsScepterItem(new Item.Properties().m_41487_(1)));
    /**
     * The five Dagon tiers share DagonItem and pass two extra numbers. The float goes 10, 50, 100,
     * 200, 400, doubling after the second tier, and the double rises by 2.0 per tier, from 10.0 to
     * 18.0. Each tier is a separate item with its own id, dagon1 through dagon5.
     */
    public static final RegistryObject<Item> DAGON_1_ITEM = ITEMS.register("dagon1",
            () -> new DagonItem(new Item.Properties().m_41487_(1), 10f, 10.0));
    public static final RegistryObject<Item> DAGON_2_ITEM = ITEMS.register("dagon2",
            () -> new DagonItem(new Item.Properties().m_41487_(1), 50f, 12.0));
    public static final RegistryObject<Item> DAGON_3_ITEM = ITEMS.register("dagon3",
            () -> new DagonItem(new Item.Properties().m_41487_(1), 100f, 14.0));
    public static final RegistryObject<Item> DAGON_4_ITEM = ITEMS.register("dagon4",
            () -> new DagonItem(new Item.Properties().m_41487_(1), 200f, 16.0));
    public static final RegistryObject<Item> DAGON_5_ITEM = ITEMS.register("dagon5",
            () -> new DagonItem(new Item.Properties().m_41487_(1), 400f, 18.0));
    public static final RegistryObject<Item> CRYSTALYS_ITEM = ITEMS.register("cristal",
            () -> new CrystalysItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BASHER_ITEM = ITEMS.register("basher",
            () -> new BasherItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SHADOW_BLADE_ITEM = ITEMS.register("sblade",
            () -> new ShadowBladeItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> DESOLATOR_ITEM = ITEMS.register("desol",
            () -> new DesolatorItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> CRISALYATOR_ITEM = ITEMS.register("crisalyator",
            () -> new CrisalyatorItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> PARASMA_ITEM = ITEMS.register("parasma",
            () -> new ParasmaItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> AETHER_LENS_ITEM = ITEMS.register("linsa",
            () -> new AetherLensItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> ROD_ATOS_ITEM = ITEMS.register("roa",
            () -> new RodOfAtosItem(new Item.Properties().m_41487_(1)));
    /**
     * ROD_PROJECTILE_ITEM, HOOK_PROJECTILE_ITEM and CHAIN_VISUAL_ITEM are bare Item instances with
     * default properties. No behaviour is attached to them here.
     */
    public static final RegistryObject<Item> ROD_PROJECTILE_ITEM = ITEMS.register("rodp",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> HOOK_PROJECTILE_ITEM = ITEMS.register("hookp",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> CHAIN_VISUAL_ITEM = ITEMS.register("chainv",
            () -> new Item(new Item.Properties()));
    /**
     * The four sphere entries reuse DotaItem but pass 64 to m_41487_, where almost every other
     * DotaItem above passes 1.
     */
    public static final RegistryObject<Item> SPHERE_COMMON_ITEM = ITEMS.register("sphere_common",
            () -> new DotaItem(new Item.Properties().m_41487_(64)));
    public static final RegistryObject<Item> SPHERE_RARE_ITEM = ITEMS.register("sphere_rare",
            () -> new DotaItem(new Item.Properties().m_41487_(64)));
    public static final RegistryObject<Item> SPHERE_MYTHICAL_ITEM = ITEMS.register("sphere_mythical",
            () -> new DotaItem(new Item.Properties().m_41487_(64)));
    public static final RegistryObject<Item> SPHERE_LEGENDARY_ITEM = ITEMS.register("sphere_legendary",
            () -> new DotaItem(new Item.Properties().m_41487_(64)));

    /**
     * The builder chain runs only when the creative tab registry event fires. The icon and content
     * lambdas run even later, each time they are asked for, so the get() calls inside them see
     * registered items.
     */
    public static final RegistryObject<CreativeModeTab> DOTA_CREATIVE_TAB = CREATIVE_MODE_TABS.register("dota",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.cyrator.dota"))
                    .m_257737_(() -> new ItemStack(SLERN_BLOCK_ITEM.get()))
                    .m_257501_((parameters, output) -> {
                        // The six items added first are named here directly, in this sequence,
                        // before anything from ItemDefs.
                        output.m_246326_(SLERN_BLOCK_ITEM.get());
                        // Invocation's item is added even though its block has no block entity
                        // type.
                        output.m_246326_(INVOCATION_BLOCK_ITEM.get());
                        output.m_246326_(RUNE_STAND_ITEM.get());
                        output.m_246326_(UPTOOL_BLOCK_ITEM.get());
                        // The two rune items are bare Item instances. Listing them here is the
                        // only way this tab adds them.
                        output.m_246326_(TOTEM_RUNE_ITEM.get());
                        output.m_246326_(EXP_RUNE_ITEM.get());
                        // Every ItemDef in ItemDefs.ALL_ITEMS is added in that list's order. An
                        // item registered in this class reaches the tab through this lambda only
                        // if it is one of the explicit entries or appears in that list. If
                        // ALL_ITEMS is empty, only the seven explicit entries are added.
                        for (ItemDef def : ItemDefs.ALL_ITEMS) {
                            // get() is called on def.item() each time the contents are built, not
                            // when the tab is created.
                            output.m_246326_(def.item().get());
                        }
                        // The spawn egg is added last, after the whole ItemDefs loop.
                        output.m_246326_(BOXING_DUMMY_SPAWN_EGG.get());
                    })
                    .m_257652_());

    /**
     * Must receive the mod event bus during mod construction, before registry events fire. Until
     * then no supplier above runs, and any get() on these fields throws. The order of these four
     * calls does not set the order in which entries are built, because Forge fires its registry
     * events in its own order, with blocks before items.
     */
    public static void register(IEventBus bus) {
        // Attaching BLOCKS lets the block suppliers run first. The block entity and block item
        // suppliers depend on that.
        BLOCKS.register(bus);
        BLOCK_ENTITIES.register(bus);
        // The item suppliers call get() on block RegistryObjects, so they rely on the block
        // registry event having run before the item one.
        ITEMS.register(bus);
        // Attaches the tab register. The tab's content lambda reads ITEMS entries, so it needs the
        // item register filled before contents are built.
        CREATIVE_MODE_TABS.register(bus);
    }
}
