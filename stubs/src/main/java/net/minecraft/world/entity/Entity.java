// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /**
     * Every entity shares this one set of damage sources here; in Minecraft damageSources() comes
     * from the entity's level and its registries.
     */
    static final DamageSources DAMAGE_SOURCES = new DamageSources();
    protected final SynchedEntityData f_19804_;
    private final EntityType<?> type;
    protected final RandomSource f_19796_ = RandomSource.m_216327_(); // random
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float yRot, xRot;
    public double f_19854_, f_19855_, f_19856_; // xo, yo, zo
    public double f_19790_, f_19791_, f_19792_; // xOld, yOld, zOld
    public float f_19859_, f_19860_; // yRotO, xRotO
    private boolean onGround;
    public boolean f_19794_; // noPhysics
    public boolean f_19812_; // hurtMarked
    public boolean f_19864_; // hasImpulse
    public float f_19789_; // fallDistance
    // The mod uses both the SRG and the Mojang name of these fields; syncFieldAliases() keeps each pair equal
    // (whichever name changed since the last sync wins).
    public int f_19797_, tickCount;
    public int f_19802_, invulnerableTime;
    private int invulnerableSynced;
    private RemovalReason removalReason;
    /** The shared flags, synced to the client's copies; only invisibility (bit 0x20) is kept there. */
    protected static final EntityDataAccessor<Byte> f_19805_ = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135027_);
    private boolean glowing, shiftKeyDown, noGravity, invulnerable, sprinting, customNameVisible;
    private Component customName;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.f_19804_.m_135372_(f_19805_, (byte) 0);
        this.m_8097_();
        this.m_6034_(0, 0, 0);
        gatherCapabilities();
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    // ---- identity ----
    public int m_19879_() { return id; }
    public int getId() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return uuid; }
    public void m_20084_(UUID id) { this.uuid = id; }
    public String m_20149_() { return uuid.toString(); }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public void m_7350_(EntityDataAccessor<?> key) { }
    public DamageSources m_269291_() { return DAMAGE_SOURCES; }
    public RandomSource m_217043_() { return f_19796_; }
    public RandomSource getRandom() { return f_19796_; }

    // ---- position ----
    public Vec3 m_20182_() { return position; }
    public Vec3 position() { return position; }
    public double m_20185_() { return position.x; }
    public double m_20186_() { return position.y; }
    public double m_20189_() { return position.z; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double m_20188_() { return position.y + m_20192_(); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(position.x, position.y, position.z); }
    public BlockPos blockPosition() { return m_20183_(); }
    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }
    public float m_20205_() { return type.m_20678_(); }
    public float m_20206_() { return type.m_20679_(); }
    public float getBbHeight() { return m_20206_(); }
    public float m_20192_() { return m_20206_() * 0.85F; }
    public Vec3 m_146892_() { return new Vec3(position.x, m_20188_(), position.z); }
    public Vec3 getEyePosition() { return m_146892_(); }
    public Vec3 m_20299_(float partial) {
        double x = Mth.m_14139_(partial, f_19854_, position.x), y = Mth.m_14139_(partial, f_19855_, position.y) + m_20192_(), z = Mth.m_14139_(partial, f_19856_, position.z);
        return new Vec3(x, y, z);
    }
    public Vec3 getEyePosition(float partial) { return m_20299_(partial); }
    public AABB m_20191_() { return bb; }
    public AABB getBoundingBox() { return bb; }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        double w = m_20205_() / 2.0;
        bb = new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }
    public void setPos(double x, double y, double z) { m_6034_(x, y, z); }
    public void m_146884_(Vec3 p) { m_6034_(p.x, p.y, p.z); }
    public void setPos(Vec3 p) { m_146884_(p); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z); setOldPos(); m_146922_(yRot); m_146926_(xRot); f_19859_ = yRot; f_19860_ = xRot;
    }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { m_7678_(x, y, z, yRot, xRot); }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void teleportTo(double x, double y, double z) { m_6021_(x, y, z); }
    private void setOldPos() { f_19854_ = f_19790_ = position.x; f_19855_ = f_19791_ = position.y; f_19856_ = f_19792_ = position.z; }

    public double m_20270_(Entity o) { return Math.sqrt(m_20280_(o)); }
    public double m_20280_(Entity o) { return position.m_82557_(o.position); }
    public double distanceToSqr(Entity o) { return m_20280_(o); }
    public double distanceToSqr(double x, double y, double z) { return m_20275_(x, y, z); }
    public double m_20275_(double x, double y, double z) { return position.m_82557_(new Vec3(x, y, z)); }

    // ---- rotation ----
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void m_146922_(float r) { yRot = r; }
    public void m_146926_(float r) { xRot = r; }
    public float m_6080_() { return 0.0F; }
    public void m_5616_(float r) { }
    public void m_5618_(float r) { }
    public float m_5675_(float partial) { return partial == 1.0F ? yRot : Mth.m_14179_(partial, f_19859_, yRot); }
    public float m_5686_(float partial) { return partial == 1.0F ? xRot : Mth.m_14179_(partial, f_19860_, xRot); }
    /** Mouse look: degrees are the raw deltas scaled by 0.15. */
    public void turn(double dy, double dx) {
        float fx = (float) dx * 0.15F, fy = (float) dy * 0.15F;
        xRot = Mth.m_14036_(xRot + fx, -90.0F, 90.0F); yRot += fy;
        f_19860_ = Mth.m_14036_(f_19860_ + fx, -90.0F, 90.0F); f_19859_ += fy;
    }
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    public Vec3 getLookAngle() { return m_20154_(); }
    public Vec3 m_20252_(float partial) { return m_20171_(m_5686_(partial), m_5675_(partial)); }
    protected final Vec3 m_20171_(float xr, float yr) {
        double p = xr * Math.PI / 180.0, y = -yr * Math.PI / 180.0;
        double cy = Math.cos(y), sy = Math.sin(y), cp = Math.cos(p), sp = Math.sin(p);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    // ---- motion ----
    public Vec3 m_20184_() { return deltaMovement; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void setDeltaMovement(double x, double y, double z) { m_20334_(x, y, z); }
    public boolean m_20096_() { return onGround; }
    public boolean onGround() { return onGround; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean b) { noGravity = b; }

    /** Plain move: the position changes by the motion; without noPhysics a solid block stops a fall on its top face. */
    public void m_6478_(MoverType type, Vec3 motion) {
        double nx = position.x + motion.x, ny = position.y + motion.y, nz = position.z + motion.z;
        boolean ground = false;
        // Only the destination block is tested, and only for zero or downward motion; Minecraft's
        // move collides the whole box on every axis.
        if (!f_19794_ && level != null && motion.y <= 0) {
            BlockPos below = BlockPos.m_274561_(nx, ny, nz);
            if (!level.m_8055_(below).m_60795_()) { ny = below.m_123342_() + 1.0; ground = true; }
        }
        if (!f_19794_ && ground) {
            // Landing only clears fallDistance here; Minecraft first hands it to fall damage.
            if (motion.y < 0) f_19789_ = 0; deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
        } else if (motion.y < 0) f_19789_ -= (float) motion.y;
        onGround = ground;
        m_6034_(nx, ny, nz);
    }

    // ---- tick / lifecycle ----
    public void m_8119_() { m_6075_(); }
    /**
     * Example: with synced 10, srg 5 and mojang 10, the srg value 5 wins; with srg 10 and mojang
     * 7, the mojang value 7 wins; if both changed, srg wins.
     */
    protected static int pickAlias(int srg, int mojang, int synced) { return srg != synced ? srg : mojang; }
    protected static float pickAlias(float srg, float mojang, float synced) { return srg != synced ? srg : mojang; }
    protected void syncFieldAliases() {
        // tickCount is copied from f_19797_ without pickAlias, so a change made only through
        // tickCount is overwritten at the next sync.
        tickCount = f_19797_;
        invulnerableSynced = invulnerableTime = f_19802_ = pickAlias(f_19802_, invulnerableTime, invulnerableSynced);
    }
    public void m_6075_() {
        syncFieldAliases();
        // Unlike Minecraft's base tick, no fire, fluid, portal or below-world checks run here.
        f_19854_ = position.x; f_19855_ = position.y; f_19856_ = position.z;
        f_19859_ = yRot; f_19860_ = xRot;
        // Here the entity raises its own tick count; in Minecraft the level raises it just before
        // calling tick.
        f_19797_++;
        syncFieldAliases();
    }
    /** Called by the level before each tick so the previous-position fields are set. */
    public void setOldPosAndRot() { f_19790_ = position.x; f_19791_ = position.y; f_19792_ = position.z; }

    public boolean m_6084_() { return removalReason == null; }
    public boolean isAlive() { return m_6084_(); }
    public boolean m_213877_() { return removalReason != null; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void discard() { m_146870_(); }
    /**
     * Besides recording the reason, Minecraft's setRemoved also dismounts the entity and its
     * passengers and informs the level's entity callback; none of that happens here.
     */
    public void m_142687_(RemovalReason reason) { if (removalReason == null) removalReason = reason; if (reason.m_146965_()) invalidateCaps(); }
    public void m_146912_() { removalReason = null; }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }

    /** Plain entities take no damage; a hit only marks them hurt. */
    public boolean m_6469_(DamageSource source, float amount) { if (!m_6673_(source)) f_19812_ = true; return false; }
    public boolean m_6673_(DamageSource source) {
        // Only generic_kill gets past the invulnerable flag here; Minecraft instead checks the
        // bypasses_invulnerability tag and also lets creative-mode players through.
        return m_213877_() || invulnerable && !source.m_276093_(DamageTypes.GENERIC_KILL);
    }
    public void m_20331_(boolean b) { invulnerable = b; }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public boolean m_6087_() { return false; }

    // ---- flags ----
    public boolean m_20145_() { return (f_19804_.m_135370_(f_19805_) & 0x20) != 0; }
    public void m_6842_(boolean b) { byte f = f_19804_.m_135370_(f_19805_); f_19804_.m_135381_(f_19805_, (byte) (b ? f | 0x20 : f & ~0x20)); }
    /**
     * Here every ally sees an invisible entity; Minecraft requires the shared team to allow seeing
     * friendly invisibles and never hides it from spectators.
     */
    public boolean m_20177_(Player p) { return m_20145_() && (p == null || !p.m_7307_(this)); }
    public boolean m_142038_() { return glowing; }
    public void m_146915_(boolean b) { glowing = b; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean b) { sprinting = b; }
    public boolean m_5833_() { return false; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean b) { shiftKeyDown = b; }
    /**
     * These checks are fixed at false here, while Minecraft's follow water, lava and riding state.
     */
    public boolean m_20069_() { return false; }
    public boolean m_20072_() { return false; }
    public boolean m_20077_() { return false; }
    public boolean m_20159_() { return false; }

    // ---- names / teams / tags ----
    public Component m_7755_() { return customName != null ? customName : Component.m_237115_(type.m_20675_()); }
    /**
     * The display name is the bare name here; Minecraft's adds team formatting, a hover event and
     * the UUID as insertion text.
     */
    public Component m_5446_() { return m_7755_(); }
    public String m_6302_() { return m_20149_(); }
    public void m_6593_(Component c) { customName = c; }
    public void m_20340_(boolean b) { customNameVisible = b; }
    public PlayerTeam m_5647_() { return level == null ? null : level.m_6188_().m_83500_(m_6302_()); }
    public boolean m_7307_(Entity other) { return m_20031_(other.m_5647_()); }
    public boolean isAlliedTo(Entity other) { return m_7307_(other); }
    public boolean m_20031_(PlayerTeam team) { PlayerTeam mine = m_5647_(); return mine != null && mine == team; }
    public Set<String> m_19880_() { return tags; }
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean m_20137_(String tag) { return tags.remove(tag); }

    public ItemEntity m_19983_(ItemStack stack) { return m_20000_(stack, 0.0F); }
    public ItemEntity m_20000_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity e = new ItemEntity(level, m_20185_(), m_20186_() + yOffset, m_20189_(), stack);
        e.m_32010_(10);
        level.m_7967_(e);
        return e;
    }

    // ---- persistence ----
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    public CompoundTag m_20240_(CompoundTag tag) {
        // Position, motion and rotation are stored as separate numbers here, where Minecraft
        // writes Pos, Motion and Rotation lists, so saved entity data is not interchangeable.
        tag.m_128347_("PosX", position.x); tag.m_128347_("PosY", position.y); tag.m_128347_("PosZ", position.z);
        tag.m_128347_("MotionX", deltaMovement.x); tag.m_128347_("MotionY", deltaMovement.y); tag.m_128347_("MotionZ", deltaMovement.z);
        tag.m_128350_("Yaw", yRot); tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_); tag.m_128379_("OnGround", onGround);
        tag.m_128362_("UUID", uuid);
        // CustomName, CustomNameVisible and Glowing are not saved here, though Minecraft saves
        // them.
        if (invulnerable) tag.m_128379_("Invulnerable", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (m_20145_()) tag.m_128379_("Invisible", true);
        if (!tags.isEmpty()) { ListTag l = new ListTag(); for (String t : tags) l.add(StringTag.m_129297_(t)); tag.m_128365_("Tags", l); }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag capsTag = serializeCaps();
        if (capsTag != null) tag.m_128365_("ForgeCaps", capsTag);
        m_7380_(tag);
        return tag;
    }
    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ")); setOldPos();
        deltaMovement = new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        yRot = tag.m_128457_("Yaw"); xRot = tag.m_128457_("Pitch"); f_19859_ = yRot; f_19860_ = xRot;
        f_19789_ = tag.m_128457_("FallDistance"); onGround = tag.m_128471_("OnGround");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        invulnerable = tag.m_128471_("Invulnerable"); noGravity = tag.m_128471_("NoGravity"); m_6842_(tag.m_128471_("Invisible"));
        tags.clear();
        if (tag.m_128425_("Tags", Tag.TAG_LIST)) { ListTag l = tag.m_128437_("Tags", Tag.TAG_STRING); for (int i = 0; i < l.size(); i++) tags.add(l.m_128778_(i)); }
        if (tag.m_128425_("ForgeData", Tag.TAG_COMPOUND)) persistentData = tag.m_128469_("ForgeData").m_6426_();
        if (tag.m_128425_("ForgeCaps", Tag.TAG_COMPOUND)) deserializeCaps(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), CHANGED_DIMENSION(false);
        private final boolean destroy;
        RemovalReason(boolean destroy) { this.destroy = destroy; }
        public boolean m_146965_() { return destroy; }
    }
}
