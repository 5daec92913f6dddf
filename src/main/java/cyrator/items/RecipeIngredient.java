/*
 * Pairs an ItemDef with a count and a price override; the two-argument of fills priceOverride with
 * 0.
 */
package cyrator.items;

public record RecipeIngredient(ItemDef def, int count, int priceOverride) {
  public static RecipeIngredient of(ItemDef def, int count) {
    return new RecipeIngredient(def, count, 0);
  }

  public static RecipeIngredient of(ItemDef def, int count, int priceOverride) {
    return new RecipeIngredient(def, count, priceOverride);
  }
}
