/*
 * Defines a stationary, invulnerable mob that loops a standing animation. When a player uses it
 * with the main hand, the client calls TraderClient.openScreen.
 */
package cyrator.entity;

import cyrator.client.TraderClient;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TraiderEntity extends PathfinderMob implements GeoEntity {
    /**
     * Looped, unlike one-shot animations, so the standing pose never ends.
     */
    private static final RawAnimation STATICK = RawAnimation.begin().thenLoop("statick");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public TraiderEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);

        // Freeze in place – mob will not move nor use AI pathfinding
        m_21557_(true);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            state.setAnimation(STATICK);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Left empty so no AI goals are registered; with AI already disabled in the constructor, the
     * mob stays still.
     */
    @Override
    protected void m_8099_() {
        // No goals – completely passive & static
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    /**
     * Off-hand uses return PASS, so the interaction is handled once per click. The result is
     * success on the client and consume on the server, so both sides report the interaction as
     * handled.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand){
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        // open the merchant screen (client-side logic handles UI)
        if (this.m_9236_().f_46443_) {
            // DistExecutor runs the lambda only on the client, which keeps client-only screen code
            // out of a dedicated server.
            DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> TraderClient.openScreen());
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    /**
     * Every hurt call is rejected and every damage source reports invulnerability, so the mob
     * stays alive regardless of its health value.
     */
    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        return false; // always ignore damage
    }

    @Override
    public boolean m_6673_(DamageSource src) {
        return true; // ensure full invulnerability
    }

    /**
     * A maximum health of two billion backs up the damage overrides above.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 2_000_000_000.0D)
                .m_22268_(Attributes.f_22279_, 0.10D);
    }
}
