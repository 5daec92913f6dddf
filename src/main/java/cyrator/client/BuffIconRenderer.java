/*
 * Draws a row of item-texture icons above each rendered living entity to show which timed and
 * passive effects it has right now. The client event hook drops the local player, distant targets
 * and hidden targets the viewer may not see, moves the pose above the entity and hands off to
 * renderBuffIcons. That method collects icons from the ClientBuffState snapshot synced for the
 * entity's id or, when none exists, from tick values in the entity's persistent data. Timed icons
 * blink near expiry and vanish once their end tick passes, and each survivor is drawn as its own
 * textured quad.
 */
package cyrator.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import cyrator.rpg.RpgRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

/**
 * Registers the static event handlers below on the client distribution only.
 */
@Mod.EventBusSubscriber(modid = "cyrator", value = Dist.CLIENT)
public final class BuffIconRenderer {
  private BuffIconRenderer() {}

  /**
   * Icon edge length in layout units; with ICON_PAD on both sides, consecutive icons start 13
   * units apart.
   */
  private static final int ICON_SIZE = 11;
  private static final int ICON_PAD = 1;
  private static final int ICON_GAP_ABOVE_BAR = 4;
  private static final int BAR_HEIGHT = 4;

  @SubscribeEvent
  public static void onRenderLiving(RenderLivingEvent.Post<?, ?> e) {
    LivingEntity living = e.getEntity();
    Minecraft mc = Minecraft.m_91087_();
    // Nothing is drawn until mc.f_91074_ is set, and that value is the viewer every check below
    // compares against.
    if (mc.f_91074_ == null) return;
    if (living instanceof Player p) {
      // The viewer never sees icons over itself.
      if (p == mc.f_91074_) return;
    }
    // invisible entities are only shown to a nearby player carrying the gem
    if (living.m_20177_(mc.f_91074_)) {
      if (!hasGem(mc.f_91074_) || mc.f_91074_.m_20280_(living) > 100.0) {
        return;
      }
    }
    // Every target, hidden or not, is dropped once m_20280_ exceeds 4096 (64 times 64); hidden
    // targets already faced the far tighter 100.0 cutoff above.
    if (mc.f_91074_.m_20280_(living) > 64.0 * 64.0) return;

    PoseStack poseStack = e.getPoseStack();
    poseStack.m_85836_();
      // The icon anchor sits 0.5 above the entity's m_20206_ value.
      float height = living.m_20206_() + 0.5F;
      poseStack.m_85837_(0.0, height, 0.0);
      EntityRenderDispatcher dispatcher = mc.m_91290_();
      poseStack.m_252781_(dispatcher.m_253208_());
      float scale = 0.025F;
      // At 0.025 one layout unit is 0.025 of a block, so an 11-unit icon is 0.275 blocks wide;
      // negating x and y flips both layout axes, which is why the row is placed at negative y.
      poseStack.m_85841_(-scale, -scale, scale);
      renderBuffIcons(mc, living, poseStack, e.getMultiBufferSource());
    poseStack.m_85849_();
  }

  private static void renderBuffIcons(Minecraft mc, LivingEntity target, PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers) {
    // All end ticks below are compared with this value from the target's own level, so they must
    // be on the same clock.
    long now = target.m_9236_().m_46467_();
    // When a snapshot exists for this entity id it replaces the persistent-data path entirely; the
    // two sources are never mixed.
    ClientBuffState.BuffSnapshot snap = ClientBuffState.get(target.m_19879_());
    CompoundTag data = target.getPersistentData();
    // Icons are appended in a fixed order, which is also their left-to-right drawing order.
    List<BuffIcon> icons = new ArrayList<>();
    if (snap != null) {
      addTimedIcon(icons, snap.clarityEnd(), now, RpgRegistry.CLARITY_ITEM.get());
      addTimedIcon(icons, snap.salveEnd(), now, RpgRegistry.SALVE_ITEM.get());
      addTimedIcon(icons, snap.tangoEnd(), now, RpgRegistry.TANGO_ITEM.get());
      addTimedIcon(icons, snap.ghostEnd(), now, RpgRegistry.GHOSTS_ITEM.get());
      addTimedIcon(icons, snap.soulRingEnd(), now, RpgRegistry.RINGS_ITEM.get());
      addTimedIcon(icons, snap.phaseEnd(), now, RpgRegistry.PHASE_BOOTS_ITEM.get());
      addTimedIcon(icons, snap.momEnd(), now, RpgRegistry.MOM_ITEM.get());

      long bucklerEnd = snap.bucklerEnd();
      addTimedIcon(icons, bucklerEnd, now, RpgRegistry.BUCKLER_ITEM.get());
      // The aura icon is considered only after the direct buckler effect has ended, so at most one
      // buckler icon shows: with bucklerEnd 300 and aura end 500, now 250 shows the direct one and
      // now 350 the aura.
      if (bucklerEnd <= now) {
        addTimedIcon(icons, snap.bucklerAuraEnd(), now, RpgRegistry.BUCKLER_ITEM.get());
      }
      addTimedIcon(icons, snap.drumEnd(), now, RpgRegistry.DRUM_ITEM.get());
      // Passive icons are checked against now here but stored with end tick 0, so they never
      // blink, even in their last 100 ticks.
      if (snap.vladEnd() > now) {
        addPassiveIcon(icons, RpgRegistry.VLAD_ITEM.get());
      }
      if (snap.basilEnd() > now) {
        addPassiveIcon(icons, RpgRegistry.BASIL_ITEM.get());
      }
      if (snap.headdressEnd() > now) {
        addPassiveIcon(icons, RpgRegistry.HEADDRESS_ITEM.get());
      }

      if (snap.greavesEnd() > now) {
        addPassiveIcon(icons, RpgRegistry.GREAVES_ITEM.get());
      }
      if (snap.pipeAuraEnd() > now) {
        addPassiveIcon(icons, RpgRegistry.PIPE_ITEM.get());
      }
      addTimedIcon(icons, snap.discordEnd(), now, RpgRegistry.DISCORD_ITEM.get());
      addTimedIcon(icons, snap.glimmerEnd(), now, RpgRegistry.GLIMMER_ITEM.get());
      addTimedIcon(icons, snap.ovEnd(), now, RpgRegistry.ORB_VENOM_ITEM.get());
      addTimedIcon(icons, snap.obEnd(), now, RpgRegistry.ORB_BLIGHT_ITEM.get());
      addTimedIcon(icons, snap.desolEnd(), now, RpgRegistry.DESOLATOR_ITEM.get());
      addTimedIcon(icons, snap.ofEnd(), now, RpgRegistry.ORB_FROST_ITEM.get());
      addTimedIcon(icons, snap.ocEnd(), now, RpgRegistry.ORB_CORROSION_ITEM.get());
      addTimedIcon(icons, snap.wbEnd(), now, RpgRegistry.WITCH_BLADE_ITEM.get());
      addTimedIcon(icons, snap.bgDotEnd(), now, RpgRegistry.BLOOD_GRENADE_ITEM.get());
      // Heal and damage variants add separate icons with the same texture, so both can appear side
      // by side; the vessel and the pipe (aura plus active) behave the same way.
      addTimedIcon(icons, snap.urnHealEnd(), now, RpgRegistry.URN_ITEM.get());
      addTimedIcon(icons, snap.urnDotEnd(), now, RpgRegistry.URN_ITEM.get());
      addTimedIcon(icons, snap.vesselHealEnd(), now, RpgRegistry.VESSEL_ITEM.get());
      addTimedIcon(icons, snap.vesselDotEnd(), now, RpgRegistry.VESSEL_ITEM.get());
      addTimedIcon(icons, snap.parasmaEnd(), now, RpgRegistry.PARASMA_ITEM.get());
      addTimedIcon(icons, snap.bootsBearingEnd(), now, RpgRegistry.BOOTSB_ITEM.get());
      addTimedIcon(icons, snap.pipeEnd(), now, RpgRegistry.PIPE_ITEM.get());
      addTimedIcon(icons, snap.rodEnd(), now, RpgRegistry.ROD_ATOS_ITEM.get());
      // The shadow state has no end tick, only a flag, so it is always a passive icon.
      if (snap.shadowActive()) {
        addPassiveIcon(icons, RpgRegistry.AMULETS_ITEM.get());
      }

    } else {
      // no synced snapshot: fall back to the entity's persistent data
      addTimedIcon(icons, data.m_128454_("d2w_clarity_end"), now, RpgRegistry.CLARITY_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_salve_end"), now, RpgRegistry.SALVE_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_tango_end"), now, RpgRegistry.TANGO_ITEM.get());

      addTimedIcon(icons, data.m_128454_("d2w_ghost_end"), now, RpgRegistry.GHOSTS_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_soul_ring_end"), now, RpgRegistry.RINGS_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_phase_end"), now, RpgRegistry.PHASE_BOOTS_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_mom_end"), now, RpgRegistry.MOM_ITEM.get());

      long bucklerEnd = data.m_128454_("d2w_buckler_end");
      addTimedIcon(icons, bucklerEnd, now, RpgRegistry.BUCKLER_ITEM.get());
      // Mirrors the snapshot branch so the buckler aura icon is never shown alongside the direct
      // one.
      if (bucklerEnd <= now) {
        addTimedIcon(icons, data.m_128454_("d2w_buckler_aura_end"), now, RpgRegistry.BUCKLER_ITEM.get());
      }
      addTimedIcon(icons, data.m_128454_("d2w_drum_end"), now, RpgRegistry.DRUM_ITEM.get());
      if (data.m_128454_("d2w_vlad_end") > now) {
        addPassiveIcon(icons, RpgRegistry.VLAD_ITEM.get());
      }
      if (data.m_128454_("d2w_basil_end") > now) {
        addPassiveIcon(icons, RpgRegistry.BASIL_ITEM.get());
      }
      if (data.m_128454_("d2w_headdress_end") > now) {
        addPassiveIcon(icons, RpgRegistry.HEADDRESS_ITEM.get());
      }

      if (data.m_128454_("d2w_greaves_end") > now) {
        addPassiveIcon(icons, RpgRegistry.GREAVES_ITEM.get());
      }
      if (data.m_128454_("d2w_pipe_aura_end") > now) {
        addPassiveIcon(icons, RpgRegistry.PIPE_ITEM.get());
      }
      addTimedIcon(icons, data.m_128454_("d2w_discord_end"), now, RpgRegistry.DISCORD_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_glimmer_end"), now, RpgRegistry.GLIMMER_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_ov_end"), now, RpgRegistry.ORB_VENOM_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_ob_end"), now, RpgRegistry.ORB_BLIGHT_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_desol_end"), now, RpgRegistry.DESOLATOR_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_of_end"), now, RpgRegistry.ORB_FROST_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_oc_end"), now, RpgRegistry.ORB_CORROSION_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_wb_end"), now, RpgRegistry.WITCH_BLADE_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_bg_dot_end"), now, RpgRegistry.BLOOD_GRENADE_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_urn_heal_end"), now, RpgRegistry.URN_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_urn_dot_end"), now, RpgRegistry.URN_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_vessel_heal_end"), now, RpgRegistry.VESSEL_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_vessel_dot_end"), now, RpgRegistry.VESSEL_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_parasma_end"), now, RpgRegistry.PARASMA_ITEM.get());
      // Keys mirror the snapshot fields, though some names differ, such as d2w_bootsb_end for
      // bootsBearingEnd and d2w_pipe_active_end for pipeEnd.
      addTimedIcon(icons, data.m_128454_("d2w_bootsb_end"), now, RpgRegistry.BOOTSB_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_pipe_active_end"), now, RpgRegistry.PIPE_ITEM.get());
      addTimedIcon(icons, data.m_128454_("d2w_rod_end"), now, RpgRegistry.ROD_ATOS_ITEM.get());
      // A missing or false flag adds nothing.
      if (data.m_128471_("d2w_shadow_active")) {
        addPassiveIcon(icons, RpgRegistry.AMULETS_ITEM.get());
      }

    }

    List<BuffIcon> visible = new ArrayList<>();
    for (BuffIcon icon : icons) {
      // An end tick of 0 marks a passive icon, kept without any timing check.
      if (icon.endTick <= 0L) {
        visible.add(icon);
      } else {
        long remaining = icon.endTick - now;
        if (remaining <= 0) continue;
        // blink during the last 100 ticks
        if (remaining < 100L) {
          // Blinking toggles every 10 ticks: at now 1234, 123 is odd and the icon is drawn; at now
          // 1240, 124 is even and it is skipped.
          if ((now / 10L) % 2L == 0L) {
            continue;
          }
        }
        visible.add(icon);
      }
    }
    // A target with no surviving icons gets no drawing work at all.
    if (visible.isEmpty()) return;

    int size = ICON_SIZE;
    int spacing = size + 2 * ICON_PAD;
    // Three icons give 3 * 13 - 2 = 37 units, startX -18 (integer division truncates toward zero),
    // and icon x positions -17, -4 and 9.
    int totalWidth = visible.size() * spacing - 2 * ICON_PAD;
    int startX = -totalWidth / 2;
    // The row spans y -19 to -8, leaving 8 units between its lower edge and the anchor.
    int y = -(8 + size);

    for (int i = 0; i < visible.size(); i++) {
      BuffIcon icon = visible.get(i);
      int x = startX + i * spacing + ICON_PAD;

      // Each icon translates inside its own bracketed pose, so offsets do not add up from one icon
      // to the next.
      poseStack.m_85836_();
      poseStack.m_252880_(x, y, 0.0F);
      drawIcon(poseStack, icon.texture, size, size);
      poseStack.m_85849_();
    }
  }

  /**
   * Expired ticks, including a 0 for an absent value while now is positive, and items without a
   * texture add nothing.
   */
  private static void addTimedIcon(List<BuffIcon> icons, long endTick, long now, net.minecraft.world.item.Item item) {
    if (endTick <= now) return;
    ResourceLocation tex = itemTexture(item);
    if (tex == null) return;
    icons.add(new BuffIcon(tex, endTick));
  }

  /**
   * End tick 0 is the passive marker that the visibility loop keeps unconditionally.
   */
  private static void addPassiveIcon(List<BuffIcon> icons, net.minecraft.world.item.Item item) {
    ResourceLocation tex = itemTexture(item);
    if (tex == null) return;
    icons.add(new BuffIcon(tex, 0L));
  }

  /**
   * Searches two item lists of the player's inventory and returns on the first stack matching
   * GEM_ITEM.
   */
  private static boolean hasGem(Player player) {
    for (net.minecraft.world.item.ItemStack stack : player.m_150109_().f_35974_) {
      if (stack.m_150930_(RpgRegistry.GEM_ITEM.get())) return true;
    }
    for (net.minecraft.world.item.ItemStack stack : player.m_150109_().f_35976_) {
      if (stack.m_150930_(RpgRegistry.GEM_ITEM.get())) return true;
    }
    return false;
  }

  /**
   * Three items use fixed texture paths; any other maps from its registry key, so cyrator:foo
   * becomes cyrator:textures/item/foo.png, and a null item or missing key yields null so callers
   * skip the icon.
   */
  private static ResourceLocation itemTexture(net.minecraft.world.item.Item item) {
    if (item == null) return null;
    if (item == RpgRegistry.PIPE_ITEM.get()) {
      return new ResourceLocation("cyrator", "textures/item/pipe.png");
    }
    if (item == RpgRegistry.BLOOD_GRENADE_ITEM.get()) {
      return new ResourceLocation("cyrator", "textures/item/bloodgranede.png");
    }
    if (item == RpgRegistry.ORB_CORROSION_ITEM.get()) {
      return new ResourceLocation("cyrator", "textures/item/orbcor.png");
    }
    ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
    if (id == null) return null;
    return new ResourceLocation(id.m_135827_(), "textures/item/" + id.m_135815_() + ".png");
  }

  /**
   * Draws immediately with its own blend and shader state rather than through the entity's buffer
   * source, and turns blending off again afterwards.
   */
  private static void drawIcon(PoseStack poseStack, ResourceLocation texture, int width, int height) {
    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();
    RenderSystem.setShader(GameRenderer::m_172817_);
    RenderSystem.setShaderTexture(0, texture);
    Matrix4f mat = poseStack.m_85850_().m_252922_();
    Tesselator tesselator = Tesselator.m_85913_();
    BufferBuilder buffer = tesselator.m_85915_();
    buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
    // One quad covers 0..width by 0..height, with texture v 0 at y 0 and v 1 at y height, so the
    // image keeps its orientation under the flipped axes.
    buffer.m_252986_(mat, 0, height, 0).m_7421_(0, 1).m_5752_();
    buffer.m_252986_(mat, width, height, 0).m_7421_(1, 1).m_5752_();
    buffer.m_252986_(mat, width, 0, 0).m_7421_(1, 0).m_5752_();
    buffer.m_252986_(mat, 0, 0, 0).m_7421_(0, 0).m_5752_();
    tesselator.m_85914_();
    RenderSystem.disableBlend();
  }

  /**
   * One icon to draw: its texture and end tick, where 0 means passive.
   */
  private static final class BuffIcon {
    private final ResourceLocation texture;
    private final long endTick;

    private BuffIcon(ResourceLocation texture, long endTick) {
      this.texture = texture;
      this.endTick = endTick;
    }
  }
}
