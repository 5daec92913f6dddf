// Plain stand-in of the host API for cyrator.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateDefinition.Holder<BlockState> {
    private final Block block;
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) { super(values); this.block = block; }
    public Block m_60734_() { return block; }
    public boolean m_60713_(Block b) { return block == b; }
    public boolean is(Block b) { return m_60713_(b); }
    public boolean m_204336_(TagKey<Block> tag) { ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block); return id != null && tag.contains(id); }
    /**
     * Only the air block counts here, while Minecraft also treats cave air and void air as air.
     */
    public boolean m_60795_() { return block == Blocks.f_50016_; }
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return block.m_5940_(this, level, pos, CollisionContext.m_82749_()); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.m_5939_(this, level, pos, CollisionContext.m_82749_()); }
    /** A face is sturdy when the collision shape covers the whole face. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return m_60812_(level, pos).coversFace(face); }
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return m_60812_(level, pos).isFullBlock(); }
    public BlockState m_60717_(Rotation r) { return block.m_6843_(this, r); }
    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) { return block.m_6227_(this, level, hit.m_82425_(), player, hand, hit); }
    /**
     * Property values print as Java map text in braces, while Minecraft prints them in square
     * brackets joined by commas.
     */
    @Override public String toString() { return "Block{" + BuiltInRegistries.f_256975_.m_7981_(block) + "}" + (values.isEmpty() ? "" : values.toString()); }
}
