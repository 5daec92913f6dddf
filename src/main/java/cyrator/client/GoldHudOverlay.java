/*
 * Draws a gold counter over an icon in the bottom-left corner before the GUI renders, plus two
 * lines above it for total damage and evasion. Damage adds the held stack's flat modifiers, the
 * attribute bonus from DotaStats and the item bonus from ClientStatState, then multiplies by 1.18
 * while the buff snapshot's vladEnd is ahead of the current game time. Evasion counts the evasion
 * talisman across the 20 slots mirrored in ClientCustomInventoryState and combines 15% per copy
 * with diminishing returns. All inputs are read from the client state classes, and nothing is
 * written back.
 */
package cyrator.client;

import com.google.common.collect.Multimap;
import com.mojang.blaze3d.systems.RenderSystem;

import cyrator.rpg.DotaStats;
import cyrator.rpg.RpgRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator", value = Dist.CLIENT)
public final class GoldHudOverlay {
    private static final ResourceLocation ICON = new ResourceLocation("cyrator", "textures/gui/gold.png");

    private GoldHudOverlay() {}

    @SubscribeEvent
    public static void onHud(RenderGuiEvent.Pre e) {
        Minecraft mc = Minecraft.m_91087_();
        // Every later step reads the player from this field, so a null player ends the frame
        // before anything is drawn.
        if (mc.f_91074_ == null) return;
        if (mc.f_91066_.f_92062_) return;

        GuiGraphics gg = e.getGuiGraphics();
        Font f = mc.f_91062_;

        int sw = gg.m_280182_();
        int sh = gg.m_280206_();

        int x = 4;
        // With iconH 20, the icon's bottom edge sits on the screen bottom: sh 240 gives y 220, and
        // the icon spans 220 to 240.
        int y = sh - 8 - 12;
        int iconW = 80;
        int iconH = 20;

        RenderSystem.enableBlend();
        // The whole 80x20 texture is drawn 1:1, because the region and texture sizes match.
        // Blending is enabled first so transparent texels of the icon stay transparent.
        gg.m_280163_(ICON, x, y, 0.0F, 0.0F, iconW, iconH, iconW, iconH);

        String txt = Integer.toString(ClientGoldState.gold);
        int goldColor = 0xFFFFD54A;
        // The text starts at 4 + 80/4 + 5 = 29 and 6 px below the icon top, which places it over
        // the icon.
        gg.m_280056_(f, txt, x + iconW / 4 + 5, y + 6, goldColor, true);

        double weaponDmg = getWeaponDamage(mc.f_91074_.m_21205_());
        double attrBonusDmg = DotaStats.bonusDamage(
                ClientStatState.str, ClientStatState.agi, ClientStatState.intel
        );
        // A negative item bonus is clamped to zero, so it can raise damage but never lower it.
        double itemBonusDmg = Math.max(0.0, ClientStatState.bonusDamage);
        double totalDmg = weaponDmg + attrBonusDmg + itemBonusDmg;
        double mult = 1.0;
        ClientBuffState.BuffSnapshot snapshot = ClientBuffState.get(mc.f_91074_.m_19879_());
        // A missing snapshot or world leaves mult at 1.0. The buff counts only while vladEnd is
        // strictly after now.
        if (snapshot != null && mc.f_91073_ != null) {
            long now = mc.f_91073_.m_46467_();
            if (snapshot.vladEnd() > now) {
                mult = 1.18;
            }
        }
        totalDmg *= mult;

        // The bracket shows only the weapon part. Example: weapon 6, attributes 3, items 1 and the
        // buff give "DMG: 11.8 (+6.0)". No Locale is passed, so the decimal separator follows the
        // default locale.
        String dmgText = String.format("DMG: %.1f (+%.1f)", totalDmg, weaponDmg);
        double evasionPct = getTotalEvasionPct(mc.f_91074_);
        String evasionText = String.format("Evasion: %.0f%%", evasionPct);
        gg.m_280056_(f, evasionText, x + 2, y - 24, 0xFFFFFFFF, true);
        gg.m_280056_(f, dmgText, x + 2, y - 12, 0xFFFFFFFF, true);
    }

    private static double getTotalEvasionPct(Player player) {
        if (player == null) return 0.0;
        int talismanCount = countItem(player, RpgRegistry.TALISMAN_EVASION_ITEM.get());
        float combined = combineChanceDiminishing(0.15f, talismanCount);
        return combined * 100.0;
    }

    // Each additional copy adds baseChance / n, capped at 100%.
    private static float combineChanceDiminishing(float baseChance, int count) {
        // A base of zero or less, or no copies, gives 0. Example with base 0.15 and 3 copies: 0.15
        // + 0.075 + 0.05 = 0.275, shown as about 27.5%.
        if (baseChance <= 0f || count <= 0) return 0f;
        float total = 0f;
        for (int i = 1; i <= count; i++) {
            total += baseChance / i;
        }
        return Math.min(1.0f, total);
    }

    private static int countItem(Player player, Item item) {
        // The client learns its custom slots through CustomInventorySyncPacket, which fills
        // ClientCustomInventoryState (the client player's capability stays empty).
        int count = 0;
        // Adds the count of every matching stack in the 20 mirrored slots, so one stack holding
        // two talismans counts as two copies.
        for (int i = 0; i < 20; i++) {
            ItemStack stack = ClientCustomInventoryState.getSlot(i);
            if (stack.m_150930_(item)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private static double getWeaponDamage(ItemStack stack) {
        if (stack.m_41619_()) return 0.0;
        // Only ADDITION modifiers of the one attribute read here, in the main-hand slot, are
        // summed. Other operations are skipped, so the result is the stack's flat bonus alone.
        Multimap<Attribute, AttributeModifier> mods = stack.m_41638_(EquipmentSlot.MAINHAND);
        double sum = 0.0;
        for (AttributeModifier mod : mods.get(Attributes.f_22281_)) {
            if (mod.m_22217_() != AttributeModifier.Operation.ADDITION) continue;
            sum += mod.m_22218_();
        }
        return sum;
    }
}
