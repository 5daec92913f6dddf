// Plain stand-in of the host API for cyrator.
package net.minecraft.core;

/** Marker for registry keys; the registries themselves are Forge's. */
public interface Registry<T> {
}
