/*
 * Declares the mod's entity types in a Forge DeferredRegister, with one RegistryObject constant
 * per type. Each type is built lazily by a supplier that combines an entity constructor reference,
 * a MobCategory, a float pair passed to m_20699_ and the string id from the matching
 * ResourceLocation. The suppliers run only when Forge fires registration on the bus handed to
 * register, so the constants hold no built type at class load. Other code, such as the attribute
 * event in ModEntityAttributes, reads the built types through get() after that point.
 */
package cyrator.init;

import cyrator.entity.BasherEffectEntity;
import cyrator.entity.BloodGrenadeEntity;
import cyrator.entity.BossPudgeEntity;
import cyrator.entity.BoxingDummyEntity;
import cyrator.entity.BucklerEffectEntity;
import cyrator.entity.DiscordEffectEntity;
import cyrator.entity.DismemberCastEffectEntity;
import cyrator.entity.HookPlayerCastEffectEntity;
import cyrator.entity.HookProjectileEntity;
import cyrator.entity.ManaRegenEffectEntity;
import cyrator.entity.PipeEffectEntity;
import cyrator.entity.PudgeEntity;
import cyrator.entity.RodAtosProjectileEntity;
import cyrator.entity.RodEffectEntity;
import cyrator.entity.TeleportEffectEntity;
import cyrator.entity.TestAreaEntity;
import cyrator.entity.TraiderEntity;
import cyrator.entity.VampirismEffectEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Static holder only: every field is final, so the set of registered types is fixed once the class
 * loads.
 */
public final class ModEntities {
    private ModEntities() {}

    /**
     * The namespace "cyrator" must match the mod id used by ModEntityAttributes and
     * CustomInventoryEvents. Every path below must be unique inside it.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "cyrator");

    /**
     * Every entry follows one pattern. The path given to register and the path inside the
     * ResourceLocation are the same string, so "traider" yields the id string
     * "cyrator:traider". Changing one without the other makes the two names disagree.
     */
    public static final RegistryObject<EntityType<TraiderEntity>> TRAIDER = ENTITY_TYPES.register(
            "traider",
            () -> EntityType.Builder.<TraiderEntity>m_20704_(TraiderEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.95f)
                    .m_20712_(new ResourceLocation("cyrator", "traider").toString())
    );

    /**
     * PUDGE and BOSS_PUDGE share the float pair 0.9 and 2.2 but differ in MobCategory.
     */
    public static final RegistryObject<EntityType<PudgeEntity>> PUDGE = ENTITY_TYPES.register(
            "pudge",
            () -> EntityType.Builder.<PudgeEntity>m_20704_(PudgeEntity::new, MobCategory.MISC)
                    .m_20699_(0.9f, 2.2f)
                    .m_20712_(new ResourceLocation("cyrator", "pudge").toString())
    );

    /**
     * MONSTER is the only category in this file other than MISC, so vanilla code that groups
     * entities by MobCategory handles this type apart from the plain PUDGE.
     */
    public static final RegistryObject<EntityType<BossPudgeEntity>> BOSS_PUDGE = ENTITY_TYPES.register(
            "boss_pudge",
            () -> EntityType.Builder.<BossPudgeEntity>m_20704_(BossPudgeEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9f, 2.2f)
                    .m_20712_(new ResourceLocation("cyrator", "boss_pudge").toString())
    );

    /**
     * TELEPORT_EFFECT through PIPE_EFFECT, and ROD_EFFECT further down, all pass 1.0 and 1.0 to
     * m_20699_. Giving one of them a different pair means editing only its own supplier.
     */
    public static final RegistryObject<EntityType<TeleportEffectEntity>> TELEPORT_EFFECT = ENTITY_TYPES.register(
            "teleport_effect",
            () -> EntityType.Builder.<TeleportEffectEntity>m_20704_(TeleportEffectEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20712_(new ResourceLocation("cyrator", "teleport_effect").toString())
    );

    public static final RegistryObject<EntityType<ManaRegenEffectEntity>> MANA_REGEN_EFFECT = ENTITY_TYPES.register(
            "mana_regen_effect",
            () -> EntityType.Builder.<ManaRegenEffectEntity>m_20704_(ManaRegenEffectEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20712_(new ResourceLocation("cyrator", "mana_regen_effect").toString())
    );

    public static final RegistryObject<EntityType<BucklerEffectEntity>> BUCKLER_EFFECT = ENTITY_TYPES.register(
            "buckler_effect",
            () -> EntityType.Builder.<BucklerEffectEntity>m_20704_(BucklerEffectEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20712_(new ResourceLocation("cyrator", "buckler_effect").toString())
    );

    public static final RegistryObject<EntityType<DiscordEffectEntity>> DISCORD_EFFECT = ENTITY_TYPES.register(
            "discord_effect",
            () -> EntityType.Builder.<DiscordEffectEntity>m_20704_(DiscordEffectEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20712_(new ResourceLocation("cyrator", "discord_effect").toString())
    );

    public static final RegistryObject<EntityType<VampirismEffectEntity>> VAMPIRISM_EFFECT = ENTITY_TYPES.register(
            "vampirism_effect",
            () -> EntityType.Builder.<VampirismEffectEntity>m_20704_(VampirismEffectEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20712_(new ResourceLocation("cyrator", "vampirism_effect").toString())
    );

    public static final RegistryObject<EntityType<BasherEffectEntity>> BASHER_EFFECT = ENTITY_TYPES.register(
            "basher_effect",
            () -> EntityType.Builder.<BasherEffectEntity>m_20704_(BasherEffectEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20712_(new ResourceLocation("cyrator", "basher_effect").toString())
    );

    public static final RegistryObject<EntityType<PipeEffectEntity>> PIPE_EFFECT = ENTITY_TYPES.register(
            "pipe_effect",
            () -> EntityType.Builder.<PipeEffectEntity>m_20704_(PipeEffectEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20712_(new ResourceLocation("cyrator", "pipe_effect").toString())
    );

    /**
     * BLOOD_GRENADE, ROD_ATOS_PROJECTILE and HOOK_PROJECTILE share the pair 0.25 and 0.25.
     */
    public static final RegistryObject<EntityType<BloodGrenadeEntity>> BLOOD_GRENADE = ENTITY_TYPES.register(
            "blood_grenade",
            () -> EntityType.Builder.<BloodGrenadeEntity>m_20704_(BloodGrenadeEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f)
                    .m_20712_(new ResourceLocation("cyrator", "blood_grenade").toString())
    );

    public static final RegistryObject<EntityType<RodAtosProjectileEntity>> ROD_ATOS_PROJECTILE = ENTITY_TYPES.register(
            "rod_atos_projectile",
            () -> EntityType.Builder.<RodAtosProjectileEntity>m_20704_(RodAtosProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f)
                    .m_20712_(new ResourceLocation("cyrator", "rod_atos_projectile").toString())
    );

    public static final RegistryObject<EntityType<HookProjectileEntity>> HOOK_PROJECTILE = ENTITY_TYPES.register(
            "hook_projectile",
            () -> EntityType.Builder.<HookProjectileEntity>m_20704_(HookProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f)
                    .m_20712_(new ResourceLocation("cyrator", "hook_projectile").toString())
    );

    /**
     * HOOK_PLAYER_CAST_EFFECT, DISMEMBER_CAST_EFFECT and TEST_AREA use the smallest pair in the
     * file, 0.1 and 0.1.
     */
    public static final RegistryObject<EntityType<HookPlayerCastEffectEntity>> HOOK_PLAYER_CAST_EFFECT = ENTITY_TYPES.register(
            "hook_player_cast_effect",
            () -> EntityType.Builder.<HookPlayerCastEffectEntity>m_20704_(HookPlayerCastEffectEntity::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f)
                    .m_20712_(new ResourceLocation("cyrator", "hook_player_cast_effect").toString())
    );

    public static final RegistryObject<EntityType<DismemberCastEffectEntity>> DISMEMBER_CAST_EFFECT = ENTITY_TYPES.register(
            "dismember_cast_effect",
            () -> EntityType.Builder.<DismemberCastEffectEntity>m_20704_(DismemberCastEffectEntity::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f)
                    .m_20712_(new ResourceLocation("cyrator", "dismember_cast_effect").toString())
    );

    public static final RegistryObject<EntityType<RodEffectEntity>> ROD_EFFECT = ENTITY_TYPES.register(
            "rod_effect",
            () -> EntityType.Builder.<RodEffectEntity>m_20704_(RodEffectEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20712_(new ResourceLocation("cyrator", "rod_effect").toString())
    );

    /**
     * BOXING_DUMMY reuses TRAIDER's pair of 0.6 and 1.95. It is also one of the four types that
     * ModEntityAttributes gives an attribute map, so renaming or removing this constant must be
     * mirrored there.
     */
    public static final RegistryObject<EntityType<BoxingDummyEntity>> BOXING_DUMMY = ENTITY_TYPES.register(
            "boxing_dummy",
            () -> EntityType.Builder.<BoxingDummyEntity>m_20704_(BoxingDummyEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.95f)
                    .m_20712_(new ResourceLocation("cyrator", "boxing_dummy").toString())
    );

    /**
     * Like every type here except TRAIDER, PUDGE, BOSS_PUDGE and BOXING_DUMMY, this one gets no
     * attribute map in ModEntityAttributes.
     */
    public static final RegistryObject<EntityType<TestAreaEntity>> TEST_AREA = ENTITY_TYPES.register(
            "test_area",
            () -> EntityType.Builder.<TestAreaEntity>m_20704_(TestAreaEntity::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f)
                    .m_20712_(new ResourceLocation("cyrator", "test_area").toString())
    );

    /**
     * Must be called with the mod event bus before registration fires. Until then every
     * RegistryObject here is empty, and calling get() on it throws.
     */
    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
    }
}
