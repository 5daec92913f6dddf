/*
 * Drives the client side of a five-slot extra hotbar drawn to the right of the vanilla one, plus
 * hold-to-fire auto combat. Each end-phase client tick runs skill keybinds, turns the five slot
 * hotkeys into use or throwable-hold requests, mirrors vanilla slot changes into
 * ClientExtendedHotbarState, then auto-attacks. Selection and use changes reach the server as
 * packets on RpgNetwork.CHANNEL, and each send is skipped while the channel is null. The hotbar
 * overlay hook draws the extra slots from ClientCustomInventoryState slots 15 to 19 and the
 * equipped skill icons from ClientHeroSkillState. Static fields keep the last-sent slot, the last
 * auto-attack tick and the held throwable index across ticks.
 */
package cyrator.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.math.Axis;

import cyrator.network.ActiveHotbarReleasePacket;
import cyrator.network.ActiveHotbarSelectPacket;
import cyrator.network.ActiveHotbarUseNowPacket;
import cyrator.network.RpgNetwork;
import cyrator.rpg.RpgRegistry;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "cyrator", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientExtendedHotbarEvents {
    private static final ResourceLocation ACTIVE_HUD = new ResourceLocation("cyrator", "textures/gui/active.png");
    private static final ResourceLocation ACTIVE_SCROLL = new ResourceLocation("cyrator", "textures/gui/scroll_active.png");
    private static final ResourceLocation SKILLS_BG = new ResourceLocation("cyrator", "textures/gui/skills.png");
    /**
     * Indexed by the skill ids held in ClientHeroSkillState's equip slots; an id outside 0 to 3
     * draws no icon.
     */
    private static final ResourceLocation[] SKILL_ICONS = new ResourceLocation[] {
            new ResourceLocation("cyrator", "textures/skills/butcher/mhook.png"),
            new ResourceLocation("cyrator", "textures/skills/butcher/rot.png"),
            new ResourceLocation("cyrator", "textures/skills/butcher/msheld.png"),
            new ResourceLocation("cyrator", "textures/skills/butcher/dismember.png")
    };
    /**
     * Drawn in place of the skill 1 icon while ClientRotState reports rot as inactive for the
     * local player.
     */
    private static final ResourceLocation ROT_OFF_ICON = new ResourceLocation("cyrator", "textures/skills/butcher/rot_off.png");
    /**
     * Pixels between the right edge of the 182-pixel vanilla bar and the left edge of the extra
     * bar.
     */
    private static final int EXTRA_BAR_GAP = 4;
    /**
     * Floor for the attack interval, so even a very high attack speed gives at most one attack per
     * two ticks.
     */
    private static final int MIN_AUTO_ATTACK_INTERVAL_TICKS = 2;
    /**
     * Used instead of the attribute when the attribute is not finite or not positive, giving
     * ceil(20 / 4) = 5 ticks.
     */
    private static final double BASE_DOTA_ATTACK_SPEED = 4.0D;

    private static final String CAT_ACTIVE = "key.categories.cyrator.active_items";
    /**
     * The five mappings match extra slot indexes 0 to 4 in order, defaulting to Z, X, C, V and B
     * in one category.
     */
    private static final KeyMapping ACTIVE_SLOT_1 = new KeyMapping("key.cyrator.active_slot_1", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z, CAT_ACTIVE);
    private static final KeyMapping ACTIVE_SLOT_2 = new KeyMapping("key.cyrator.active_slot_2", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X, CAT_ACTIVE);
    private static final KeyMapping ACTIVE_SLOT_3 = new KeyMapping("key.cyrator.active_slot_3", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_C, CAT_ACTIVE);
    private static final KeyMapping ACTIVE_SLOT_4 = new KeyMapping("key.cyrator.active_slot_4", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V, CAT_ACTIVE);
    private static final KeyMapping ACTIVE_SLOT_5 = new KeyMapping("key.cyrator.active_slot_5", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B, CAT_ACTIVE);

    /**
     * Both start at -1, so the first tick always counts as a vanilla selection change and the
     * first sync always sends.
     */
    private static int lastVanillaSelected = -1;
    private static int lastSentSlot = -1;
    /**
     * Player tick count at the last auto melee attack, or -1 before the first one.
     */
    private static int lastAutoAttackTick = -1;

    /**
     * Extra slot index whose throwable is being held, or -1 when none is; at most one is held at a
     * time.
     */
    private static int heldThrowableActiveIndex = -1;

    private ClientExtendedHotbarEvents() {
    }

    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(ACTIVE_SLOT_1);
        event.register(ACTIVE_SLOT_2);
        event.register(ACTIVE_SLOT_3);
        event.register(ACTIVE_SLOT_4);
        event.register(ACTIVE_SLOT_5);
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        // Scrolling is left to vanilla; the extra slots are not selected by the scroll wheel.
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the work runs once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // With mc.f_91074_ null there is no player, and the tick does nothing.
        if (mc.f_91074_ == null) {
            return;
        }

        // Keybinds and hotkeys run before the vanilla selection check, so an extra slot picked
        // this tick is not overwritten by a vanilla change seen in the same tick.
        ClientSkillKeybinds.onClientTick();
        handleActiveSlotHotkeys();

        Inventory inv = mc.f_91074_.m_150109_();
        // A vanilla slot change moves the virtual selection only while a vanilla slot is selected;
        // while an extra slot is selected the change is only recorded in lastVanillaSelected and
        // the extra selection stays.
        if (inv.f_35977_ != lastVanillaSelected) {
            lastVanillaSelected = inv.f_35977_;
            int current = ClientExtendedHotbarState.getSelectedSlot();
            if (current < ClientExtendedHotbarState.VANILLA_SIZE) {
                ClientExtendedHotbarState.setSelectedSlot(inv.f_35977_);
                syncSelectedToServer(inv.f_35977_);
            }
        }

        handleAutoCombat(mc);
    }

    private static void handleActiveSlotHotkeys() {
        // Looping until m_90859_ returns false lets one tick act on every true result it gives,
        // not just the first.
        while (ACTIVE_SLOT_1.m_90859_()) {
            useActiveSlotNow(0);
        }
        while (ACTIVE_SLOT_2.m_90859_()) {
            useActiveSlotNow(1);
        }
        while (ACTIVE_SLOT_3.m_90859_()) {
            useActiveSlotNow(2);
        }
        while (ACTIVE_SLOT_4.m_90859_()) {
            useActiveSlotNow(3);
        }
        while (ACTIVE_SLOT_5.m_90859_()) {
            useActiveSlotNow(4);
        }

        // Runs after the hotkeys, so a throwable key pressed and let go within one tick is begun
        // and then released in that same tick.
        handleThrowableRelease();
    }

    private static void selectActiveSlot(int idx) {
        // Out-of-range indexes are ignored; a valid idx of 2 becomes virtual slot 9 + 2 = 11.
        if (idx < 0 || idx >= ClientExtendedHotbarState.EXTRA_SIZE) {
            return;
        }
        int virtualSlot = ClientExtendedHotbarState.EXTRA_START + idx;
        ClientExtendedHotbarState.setSelectedSlot(virtualSlot);
        syncSelectedToServer(virtualSlot);
    }

    private static void useActiveSlotNow(int idx) {
        // A throwable slot takes the hold path, which also records the held index; any other slot
        // is selected and used at once.
        if (isThrowableActiveSlot(idx)) {
            beginThrowableActive(idx);
            return;
        }

        selectActiveSlot(idx);
        if (RpgNetwork.CHANNEL != null) {
            RpgNetwork.CHANNEL.sendToServer(new ActiveHotbarUseNowPacket(idx));
        }
    }

    private static void beginThrowableActive(int idx) {
        // Starting a second throwable first releases the one already held, so the server gets that
        // release before the new use packet.
        if (heldThrowableActiveIndex >= 0 && heldThrowableActiveIndex != idx) {
            releaseThrowableActive(heldThrowableActiveIndex);
        }
        heldThrowableActiveIndex = idx;
        selectActiveSlot(idx);
        if (RpgNetwork.CHANNEL != null) {
            RpgNetwork.CHANNEL.sendToServer(new ActiveHotbarUseNowPacket(idx));
        }
    }

    private static void handleThrowableRelease() {
        if (heldThrowableActiveIndex < 0) {
            return;
        }
        // The release goes out on the first tick isActiveKeyDown reports the held slot's key as
        // up.
        if (!isActiveKeyDown(heldThrowableActiveIndex)) {
            releaseThrowableActive(heldThrowableActiveIndex);
        }
    }

    /**
     * The release packet is sent for any idx, but the held index is cleared only when it matches
     * idx.
     */
    private static void releaseThrowableActive(int idx) {
        if (RpgNetwork.CHANNEL != null) {
            RpgNetwork.CHANNEL.sendToServer(new ActiveHotbarReleasePacket(idx));
        }
        if (heldThrowableActiveIndex == idx) {
            heldThrowableActiveIndex = -1;
        }
    }

    private static boolean isThrowableActiveSlot(int idx) {
        if (idx < 0 || idx >= ClientExtendedHotbarState.EXTRA_SIZE) {
            return false;
        }
        // Extra slot idx lives at custom inventory slot 15 + idx (idx 0 is 15, idx 4 is 19); only
        // the blood grenade item counts as throwable.
        return ClientCustomInventoryState.getSlot(15 + idx).m_41720_() == RpgRegistry.BLOOD_GRENADE_ITEM.get();
    }

    /**
     * Any index outside 0 to 4 reads as not down.
     */
    private static boolean isActiveKeyDown(int idx) {
        return switch (idx) {
            case 0 -> ACTIVE_SLOT_1.m_90857_();
            case 1 -> ACTIVE_SLOT_2.m_90857_();
            case 2 -> ACTIVE_SLOT_3.m_90857_();
            case 3 -> ACTIVE_SLOT_4.m_90857_();
            case 4 -> ACTIVE_SLOT_5.m_90857_();
            default -> false;
        };
    }

    /**
     * Returns ItemStack.f_41583_ when nothing is held, otherwise the custom inventory stack at 15
     * plus the held index.
     */
    public static ItemStack getHeldThrowableStack() {
        if (heldThrowableActiveIndex < 0) {
            return ItemStack.f_41583_;
        }
        return ClientCustomInventoryState.getSlot(15 + heldThrowableActiveIndex);
    }

    @SubscribeEvent
    public static void onHotbarPost(RenderGuiOverlayEvent.Post event) {
        // Acts only after the vanilla hotbar overlay, so the extra bar is drawn on top of it in
        // the same frame.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }

        GuiGraphics gg = event.getGuiGraphics();
        int sw = gg.m_280182_();
        int sh = gg.m_280206_();

        // The vanilla bar is 182 wide and centred; for a 480-wide screen left is 240 - 91 = 149
        // and extraLeft is 149 + 182 + 4 = 335.
        int top = sh - 22;
        int left = sw / 2 - 91;
        int extraLeft = left + 182 + EXTRA_BAR_GAP;

        int selected = ClientExtendedHotbarState.getSelectedSlot();
        // An out-of-range selection is replaced by the vanilla selected slot before anything is
        // drawn.
        if (selected < 0 || selected >= ClientExtendedHotbarState.TOTAL_SIZE) {
            selected = mc.f_91074_.m_150109_().f_35977_;
            ClientExtendedHotbarState.setSelectedSlot(selected);
        }

        // Draw extended bar frame (active.png).
        gg.m_280163_(ACTIVE_HUD, extraLeft, top, 0.0F, 0.0F, 115, 23, 115, 23);

        // Highlight selected extra slot (scroll_active.png) when selected is in 9-13.
        if (selected >= ClientExtendedHotbarState.EXTRA_START) {
            // A selection of 12 gives extraIndex 3, so the highlight sits at extraLeft + 69.
            int extraIndex = selected - ClientExtendedHotbarState.EXTRA_START;
            gg.m_280163_(ACTIVE_SCROLL, extraLeft + extraIndex * 23, top, 0.0F, 0.0F, 23, 23, 23, 23);
        }

        // Draw 5 extra items in the same row.
        for (int i = 0; i < ClientExtendedHotbarState.EXTRA_SIZE; i++) {
            ItemStack stack = ClientCustomInventoryState.getSlot(15 + i);
            if (stack.m_41619_()) {
                continue;
            }

            // Items sit 3 pixels inside each 23-pixel cell: slot 0 at extraLeft + 3, slot 4 at
            // extraLeft + 95.
            int x = extraLeft + 3 + i * 23;
            int y = top + 3;

            gg.m_280480_(stack, x, y);
            gg.m_280370_(mc.f_91062_, stack, x, y);

            // Read as a fraction: the overlay height is ceil(16 * cooldown) clamped to 1..16 and
            // rises from the item's bottom edge, so 0.3 gives 5 pixels.
            float cooldown = mc.f_91074_.m_36335_().m_41521_(stack.m_41720_(), event.getPartialTick());
            if (cooldown > 0.0F) {
                int overlayH = Math.max(1, Math.min(16, (int) Math.ceil(16.0F * cooldown)));
                gg.m_280509_(x, y + 16 - overlayH, x + 16, y + 16, 0x99000000);
            }
        }

        // Draw the rotated skills.png frame above the extra bar, then the equipped skill icons.
        int skillsX = extraLeft - 7;
        // The skills frame sits 40 pixels above the top of the bars.
        int skillsY = top - 40;
        gg.m_280168_().m_85836_();
        // Moving down 37 before the -90 degree turn puts the 37 by 129 texture on its side inside
        // the band from skillsY to skillsY + 37, starting at skillsX.
        gg.m_280168_().m_252880_(skillsX, skillsY + 37, 0.0F);
        gg.m_280168_().m_252781_(Axis.f_252403_.m_252977_(-90.0F));
        gg.m_280163_(SKILLS_BG, 0, 0, 0.0F, 0.0F, 37, 129, 37, 129);
        gg.m_280168_().m_85849_();

        // Covers the five equip slots; an empty slot holds -1 and is skipped, as is any id outside
        // SKILL_ICONS.
        for (int slot = 0; slot < 5; slot++) {
            int skill = ClientHeroSkillState.getEquippedSkill(slot);
            if (skill < 0 || skill >= SKILL_ICONS.length) {
                continue;
            }
            // skillsX + 7 equals extraLeft, so the icon for equip slot n lines up over extra slot
            // n, 33 pixels above top.
            int ix = skillsX + 7 + slot * 23;
            int iy = skillsY + 7;
            ResourceLocation icon = SKILL_ICONS[skill];
            if (mc.f_91074_ != null && skill == 1 && !ClientRotState.isActive(mc.f_91074_.m_19879_())) {
                icon = ROT_OFF_ICON;
            }
            gg.m_280163_(icon, ix, iy, 0.0F, 0.0F, 23, 23, 23, 23);

            // Only skill 0 shows a cooldown: the overlay grows down from the icon's top as ceil(23
            // * rem) clamped to 1..23 (rem 0.5 gives 12), and a label 6 wide is centred at ix +
            // (23 - 6) / 2 = ix + 8.
            if (mc.f_91074_ != null && skill == 0) {
                int entityId = mc.f_91074_.m_19879_();
                float rem = ClientHookCastState.cooldownRemaining01(entityId);
                if (rem > 0.0F) {
                    int overlayH = Math.max(1, Math.min(23, (int) Math.ceil(23.0F * rem)));
                    gg.m_280509_(ix, iy, ix + 23, iy + overlayH, 0x99000000);
                    int sec = ClientHookCastState.cooldownSecondsLeft(entityId);
                    if (sec > 0) {
                        String txt = Integer.toString(sec);
                        int tw = mc.f_91062_.m_92895_(txt);
                        gg.m_280056_(mc.f_91062_, txt, ix + (23 - tw) / 2, iy + 8, 0xFFFFFF, true);
                    }
                }
            }
        }

    }

    /**
     * Sends nothing when slot equals the last slot sent, so selecting the same slot again costs no
     * packet.
     */
    private static void syncSelectedToServer(int slot) {
        if (slot == lastSentSlot) {
            return;
        }
        lastSentSlot = slot;
        if (RpgNetwork.CHANNEL != null) {
            RpgNetwork.CHANNEL.sendToServer(new ActiveHotbarSelectPacket(slot));
        }
    }

    private static void handleAutoCombat(Minecraft mc) {
        // Needs both the player and mc.f_91072_, which carries the attack and use calls below.
        if (mc.f_91074_ == null || mc.f_91072_ == null) {
            return;
        }

        // Nothing fires while mc.f_91080_ is set.
        if (mc.f_91080_ != null) {
            return;
        }

        ItemStack main = mc.f_91074_.m_21205_();
        // Bows fire while either of the two keys is down, and this branch always returns, so a bow
        // never reaches the melee path.
        if (main.m_41720_() instanceof BowItem) {
            if (!mc.f_91066_.f_92096_.m_90857_() && !mc.f_91066_.f_92095_.m_90857_()) {
                return;
            }

            // While the main hand is in use, charge is main.m_41779_() minus player.m_21212_();
            // once it reaches the attack interval (5 ticks at speed 4.0), m_105277_ and then
            // m_233721_ run on the main hand.
            if (mc.f_91074_.m_6117_() && mc.f_91074_.m_7655_() == InteractionHand.MAIN_HAND) {
                int charge = main.m_41779_() - mc.f_91074_.m_21212_();
                if (charge >= getAttackSpeedIntervalTicks(mc.f_91074_)) {
                    mc.f_91072_.m_105277_(mc.f_91074_);
                    mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
                }
            } else {
                // When the main hand is not in use, use is started on it each tick a key is held.
                mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
            }
            return;
        }

        // Melee fires only while mc.f_91066_.f_92096_ is down, and canAutoAttack limits how often.
        if (!mc.f_91066_.f_92096_.m_90857_()) {
            return;
        }

        if (!canAutoAttack(mc.f_91074_)) {
            return;
        }

        HitResult hitResult = mc.f_91077_;
        // Only an entity in the hit result in mc.f_91077_ is attacked.
        if (hitResult instanceof EntityHitResult ehr && ehr.m_6662_() == HitResult.Type.ENTITY) {
            // At most one auto attack per player tick.
            if (mc.f_91074_.f_19797_ != lastAutoAttackTick) {
                mc.f_91072_.m_105223_(mc.f_91074_, ehr.m_82443_());
                mc.f_91074_.m_6674_(InteractionHand.MAIN_HAND);
                lastAutoAttackTick = mc.f_91074_.f_19797_;
            }
        }

    }

    private static boolean canAutoAttack(Player player) {
        // The interval is ceil(20 / speed) with a floor of 2 ticks: speed 1.6 gives 13, 4.0 gives
        // 5 and 15 gives 2.
        double attackSpeed = player.m_21133_(Attributes.f_22283_);
        if (!Double.isFinite(attackSpeed) || attackSpeed <= 0.0D) {
            attackSpeed = BASE_DOTA_ATTACK_SPEED;
        }
        int interval = Math.max(MIN_AUTO_ATTACK_INTERVAL_TICKS, (int) Math.ceil(20.0D / attackSpeed));
        // The first auto attack is always allowed, and so is the first after a respawn or a
        // dimension change, whose new player entity counts its ticks from zero again.
        if (lastAutoAttackTick < 0 || player.f_19797_ < lastAutoAttackTick) {
            return true;
        }
        // With the last attack at tick 100 and an interval of 5, the next is allowed from tick
        // 105.
        return player.f_19797_ - lastAutoAttackTick >= interval;
    }

    /**
     * Uses the same formula as canAutoAttack; the bow charge threshold and the melee interval stay
     * equal only while both are changed together.
     */
    private static int getAttackSpeedIntervalTicks(Player player) {
        double attackSpeed = player.m_21133_(Attributes.f_22283_);
        if (!Double.isFinite(attackSpeed) || attackSpeed <= 0.0D) {
            attackSpeed = BASE_DOTA_ATTACK_SPEED;
        }
        return Math.max(MIN_AUTO_ATTACK_INTERVAL_TICKS, (int) Math.ceil(20.0D / attackSpeed));
    }
}
