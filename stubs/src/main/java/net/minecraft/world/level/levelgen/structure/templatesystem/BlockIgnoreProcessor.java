// Plain stand-in of the host API for cyrator.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockIgnoreProcessor extends StructureProcessor {
    public static final BlockIgnoreProcessor f_74047_ = new BlockIgnoreProcessor(List.of(Blocks.f_50016_)); // AIR
    private final List<Block> toIgnore;
    public BlockIgnoreProcessor(List<Block> toIgnore) { this.toIgnore = toIgnore; }
    /**
     * Minecraft also passes level, positions, settings; here just the block.
     */
    @Override public StructureTemplate.StructureBlockInfo process(StructureTemplate.StructureBlockInfo info) { return toIgnore.contains(info.f_74676_().m_60734_()) ? null : info; }
}
