// Plain stand-in of the host API for cyrator.
package net.minecraftforge.common.capabilities;

/** One object per capability type (see CapabilityManager); providers compare by identity. */
public final class Capability<T> {
    private final String name;

    Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
