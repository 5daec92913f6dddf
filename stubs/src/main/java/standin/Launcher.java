// Plain stand-in of the host API for cyrator.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.*;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.*;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.*;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.*;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.*;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.*;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.*;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.*;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Loads the mod found through META-INF/mods.toml and runs an integrated server with the client side in one JVM. */
public final class Launcher {
    /**
     * Every entity shares this one 160-block sphere, as applied in near. In the game, each entity
     * type has its own client tracking range, limited by view distance.
     */
    private static final double TRACKING_RANGE = 160.0;
    private static Launcher instance;

    public final String modId;
    public final Object mod;
    public final IEventBus modBus = new EventBus();
    public MinecraftServer server;
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    public final Minecraft minecraft = Minecraft.m_91087_();
    /** Creative tab contents by tab key (vanilla tabs hold only what the event added). */
    public final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabContents = new LinkedHashMap<>();
    /** The client's own player's server side (the first player to join); null when none. */
    public ServerPlayer localServerPlayer;
    private final Map<ServerPlayer, Set<Integer>> tracked = new HashMap<>();
    private final Set<Integer> mirrored = new HashSet<>();
    /** What each profile's last logout saved (the server's player data files). */
    private final Map<UUID, CompoundTag> savedPlayers = new HashMap<>();

    public static synchronized Launcher boot() { return instance != null ? instance : (instance = new Launcher()); }

    public List<ServerPlayer> players() { return server.m_6846_().m_11314_(); }

    private Launcher() {
        try {
            URL toml = Objects.requireNonNull(Launcher.class.getClassLoader().getResource("META-INF/mods.toml"), "no META-INF/mods.toml on the class path");
            Matcher m;
            try (InputStream in = toml.openStream()) { m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
            if (!m.find()) throw new IllegalStateException("no modId in " + toml);
            modId = m.group(1);
            List<Class<?>> classes = scan(root(toml));
            if (classes.stream().noneMatch(this::isModClass)) // resources apart from classes (a dev run): every class-path directory
                for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
                    if (Files.isDirectory(Path.of(e)) && !Path.of(e).equals(root(toml))) classes.addAll(scan(Path.of(e)));
            Class<?> modClass = classes.stream().filter(this::isModClass).findFirst().orElseThrow(() -> new IllegalStateException("no @Mod(\"" + modId + "\")"));
            mod = modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(modBus));
            for (Class<?> c : classes) { // the client side runs here, so Dist.CLIENT subscribers are registered too
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId)) && Arrays.asList(sub.value()).contains(Dist.CLIENT))
                    (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            }
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("mod loading failed", e);
        }
        Objects.requireNonNull(Blocks.f_50016_); Objects.requireNonNull(Items.f_41852_);
        RegisterEvent.postAll(modBus);
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attrs = new LinkedHashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attrs));
        attrs.forEach(DefaultAttributes::put);
        for (ParallelDispatchEvent setup : List.of(new FMLCommonSetupEvent(), new FMLClientSetupEvent())) { modBus.post(setup); setup.runEnqueuedWork(); }
        modBus.post(new RegisterKeyMappingsEvent(minecraft.f_91066_));
        modBus.post(new RegisterGuiOverlaysEvent(modId));
        modBus.post(new RegisterItemDecorationsEvent());
        buildCreativeTabs();
        server = new MinecraftServer(0L);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        minecraft.f_91073_ = new ClientLevel();
        minecraft.f_91072_ = new MultiPlayerGameMode(minecraft, new Actions());
    }

    private boolean isModClass(Class<?> c) { Mod a = c.getAnnotation(Mod.class); return a != null && a.value().equals(modId); }

    private static Path root(URL toml) throws IOException, URISyntaxException {
        if (toml.getProtocol().equals("jar")) return Path.of(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI());
        return Path.of(toml.toURI()).getParent().getParent();
    }

    /** Classes of a root that carry @Mod or @Mod.EventBusSubscriber (a byte check first, so other classes stay unloaded). */
    private static List<Class<?>> scan(Path root) throws IOException {
        Map<String, byte[]> files = new TreeMap<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> s = Files.walk(root)) {
                for (Path p : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".class"))::iterator)
                    files.put(root.relativize(p).toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
            }
        } else try (JarFile jar = new JarFile(root.toFile())) {
            for (var e : Collections.list(jar.entries()))
                if (e.getName().endsWith(".class")) try (InputStream in = jar.getInputStream(e)) { files.put(e.getName(), in.readAllBytes()); }
        }
        List<Class<?>> out = new ArrayList<>();
        byte[] marker = "Lnet/minecraftforge/fml/common/Mod".getBytes(StandardCharsets.UTF_8);
        for (var f : files.entrySet()) {
            if (!contains(f.getValue(), marker) || f.getKey().startsWith("net/minecraftforge/")) continue;
            String name = f.getKey().substring(0, f.getKey().length() - 6).replace('/', '.');
            try { out.add(Class.forName(name, false, Launcher.class.getClassLoader())); } catch (ClassNotFoundException ignored) { }
        }
        return out;
    }

    private static boolean contains(byte[] data, byte[] pat) {
        outer: for (int i = 0; i + pat.length <= data.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return true;
        }
        return false;
    }

    /** Vanilla tabs (keys only here) get what the event adds; each registered tab runs its generator first. */
    @SuppressWarnings("unchecked")
    private void buildCreativeTabs() {
        for (Field f : CreativeModeTabs.class.getFields())
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == ResourceKey.class)
                try { postTab(null, (ResourceKey<CreativeModeTab>) f.get(null), new ArrayList<>()); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        var tabs = ForgeRegistries.get(Registries.f_279569_);
        for (ResourceLocation id : tabs.getKeys()) {
            CreativeModeTab tab = tabs.getValue(id);
            tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(true));
            postTab(tab, ResourceKey.m_135785_(Registries.f_279569_, id), new ArrayList<>(tab.m_260957_()));
        }
    }

    private void postTab(CreativeModeTab tab, ResourceKey<CreativeModeTab> key, List<ItemStack> entries) {
        modBus.post(new BuildCreativeModeTabContentsEvent(tab, key, true, entries));
        tabContents.put(key, entries);
    }

    // ---- players

    /** A player with a new profile joins. */
    public ServerPlayer join(String name) { return join(name, UUID.randomUUID()); }

    /** A player joins: at spawn, or where the profile's last logout saved it, with its saved data; the first one to join is the client's own player. */
    public ServerPlayer join(String name, UUID profile) {
        ServerPlayer sp = new ServerPlayer(server, server.m_129783_(), name);
        sp.m_20084_(profile);
        CompoundTag saved = savedPlayers.remove(profile);
        if (saved != null) sp.m_20258_(saved);
        else atSpawn(sp, server.m_129783_());
        Connection conn = new Connection();
        new ServerGamePacketListenerImpl(server, conn, sp);
        boolean local = localServerPlayer == null;
        if (local) { localServerPlayer = sp; conn.clientListener = new ClientPacketListener(minecraft); SimpleChannel.setClientConnection(conn); }
        server.m_6846_().placeNewPlayer(sp);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(sp));
        if (local) {
            LocalPlayer lp = new LocalPlayer(minecraft.f_91073_, name);
            copyNew(sp, lp);
            minecraft.f_91074_ = lp;
            minecraft.f_91073_.m_7967_(lp);
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.f_91072_, lp));
        }
        return sp;
    }

    /** A new player object takes the old one's place (same id and UUID); the connection moves to it. */
    public ServerPlayer respawn(ServerPlayer old, boolean wasDeath) {
        ServerLevel level = server.m_129880_(old.m_8963_()) != null ? server.m_129880_(old.m_8963_()) : server.m_129783_();
        level.m_143261_(old, Entity.RemovalReason.DISCARDED);
        server.m_6846_().m_11286_(old);
        ServerPlayer sp = new ServerPlayer(server, level, old.m_6302_());
        sp.m_20234_(old.m_19879_());
        sp.m_20084_(old.m_20148_());
        sp.m_9015_(old, !wasDeath); // Forge posts Clone at the end of restoreFrom, with the old caps alive
        old.reviveCaps();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(sp, old, wasDeath));
        old.invalidateCaps();
        var pos = old.m_8961_();
        if (pos != null) sp.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        else atSpawn(sp, level);
        new ServerGamePacketListenerImpl(server, old.f_8906_.f_9742_, sp);
        if (old == localServerPlayer) localServerPlayer = sp;
        if (sp == localServerPlayer && minecraft.f_91074_ != null) minecraft.f_91074_.f_20919_ = 0; // the client player lives on
        tracked.remove(old);
        server.m_6846_().placeNewPlayer(sp);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(sp, false));
        return sp;
    }

    /** The spawn chunk stays loaded, as the host keeps it. */
    private static void atSpawn(ServerPlayer sp, ServerLevel level) { level.m_6325_(0, 0); sp.m_7678_(0.5, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5, 0.0F, 0.0F); }

    /** Leaving the world and opening another in the same game session: the players leave, the server stops, the next one starts. */
    public void openWorld(MinecraftServer next) {
        for (ServerPlayer p : players().toArray(new ServerPlayer[0])) logout(p);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        ServerLifecycleHooks.handleServerStopped(server);
        server = next;
        ServerLifecycleHooks.handleServerAboutToStart(server);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    public void logout(ServerPlayer sp) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(sp));
        savedPlayers.put(sp.m_20148_(), sp.m_20240_(new CompoundTag()));
        sp.m_284548_().m_143261_(sp, Entity.RemovalReason.DISCARDED);
        sp.m_142687_(Entity.RemovalReason.DISCARDED);
        server.m_6846_().m_11286_(sp);
        sp.f_8906_.f_9742_.m_129507_(); // disconnect: its queued packets are dropped
        tracked.remove(sp);
        if (sp == localServerPlayer && minecraft.f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.f_91072_, minecraft.f_91074_));
            minecraft.m_91152_(null); // leaving the world closes the open screen
            minecraft.f_91074_.m_142687_(Entity.RemovalReason.DISCARDED);
            minecraft.f_91074_ = null; localServerPlayer = null;
        }
    }

    // ---- ticking

    public void tick(int n) { for (int i = 0; i < n; i++) tick(); }

    /** One server tick, server-bound packets, tracking and the client's copies, client-bound packets, one client tick. */
    public void tick() {
        // The server tick, the packets and the client tick all run back to back on the calling
        // thread. In the game, the integrated server runs on its own thread, so client and server
        // work can overlap there but never does here.
        server.m_5705_(() -> true);
        for (ServerPlayer p : new ArrayList<>(players())) p.f_8906_.f_9742_.runServerBound();
        List<Entity> localNear = null;
        for (ServerPlayer p : new ArrayList<>(players())) { List<Entity> n = track(p); if (p == localServerPlayer) localNear = n; }
        if (localServerPlayer != null) { mirror(localNear); localServerPlayer.f_8906_.f_9742_.runClientBound(); }
        minecraft.m_91398_();
    }

    private static List<Entity> near(ServerPlayer p) {
        double r = TRACKING_RANGE;
        return p.m_284548_().m_6443_(Entity.class, new AABB(p.m_20185_() - r, p.m_20186_() - r, p.m_20189_() - r, p.m_20185_() + r, p.m_20186_() + r, p.m_20189_() + r),
                e -> e != p && e.m_20182_().m_82557_(p.m_20182_()) <= r * r);
    }

    /** StartTracking once each time an entity comes within range of a player; returns the entities in range. */
    private List<Entity> track(ServerPlayer p) {
        Set<Integer> seen = tracked.computeIfAbsent(p, k -> new HashSet<>());
        Set<Integer> now = new HashSet<>();
        List<Entity> near = near(p);
        for (Entity e : near) {
            now.add(e.m_19879_());
            if (!seen.contains(e.m_19879_())) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
        }
        seen.retainAll(now);
        seen.addAll(now);
        return near;
    }

    /** The client level copies the entities the local player tracks: position, look, motion, synced data, attributes, health. */
    private void mirror(List<Entity> near) {
        ClientLevel cl = minecraft.f_91073_;
        LocalPlayer lp = minecraft.f_91074_;
        Set<Integer> live = new HashSet<>();
        if (lp != null) {
            // Here the server player's position overwrites the client player's every tick, and the
            // client's yaw and pitch are written straight onto the server player. In the game,
            // both travel in movement packets.
            lp.m_6034_(localServerPlayer.m_20185_(), localServerPlayer.m_20186_(), localServerPlayer.m_20189_()); // position from the server, look from the client
            localServerPlayer.m_146922_(lp.m_146908_());
            localServerPlayer.m_146926_(lp.m_146909_());
            lp.m_20088_().assignValues(localServerPlayer.m_20088_().getNonDefaultValues());
            lp.m_21204_().assignValues(localServerPlayer.m_21204_());
            for (int i = 0; i < lp.m_150109_().m_6643_(); i++) { // the inventory menu's slot sync: changed slots reach the client
                ItemStack s = localServerPlayer.m_150109_().m_8020_(i), c = lp.m_150109_().m_8020_(i);
                if (s.m_41613_() != c.m_41613_() || !ItemStack.m_150942_(s, c)) lp.m_150109_().m_6836_(i, s.m_41777_());
            }
        }
        for (Entity e : near) {
            Entity c = cl.m_6815_(e.m_19879_());
            // Client copies are created and updated by copying fields directly rather than from
            // spawn and entity data packets. copyNew always returns true, so an entity is skipped
            // only when no copy can be created or the client level refuses it.
            if (c == null && ((c = e instanceof Player pl ? new RemotePlayer(cl, pl.m_6302_()) : e.m_6095_().m_20615_(cl)) == null || !copyNew(e, c) || !cl.m_7967_(c))) continue;
            live.add(c.m_19879_());
            c.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
            c.m_146922_(e.m_146908_());
            c.m_146926_(e.m_146909_());
            c.m_20256_(e.m_20184_());
            c.m_20088_().assignValues(e.m_20088_().getNonDefaultValues());
            if (e instanceof LivingEntity le && c instanceof LivingEntity lc) { lc.m_21204_().assignValues(le.m_21204_()); lc.m_21153_(le.m_21223_()); le.sendHurtAnimation(lc); }
        }
        for (Entity c : cl.m_104735_()) if (mirrored.contains(c.m_19879_()) && !live.contains(c.m_19879_())) c.m_142687_(Entity.RemovalReason.DISCARDED);
        mirrored.retainAll(live);
        mirrored.addAll(live);
    }

    /** A new client copy of a server entity: same id, UUID, place, look and synced data. */
    private static boolean copyNew(Entity from, Entity to) {
        to.m_20234_(from.m_19879_());
        to.m_20084_(from.m_20148_());
        to.m_7678_(from.m_20185_(), from.m_20186_(), from.m_20189_(), from.m_146908_(), from.m_146909_());
        to.m_20088_().assignValues(from.m_20088_().getNonDefaultValues());
        return true;
    }

    // ---- commands

    public int command(ServerPlayer p, String line) { return command(p, line, 4); }

    /** Runs a command line as the player; a failure message goes to the player and the result is 0. */
    public int command(ServerPlayer p, String line, int permissionLevel) {
        // The two-argument overload runs every command at level 4, whatever the player's operator
        // status, which the game would otherwise look up for each player.
        String input = line.startsWith("/") ? line.substring(1) : line;
        try {
            return commands.execute(input, new CommandSourceStack(p, p.m_284548_(), p.m_20182_(), permissionLevel));
        } catch (CommandSyntaxException e) {
            p.m_213846_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) { // as the host does: reported to the sender, the run goes on
            e.printStackTrace();
            p.m_213846_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }

    /** The server half of each client action, run on the server copy of the acting player. */
    private final class Actions implements MultiPlayerGameMode.ServerActions {
        private ServerPlayer sp(Player p) { return p instanceof ServerPlayer s ? s : (ServerPlayer) server.m_129783_().m_6815_(p.m_19879_()); }
        private Entity target(ServerPlayer sp, Entity t) { return sp.m_9236_().m_6815_(t.m_19879_()); }

        @Override public void attack(Player player, Entity target) {
            ServerPlayer sp = sp(player); Entity t = sp == null ? null : target(sp, target);
            if (t != null) sp.m_5706_(t);
        }
        @Override public void useItem(Player player, InteractionHand hand) {
            ServerPlayer sp = sp(player);
            if (sp == null) return;
            ItemStack stack = sp.m_21120_(hand);
            if (sp.m_36335_().m_41519_(stack.m_41720_()) || MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(sp, hand))) return;
            ItemStack result = stack.m_41682_(sp.m_9236_(), sp, hand).m_19095_();
            if (result != stack) sp.m_21008_(hand, result);
        }
        @Override public void useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
            ServerPlayer sp = sp(player);
            if (sp == null || MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(sp, hand, hit.m_82425_(), hit))) return;
            // The block's use is tried before the held item even while the player sneaks holding
            // an item. The game skips the block's use in that case and goes straight to the item.
            if (sp.m_9236_().m_8055_(hit.m_82425_()).m_60664_(sp.m_9236_(), sp, hand, hit).m_19077_()) return;
            ItemStack stack = sp.m_21120_(hand);
            if (!stack.m_41619_()) stack.m_41661_(new UseOnContext(sp, hand, hit));
        }
        @Override public void interact(Player player, Entity target, InteractionHand hand) {
            ServerPlayer sp = sp(player); Entity t = sp == null ? null : target(sp, target);
            if (t != null && !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(sp, hand, t))) sp.m_36157_(t, hand);
        }
        @Override public void releaseUsingItem(Player player) { ServerPlayer sp = sp(player); if (sp != null) sp.m_21253_(); }
    }

    // ---- console run

    public static void main(String[] args) throws InterruptedException {
        Launcher l = boot();
        ServerPlayer player = l.join("Player");
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String s; (s = in.readLine()) != null; ) lines.add(s);
            } catch (IOException ignored) { }
            lines.add("stop"); // end of input ends the run
        }, "console");
        reader.setDaemon(true);
        reader.start();
        int seenServer = 0, seenClient = 0;
        long next = System.nanoTime();
        for (boolean stop = false; ; ) {
            for (String s; !stop && (s = lines.poll()) != null; ) {
                if (s.trim().equals("stop")) stop = true;
                else if (!s.isBlank()) l.command(player, s.trim());
            }
            l.tick();
            l.minecraft.frame(1.0F, 0, 0); // one rendered frame a tick: HUD, open screen, world renderers
            for (; seenServer < player.receivedMessages.size(); seenServer++) System.out.println(player.receivedMessages.get(seenServer).getString());
            // The console run respawns the player automatically 20 ticks after death. In the game,
            // the client shows a death screen and the player must choose to respawn.
            if (player.m_21224_() && player.f_20919_ >= 20) { player = l.respawn(player, true); seenServer = 0; }
            LocalPlayer lp = l.minecraft.f_91074_;
            for (; lp != null && seenClient < lp.receivedMessages.size(); seenClient++) System.out.println(lp.receivedMessages.get(seenClient).getString());
            if (stop) { System.out.flush(); System.exit(0); }
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else next = System.nanoTime();
        }
    }
}
