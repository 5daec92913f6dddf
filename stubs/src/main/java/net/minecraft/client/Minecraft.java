// Plain stand-in of the host API for cyrator.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.ClipContext;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The client: player, level, options, font, screen, HUD, key handling and the crosshair pick. The launcher
 * sets player/level/gameMode, calls tick() 20 times a second and frame() to render.
 */
public class Minecraft {
    private static Minecraft instance;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public MultiPlayerGameMode f_91072_;
    public HitResult f_91077_;
    public Screen f_91080_;
    public final Gui f_91065_ = new ForgeGui(this);
    public final GameRenderer f_91063_ = new GameRenderer(this);
    public final MouseHandler f_91067_ = new MouseHandler(this);
    public final KeyboardHandler f_91068_ = new KeyboardHandler(this);
    /**
     * A fixed 854 by 480 window at gui scale 2.0, where the game takes its size from the real
     * window and the options.
     */
    private final Window window = new Window(854, 480, 2.0);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemRenderer);

    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /**
     * Forge's ScreenEvent.Opening is not posted here, and a null screen never turns into the title
     * or death screen as it does in the game.
     */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public Window m_91268_() {
        return window;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public Entity m_91288_() {
        return f_91074_;
    }

    public boolean m_91104_() {
        // Pauses whenever the open screen asks for it, while the game also requires a local
        // single-player server.
        return f_91080_ != null && f_91080_.m_7043_();
    }

    /** One client tick: ClientTickEvent START, screen tick or key handling, the level's entities, the crosshair pick, END. */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        else if (f_91074_ != null) handleKeybinds();
        if (f_91073_ != null && !m_91104_()) f_91073_.m_104804_();
        m_91106_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private void handleKeybinds() {
        while (f_91066_.f_92092_.m_90859_()) m_91152_(new InventoryScreen(f_91074_));
        for (int i = 0; i < 9; i++) {
            while (f_91066_.f_92056_[i].m_90859_()) f_91074_.m_150109_().f_35977_ = i;
        }
        // Only entities are attacked. A block under the crosshair is never mined here, whereas the
        // game starts destroying it.
        while (f_91066_.f_92096_.m_90859_()) {
            if (f_91072_ != null && f_91077_ instanceof EntityHitResult hit) f_91072_.m_105223_(f_91074_, hit.m_82443_());
            f_91074_.m_6674_(InteractionHand.MAIN_HAND);
        }
        while (f_91066_.f_92095_.m_90859_()) startUseItem();
    }

    /**
     * No right-click delay and no Forge interaction event here, so each queued click tries every
     * hand at once, unlike the game.
     */
    private void startUseItem() {
        if (f_91072_ == null) return;
        for (InteractionHand hand : InteractionHand.values()) {
            if (f_91077_ instanceof EntityHitResult hit && f_91072_.m_105226_(f_91074_, hit.m_82443_(), hand).m_19077_()) return;
            if (f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK
                    && f_91072_.m_233732_(f_91074_, hand, hit).m_19077_()) return;
            if (f_91072_.m_233721_(f_91074_, hand).m_19077_()) return;
        }
    }

    /** The crosshair target: the nearest entity within 3 blocks along the view, else the block within 4.5. */
    public void m_91106_() {
        Entity viewer = m_91288_();
        if (f_91073_ == null || viewer == null) {
            f_91077_ = null;
            return;
        }
        Vec3 eye = viewer.m_20299_(1.0F);
        Vec3 look = viewer.m_20252_(1.0F);
        Vec3 blockEnd = eye.m_82549_(look.m_82490_(4.5));
        f_91077_ = f_91073_.m_45547_(new ClipContext(eye, blockEnd, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, viewer));
        // The ranges are fixed whatever the game mode. The game gives a longer reach in creative
        // and grows each entity's box by its pick radius.
        double best = Math.min(9.0, f_91077_.m_82450_().m_82557_(eye));
        Vec3 entityEnd = eye.m_82549_(look.m_82490_(3.0));
        for (Entity e : f_91073_.m_104735_()) {
            if (e == viewer || !e.m_6087_()) continue;
            AABB box = e.m_20191_();
            var hit = box.m_82371_(eye, entityEnd);
            if (hit.isPresent() && hit.get().m_82557_(eye) < best) {
                best = hit.get().m_82557_(eye);
                f_91077_ = new EntityHitResult(e, hit.get());
            }
        }
    }

    /** Renders one frame (level, HUD, screen) and returns what the GUI pass drew. */
    public GuiGraphics frame(float partialTick, int mouseX, int mouseY) {
        return f_91063_.m_109093_(partialTick, mouseX, mouseY);
    }
}
