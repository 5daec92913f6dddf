/*
 * Holds mana, max mana and regen as public statics that set replaces together. pct clamps mana/max
 * to 0..1 and returns 0 when max is not positive.
 */
package cyrator.client;

public class ClientManaState {
   public static float mana = 250.0F;
   public static float maxMana = 250.0F;
   public static float regen = 2.5F;

   public static void set(float m, float max, float r) {
      mana = m;
      maxMana = max;
      regen = r;
   }

   public static float pct() {
      return maxMana <= 0.0F ? 0.0F : Math.max(0.0F, Math.min(1.0F, mana / maxMana));
   }
}
