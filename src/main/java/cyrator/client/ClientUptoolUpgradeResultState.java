/*
 * Keeps the latest upgrade result in static fields for client code to read. Only setResult writes
 * them, and the private constructor blocks instances.
 */
package cyrator.client;

public final class ClientUptoolUpgradeResultState {

    private static int sequence;
    private static boolean success;
    private static int tier;
    private static float chance;

    private ClientUptoolUpgradeResultState() {
    }

    public static void setResult(boolean resultSuccess,
                                 int resultTier,
                                 float resultChance) {
        success = resultSuccess;
        tier = resultTier;
        chance = resultChance;
        // Bumped on every call, even when the values repeat, so a reader comparing it with a
        // stored copy detects each result once.
        sequence++;
    }

    public static int sequence() {
        return sequence;
    }

    public static boolean success() {
        return success;
    }

    public static int tier() {
        return tier;
    }

    public static float chance() {
        return chance;
    }
}
