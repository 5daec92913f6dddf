// Plain stand-in of the host API for cyrator.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    private Blocks() {}
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_284310_().m_60910_()) {
        @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return Shapes.m_83040_(); }
        @Override public RenderShape m_7514_(BlockState s) { return RenderShape.INVISIBLE; }
    });
    /**
     * Apart from air these are plain blocks with no states, while in Minecraft the log, leaves,
     * grass block and tall plants have states of their own.
     */
    public static final Block f_50069_ = register("stone", solid(MapColor.f_283947_));
    public static final Block f_50440_ = register("grass_block", solid(MapColor.f_283824_));
    public static final Block f_50493_ = register("dirt", solid(MapColor.f_283762_));
    public static final Block f_50034_ = register("grass", plant());
    public static final Block f_50035_ = register("fern", plant());
    public static final Block f_50359_ = register("tall_grass", plant());
    public static final Block f_50360_ = register("large_fern", plant());
    public static final Block f_49999_ = register("oak_log", solid(MapColor.f_283825_));
    public static final Block f_50050_ = register("oak_leaves", new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60978_(0.2f).m_60955_()));
    public static final Block f_50041_ = register("white_wool", solid(MapColor.f_283811_));
    public static final Block LODESTONE = register("lodestone", solid(MapColor.f_283906_));
    /**
     * Every solid block gets 1.5 for both hardness and blast resistance, unlike Minecraft, where
     * stone resists 6.0.
     */
    private static Block solid(MapColor c) { return new Block(BlockBehaviour.Properties.m_284310_().m_284180_(c).m_60978_(1.5f)); }
    private static Block plant() { return new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283915_).m_60910_()); }
    private static Block register(String name, Block b) { return BuiltInRegistries.f_256975_.register(new ResourceLocation(name), b); }
}
