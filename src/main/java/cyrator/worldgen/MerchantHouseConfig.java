/*
 * Fixed settings for merchant house generation: the template and the marker block inside it, the
 * biome tag, the NPC resource id, a 1-in-4 chance, an 8-chunk grid (one candidate every 128 blocks
 * per axis), a home radius for the NPC and a per-tick placement budget.
 */
package cyrator.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class MerchantHouseConfig {
    private MerchantHouseConfig() {}

    public static final ResourceLocation TEMPLATE_ID =
            new ResourceLocation("cyrator", "merchant_house");

    // маркер-блок в шаблоне
    public static final Block MARKER_BLOCK = Blocks.f_50069_;

    public static final TagKey<Biome> SPAWNABLE_BIOMES = TagKey.m_203882_(
            Registries.f_256952_,
            new ResourceLocation("cyrator", "merchant_house_spawnable")
    );

    public static final ResourceLocation NPC_ID =
            new ResourceLocation("cyrator", "traider");

    // 1 / CHANCE_DENOM
    public static final int CHANCE_DENOM = 4;

    // сетка по регионам (чтобы не спамило)
    public static final int GRID_CHUNK = 8;

    // радиус дома NPC
    public static final int NPC_HOME_RADIUS = 14;

    /**
     * One placement per server tick, the same budget as the dungeon settings.
     */
    public static final int MAX_PLACES_PER_TICK = 1;
}
