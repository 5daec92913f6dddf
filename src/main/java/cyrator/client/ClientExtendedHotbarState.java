package cyrator.client;

/**
 * Client-side state for the RPG extended hotbar.
 *
 * Slot index semantics:
 * - 0..8: vanilla hotbar
 * - 9..13: extra slots (custom inventory slots 15..19)
 */
public final class ClientExtendedHotbarState {
    public static final int VANILLA_SIZE = 9;
    public static final int EXTRA_SIZE = 5;
    public static final int TOTAL_SIZE = VANILLA_SIZE + EXTRA_SIZE;
    public static final int EXTRA_START = VANILLA_SIZE;

    /**
     * Always kept within 0..TOTAL_SIZE - 1 by setSelectedSlot.
     */
    private static int selectedSlot = 0;

    private ClientExtendedHotbarState() {
    }

    public static int getSelectedSlot() {
        return selectedSlot;
    }

    public static void setSelectedSlot(int slot) {
        // Clamps instead of rejecting. For example, -3 becomes 0 and 20 becomes 13.
        if (slot < 0) {
            selectedSlot = 0;
        } else if (slot >= TOTAL_SIZE) {
            selectedSlot = TOTAL_SIZE - 1;
        } else {
            selectedSlot = slot;
        }
    }
}
