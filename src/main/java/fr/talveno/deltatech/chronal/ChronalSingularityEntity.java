/*
 * A timed hazard driven entirely by the server tick. Each tick it keeps nearby chunks loaded,
 * plays timed sounds, pulls entities toward center() and, after the first second, tears blocks
 * loose. When age reaches LIFE it explodes and spawns a shock entity, then sets off a ring of
 * secondary explosions and removes itself. The client side only spawns in-falling particles. Every
 * effect is measured from center(), which is one block above the entity's position because create
 * places it one block below the requested point.
 */
package fr.talveno.deltatech.chronal;

import fr.talveno.deltatech.weapon.FireFx;
import fr.talveno.deltatech.weapon.ImpactShockEntity;
import fr.talveno.deltatech.weapon.ModWeapons;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Chronal singularity. Lives 60 seconds, attracts everything within range, rips blocks
 * apart in a growing radius, damages what reaches its core, and collapses at the end
 * into explosions and a shockwave.
 */
public class ChronalSingularityEntity extends Entity {
    /** Lifetime in ticks. */
    public static final int LIFE = 60 * 20;
    /**
     * PULL is both the radius of the gravity well and the half-size of the box searched for
     * entities; RIP caps the radius within which blocks are torn loose.
     */
    public static final double PULL = 48.0;
    public static final double RIP = 24.0;

    public ChronalSingularityEntity(EntityType<? extends ChronalSingularityEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static ChronalSingularityEntity create(Level level, Vec3 center) {
        ChronalSingularityEntity e = new ChronalSingularityEntity(ChronalRegistry.SINGULARITY.get(), level);
        // The one-block downward offset is undone by center(), so effects are centered on the
        // point passed in.
        e.m_6034_(center.f_82479_, center.f_82480_ - 1.0, center.f_82481_);
        return e;
    }

    /** Visual center; events measure from here. */
    public Vec3 center() {
        return m_20182_().m_82520_(0.0, 1.0, 0.0);
    }

    /** Ramps over the first 10 s, then holds; dispersal collapses it. */
    public static float size(float age) {
        // Example: age 0 gives 0.6, age 100 gives grow 0.5 and 0.6 + 3.4 * 0.25 = 1.45, and from
        // age 200 up to LIFE it holds at 4.0.
        if (age >= LIFE) {
            return 0.0F;
        }
        float grow = Math.min(1.0F, age / 200.0F);
        return 0.6F + 3.4F * grow * grow;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // age counts ticks and is compared directly against LIFE (1200), so every schedule below
        // is in ticks.
        int age = f_19797_;
        Vec3 c = center();
        if (m_9236_().f_46443_) {
            if (age < LIFE) {
                // In-falling motes around the core.
                for (int i = 0; i < 24; i++) {
                    // Each mote starts 6 to 28 blocks out and moves inward at 8% of its distance,
                    // so farther motes move faster toward the core.
                    Vec3 d = FireFx.randomUnit(f_19796_);
                    double r = 6.0 + f_19796_.m_188500_() * 22.0;
                    Vec3 p = c.m_82549_(d.m_82490_(r));
                    Vec3 v = d.m_82490_(-r * 0.08);
                    m_9236_().m_7106_(ParticleTypes.f_123789_, p.f_82479_, p.f_82480_, p.f_82481_,
                            v.f_82479_, v.f_82480_, v.f_82481_);
                }
            }
            return;
        }

        ServerLevel server = (ServerLevel) m_9236_();
        // Keep the chunks around the singularity loaded.
        if (age % 20 == 1) {
            // Refreshed every 20 ticks, starting at tick 1, on the chunk holding the center, using
            // the engine's ticket type with radius 3.
            ChunkPos cp = new ChunkPos(BlockPos.m_274446_(c));
            server.m_7726_().m_8387_(ChronalEngineBlockEntity.TICKET, cp, 3, cp);
        }
        if (age == 1) {
            server.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                    ChronalSounds.ALARM.get(), SoundSource.BLOCKS, 10.0F, 1.0F);
            server.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                    ModWeapons.RIFT_OPEN.get(), SoundSource.BLOCKS, 10.0F, 0.5F);
        }
        if (age < LIFE) {
            // Plays every 40 ticks, and its pitch rises from 0.8 toward 1.2 as age approaches
            // LIFE.
            if (age % 40 == 2) {
                server.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                        ChronalSounds.SINGULARITY.get(), SoundSource.BLOCKS,
                        12.0F, 0.8F + 0.4F * (age / (float) LIFE));
            }
            if (age % 100 == 50) {
                server.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                        ChronalSounds.ALARM.get(), SoundSource.BLOCKS, 8.0F, 1.0F);
            }
            pull(server, c, age);
            // Block tearing waits until age 21, giving a one-second grace after spawning.
            if (age > 20) {
                rip(server, c, age);
            }
        } else if (age == LIFE) {
            // Collapse.
            server.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                    ModWeapons.RIFT_COLLAPSE.get(), SoundSource.BLOCKS, 16.0F, 0.6F);
            // The main collapse explosion has power 16 at the center, and the shock entity is
            // spawned 2 blocks below it.
            server.m_255391_(this, c.f_82479_, c.f_82480_, c.f_82481_, 16.0F, true, Level.ExplosionInteraction.TNT);
            server.m_7967_(ImpactShockEntity.create(server, c.m_82520_(0.0, -2.0, 0.0)));
        } else if (age <= LIFE + 16 && (age - LIFE) % 2 == 0) {
            // Secondary explosions in a ring around the remnant field.
            int k = (age - LIFE) / 2;
            double a = k * Math.PI / 4.0;
            Vec3 p = c.m_82520_(Math.cos(a) * 14.0, k % 2 == 0 ? -4 : 4, Math.sin(a) * 14.0);
            server.m_255391_(this, p.f_82479_, p.f_82480_, p.f_82481_, 9.0F, true, Level.ExplosionInteraction.TNT);
            if (k == 4) {
                server.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                        ModWeapons.STRIKE_IMPACT.get(), SoundSource.BLOCKS, 24.0F, 0.7F);
            }
        } else if (age > LIFE + 24) {
            // Ticks between the ring and LIFE+24, and odd ticks inside the ring, do nothing;
            // removal comes only after LIFE+24.
            m_146870_();
        }
    }

    /** Gravity well and core damage. Loose items, falling blocks and projectiles at the core are destroyed. */
    private void pull(ServerLevel server, Vec3 c, int age) {
        // core is the damage radius, the visual size plus 1.2; ramp grows from 0 to full strength
        // over the first 60 ticks.
        float core = size(age) + 1.2F;
        float ramp = Math.min(1.0F, age / 60.0F);
        for (Entity e : server.m_6249_(this, new AABB(c, c).m_82400_(PULL),
                candidate -> candidate.m_6084_() && !candidate.m_5833_()
                        && !(candidate instanceof ChronalSingularityEntity))) {
            Vec3 to = c.m_82546_(e.m_20191_().m_82399_());
            double d = to.m_82553_();
            // The search box is a cube, so its corners reach past PULL; this keeps the well
            // spherical.
            if (d > PULL) {
                continue;
            }
            if (d < core) {
                if (e instanceof FallingBlockEntity || e instanceof ItemEntity || e instanceof Projectile) {
                    server.m_8767_(ParticleTypes.f_123789_, e.m_20185_(), e.m_20186_(), e.m_20189_(),
                            6, 0.2, 0.2, 0.2, 0.3);
                    e.m_146870_();
                    continue;
                }
                // Living entities inside the core take 4 damage per tick, except players whose
                // f_35934_ ability flag is set.
                if (e instanceof LivingEntity living && !(e instanceof Player p && p.m_150110_().f_35934_)) {
                    living.f_19802_ = 0;
                    living.m_6469_(server.m_269111_().m_269341_(), 4.0F);
                }
            }
            double k = 1.0 - d / PULL;
            // Example at full ramp: d = 0 gives 1.02, d = 24 gives k 0.5 and 0.12 + 0.225 = 0.345,
            // and d = 48 gives 0.12.
            double strength = (0.12 + 0.9 * k * k) * ramp;
            // Within 0.001 of the center the direction is zero rather than dividing by a near-zero
            // distance.
            Vec3 dir = d > 0.001 ? to.m_82490_(1.0 / d) : Vec3.f_82478_;
            // Mild swirl so the attraction is not a straight fall into the core.
            Vec3 swirl = new Vec3(-dir.f_82481_, 0.0, dir.f_82479_).m_82490_(0.25 * strength);
            // Existing velocity is damped to 55% within 6 blocks of the center and to 80% farther
            // out, so entities slow near the core instead of overshooting it.
            Vec3 v = e.m_20184_().m_82490_(d < 6.0 ? 0.55 : 0.8).m_82549_(dir.m_82490_(strength)).m_82549_(swirl);
            if (e instanceof LivingEntity) {
                v = v.m_82520_(0.0, 0.02, 0.0); // constant lift: nothing on the ground
            }
            e.m_20256_(v);
            e.f_19812_ = true;
            e.f_19864_ = true;
            e.f_19789_ = 0.0F;
            if (e instanceof ServerPlayer sp) {
                // A player's movement is computed on their own client, so the new velocity must be
                // pushed with an explicit motion packet to take effect.
                sp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(sp));
            }
        }
    }

    /** Blocks within the growing radius detach and are shot toward the core. */
    private void rip(ServerLevel server, Vec3 c, int age) {
        // The radius starts at 8 + 0.06 * age and is capped at RIP: age 21 gives 9.26, and the cap
        // of 24 is reached near age 267.
        double radius = Math.min(RIP, 8.0 + age * 0.06);
        int attempts = 28;
        // Each of the 28 random rays steps outward 0.8 blocks at a time from 1.5 to the radius and
        // stops at the first position whose state passes both state checks; FireFx.canBreak then
        // decides whether that block may be taken.
        for (int i = 0; i < attempts; i++) {
            Vec3 dir = FireFx.randomUnit(f_19796_);
            BlockPos hit = null;
            for (double r = 1.5; r <= radius; r += 0.8) {
                BlockPos pos = BlockPos.m_274446_(c.m_82549_(dir.m_82490_(r)));
                BlockState state = server.m_8055_(pos);
                if (!state.m_60795_() && state.m_60819_().m_76178_()) {
                    hit = pos;
                    break;
                }
            }
            if (hit == null || !FireFx.canBreak(server, hit, null)) {
                continue;
            }
            BlockState state = server.m_8055_(hit);
            // Blocks with a block entity are destroyed in place through m_46961_ instead of being
            // turned into falling blocks.
            if (server.m_7702_(hit) != null) {
                server.m_46961_(hit, true);
            } else {
                FallingBlockEntity falling = FallingBlockEntity.m_201971_(server, hit, state);
                falling.f_31943_ = false;
                falling.m_20242_(true);
                Vec3 to = c.m_82546_(Vec3.m_82512_(hit)).m_82541_();
                // The falling block is aimed at the core at speed 0.5 with 0.2 upward, and pull
                // destroys it once it gets inside the core.
                falling.m_20256_(to.m_82490_(0.5).m_82520_(0.0, 0.2, 0.0));
                falling.f_19864_ = true;
            }
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Returns true whatever the distance argument.
        return true;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
