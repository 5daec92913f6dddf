// Plain stand-in of the host API for cyrator.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;

/** Subclassed anonymously (new CapabilityToken&lt;T&gt;(){}) so that T can be read back. */
public abstract class CapabilityToken<T> {
    protected final String getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0].getTypeName();
    }
}
