// Plain stand-in of the host API for cyrator.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
