// Plain stand-in of the host API for cyrator.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

public class StructurePlaceSettings {
    private boolean ignoreEntities;
    private final List<StructureProcessor> processors = new ArrayList<>();
    public StructurePlaceSettings m_74392_(boolean ignore) { ignoreEntities = ignore; return this; }
    public StructurePlaceSettings m_74383_(StructureProcessor p) { processors.add(p); return this; }
    public boolean m_74408_() { return ignoreEntities; }
    public List<StructureProcessor> m_74411_() { return processors; }
}
