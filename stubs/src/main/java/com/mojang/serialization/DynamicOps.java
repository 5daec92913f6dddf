// Plain stand-in of the host API for cyrator.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T createString(String value);
}
