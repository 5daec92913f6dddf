// Plain stand-in of the host API for cyrator.
package net.minecraft.world.level.levelgen.structure;

/** A structure kind (only named by tags here; no structure is generated). */
public abstract class Structure {
}
