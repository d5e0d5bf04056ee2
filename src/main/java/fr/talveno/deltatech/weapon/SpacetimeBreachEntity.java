/*
 * Runs a short-lived rupture whose server tick follows a fixed timeline. It plays a sound at age 1
 * and pulls on every tick below OPEN, adding block ripping from age 3. It collapses once, at
 * exactly OPEN, and is removed when age reaches OPEN plus AFTER (36). The pull step can absorb
 * nearby ground items into the displaced list, and collapse spawns them back and empties it, so
 * that list is the state carried between the two phases. The client side only draws inbound
 * particles while open, and the owner UUID is resolved again on each use to attribute damage and
 * feed the block-break check.
 */
package fr.talveno.deltatech.weapon;

import fr.talveno.deltatech.world.WorldTransforms;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The Spacetime Breach: a rupture held open for {@link #OPEN} ticks that, while open, drags entities
 * and items toward its centre, rips loose blocks off the surroundings, and stores CHRONAL-convertible
 * ground items that come close (converted); on collapse it sets off a blast and gives the stored items
 * back at its centre.
 */
public class SpacetimeBreachEntity extends Entity {

    /**
     * Ticks the breach stays open; collapse happens on the tick where age equals this value.
     */
    public static final int OPEN = 20;
    /**
     * Ticks the entity lingers after collapse, so it is discarded from age 36 on.
     */
    public static final int AFTER = 16;
    /**
     * Also the half-size of the cube query in pull; the distance check there trims that cube to a
     * sphere.
     */
    public static final double PULL_RADIUS = 12.0;
    /**
     * Upper bound for the random offset of rip samples; the offset length is uniform from 0 to 6.5
     * rather than volume-weighted, so samples cluster toward the centre.
     */
    public static final double RIP_RADIUS = 6.5;
    public static final float BLAST = 5.0F;

    /**
     * Stored as a UUID and looked up by ownerEntity each time, so an absent or unloaded owner just
     * yields null.
     */
    private @Nullable UUID owner;
    /**
     * Stacks stored here are written to the tag under Displaced, alongside Owner.
     */
    private final List<ItemStack> displaced = new ArrayList<>();

    public SpacetimeBreachEntity(EntityType<? extends SpacetimeBreachEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Places the entity half a block below the given point; center adds that half block back, so
     * center() returns exactly at. A null owner leaves the breach without attribution.
     */
    public static SpacetimeBreachEntity open(Level level, Vec3 at, @Nullable Entity owner) {
        SpacetimeBreachEntity e = new SpacetimeBreachEntity(ModWeapons.SPACETIME_BREACH.get(), level);
        e.m_6034_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_);
        e.owner = owner == null ? null : owner.m_20148_();
        return e;
    }

    public Vec3 center() {
        return m_20182_().m_82520_(0.0, 0.5, 0.0);
    }

    @Override
    protected void m_8097_() {
    }

    /**
     * Null on the client, with no owner, or when the UUID does not resolve in this server level;
     * callers pass the result straight into damage sources and the break check.
     */
    private @Nullable Entity ownerEntity() {
        return owner != null && m_9236_() instanceof ServerLevel server ? server.m_8791_(owner) : null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        int age = f_19797_;
        Vec3 c = center();
        // Client branch returns before any server logic, so pull, rip and collapse run only on the
        // server.
        if (m_9236_().f_46443_) {
            // Opening flourish only
            if (age < OPEN) {
                // Ten particles per tick start 3 to 8 blocks out along a random direction and move
                // inward at 0.12 times their radius, e.g. r = 5 gives speed 0.6 toward the centre.
                for (int i = 0; i < 10; i++) {
                    Vec3 d = FireFx.randomUnit(f_19796_);
                    double r = 3.0 + f_19796_.m_188500_() * 5.0;
                    Vec3 p = c.m_82549_(d.m_82490_(r));
                    Vec3 v = d.m_82490_(-r * 0.12);
                    m_9236_().m_7106_(ParticleTypes.f_123789_, p.f_82479_, p.f_82480_, p.f_82481_, v.f_82479_, v.f_82480_, v.f_82481_);
                }
            }
            return;
        }
        ServerLevel server = (ServerLevel) m_9236_();
        if (age == 1) {
            server.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModWeapons.RIFT_OPEN.get(), SoundSource.PLAYERS, 4.0F, 1.0F);
        }
        // Pull runs for every age below 20; rip waits until age 3, leaving a short gap before
        // blocks are torn.
        if (age < OPEN) {
            pull(server, c);
            if (age > 2) {
                rip(server, c);
            }
        } else if (age == OPEN) {
            collapse(server, c);
        } else if (age >= OPEN + AFTER) {
            // Ages 21 to 35 do nothing on the server; removal happens from 36 on.
            this.m_146870_();
        }
    }

    private void pull(ServerLevel server, Vec3 c) {
        Entity owner = ownerEntity();
        // Candidates come from the cube around the centre, excluding other breaches so two
        // breaches never pull on each other.
        for (Entity e : server.m_6249_(this,
                new AABB(c, c).m_82400_(PULL_RADIUS),
                e -> e.m_6084_() && !e.m_5833_() && !(e instanceof SpacetimeBreachEntity))) {
            if (e instanceof Player p && p.m_150110_().f_35935_ && p.m_7500_()) {
                continue; // flying creative players are left alone
            }
            // Distance is measured to the entity's bounding-box centre, so tall mobs are judged by
            // their middle.
            Vec3 to = c.m_82546_(e.m_20191_().m_82399_());
            double d = to.m_82553_();
            if (d > PULL_RADIUS) {
                continue;
            }
            // Loose ground goods drifting close enough are converted and stored in the breach,
            // to be given back once it seals.
            if (d < 1.4 && e instanceof ItemEntity item) {
                WorldTransforms.Transform transform = WorldTransforms.find(
                        item.m_32055_().m_41720_(), WorldTransforms.Mode.CHRONAL);
                if (transform != null) {
                    displaced.add(new ItemStack(transform.output().get(), item.m_32055_().m_41613_()));
                    server.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_, c.f_82481_, 6, 0.2, 0.2, 0.2, 0.1);
                    item.m_146870_();
                    continue;
                }
            }
            // strong near the mouth, gentle at the rim
            double k = 1.0 - d / PULL_RADIUS;
            double strength = 0.10 + 0.60 * k * k;
            // Guards the normalisation against division by a near-zero distance; an entity at the
            // centre gets no directional push.
            Vec3 dir = d > 1e-3 ? to.m_82490_(1.0 / d) : Vec3.f_82478_;
            // Existing velocity is damped to half inside 2 blocks and to 0.85 farther out before
            // the pull is added, so entities at the mouth settle rather than overshoot.
            Vec3 v = e.m_20184_().m_82490_(d < 2.0 ? 0.5 : 0.85).m_82549_(dir.m_82490_(strength));
            e.m_20256_(v);
            e.f_19864_ = true;
            e.f_19789_ = 0.0F;
            // Applies on every tick a living entity stays within 1.6, so the 3 damage repeats each
            // tick.
            if (d < 1.6 && e instanceof LivingEntity) {
                e.m_6469_(server.m_269111_().m_269104_(this, owner), 3.0F); // mouth graze
            }
        }
    }

    private void rip(ServerLevel server, Vec3 c) {
        Entity owner = ownerEntity();
        // Six random samples per tick; a sample that lands on a skipped block is not retried.
        for (int i = 0; i < 6; i++) {
            Vec3 p = c.m_82549_(FireFx.randomUnit(f_19796_).m_82490_(f_19796_.m_188500_() * RIP_RADIUS));
            BlockPos pos = BlockPos.m_274446_(p);
            BlockState state = server.m_8055_(pos);
            // Skips air, blocks holding any fluid, and blocks with a block entity, so containers
            // are never turned into falling blocks.
            if (state.m_60795_() || !state.m_60819_().m_76178_() || server.m_7702_(pos) != null) {
                continue;
            }
            float hardness = state.m_60800_(server, pos);
            // Negative hardness marks unbreakable blocks; the 10.0 cap and the owner-aware
            // canBreak check filter further.
            if (hardness < 0 || hardness > 10.0F || !FireFx.canBreak(server, pos, owner)) {
                continue;
            }
            FallingBlockEntity falling = FallingBlockEntity.m_201971_(server, pos, state);
            falling.f_31943_ = false;
            // Launch velocity is 0.35 along the unit direction to the centre plus 0.25 upward,
            // e.g. a block straight below gets (0, 0.60, 0) and one straight above gets (0, -0.10,
            // 0).
            Vec3 to = c.m_82546_(Vec3.m_82512_(pos)).m_82541_();
            falling.m_20256_(to.m_82490_(0.35).m_82520_(0.0, 0.25, 0.0));
            falling.f_19864_ = true;
        }
    }

    private void collapse(ServerLevel server, Vec3 c) {
        Entity owner = ownerEntity();
        // clear the blocks torn loose near the centre
        for (var f : server.m_45976_(FallingBlockEntity.class, new AABB(c, c).m_82400_(3.0))) {
            f.m_146870_();
        }
        server.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModWeapons.RIFT_COLLAPSE.get(), SoundSource.PLAYERS, 6.0F, 1.0F);
        // Blast of power BLAST (5.0) with TNT-style block interaction, with its damage attributed
        // to this breach and its owner.
        server.m_254877_(this, server.m_269111_().m_269036_(this, owner), null,
                c.f_82479_, c.f_82480_, c.f_82481_, BLAST, false, Level.ExplosionInteraction.TNT);
        server.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_, c.f_82481_, 200, 0.3, 0.3, 0.3, 1.2);
        server.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_, c.f_82481_, 60, 0.2, 0.2, 0.2, 0.6);
        server.m_8767_(ParticleTypes.f_235902_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0);
        // give back the items stored while open
        for (ItemStack stack : displaced) {
            ItemEntity out = new ItemEntity(server, c.f_82479_, c.f_82480_, c.f_82481_, stack);
            out.m_20334_(f_19796_.m_188583_() * 0.08, 0.35, f_19796_.m_188583_() * 0.08);
            out.m_32010_(20);
            out.m_20331_(true);
            server.m_7967_(out);
            server.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_, c.f_82481_, 20, 0.3, 0.3, 0.3, 0.2);
        }
        // Clearing means a save after collapse writes an empty Displaced list.
        displaced.clear();
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // keep it visible from afar
        return distance < 65536.0;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Owner is read only when present, so a tag without it keeps the current value.
        if (tag.m_128403_("Owner")) {
            owner = tag.m_128342_("Owner");
        }
        // Clearing first keeps a reload from appending to stacks already held.
        displaced.clear();
        // 10 is the NBT compound tag type, matching the one compound per stack that the save
        // method writes.
        for (Tag t : tag.m_128437_("Displaced", 10)) {
            displaced.add(ItemStack.m_41712_((CompoundTag) t));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (owner != null) {
            tag.m_128362_("Owner", owner);
        }
        ListTag stored = new ListTag();
        for (ItemStack stack : displaced) {
            stored.add(stack.m_41739_(new CompoundTag()));
        }
        tag.m_128365_("Displaced", stored);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
