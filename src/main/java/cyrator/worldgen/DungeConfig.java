/*
 * Fixed settings for dungeon generation: which template and biome tag to use, which grid chunks
 * qualify, how deep the template sinks and how many placements run per tick.
 */
package cyrator.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public final class DungeConfig {
    private DungeConfig() {}

    public static final ResourceLocation TEMPLATE_ID = new ResourceLocation("cyrator", "dunge");

    public static final TagKey<Biome> SPAWNABLE_BIOMES = TagKey.m_203882_(
            Registries.f_256952_,
            new ResourceLocation("cyrator", "dunge_spawnable")
    );

    /**
     * nextInt(1) is always 0, so every grid chunk passes the chance roll.
     */
    public static final int CHANCE_DENOM = 1;
    /**
     * Only chunks whose X and Z are both multiples of 32 qualify, which is one candidate every 512
     * blocks per axis.
     */
    public static final int GRID_CHUNK = 32;

    public static final int SINK_INTO_GROUND = 26;

    public static final int MAX_PLACES_PER_TICK = 1;
}
