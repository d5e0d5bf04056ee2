/*
 * Runs a self-guided flying projectile entirely on the server through a four-value synced state
 * (thrown, deploying, hunting, diving), while the client only reads that state to start a looping
 * sound and spawn particles. Each server tick bumps phaseTicks and then dispatches to one phase
 * method; setState is the only place that resets phaseTicks, so every phase timer counts from its
 * own start. All motion is done by hand: the drone has no physics or gravity, and each step clips
 * a ray from its position to the next one against block colliders. Hunting picks and orbits a
 * target whose entity id is synced, and diving homes on it until explode removes the entity.
 */
package fr.talveno.deltatech.weapon;

import fr.talveno.deltatech.weapon.client.WeaponClient;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

/**
 * Mini-drone lance : il plane, se pose sur un bloc, se redresse (helice), choisit un mob dans l'aggro
 * (jamais un joueur, le proprio ni ses animaux), se verrouille dessus 2,5 s puis plonge sur lui et
 * explose en boule de feu. Sans cible pendant 30 s, il explose sur place.
 */
public class DroneEntity extends Projectile {

    /**
     * The order matters: the client compares state >= DEPLOYING, so deploying, hunting and diving
     * must stay numerically after THROWN.
     */
    public static final int THROWN = 0;     // vol du lancer (plane)
    public static final int DEPLOYING = 1;  // helice, montee
    public static final int HUNTING = 2;    // vol autour de la cible + verrouillage
    public static final int DIVING = 3;     // plongee vers la cible -> explosion
    /**
     * In ticks; deploying gets one tick of climb per count before hunting starts.
     */
    public static final int DEPLOY_TIME = 16;
    public static final int LOCK_TIME = 50;  // verrouillage 2,5 s
    public static final double SEARCH = 24.0; // rayon de detection (blocs)
    public static final int IDLE_LIMIT = 600; // sans cible pendant 30 s -> explose

    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.m_135353_(DroneEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(DroneEntity.class,
            EntityDataSerializers.f_135028_);

    /**
     * Client-side copy of the last seen state plus the tick count at which it changed; -1
     * guarantees the first client tick records a change.
     */
    public int clientState = -1;
    public int clientStateTick;
    private boolean soundStarted;
    /**
     * Ticks since the current phase began, reset by setState and by landing.
     */
    private int phaseTicks;
    private boolean landed;
    private int lockTicks;
    private int idleTicks;
    private int blindTicks;
    /**
     * Random angle in [0, 2π) fixed per drone, so several drones orbiting the same target sit at
     * different points on the circle.
     */
    private final double orbitPhase;

    public DroneEntity(final EntityType<? extends DroneEntity> type, final Level level) {
        super(type, level);
        // Physics and gravity are disabled because every phase moves the drone itself using block
        // ray clips.
        this.f_19794_ = true;
        this.m_20242_(true);
        this.orbitPhase = this.f_19796_.m_188500_() * Math.PI * 2.0D;
    }

    /** Lance au centre-vue. */
    public static DroneEntity toss(final Level level, final LivingEntity thrower) {
        final DroneEntity drone = new DroneEntity(ModWeapons.DRONE_ENTITY.get(), level);
        drone.m_5602_(thrower);
        final Vec3 look = thrower.m_20154_();
        // Spawns 0.6 blocks ahead of the thrower's eyes along the look vector and 0.2 lower.
        drone.m_146884_(thrower.m_146892_().m_82549_(look.m_82490_(0.6)).m_82520_(0.0D, -0.2D, 0.0D));
        // Launch speed is 0.9 along the look plus 0.15 upward; tickThrown then applies drag and
        // gravity.
        drone.m_20256_(look.m_82490_(0.9).m_82520_(0.0D, 0.15D, 0.0D));
        return drone;
    }

    /** Drone deja deploye a pos : demarre directement en phase helice. */
    public static DroneEntity deployed(final Level level, final Vec3 pos, @Nullable final Entity owner) {
        final DroneEntity drone = new DroneEntity(ModWeapons.DRONE_ENTITY.get(), level);
        drone.m_5602_(owner);
        drone.m_146884_(pos);
        drone.m_20256_(new Vec3(0.0D, 0.3D, 0.0D)); // leger soulevement
        // Skips the thrown phase; the small upward velocity is overwritten when tickDeploying
        // computes its climb.
        drone.f_19804_.m_135381_(STATE, DEPLOYING);   // phase helice directe
        return drone;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(STATE, THROWN);
        // -1 means no target; target() maps any negative id to null.
        this.f_19804_.m_135372_(TARGET, -1);
    }

    public int state() {
        return this.f_19804_.m_135370_(STATE);
    }

    /** cible courante (synchronisee au client). */
    @Nullable
    public Entity target() {
        final int id = this.f_19804_.m_135370_(TARGET);
        return id < 0 ? null : this.m_9236_().m_6815_(id);
    }

    private void setState(final int state) {
        this.f_19804_.m_135381_(STATE, state);
        // Resetting phaseTicks here makes every phase timeout relative to the state change.
        this.phaseTicks = 0;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client side stops here after visuals; all decisions and movement happen on the server.
        if (this.m_9236_().f_46443_) {
            final int state = this.state();
            if (state != this.clientState) {
                this.clientState = state;
                this.clientStateTick = this.f_19797_;
            }
            if (state >= DEPLOYING && !this.soundStarted) {
                this.soundStarted = true;
                // Started once per drone, the first time a client sees the helicopter phases.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WeaponClient.droneSound(this));
            }
            // About one tick in three gets a particle drifting down below the drone.
            if (state >= DEPLOYING && this.f_19796_.m_188503_(3) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() - 0.1D, this.m_20189_(), 0.0D, -0.05D, 0.0D);
            }
            if (state == DIVING) {
                this.m_9236_().m_7106_(ModWeapons.INFERNO_FLAME.get(), this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0D, 0.0D, 0.0D);
            }
            return;
        }

        final ServerLevel server = (ServerLevel) this.m_9236_();
        // Incremented before dispatch, so a phase's first tick sees phaseTicks == 1.
        this.phaseTicks++;
        switch (this.state()) {
            case THROWN -> this.tickThrown(server);
            case DEPLOYING -> this.tickDeploying(server);
            case HUNTING -> this.tickHunting(server);
            // Any value other than 0, 1 or 2, including a value read from save data, is treated as
            // diving.
            default -> this.tickDiving(server);
        }
    }

    private void tickThrown(final ServerLevel server) {
        final Vec3 pos = this.m_20182_();
        if (this.landed) {
            this.m_20256_(Vec3.f_82478_); // pose : le timer de stabilisation court tout seul
            // Once landed, the drone waits 12 ticks at rest before deploying.
            if (this.phaseTicks >= 12) {
                this.beginDeploy(server);     // stabilise -> helice + montee
            }
            return;
        }
        // gravite legere ; pose au premier bloc touche.
        final Vec3 vel = this.m_20184_().m_82490_(0.99).m_82520_(0.0D, -0.05D, 0.0D);
        final BlockHitResult hit = server.m_45547_(new ClipContext(pos, pos.m_82549_(vel), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            // Lands 0.15 blocks out from the hit point along the hit face's normal, so it rests
            // just off the block surface.
            this.m_146884_(hit.m_82450_().m_82549_(Vec3.m_82528_(hit.m_82434_().m_122436_()).m_82490_(0.15D)));
            this.m_20256_(Vec3.f_82478_);
            this.landed = true;
            this.phaseTicks = 0;
            server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12200_, SoundSource.PLAYERS, 0.6F, 1.6F);
            return;
        }
        this.m_20256_(vel);
        this.m_146884_(pos.m_82549_(vel));
        // A throw that hits nothing deploys in mid-air after 25 ticks.
        if (this.phaseTicks >= 25) { // fin de course : deploiement sur place
            this.beginDeploy(server);
        }
    }

    /** passe en phase helice. */
    private void beginDeploy(final ServerLevel server) {
        this.setState(DEPLOYING);
        this.m_20256_(new Vec3(0.0D, 0.2D, 0.0D));
        server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModWeapons.DRONE_DEPLOY.get(), SoundSource.PLAYERS, 1.2F, 1.0F);
    }

    /** montee a l'helice, vitesse decroissante. */
    private void tickDeploying(final ServerLevel server) {
        // Climb speed falls linearly: tick 1 gives 0.2*(1-1/16)+0.02 = 0.2075, tick 8 gives 0.12,
        // tick 16 gives 0.02, then hunting starts.
        final Vec3 up = new Vec3(0.0D, 0.2D * (1.0D - this.phaseTicks / (double) DEPLOY_TIME) + 0.02D, 0.0D);
        this.move(server, up);
        if (this.phaseTicks >= DEPLOY_TIME) {
            this.setState(HUNTING);
        }
    }

    /** mob vivant le plus proche avec ligne de vue dans l'aggro (ni joueur, ni proprio, ni ses animaux) ;
     *  les Enemy sont favorises (distance comptee x4 pour les autres). */
    @Nullable
    private LivingEntity findTarget(final ServerLevel server) {
        final Entity owner = this.m_19749_();
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        // Candidates are living, non-player mobs other than the owner inside a box grown by SEARCH
        // around the drone.
        for (final LivingEntity entity : server.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(SEARCH),
                e -> e.m_6084_() && !(e instanceof Player) && e != owner && e instanceof Mob)) {
            // Tamed animals whose owner UUID equals the drone owner's UUID are skipped; with no
            // owner, no pet is excluded.
            if (entity instanceof OwnableEntity pet && owner != null && owner.m_20148_().equals(pet.m_21805_())) {
                continue;
            }
            final double distSq = entity.m_20280_(this);
            // The box is a cube, so the squared-distance test trims its corners to a sphere of
            // radius 24.
            if (distSq > SEARCH * SEARCH || !this.sees(server, entity)) {
                continue;
            }
            // Non-enemies score four times their squared distance: an enemy 10 blocks away scores
            // 100, a passive mob 6 blocks away scores 144, so the enemy wins.
            final double score = distSq * (entity instanceof Enemy ? 1.0D : 4.0D);
            if (score < bestScore) {
                bestScore = score;
                best = entity;
            }
        }
        return best;
    }

    private boolean sees(final ServerLevel server, final Entity entity) {
        final Vec3 from = this.m_20182_();
        // Sight succeeds if either the eye position or the bounding-box center is reachable
        // without a block collider in between.
        for (final Vec3 to : new Vec3[]{entity.m_146892_(), entity.m_20191_().m_82399_()}) {
            if (server.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_()
                    != HitResult.Type.BLOCK) {
                return true;
            }
        }
        return false;
    }

    private void tickHunting(final ServerLevel server) {
        // cible perdue apres plus de 30 ticks sans ligne de vue.
        Entity current = this.target();
        if (current != null) {
            // Counts consecutive ticks without sight; one clear tick resets it, and the 31st blind
            // tick drops the target.
            this.blindTicks = this.sees(server, current) ? 0 : this.blindTicks + 1;
            if (this.blindTicks > 30) {
                this.f_19804_.m_135381_(TARGET, -1);
                this.lockTicks = 0;
                this.blindTicks = 0;
                current = null;
            }
        }
        // Rescans when there is no living target, it is dead, it is farther than 36 blocks (36² =
        // 1296), or every 20 phase ticks while no lock tick has been counted yet.
        if (!(current instanceof LivingEntity living) || !living.m_6084_()
                || living.m_20280_(this) > (SEARCH + 12.0D) * (SEARCH + 12.0D)
                || (this.phaseTicks % 20 == 0 && this.lockTicks == 0)) {
            final LivingEntity found = this.findTarget(server);
            this.f_19804_.m_135381_(TARGET, found == null ? -1 : found.m_19879_());
            // Keeping the same entity keeps its lock progress; only a different result restarts
            // the 50-tick lock.
            if (found != current) {
                this.lockTicks = 0; // nouvelle cible : nouveau verrouillage
            }
            current = found;
        }
        if (current == null) {
            // aucune cible : vol stationnaire, explosion apres 30 s.
            this.idleTicks++;
            // Velocity decays by 20% per tick while a sine term adds a small vertical bob.
            final double bob = Math.sin(this.f_19797_ * 0.15D) * 0.02D;
            this.move(server, this.m_20184_().m_82490_(0.8D).m_82520_(0.0D, bob, 0.0D));
            // idleTicks is reset only when a target is held, so 601 consecutive targetless ticks
            // end in an explosion.
            if (this.idleTicks > IDLE_LIMIT) {
                this.explode(server);
            }
            return;
        }
        this.idleTicks = 0;
        this.lockTicks++;
        // orbite autour de la cible au-dessus
        final double angle = this.f_19797_ * 0.14D + this.orbitPhase;
        // Goal point circles the target at radius 2.5, 2.2 blocks above its head, advancing 0.14
        // rad per tick.
        final Vec3 goal = current.m_20182_().m_82520_(Math.cos(angle) * 2.5D, current.m_20206_() + 2.2D, Math.sin(angle) * 2.5D);
        final Vec3 to = goal.m_82546_(this.m_20182_());
        final double dist = to.m_82553_();
        // Desired speed is a quarter of the remaining distance, capped at 0.6; for example, 2
        // blocks away it asks for 0.5 toward the goal.
        final Vec3 want = dist > 0.001D ? to.m_82490_(Math.min(0.6D, dist * 0.25D) / dist) : Vec3.f_82478_;
        // Steers 30% of the way from current velocity to the desired one each tick, which smooths
        // the orbit.
        final Vec3 vel = this.m_20184_().m_82549_(want.m_82546_(this.m_20184_()).m_82490_(0.3D));
        this.move(server, vel);
        if (this.lockTicks >= LOCK_TIME) {
            this.setState(DIVING);
            server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModWeapons.DRONE_DIVE.get(), SoundSource.PLAYERS, 1.6F, 1.0F);
        }
    }

    /** plongee sur la cible ; explosion au contact, sur un bloc ou apres 4 s (1 s si la cible disparait). */
    private void tickDiving(final ServerLevel server) {
        final Entity current = this.target();
        if (current == null || !current.m_6084_()) {
            // If the target vanished, the drone coasts with 10% drag for up to 20 ticks and then
            // explodes.
            if (this.phaseTicks > 20) {
                this.explode(server);
                return;
            }
            this.move(server, this.m_20184_().m_82490_(0.9D));
            return;
        }
        final Vec3 aim = current.m_20191_().m_82399_();
        final Vec3 to = aim.m_82546_(this.m_20182_());
        final double dist = to.m_82553_();
        // Detonates within 1.2 blocks of the target's center, when its box grown by 0.4 touches
        // the target's box, or after 80 ticks of diving.
        if (dist < 1.2D || this.m_20191_().m_82400_(0.4D).m_82381_(current.m_20191_()) || this.phaseTicks > 80) {
            this.explode(server);
            return;
        }
        // poursuite ; un bloc sur le trajet fait exploser le drone.
        final Vec3 vel = this.m_20184_().m_82490_(0.8D).m_82549_(to.m_82490_(0.3D / dist));
        final double speed = vel.m_82553_();
        final Vec3 capped = speed > 1.6D ? vel.m_82490_(1.6D / speed) : vel;
        final Vec3 pos = this.m_20182_();
        final BlockHitResult hit = server.m_45547_(new ClipContext(pos, pos.m_82549_(capped), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            // Moved to the impact point first so the explosion happens at the block surface.
            this.m_146884_(hit.m_82450_());
            this.explode(server);
            return;
        }
        this.m_20256_(capped);
        this.m_146884_(pos.m_82549_(capped));
    }

    /** deplacement qui glisse sur un bloc touche ; immobile si le second essai touche aussi. */
    private void move(final ServerLevel server, Vec3 vel) {
        final Vec3 pos = this.m_20182_();
        final BlockHitResult hit = server.m_45547_(new ClipContext(pos, pos.m_82549_(vel), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            // On a hit, horizontal speed drops to 20%; hitting a downward-facing face gives a
            // slight downward push (-0.05), any other face lifts the drone by 0.18.
            vel = new Vec3(vel.f_82479_ * 0.2D, hit.m_82434_().m_122430_() < 0 ? -0.05D : 0.18D, vel.f_82481_ * 0.2D);
            final BlockHitResult again = server.m_45547_(new ClipContext(pos, pos.m_82549_(vel), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this));
            if (again.m_6662_() == HitResult.Type.BLOCK) {
                // If the slide path is also blocked, the drone stays in place this tick.
                vel = Vec3.f_82478_;
            }
        }
        this.m_20256_(vel);
        this.m_146884_(pos.m_82549_(vel));
    }

    private void explode(final ServerLevel server) {
        final Vec3 center = this.m_20182_();
        // Power 2.6 with no fire and interaction NONE, so entities take blast damage but blocks
        // are left intact; the damage source credits the owner.
        server.m_254877_(this, server.m_269111_().m_269036_(this, this.m_19749_()), null, center.f_82479_, center.f_82480_, center.f_82481_,
                2.6F, false, Level.ExplosionInteraction.NONE);
        FireFx.jet(server, center, new Vec3(0.0D, 1.0D, 0.0D), 40, 1.0D, 0.2D, 0.7D);
        server.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_, center.f_82481_, 12, 0.5D, 0.5D, 0.5D, 0.05D);
        // Adds fire damage within 3 blocks (plus half the entity's width), 5 damage and 5 seconds
        // of burning, before the entity is removed.
        FireFx.burnSphere(server, this, this.m_19749_(), center, 3.0D, 5.0F, 5);
        this.m_146870_();
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6783_(final double distance) {
        // The argument is a squared distance, so the drone renders up to 128 blocks away.
        return distance < 128.0D * 128.0D;
    }

    @Override
    protected void m_7378_(final CompoundTag tag) {
        super.m_7378_(tag);
        // Only the phase and landed flag are restored; timers and target restart at their
        // defaults.
        this.f_19804_.m_135381_(STATE, tag.m_128451_("State"));
        this.landed = tag.m_128471_("Landed");
    }

    @Override
    protected void m_7380_(final CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("State", this.state());
        tag.m_128379_("Landed", this.landed);
    }
}
