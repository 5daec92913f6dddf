// Plain stand-in of the host API for cyrator.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;
}
