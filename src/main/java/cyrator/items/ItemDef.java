/*
 * Record tying a registered item to its lot id, price, stat bonuses, English and Russian text, and
 * a recipe whose ingredients each point back to another ItemDef.
 */
package cyrator.items;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

public record ItemDef(
  int lotId,
  RegistryObject<Item> item,
  int price,
  int bonusStr,
  int bonusAgi,
  int bonusInt,
  float bonusHpRegen,
  float bonusManaRegen,
  float bonusManaMaxPct,
  float bonusAtkSpeed,
  float bonusMoveSpeed,
  float bonusArmor,
  int bonusDamage,
  float bonusMaxHp,
  String nameEn,
  String nameRu,
  String descEn,
  String descRu,
  List<RecipeIngredient> recipe
) {}
