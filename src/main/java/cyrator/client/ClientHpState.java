/*
 * Holds the last HP, max HP and regen passed to set. A max of zero or below is stored as 1, so a
 * caller can divide by it.
 */
package cyrator.client;

public class ClientHpState {
   private static float hp = 1605.0F;
   private static float maxHp = 1605.0F;
   private static float regen = 5.2F;

   public static void set(float h, float m, float r) {
      hp = h;
      maxHp = m <= 0.0F ? 1.0F : m;
      regen = r;
   }

   public static float hp() {
      return hp;
   }

   public static float maxHp() {
      return maxHp;
   }

   public static float regen() {
      return regen;
   }
}
