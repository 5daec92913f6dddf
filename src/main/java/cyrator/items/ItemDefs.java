/*
 * Builds the item table once, during static initialisation. Each constant calls base, craft or
 * def, which prices the entry, parses its stat string and appends it to DEFS; ALL_ITEMS freezes
 * that list after the last constant. craft turns a list of parts into counted ingredients plus an
 * optional recipe-gold entry, and def sums the ingredients' prices, so every ingredient must be
 * initialised before an item names it. getByItem and getByLot then scan ALL_ITEMS linearly.
 */
package cyrator.items;

import static cyrator.rpg.RpgRegistry.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

/**
 * Static table of every shop item. Figures follow the game the shop is modelled on: atkSpeed raw
 * (scaled x0.1 when applied), moveSpeed a flat add to the 0.1 walk speed (0.015 is about +15%),
 * manaMaxPct (a percent) unused, 0. A composite's price is its ingredients' value plus its recipe gold, worked
 * out by craft(). Ingredients are declared above the items that use them; lots 1..103 follow the
 * trader's sections.
 */
public final class ItemDefs {
    /**
     * Must sit above every constant: static fields initialise top to bottom, each def call appends
     * here, and ALL_ITEMS copies this list only after the last constant. A constant placed below
     * ALL_ITEMS would be missing from it.
     */
    private static final List<ItemDef> DEFS = new ArrayList<>();

    /**
     * Declared first because craft adds it to recipes. Its own price is 0, so the gold it stands
     * for always comes from the ingredient's price override. It is also the first entry of
     * ALL_ITEMS.
     */
    public static final ItemDef RECIPE = base(109, RECIPE_ITEM, 0, "", "Recipe", "Stands for a recipe's gold when a composite is bought.");

    // Consumables
    public static final ItemDef TOWN_PORTAL_SCROLL = base(1, TOWN_PORTAL_SCROLL_ITEM, 100, "", "Town Portal Scroll", "After a 5.5 s cast, teleports you to your spawn point.");
    /**
     * An empty stat string leaves every stat at zero: splitting it yields one empty token, which
     * def skips.
     */
    public static final ItemDef CLARITY = base(2, CLARITY_ITEM, 50, "", "Clarity", "Restores 6 mana per second for 25 s, to you or an ally.");
    public static final ItemDef FAERIE_FIRE = base(3, FAERIE_FIRE_ITEM, 70, "dmg=2", "Faerie Fire", "Instantly restores 85 health.");
    public static final ItemDef MANGO = base(4, MANGO_ITEM, 65, "", "Enchanted Mango", "Instantly restores 100 mana.");
    public static final ItemDef SALVE = base(5, SALVE_ITEM, 100, "", "Healing Salve", "Heals 10 health per second for 13 s; taking damage ends it.");
    public static final ItemDef TANGO = base(6, TANGO_ITEM, 90, "", "Tango", "Eat a tree for +4 health regen over 16 s. Sold as 3.");
    public static final ItemDef BLOOD_GRENADE = base(7, BLOOD_GRENADE_ITEM, 50, "", "Blood Grenade", "Costs 10 health; thrown, it hurts enemies within 4 blocks for 5 s.");

    // Attributes
    public static final ItemDef IRON_BRANCH = base(8, IRON_BRANCH_ITEM, 50, "all=1", "Iron Branch", "Plant it on grass to grow a small tree.");
    /**
     * str=3 gives strength 3 and nothing else. Attribute keys add up, so they can be combined with
     * all.
     */
    public static final ItemDef GAUNTLETS = base(9, GAUNTLETS_ITEM, 140, "str=3", "Gauntlets of Strength", "Increases strength.");
    public static final ItemDef SLIPPERS = base(10, SLIPPERS_ITEM, 140, "agi=3", "Slippers of Agility", "Increases agility.");
    public static final ItemDef MANTLE_INT = base(11, MANTLE_INT_ITEM, 140, "int=3", "Mantle of Intelligence", "Increases intelligence.");
    /**
     * all=2 adds 2 to each of strength, agility and intelligence.
     */
    public static final ItemDef CIRCLET = base(12, CIRCLET_ITEM, 155, "all=2", "Circlet", "Increases all attributes.");
    public static final ItemDef BELT = base(13, BELT_ITEM, 450, "str=6", "Belt of Strength", "Increases strength.");
    public static final ItemDef BAND = base(14, BAND_ITEM, 450, "agi=6", "Band of Elvenskin", "Increases agility.");
    public static final ItemDef ROBE = base(15, ROBE_ITEM, 450, "int=6", "Robe of the Magi", "Increases intelligence.");
    public static final ItemDef CROWN = base(16, CROWN_ITEM, 450, "all=4", "Crown", "Increases all attributes.");
    public static final ItemDef OGRE_AXE = base(17, OGRE_AXE_ITEM, 1000, "str=10", "Ogre Axe", "Greatly increases strength.");
    public static final ItemDef BLADE_AGI = base(18, BLADE_AGI_ITEM, 1000, "agi=10", "Blade of Alacrity", "Greatly increases agility.");
    public static final ItemDef STAFF = base(19, STAFF_ITEM, 1000, "int=10", "Staff of Wizardry", "Greatly increases intelligence.");
    public static final ItemDef DIADEM = base(20, DIADEM_ITEM, 1000, "all=6", "Diadem", "Greatly increases all attributes.");

    // Armaments
    public static final ItemDef QBLADE = base(21, QBLADE_ITEM, 100, "", "Quelling Blade", "+8 damage to non-players (+4 ranged); use on a log or leaves to cut it.");
    public static final ItemDef RING_PROTECTION = base(22, RING_PROTECTION_ITEM, 175, "arm=2", "Ring of Protection", "Increases armor.");
    public static final ItemDef RAINDROP = base(23, RAINDROP_ITEM, 225, "mpr=0.8", "Infused Raindrops", "6 charges; each absorbs 40 of a magic hit above 10 (7 s cooldown).");
    public static final ItemDef ORB_VENOM = base(24, ORB_VENOM_ITEM, 250, "", "Orb of Venom", "Attacks poison the target for 2 magic damage a second for 3 s.");
    public static final ItemDef ORB_BLIGHT = base(25, ORB_BLIGHT_ITEM, 300, "", "Orb of Blight", "Attacks lower the target's armor for 3 s.");
    public static final ItemDef BLADES_ATTACK = base(26, BLADES_ATTACK_ITEM, 450, "dmg=9", "Blades of Attack", "Increases attack damage.");
    public static final ItemDef ORB_FROST = base(27, ORB_FROST_ITEM, 275, "", "Orb of Frost", "Attacks slow by 6% (13% on ranged foes) and cut regen for 3 s.");
    /**
     * as=20 is stored raw; with the x0.1 scaling applied it comes to 2.
     */
    public static final ItemDef GLOVES_HASTE = base(28, GLOVES_HASTE_ITEM, 450, "as=20", "Gloves of Haste", "Increases attack speed.");
    public static final ItemDef CHAINMAIL = base(29, CHAINMAIL_ITEM, 550, "arm=4", "Chainmail", "Increases armor.");
    /**
     * Two keys in one string: armor 6 and health regen 5.
     */
    public static final ItemDef HELM_IRON_WILL = base(30, HELM_IRON_WILL_ITEM, 975, "arm=6 hpr=5", "Helm of Iron Will", "Increases armor and health regen.");
    public static final ItemDef BROADSWORD = base(31, BROADSWORD_ITEM, 1000, "dmg=15", "Broadsword", "Increases attack damage.");
    public static final ItemDef BLITZ_KNUCKLES = base(32, BLITZ_KNUCKLES_ITEM, 1000, "as=35", "Blitz Knuckles", "Greatly increases attack speed.");
    public static final ItemDef JAVELIN = base(33, JAVELIN_ITEM, 1100, "dmg=10", "Javelin", "Attacks have a 25% chance to deal 20 extra magic damage.");
    public static final ItemDef CLAYMORE = base(34, CLAYMORE_ITEM, 1350, "dmg=20", "Claymore", "Greatly increases attack damage.");
    public static final ItemDef MITHRIL_HAMMER = base(35, MITHRIL_HAMMER_ITEM, 1600, "dmg=24", "Mithril Hammer", "Greatly increases attack damage.");

    // Arcane
    public static final ItemDef RING_REGEN = base(36, RING_REGEN_ITEM, 175, "hpr=1.25", "Ring of Regen", "Increases health regen.");
    public static final ItemDef SAGE_MASK = base(37, SAGE_MASK_ITEM, 175, "mpr=0.7", "Sage's Mask", "Increases mana regen.");
    public static final ItemDef HAT = base(38, HAT_ITEM, 250, "hp=125", "Fluffy Hat", "Increases maximum health.");
    /**
     * ms=0.005 on the 0.1 walk speed is about +5%, a third of what the 0.015 boots give.
     */
    public static final ItemDef WIND_LACE = base(39, WIND_LACE_ITEM, 250, "ms=0.005", "Wind Lace", "Slightly increases movement speed.");
    public static final ItemDef CLOAK = base(40, CLOAK_ITEM, 500, "", "Cloak", "+20% magic resistance; more cloaks add less.");
    public static final ItemDef BOOTS = base(41, BOOTS_ITEM, 500, "ms=0.015", "Boots of Speed", "Increases movement speed; only your fastest boots count.");
    public static final ItemDef GEM = base(42, GEM_ITEM, 900, "", "Gem of True Sight", "Shows health bars of invisible enemies within 10 blocks.");
    public static final ItemDef MORBID_MASK = base(43, MORBID_MASK_ITEM, 900, "", "Morbid Mask", "18% lifesteal on attacks.");
    public static final ItemDef VOODOO_MASK = base(44, VOODOO_MASK_ITEM, 700, "", "Voodoo Mask", "12% lifesteal on magic damage.");
    public static final ItemDef AMULETS = base(45, AMULETS_ITEM, 1000, "", "Shadow Amulet", "Stand still 2 s to turn invisible until you move or act (7 s cooldown).");
    public static final ItemDef GHOSTS = base(46, GHOSTS_ITEM, 1500, "all=5", "Ghost Scepter", "Become a ghost for 4 s: no physical damage dealt or taken (20 s cooldown).");
    public static final ItemDef DAGGERB = base(47, DAGGERB_ITEM, 2250, "", "Blink Dagger", "Blink up to 20 blocks where you look; blocked 3 s after taking damage.");
    public static final ItemDef RING_HEALTH = base(48, RING_HEALTH_ITEM, 700, "hpr=6.5", "Ring of Health", "Greatly increases health regen.");
    public static final ItemDef VOID_STONE = base(49, VOID_STONE_ITEM, 700, "mpr=1.5", "Void Stone", "Greatly increases mana regen.");

    // Secret shop (bases of several composites below)
    public static final ItemDef RING_TARRASQUE = base(89, RING_TARRASQUE_ITEM, 1800, "hp=300 hpr=6", "Ring of Tarrasque", "Increases maximum health and health regen.");
    /**
     * Lot ids need not follow declaration order: lots 89 to 103 come before lot 50 here, and
     * getByLot searches by value, not by position.
     */
    public static final ItemDef TIARA_SELEMENE = base(90, TIARA_ITEM, 1800, "mpr=4 int=5", "Tiara of Selemene", "Greatly increases mana regen.");
    public static final ItemDef CORNUCOPIA = base(91, CORNUCOPIA_ITEM, 1200, "hpr=5 mpr=2", "Cornucopia", "Increases health and mana regen.");
    public static final ItemDef ENERGY_BOOSTER = base(92, ENERGY_BOOSTER_ITEM, 800, "", "Energy Booster", "+250 maximum mana.");
    public static final ItemDef VITALITY_BOOSTER = base(93, VITALITY_BOOSTER_ITEM, 1000, "hp=250", "Vitality Booster", "Increases maximum health.");
    public static final ItemDef POINT_BOOSTER = base(94, POINT_BOOSTER_ITEM, 1200, "hp=175", "Point Booster", "+175 maximum health and +175 maximum mana.");
    public static final ItemDef TALISMAN_EVASION = base(95, TALISMAN_EVASION_ITEM, 1300, "", "Talisman of Evasion", "15% chance to evade attacks.");
    public static final ItemDef PLATEMAIL = base(96, PLATEMAIL_ITEM, 1400, "arm=10", "Platemail", "Greatly increases armor.");
    public static final ItemDef HYPERSTONE = base(97, HYPERSTONE_ITEM, 2000, "as=60", "Hyperstone", "Hugely increases attack speed.");
    public static final ItemDef ULTIMATE_ORB = base(98, ULTIMATE_ORB_ITEM, 2050, "all=10", "Ultimate Orb", "Hugely increases all attributes.");
    public static final ItemDef DEMON_EDGE = base(99, DEMON_EDGE_ITEM, 2200, "dmg=40", "Demon Edge", "Hugely increases attack damage.");
    public static final ItemDef MYSTIC_STAFF = base(100, MYSTIC_STAFF_ITEM, 2800, "int=25", "Mystic Staff", "Hugely increases intelligence.");
    public static final ItemDef REAVER = base(101, REAVER_ITEM, 2800, "str=25", "Reaver", "Hugely increases strength.");
    public static final ItemDef EAGLESONG = base(102, EAGLESONG_ITEM, 2800, "agi=25", "Eaglesong", "Hugely increases agility.");
    public static final ItemDef SACRED_RELIC = base(103, SACRED_RELIC_ITEM, 3400, "dmg=60", "Sacred Relic", "Massively increases attack damage.");

    // Common
    public static final ItemDef NULL_TALISMAN = craft(50, NULL_TALISMAN_ITEM, 210, "str=2 agi=2 int=5", "Null Talisman", "Boosts intelligence and all attributes.", CIRCLET, MANTLE_INT);
    /**
     * Traced through craft and def: CIRCLET 155 + MANTLE_INT 140 + 210 recipe gold gives a price
     * of 505. The recipe reads [CIRCLET, MANTLE_INT, RECIPE], with RECIPE always last.
     */
    public static final ItemDef WRAITH_BAND = craft(51, BANDW_ITEM, 210, "str=2 agi=5 int=2", "Wraith Band", "Boosts agility and all attributes.", CIRCLET, SLIPPERS);
    public static final ItemDef BRACER = craft(52, BRACER_ITEM, 210, "str=5 agi=2 int=2", "Bracer", "Boosts strength and all attributes.", CIRCLET, GAUNTLETS);
    public static final ItemDef SOUL_RING = craft(53, RINGS_ITEM, 365, "str=6 arm=2", "Soul Ring", "Pay 50 health for +150 maximum mana for 10 s (25 s cooldown).", GAUNTLETS, RING_PROTECTION);
    /**
     * Three parts plus 100 gold: 250 + 300 + 275 + 100 = 925.
     */
    public static final ItemDef ORB_CORROSION = craft(54, ORB_CORROSION_ITEM, 100, "", "Orb of Corrosion", "Attacks slow by 8% (16% on ranged foes), cut regen and armor for 3 s.", ORB_VENOM, ORB_BLIGHT, ORB_FROST);
    public static final ItemDef FALCON_BLADE = craft(55, FALCON_BLADE_ITEM, 250, "hp=175 dmg=14 mpr=1.8", "Falcon Blade", "Dash about 4 blocks forward (8 s cooldown).", SAGE_MASK, HAT, BLADES_ATTACK);
    /**
     * A recipeGold of 0 adds no RECIPE ingredient, so the price is only the parts: 500 + 450 + 450
     * = 1400.
     */
    public static final ItemDef POWER_TREADS = craft(56, POWER_TREADS_ITEM, 0, "as=25 ms=0.015", "Power Treads", "+10 to strength, agility or intelligence; use to switch.", BOOTS, GLOVES_HASTE, BELT);
    public static final ItemDef PHASE_BOOTS = craft(57, PHASE_BOOTS_ITEM, 0, "arm=4 ms=0.015", "Phase Boots", "+10 melee / +6 ranged damage; use for a burst of speed (8 s cooldown).", BOOTS, CHAINMAIL, BLADES_ATTACK);
    public static final ItemDef OBLIVION_STAFF = craft(58, OBLIVION_STAFF_ITEM, 425, "int=6 as=10 dmg=15 mpr=1.25", "Oblivion Staff", "Boosts intelligence, attack speed, damage and mana regen.", ROBE, SAGE_MASK, BLADES_ATTACK);
    public static final ItemDef PERSEVERANCE = craft(59, PERSEVERANCE_ITEM, 0, "hpr=6.5 mpr=1.5", "Perseverance", "Greatly increases health and mana regen.", RING_HEALTH, VOID_STONE);
    public static final ItemDef MOM = craft(60, MOM_ITEM, 0, "dmg=10 as=10", "Mask of Madness", "20% lifesteal; use to berserk: faster, -3 armor for 6 s (13 s cooldown).", MORBID_MASK, BLADES_ATTACK, GLOVES_HASTE);
    /**
     * One part plus gold: 450 + 1750 = 2200.
     */
    public static final ItemDef MIDAS = craft(61, MIDAS_ITEM, 1750, "as=40", "Hand of Midas", "Use on a monster (not a boss) to turn it into gold; 2 charges, 1 per 260 s.", GLOVES_HASTE);
    /**
     * Any entry declared above can serve as a part: HELM_IRON_WILL 975 + CROWN 450 + 550 = 1975.
     */
    public static final ItemDef HELM_DOM = craft(62, HELM_DOM_ITEM, 550, "all=4 arm=6 hpr=5", "Helm of the Dominator", "Use on a monster to make it fight for you (80 mana, 40 s cooldown).", HELM_IRON_WILL, CROWN);

    // Support
    public static final ItemDef BUCKLER = craft(63, BUCKLER_ITEM, 250, "arm=2", "Buckler", "Use: bonus armor for allies nearby for 25 s (5 mana, 35 s cooldown).", RING_PROTECTION);
    public static final ItemDef BASIL = craft(64, BASIL_ITEM, 250, "mpr=0.7", "Ring of Basilius", "Aura: +3 mana regen for allies within 10 blocks.", SAGE_MASK);
    /**
     * Its price of 175 + 250 = 425 is carried into MEKA, VLAD and PIPE, because def reads each
     * part's already computed price.
     */
    public static final ItemDef HEADDRESS = craft(65, HEADDRESS_ITEM, 250, "hpr=1.25", "Headdress", "Aura: +6 health regen for allies within 10 blocks.", RING_REGEN);
    public static final ItemDef URN = craft(66, URN_ITEM, 375, "all=2 arm=2 mpr=1.4", "Urn of Shadows", "Spend a charge to heal an ally or hurt an enemy over time; charges refill.", SAGE_MASK, RING_PROTECTION, CIRCLET);
    /**
     * No recipe gold, so the price is 500 + 250 + 175 = 925.
     */
    public static final ItemDef BOOTST = craft(67, BOOTST_ITEM, 0, "ms=0.018", "Tranquil Boots", "Out of combat: +10 health regen and extra speed; damage breaks it.", BOOTS, WIND_LACE, RING_REGEN);
    public static final ItemDef BOOTSA = craft(68, BOOTSA_ITEM, 0, "ms=0.015", "Arcane Boots", "Use: restore 150 mana to allies within 15 blocks (30 s cooldown).", BOOTS, ENERGY_BOOSTER);
    public static final ItemDef EULS = craft(69, EULS_ITEM, 650, "int=10 mpr=1.5 ms=0.005", "Eul's Scepter of Divinity", "Lift a target or yourself in a cyclone for 2.5 s (25 s cooldown).", STAFF, VOID_STONE, WIND_LACE);
    public static final ItemDef DRUM = craft(70, DRUM_ITEM, 775, "str=6 int=6", "Drum of Endurance", "Use: speed up allies within 10 blocks for 8 s (45 s cooldown).", CROWN, WIND_LACE, SAGE_MASK);
    /**
     * Nested composites are priced through entries that are already built: BOOTST 925 + DRUM 1650
     * (450 + 250 + 175 + 775) + 1500 = 4075.
     */
    public static final ItemDef BOOTS_BEARING = craft(71, BOOTSB_ITEM, 1500, "str=8 int=8 ms=0.02", "Boots of Bearing", "Use: speed up allies within 8 blocks for 12 s (30 s cooldown).", BOOTST, DRUM);
    /**
     * Must stay above PARASMA despite its higher lot, because PARASMA names it. Priced at 1000 +
     * 450 + 550 + 600 = 2600, which makes PARASMA 2600 + 2800 + 400 = 5800.
     */
    public static final ItemDef WITCH_BLADE = craft(85, WITCH_BLADE_ITEM, 600, "int=12 as=35 arm=6", "Witch Blade", "Every 15 s an attack poisons for intelligence-based damage and slows 25%.", BLITZ_KNUCKLES, ROBE, CHAINMAIL);
    public static final ItemDef PARASMA = craft(72, PARASMA_ITEM, 400, "int=25 as=25 arm=6", "Parasma", "Stronger Witch Blade: poison every 7 s and a corruption mark.", WITCH_BLADE, MYSTIC_STAFF);
    public static final ItemDef AETHER_LENS = craft(73, AETHER_LENS_ITEM, 775, "mpr=2.5", "Aether Lens", "+300 maximum mana and +5 blocks of range for targeted items.", ENERGY_BOOSTER, VOID_STONE);
    /**
     * A part named twice is merged into one ingredient of count 2. CROWN twice gives [STAFF x1,
     * CROWN x2, RECIPE], priced at 1000 + 2 × 450 + 350 = 2250.
     */
    public static final ItemDef ROD_ATOS = craft(74, ROD_ATOS_ITEM, 350, "str=8 agi=8 int=20", "Rod of Atos", "Root a target up to 10 blocks away for 2 s (18 s cooldown).", STAFF, CROWN, CROWN);
    public static final ItemDef MEKA = craft(75, MEKA_ITEM, 800, "arm=4", "Mekansm", "Use: heal allies within 15 blocks for 250 (70 s cooldown).", HEADDRESS, CHAINMAIL);
    public static final ItemDef VLAD = craft(76, VLAD_ITEM, 500, "arm=3", "Vladmir's Offering", "Aura: 20% lifesteal and mana regen for allies within 10 blocks.", BASIL, MORBID_MASK, HEADDRESS);
    public static final ItemDef PIPE = craft(77, PIPE_ITEM, 1550, "hpr=6.5", "Pipe of Insight", "Regen aura; use: shield allies from magic for 8 s (150 mana, 60 s cooldown).", CLOAK, RING_HEALTH, HEADDRESS);
    /**
     * URN comes to 175 + 175 + 155 + 375 = 880, so this is 880 + 1000 + 1100 = 2980.
     */
    public static final ItemDef VESSEL = craft(78, VESSEL_ITEM, 1100, "hp=250 all=2 arm=2 mpr=1.7", "Spirit Vessel", "Stronger Urn: heals an ally or burns an enemy and cuts its healing.", URN, VITALITY_BOOSTER);
    /**
     * BOOTSA 1300 (500 + 800) + MEKA 1775 (425 + 550 + 800) + BUCKLER 425 (175 + 250) + 1450 =
     * 4950.
     */
    public static final ItemDef GREAVES = craft(79, GREAVES_ITEM, 1450, "arm=4 ms=0.015", "Guardian Greaves", "Aura; use: +250 health and +200 mana for allies (40 s cooldown).", BOOTSA, MEKA, BUCKLER);

    // Caster
    public static final ItemDef DISCORD = craft(80, DISCORD_ITEM, 850, "all=4", "Veil of Discord", "Use: enemies within 8 blocks take more magic damage (80 mana, 16 s cooldown).", BASIL, CROWN);
    public static final ItemDef GLIMMER = craft(81, GLIMMER_ITEM, 450, "as=20", "Glimmer Cape", "Make you or an ally fade and resist magic for 8 s (80 mana, 25 s cooldown).", AMULETS, CLOAK);
    public static final ItemDef FORCE_STAFF = craft(82, FORCE_STAFF_ITEM, 950, "int=10 hp=175", "Force Staff", "Push yourself or an ally forward (19 s cooldown).", STAFF, HAT);
    public static final ItemDef SHADOW_BLADE = craft(83, SHADOW_BLADE_ITEM, 650, "dmg=25 as=20", "Shadow Blade", "Turn invisible and faster for 17 s; breaking it hits harder (75 mana, 35 s cooldown).", AMULETS, CLAYMORE);
    /**
     * The two MITHRIL_HAMMER parts become count 2, with no gold: 2 × 1600 + 300 = 3500.
     */
    public static final ItemDef DESOLATOR = craft(84, DESOLATOR_ITEM, 0, "dmg=50", "Desolator", "Attacks cut armor for 7 s; kills add stacks of +2 damage (max 8).", MITHRIL_HAMMER, MITHRIL_HAMMER, ORB_BLIGHT);
    /**
     * Each Dagon level takes only the previous level plus 1250 gold. Level 1 is 1000 + 450 + 1250
     * = 2700, and the prices then climb 3950, 5200, 6450, 7700 up to level 5.
     */
    public static final ItemDef DAGON_1 = craft(86, DAGON_1_ITEM, 1250, "str=7 agi=7 int=14", "Dagon (level 1)", "Blast a target for 10 magic damage at 10 blocks; 1% spell lifesteal.", STAFF, CROWN);
    public static final ItemDef DAGON_2 = craft(104, DAGON_2_ITEM, 1250, "str=7 agi=7 int=16", "Dagon (level 2)", "Blast a target for 50 magic damage at 12 blocks; 5% spell lifesteal.", DAGON_1);
    public static final ItemDef DAGON_3 = craft(105, DAGON_3_ITEM, 1250, "str=7 agi=7 int=18", "Dagon (level 3)", "Blast a target for 100 magic damage at 14 blocks; 10% spell lifesteal.", DAGON_2);
    public static final ItemDef DAGON_4 = craft(106, DAGON_4_ITEM, 1250, "str=7 agi=7 int=20", "Dagon (level 4)", "Blast a target for 200 magic damage at 16 blocks; 15% spell lifesteal.", DAGON_3);
    public static final ItemDef DAGON_5 = craft(107, DAGON_5_ITEM, 1250, "str=7 agi=7 int=22", "Dagon (level 5)", "Blast a target for 400 magic damage at 18 blocks; 20% spell lifesteal.", DAGON_4);

    // Weapons
    public static final ItemDef CRYSTALYS = craft(87, CRYSTALYS_ITEM, 550, "dmg=26", "Crystalys", "Attacks have a 30% chance to crit for 160% damage.", BROADSWORD, BLADES_ATTACK);
    /**
     * MITHRIL_HAMMER 1600 + BELT 450 + 825 = 2875. CRYSTALYS above works out the same way to 1000
     * + 450 + 550 = 2000.
     */
    public static final ItemDef BASHER = craft(88, BASHER_ITEM, 825, "str=10 dmg=25", "Skull Basher", "25% chance (10% ranged) to bash: +30 damage, 1.2 s stun (6 s cooldown).", MITHRIL_HAMMER, BELT);

    // Not sold: upgrade spheres, ally mark, debug item, and the crafted Crisalyator
    public static final ItemDef SPHERE_COMMON = base(110, SPHERE_COMMON_ITEM, 0, "", "Common Sphere", "Spend at the uptool to raise an item's common quality.");
    /**
     * Spheres are priced 0, so as ingredients they add nothing, however many a recipe asks for.
     */
    public static final ItemDef SPHERE_RARE = base(111, SPHERE_RARE_ITEM, 0, "", "Rare Sphere", "Spend at the uptool to raise an item's rare quality.");
    public static final ItemDef SPHERE_MYTHICAL = base(112, SPHERE_MYTHICAL_ITEM, 0, "", "Mythical Sphere", "Spend at the uptool to raise an item's mythical quality.");
    public static final ItemDef SPHERE_LEGENDARY = base(113, SPHERE_LEGENDARY_ITEM, 0, "", "Legendary Sphere", "Spend at the uptool to raise an item's legendary quality.");
    public static final ItemDef METKA = base(114, METKA_ITEM, 0, "", "Ally Mark", "Use on another player to make them your ally; used up.");
    public static final ItemDef TEST = base(115, TEST_ITEM, 0, "", "Test Item", "Debug: spawns a test area at your feet (50 mana, 15 s cooldown).");
    /**
     * Built with def directly, so the counts are given as they stand and no recipe gold is added.
     * The ingredients price it at 3500 + 2000 + 5 × 0 = 5500, on top of the 0 passed in.
     */
    public static final ItemDef CRISALYATOR = def(108, CRISALYATOR_ITEM, "dmg=80", "Crisalyator", "Forged from Desolator and Crystalys: a huge damage bonus.",
            List.of(RecipeIngredient.of(DESOLATOR, 1), RecipeIngredient.of(CRYSTALYS, 1), RecipeIngredient.of(SPHERE_MYTHICAL, 5)), 0);

    /** Every definition, in declaration order; each item once. */
    public static final List<ItemDef> ALL_ITEMS = List.copyOf(DEFS);

    private ItemDefs() {}

    /**
     * A linear search comparing registered items by identity. It returns null for a null item or
     * an item not in the table, and entries whose item() is not present are skipped.
     */
    public static ItemDef getByItem(Item item) {
        if (item == null) return null;
        for (ItemDef def : ALL_ITEMS) {
            if (def.item().isPresent() && def.item().get() == item) return def;
        }
        return null;
    }

    /**
     * The first entry with this lot id wins. Lots are distinct in this table, and an unknown lot
     * returns null.
     */
    public static ItemDef getByLot(int lotId) {
        for (ItemDef def : ALL_ITEMS) {
            if (def.lotId() == lotId) return def;
        }
        return null;
    }

    /**
     * Plain entries have no recipe, so the price passed in is the final price.
     */
    private static ItemDef base(int lot, RegistryObject<Item> item, int price, String stats, String name, String desc) {
        return def(lot, item, stats, name, desc, List.of(), price);
    }

    /** Price = ingredients' value + recipe gold; the recipe gold rides on a RECIPE ingredient. */
    private static ItemDef craft(int lot, RegistryObject<Item> item, int recipeGold, String stats, String name, String desc, ItemDef... parts) {
        // Builds counted ingredients in order of first appearance: a repeated part raises the
        // count of the existing entry instead of adding a second one.
        List<RecipeIngredient> recipe = new ArrayList<>();
        for (ItemDef part : parts) {
            int i = 0;
            while (i < recipe.size() && recipe.get(i).def() != part) i++;
            // Parts are matched by identity, and the entry is replaced by a new RecipeIngredient
            // with the count raised by one.
            if (i < recipe.size()) recipe.set(i, RecipeIngredient.of(part, recipe.get(i).count() + 1));
            else recipe.add(RecipeIngredient.of(part, 1));
        }
        // Zero or negative gold adds no RECIPE entry. Positive gold becomes a RECIPE ingredient of
        // count 1 whose override carries the gold.
        if (recipeGold > 0) recipe.add(RecipeIngredient.of(RECIPE, 1, recipeGold));
        // Price starts at 0 here, so the whole price comes from def summing the recipe.
        return def(lot, item, stats, name, desc, List.copyOf(recipe), 0);
    }

    /** stats: space-separated key=value with keys str agi int all hp hpr mpr as ms arm dmg. */
    private static ItemDef def(int lot, RegistryObject<Item> item, String stats, String name, String desc, List<RecipeIngredient> recipe, int price) {
        // The positive override is how RECIPE, itself priced 0, contributes its gold. Other parts
        // use their own already summed price, so a nested composite includes its whole tree of
        // parts.
        for (RecipeIngredient ing : recipe) {
            price += (ing.priceOverride() > 0 ? ing.priceOverride() : ing.def().price()) * ing.count();
        }
        int str = 0, agi = 0, intel = 0, dmg = 0;
        float hp = 0, hpr = 0, mpr = 0, as = 0, ms = 0, arm = 0;
        // Tokens are split on single spaces, and the empty tokens from an empty string or doubled
        // spaces are skipped. A token without '=' fails on p[1], and a non-number fails in
        // parseFloat; either failure happens during class initialisation.
        for (String kv : stats.split(" ")) {
            if (kv.isEmpty()) continue;
            String[] p = kv.split("=");
            float v = Float.parseFloat(p[1]);
            switch (p[0]) {
                // Attribute keys accumulate and truncate toward zero: "str=2 all=1" gives str 3
                // with agi and int 1, and "str=2.9" gives 2.
                case "str" -> str += (int) v;
                case "agi" -> agi += (int) v;
                case "int" -> intel += (int) v;
                case "all" -> { str += (int) v; agi += (int) v; intel += (int) v; }
                // The remaining keys overwrite instead of adding, so "hp=100 hp=50" leaves 50. dmg
                // also truncates to an int.
                case "hp" -> hp = v;
                case "hpr" -> hpr = v;
                case "mpr" -> mpr = v;
                case "as" -> as = v;
                case "ms" -> ms = v;
                case "arm" -> arm = v;
                case "dmg" -> dmg = (int) v;
                // An unknown key stops the class's static initialisation with this exception,
                // naming the token and the item.
                default -> throw new IllegalArgumentException("stat " + kv + " of " + name);
            }
        }
        ItemDef def = new ItemDef(lot, item, price, str, agi, intel, hpr, mpr, 0, as, ms, arm, dmg, hp, name, "", desc, "", recipe);
        // Every def call records itself here, including RECIPE and the items that are not sold, so
        // ALL_ITEMS holds all of them in declaration order.
        DEFS.add(def);
        return def;
    }
}
