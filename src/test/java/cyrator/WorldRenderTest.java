/*
 * Drives the game harness through ticks and single frames, then inspects what the recording
 * renderer kept: drawn font texts, Tesselator batches with their bound texture, vertex counts per
 * render type, and rendered item stacks. Each test changes the world through level() and player,
 * ticks so the change reaches what the next frame draws, calls mc.frame, and asserts on the
 * recordings. Tesselator's drawn list is never cleared, so checks either scan its whole history or
 * compare a count taken just before the frame with the count after it. Two helpers put an item
 * into the mod's custom inventory and synced slot, and read one render type's vertex count.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.Tesselator;
import cyrator.entity.BossPudgeEntity;
import cyrator.init.ModEntities;
import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.inventory.CustomInventoryEvents;
import cyrator.rpg.RpgRegistry;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** What a level render pass draws for the mod's entities, blocks and effects, and the GeckoLib controllers it ticks. */
class WorldRenderTest extends GameTest {
    /**
     * Shared client handle; every recorder the tests read is reached through it.
     */
    private final Minecraft mc = game.minecraft;

    /**
     * Writes the item into the given slot of the player's custom inventory capability, then syncs
     * to the client; when the player lacks the capability the write is skipped but the sync still
     * runs.
     */
    private void customSlot(int slot, Item item) {
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> inv.setSlot(slot, new ItemStack(item)));
        CustomInventoryEvents.syncToClient(player);
    }

    /**
     * Vertices recorded so far under the render type RenderType.m_110504_ returns, or 0 if none
     * yet; callers read it before and after a frame and compare the two.
     */
    private int lineVertices() {
        return mc.m_91269_().m_110104_().drawnVertices().getOrDefault(RenderType.m_110504_(), 0);
    }

    @Test
    void hitMobShowsDamageNumberHealthBarAndBuffIcon() {
        // The venom orb in slot 0 is what the icon check further down expects to see drawn over
        // the dummy.
        customSlot(0, RpgRegistry.ORB_VENOM_ITEM.get());
        Entity dummy = ModEntities.BOXING_DUMMY.get().m_20615_(level());
        dummy.m_7678_(0.5, player.m_20186_(), 2.5, 180.0F, 0.0F);
        level().m_7967_(dummy);
        // The ticks before and after the hit give the game time to carry the new entity and the
        // hit's effects into the state the next frame draws.
        game.tick(2);
        mc.f_91072_.m_105223_(mc.f_91074_, mc.f_91073_.m_6815_(dummy.m_19879_()));
        game.tick(2);
        mc.frame(0.5F, 0, 0);
        Set<String> texts = new HashSet<>();
        mc.f_91062_.drawn.forEach(t -> texts.add(t.text()));
        // A damage number is any drawn text of digits with at most one decimal, such as 4 or 4.5;
        // all texts go into the failure message.
        assertTrue(texts.stream().anyMatch(t -> t.matches("\\d+(\\.\\d)?")), "damage number " + texts);
        // Any text with a slash counts as the health bar, for example 16/20.
        assertTrue(texts.stream().anyMatch(t -> t.contains("/")), "health bar " + texts);
        // The expected texture is the item's registry path placed between cyrator:textures/item/
        // and .png; a batch matches only when its texture prints exactly that.
        String icon = "cyrator:textures/item/" + ForgeRegistries.ITEMS.getKey(RpgRegistry.ORB_VENOM_ITEM.get()).m_135815_() + ".png";
        boolean drawn = false;
        for (int i = 0; i < 40 && !drawn; i++) { // the buff state syncs every 20 ticks; a short debuff blinks every 10
            game.tick();
            mc.frame(0.5F, 0, 0);
            // A match is a batch of exactly four vertices bound to that texture, one textured
            // quad; as drawn is never cleared, a quad from any earlier frame in the loop also
            // counts.
            drawn = Tesselator.m_85913_().drawn.stream().anyMatch(d -> d.vertices().size() == 4 && d.texture() != null && d.texture().toString().equals(icon));
        }
        assertTrue(drawn, "venom icon over the dummy");
    }

    @Test
    void everyEntityTypeHasARendererAndTheThreeBlockEntitiesDraw() {
        for (var id : ForgeRegistries.ENTITY_TYPES.getKeys()) { // StartTest counts the 18 types
            if (!id.m_135827_().equals("cyrator")) continue;
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            // Every entity type in the cyrator namespace must get a non-null renderer; types from
            // other namespaces are skipped, and the type's name goes into the failure message.
            assertNotNull(mc.m_91290_().m_114382_(type.m_20615_(mc.f_91073_)), type.toString());
        }
        // The three block entities go in a row along z, starting two blocks along x from the
        // player.
        BlockPos pos = player.m_20183_().m_7918_(2, 0, 0);
        level().m_7731_(pos, RpgRegistry.RUNE_STAND_BLOCK.get().m_49966_(), 3);
        level().m_7731_(pos.m_7918_(0, 0, 1), RpgRegistry.SLERN_BLOCK.get().m_49966_(), 3);
        level().m_7731_(pos.m_7918_(0, 0, 2), RpgRegistry.UPTOOL_BLOCK.get().m_49966_(), 3);
        game.tick(2);
        var drawn = mc.m_91269_().m_110104_().drawnVertices();
        // Cleared right before the frame, so the render type keys checked below come only from
        // this frame.
        drawn.clear();
        mc.frame(0.5F, 0, 0);
        // The three positions are overwritten with Blocks.f_50016_ before any assert runs, so they
        // are reset even when an assert fails.
        for (int dz = 0; dz < 3; dz++) level().m_7731_(pos.m_7918_(0, 0, dz), Blocks.f_50016_.m_49966_(), 3);
        // The rune stand counts as drawn when any recorded item render holds the totem rune item.
        assertTrue(mc.m_91291_().rendered.stream().anyMatch(r -> r.stack().m_41720_() == RpgRegistry.TOTEM_RUNE_ITEM.get()), "rune stand drawn");
        String renderTypes = drawn.keySet().toString();
        // The other two blocks are found by texture path inside the printed render type names,
        // which works only while each type's toString includes its texture.
        assertTrue(renderTypes.contains("textures/block/slern.png") && renderTypes.contains("textures/block/uptool.png"), renderTypes);
    }

    /**
     * Takes the first animation controller of the entity's GeckoLib manager, looked up by entity
     * id, and returns the first stage name of its current raw animation, or null when there is
     * none. A non-GeoAnimatable entity throws ClassCastException, and a manager with no
     * controllers throws NoSuchElementException.
     */
    private static String animation(Entity e) {
        var manager = ((GeoAnimatable) e).getAnimatableInstanceCache().getManagerForId(e.m_19879_());
        var raw = manager.getAnimationControllers().values().iterator().next().getCurrentRawAnimation();
        return raw == null ? null : raw.getAnimationStages().get(0).animationName();
    }

    @Test
    void renderPassTicksBossPudgeAndHookControllers() {
        BossPudgeEntity boss = ModEntities.BOSS_PUDGE.get().m_20615_(level());
        boss.m_7678_(0.5, player.m_20186_(), 8.5, 180.0F, 0.0F);
        level().m_7967_(boss);
        // Insertion order is kept so the failure message lists the animations in the order they
        // were seen.
        Set<String> bossAnimations = new LinkedHashSet<>();
        Entity hook = null;
        for (int i = 0; i < 80 && hook == null; i++) { // the boss picks its target on a random tick (1 in 10), then winds up for 10
            game.tick();
            mc.frame(0.5F, 0, 0);
            // Sampled once per frame through mc's level by the boss's id, so every animation the
            // boss passes through during the wait is collected.
            bossAnimations.add(animation(mc.f_91073_.m_6815_(boss.m_19879_())));
            // Any entity of the hook projectile type ends the loop; if several exist, the last one
            // iterated is kept.
            for (Entity e : mc.f_91073_.m_104735_()) if (e.m_6095_() == ModEntities.HOOK_PROJECTILE.get()) hook = e;
        }
        assertTrue(bossAnimations.contains("Hook_1"), "wind-up before the throw: " + bossAnimations);
        assertNotNull(hook, "the boss threw its hook");
        assertEquals("hook", animation(hook));
        // The asserts below require both controllers to switch within these three ticks: the hook
        // away from hook, the boss away from Hook_1.
        game.tick(3);
        mc.frame(0.5F, 0, 0);
        assertEquals("hook2", animation(hook));
        assertEquals("Hook_2", animation(mc.f_91073_.m_6815_(boss.m_19879_())));
    }

    @Test
    void heldBloodGrenadeDrawsItsPathAndDesolatorArrowGetsOutlined() {
        // Desolator goes in slot 0 and the grenade in slot 15; the tick syncs both before Z is
        // pressed.
        customSlot(0, RpgRegistry.DESOLATOR_ITEM.get());
        customSlot(15, RpgRegistry.BLOOD_GRENADE_ITEM.get());
        game.tick();
        mc.f_91068_.keyPress(GLFW.GLFW_KEY_Z, true);
        game.tick();
        // Z is held through a tick and this frame; the grenade path must add more than 10 vertices
        // to this count.
        int before = lineVertices();
        mc.frame(0.5F, 0, 0);
        assertTrue(lineVertices() > before + 10, "trajectory");
        // Releasing Z and ticking keeps the path from adding vertices to the arrow count below.
        mc.f_91068_.keyPress(GLFW.GLFW_KEY_Z, false);
        game.tick();

        Arrow arrow = new Arrow(level(), player); // as the bow would shoot it
        arrow.m_20256_(new Vec3(0.0, 0.2, 1.0));
        level().m_7967_(arrow);
        game.tick();
        before = lineVertices();
        mc.frame(0.5F, 0, 0);
        // Exactly 26 new vertices, 13 segments of 2 each, so any other vertex under this render
        // type in the frame, the grenade path included, breaks the equality.
        assertEquals(before + 26, lineVertices(), "13 outline segments");
    }

    @Test
    void gemRevealsAnInvisibleMobNearby() {
        Entity dummy = ModEntities.BOXING_DUMMY.get().m_20615_(level());
        dummy.m_7678_(0.5, player.m_20186_(), 3.5, 180.0F, 0.0F);
        level().m_7967_(dummy);
        // Turned invisible after it is added, so it is hidden from the first frame on.
        dummy.m_6842_(true);
        game.tick(2);
        Entity seen = mc.f_91073_.m_6815_(dummy.m_19879_());
        // The checked render type is built from the texture the dummy's own renderer reports for
        // it.
        RenderType body = RenderType.m_110458_(mc.m_91290_().m_114382_(seen).m_5478_(seen));
        var drawn = mc.m_91269_().m_110104_().drawnVertices();
        int before = drawn.getOrDefault(body, 0);
        mc.frame(0.5F, 0, 0);
        // Without a gem the frame must add nothing to that render type.
        assertEquals(before, drawn.getOrDefault(body, 0), "invisible without a gem");
        // A gem in the player's inventory plus one tick turns the reveal on; the dummy must then
        // add exactly 4 vertices, one quad.
        player.m_150109_().m_36054_(new ItemStack(RpgRegistry.GEM_ITEM.get()));
        game.tick();
        mc.frame(0.5F, 0, 0);
        assertEquals(before + 4, drawn.getOrDefault(body, 0), "body drawn while the gem reveals it");
        // The reveal lasts only for the pass: the client entity must report invisible again
        // afterwards.
        assertTrue(seen.m_20145_(), "invisible again after the pass");
    }
}
