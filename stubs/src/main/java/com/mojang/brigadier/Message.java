// Plain stand-in of the host API for cyrator.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
