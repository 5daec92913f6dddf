// Plain stand-in of the host API for cyrator.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<CompoundTag> entities = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public Vec3i m_163801_() { return size; }

    /** Reads the structure NBT: size, palette (or the first of palettes), blocks, entities. */
    public void m_74638_(CompoundTag t) {
        blocks.clear(); entities.clear();
        ListTag s = t.m_128437_("size", Tag.TAG_INT);
        size = new Vec3i(s.m_128763_(0), s.m_128763_(1), s.m_128763_(2));
        // Only the first of several palettes is kept, unlike Minecraft, which keeps them all and
        // picks one at random when placing.
        ListTag paletteTag = t.m_128425_("palettes", Tag.TAG_LIST) ? (ListTag) t.m_128437_("palettes", Tag.TAG_LIST).get(0) : t.m_128437_("palette", Tag.TAG_COMPOUND);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) palette.add(readState(paletteTag.m_128728_(i)));
        ListTag bl = t.m_128437_("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < bl.size(); i++) {
            CompoundTag b = bl.m_128728_(i);
            ListTag p = b.m_128437_("pos", Tag.TAG_INT);
            blocks.add(new StructureBlockInfo(new BlockPos(p.m_128763_(0), p.m_128763_(1), p.m_128763_(2)), palette.get(b.m_128451_("state")),
                b.m_128441_("nbt") ? b.m_128469_("nbt") : null));
        }
        ListTag el = t.m_128437_("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < el.size(); i++) entities.add(el.m_128728_(i));
    }
    /** A palette entry; a block id the stand-in does not know becomes a plain solid block under that id. */
    private static BlockState readState(CompoundTag t) {
        ResourceLocation id = new ResourceLocation(t.m_128461_("Name"));
        // Cave and void air of any namespace become plain air, while Minecraft keeps them as
        // blocks of their own.
        if (id.m_135815_().equals("cave_air") || id.m_135815_().equals("void_air")) return Blocks.f_50016_.m_49966_();
        Block block = BuiltInRegistries.f_256975_.m_7745_(id);
        // Minecraft reads an unknown block id as air instead.
        if (block == null) block = BuiltInRegistries.f_256975_.register(id, new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5f)));
        BlockState state = block.m_49966_();
        CompoundTag props = t.m_128469_("Properties");
        for (Property<?> p : block.m_49965_().m_61092_()) if (props.m_128441_(p.m_61708_())) state = withNamed(state, p, props.m_128461_(p.m_61708_()));
        return state;
    }
    private static <T extends Comparable<T>> BlockState withNamed(BlockState s, Property<T> p, String value) {
        for (T v : p.m_6908_()) {
            String name = v instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : v.toString();
            if (name.equals(value)) return s.m_61124_(p, v);
        }
        return s;
    }

    private List<StructureBlockInfo> processed(StructurePlaceSettings settings) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            StructureBlockInfo cur = info;
            for (StructureProcessor p : settings.m_74411_()) { if (cur == null) break; cur = p.process(cur); }
            if (cur != null) out.add(cur);
        }
        return out;
    }
    /** Places the blocks (after the processors) at pos + their template position, then block entity data and entities. */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        // Pivot, random, rotation and mirror are ignored here, while Minecraft turns and mirrors
        // each block and entity about the pivot.
        for (StructureBlockInfo info : processed(settings)) {
            BlockPos at = info.f_74675_().m_121955_(pos);
            level.m_7731_(at, info.f_74676_(), flags);
            if (info.f_74677_() != null) {
                BlockEntity be = level.m_7702_(at);
                if (be != null) {
                    CompoundTag nbt = info.f_74677_().m_6426_();
                    nbt.m_128405_("x", at.m_123341_()); nbt.m_128405_("y", at.m_123342_()); nbt.m_128405_("z", at.m_123343_());
                    be.m_142466_(nbt);
                }
            }
        }
        if (!settings.m_74408_()) {
            for (CompoundTag e : entities) {
                ListTag p = e.m_128437_("pos", Tag.TAG_DOUBLE);
                double x = p.m_128772_(0) + pos.m_123341_(), y = p.m_128772_(1) + pos.m_123342_(), z = p.m_128772_(2) + pos.m_123343_();
                EntityType.m_20642_(e.m_128469_("nbt"), level.m_6018_()).ifPresent(ent -> {
                    ent.m_7678_(x, y, z, ent.m_146908_(), ent.m_146909_());
                    level.m_6018_().m_7967_(ent);
                });
            }
        }
        return true;
    }
    /** The template's blocks of one kind; with relative=true their positions are moved to the world (pos + local). */
    public List<StructureBlockInfo> m_230335_(BlockPos pos, StructurePlaceSettings settings, Block block, boolean relative) {
        List<StructureBlockInfo> out = new ArrayList<>();
        // No rotation, mirror or bounding box applies here, unlike Minecraft's filter.
        for (StructureBlockInfo info : blocks)
            if (info.f_74676_().m_60713_(block)) out.add(relative ? new StructureBlockInfo(info.f_74675_().m_121955_(pos), info.f_74676_(), info.f_74677_()) : info);
        return out;
    }

    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, CompoundTag f_74677_) {}
}
