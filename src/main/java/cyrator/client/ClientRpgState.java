/*
 * Client copy of the level, experience and experience needed for the next level, with a fill
 * fraction for a progress bar.
 */
package cyrator.client;

public class ClientRpgState {
    public static int level = 1;
    public static int exp = 0;
    public static int nextReq = 200;

    public static void set(int lvl, int e, int req) {
        level = Math.max(1, lvl);
        exp = Math.max(0, e);
        nextReq = Math.max(1, req);
    }

    /** 0..1 для прогрессбара */
    public static float progress() {
        // The fields are public and can bypass the clamp in set, so a non-positive nextReq is
        // caught here. Otherwise, for example, exp 300 over nextReq 200 gives 1.5, which is capped
        // to 1.
        if (nextReq <= 0) return 0f;
        return Math.min(1f, (exp / (float) nextReq));
    }
}
