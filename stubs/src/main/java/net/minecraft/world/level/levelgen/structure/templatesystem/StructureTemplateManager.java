// Plain stand-in of the host API for cyrator.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

/** Templates from data/<namespace>/structures/<path>.nbt on the class path; a missing file gives an empty template. */
public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> cache = new HashMap<>();
    /**
     * Looks only on the class path, while the game's manager also searches data packs and the
     * world's generated structures folder.
     */
    public StructureTemplate m_230359_(ResourceLocation id) {
        return cache.computeIfAbsent(id, k -> {
            StructureTemplate t = new StructureTemplate();
            String file = "data/" + k.m_135827_() + "/structures/" + k.m_135815_() + ".nbt";
            try (InputStream in = StructureTemplateManager.class.getClassLoader().getResourceAsStream(file)) {
                if (in != null) t.m_74638_(NbtIo.m_128939_(in));
            } catch (IOException e) { throw new IllegalStateException("cannot read structure " + file, e); }
            return t;
        });
    }
}
