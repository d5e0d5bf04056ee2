package fr.talveno.deltatech.weapon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers feu partages : jet de particules, cone et sphere de brulure, demarrage d'incendie,
 * DamageSource feu. Cote serveur.
 */
public final class FireFx {

    private FireFx() {
    }

    /** envoie une particule avec direction et vitesse (vitesse quasi nulle : particule immobile). */
    public static void particle(final ServerLevel level, final ParticleOptions type,
                                final Vec3 at, final Vec3 velocity) {
        final double speed = velocity.m_82553_();
        // Below this speed, one particle is sent with zero spread and zero speed, so it stays in
        // place.
        if (speed < 0.0001D) {
            level.m_8767_(type, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            return;
        }
        // Normalized so that speed alone carries the magnitude; with count 0, the three offsets
        // act as the direction.
        final Vec3 dir = velocity.m_82490_(1.0D / speed);
        level.m_8767_(type, at.f_82479_, at.f_82480_, at.f_82481_, 0, dir.f_82479_, dir.f_82480_, dir.f_82481_, speed);
    }

    /** vecteur aleatoire unitaire. */
    public static Vec3 randomUnit(final RandomSource random) {
        // Rejection sampling inside the unit ball gives uniform directions, taking about 1.9 draws
        // on average; near-zero candidates are rejected so the normalization stays stable.
        Vec3 candidate;
        do {
            candidate = new Vec3(random.m_188500_() * 2.0D - 1.0D, random.m_188500_() * 2.0D - 1.0D,
                    random.m_188500_() * 2.0D - 1.0D);
        } while (candidate.m_82556_() > 1.0D || candidate.m_82556_() < 0.0001D);
        return candidate.m_82541_();
    }

    /** direction perturbee d'une fraction de dispersion. */
    public static Vec3 spread(final Vec3 dir, final double amount, final RandomSource random) {
        // For a unit dir and amount below 1, the result always keeps a positive component along
        // dir.
        return dir.m_82549_(randomUnit(random).m_82490_(amount)).m_82541_();
    }

    /** jet de particules feu dans un cone autour de dir. */
    public static void jet(final ServerLevel level, final Vec3 origin, final Vec3 dir, final int count,
                           final double cone, final double minSpeed, final double maxSpeed) {
        final RandomSource random = level.f_46441_;
        for (int i = 0; i < count; i++) {
            final Vec3 d = spread(dir, cone * random.m_188500_(), random);
            final double speed = minSpeed + random.m_188500_() * (maxSpeed - minSpeed);
            // Each particle starts within 0.15 blocks of origin.
            final Vec3 at = origin.m_82549_(randomUnit(random).m_82490_(0.15D));
            particle(level, ModWeapons.INFERNO_FLAME.get(), at, d.m_82490_(speed));
        }
    }

    /** DamageSource feu attribuee au proprio. */
    public static DamageSource fire(final ServerLevel level, final Entity direct, @Nullable final Entity owner) {
        return new DamageSource(
            level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268631_),
            direct, owner);
    }

    /**
     * Cone depuis origin (axe dir, longueur length, rayon de base baseRadius grossissant de widen
     * par bloc) : enflamme les entites touchees et blesse les vivants. La demi-largeur de la cible
     * s'ajoute au rayon.
     */
    public static void burnCone(final ServerLevel level, final Entity source, @Nullable final Entity owner,
                                 final Vec3 origin, final Vec3 dir, final double length, final double baseRadius,
                                 final double widen, final float damage, final int seconds) {
        // A rough box around the whole cone at its widest radius; the exact test follows.
        final AABB box = new AABB(origin, origin.m_82549_(dir.m_82490_(length))).m_82400_(baseRadius + widen * length);
        for (final Entity entity : level.m_6249_(source, box, e -> e.m_6084_() && !e.m_5833_())) {
            final Vec3 rel = entity.m_20191_().m_82399_().m_82546_(origin);
            // dir must be unit length for along and perp to be measured in blocks.
            final double along = rel.m_82526_(dir);
            // Entities up to half a block behind origin still count.
            if (along < -0.5D || along > length) {
                continue;
            }
            final double perp = rel.m_82546_(dir.m_82490_(along)).m_82553_();
            // The radius widens with along, clamped at 0 so entities behind origin use baseRadius;
            // half the entity's width is added so wide mobs are hit at their edge.
            if (perp > baseRadius + widen * Math.max(0.0D, along) + entity.m_20205_() * 0.5D) {
                continue;
            }
            // Every matched entity is set alight, but only living ones take damage.
            entity.m_20254_(seconds);
            if (entity instanceof LivingEntity) {
                entity.m_6469_(fire(level, source, owner), damage);
            }
        }
    }

    /** sphere de feu : enflamme et blesse autour de center. */
    public static void burnSphere(final ServerLevel level, final Entity source, @Nullable final Entity owner,
                                   final Vec3 center, final double radius, final float damage, final int seconds) {
        for (final Entity entity : level.m_6249_(source, new AABB(center, center).m_82400_(radius),
                e -> e.m_6084_() && !e.m_5833_())) {
            // Compares the distance from center to the entity's box center against the radius plus
            // half its width.
            if (entity.m_20191_().m_82399_().m_82554_(center) <= radius + entity.m_20205_() * 0.5D) {
                entity.m_20254_(seconds);
                if (entity instanceof LivingEntity) {
                    entity.m_6469_(fire(level, source, owner), damage);
                }
            }
        }
    }

    /** allume un feu a pos, sinon sur l'un des deux blocs dessous. */
    public static boolean ignite(final ServerLevel level, final BlockPos pos) {
        BlockPos p = pos;
        // Tries pos and up to two blocks below it; returns false as soon as a position fails the
        // emptiness or fluid check, so the search never passes through such a block.
        for (int i = 0; i < 3; i++) {
            if (!level.m_46859_(p) || !level.m_8055_(p).m_60819_().m_76178_()) {
                return false;
            }
            if (BaseFireBlock.m_49255_(level, p, Direction.UP)) {
                level.m_46597_(p, BaseFireBlock.m_49245_(level, p));
                return true;
            }
            p = p.m_7495_();
        }
        return false;
    }

    /** bloc cassable : ni air, ni incassable, durete < 50, et autorise pour un joueur proprio. */
    public static boolean canBreak(final ServerLevel level, final BlockPos pos, @Nullable final Entity owner) {
        final BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        final float hardness = state.m_60800_(level, pos);
        // A negative hardness marks an unbreakable block.
        if (hardness < 0.0F || hardness >= 50.0F) {
            return false; // incassable ou au moins aussi dur que l'obsidienne
        }
        // Player owners must pass the permission check, and the Forge break event must not be
        // cancelled; other and null owners skip both.
        if (owner instanceof ServerPlayer player) {
            if (!level.m_7966_(player, pos)) {
                return false;
            }
            // Forge's post returns true when a listener cancels the event.
            return !MinecraftForge.EVENT_BUS.post(
                    new BlockEvent.BreakEvent(level, pos, state, player));
        }
        return true;
    }
}
