/*
 * Holds the client's gold count in one public mutable field that starts at zero.
 */
package cyrator.client;

public final class ClientGoldState {
    public static int gold = 0;

    private ClientGoldState() {
    }
}
