// Plain stand-in of the host API for cyrator.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
