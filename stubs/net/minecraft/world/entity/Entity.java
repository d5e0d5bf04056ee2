// Stand-in for Minecraft's Entity: a thing with a position, rotation, motion and box that lives in a level.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private AABB bb;
    private boolean onGround;
    private RemovalReason removalReason;
    private int remainingFireTicks;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean invisible;
    private boolean shiftKeyDown;
    private CompoundTag persistentData;

    protected final RandomSource f_19796_ = RandomSource.m_216335_(ThreadLocalRandom.current().nextLong());
    protected final SynchedEntityData f_19804_;
    /** noPhysics: the entity passes through blocks. */
    public boolean f_19794_;
    /** fallDistance. */
    public float f_19789_;
    /** tickCount: ticks lived, counted by the entity's own tick. */
    public int f_19797_;
    /** invulnerableTime: ticks left in the window after a hit. */
    public int f_19802_;
    /** hasImpulse. */
    public boolean f_19812_;
    /** hurtMarked: the motion changed and should be sent to clients. */
    public boolean f_19864_;
    /** xo, yo, zo: the position at the start of the current tick. */
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    /** yRotO, xRotO: the rotation at the start of the current tick. */
    public float f_19859_;
    public float f_19860_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = makeBox(Vec3.f_82478_);
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public Level m_9236_() {
        return level;
    }

    /** Moves this entity into another level (used by dimension changes). */
    protected void setLevel(Level level) {
        this.level = level;
    }

    public int m_19879_() {
        return id;
    }

    /** setId: a client copy takes the id of its server entity. */
    public void m_20234_(int id) {
        this.id = id;
    }

    /** getEntityData. */
    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    /** getType. */
    public EntityType<?> m_6095_() {
        return type;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- position, box and rotation

    public float m_20205_() {
        return type == null ? 0.6F : type.width();
    }

    public float m_20206_() {
        return type == null ? 1.8F : type.height();
    }

    public float m_20192_() {
        return m_20206_() * 0.85F;
    }

    private AABB makeBox(Vec3 p) {
        double w = m_20205_() / 2.0;
        return new AABB(p.f_82479_ - w, p.f_82480_, p.f_82481_ - w, p.f_82479_ + w, p.f_82480_ + m_20206_(), p.f_82481_ + w);
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = makeBox(position);
    }

    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** moveTo: places the entity and resets its previous position to the same point. */
    public void m_6027_(double x, double y, double z) {
        m_6034_(x, y, z);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(position);
    }

    public double m_20188_() {
        return position.f_82480_ + m_20192_();
    }

    public Vec3 m_146892_() {
        return new Vec3(m_20185_(), m_20188_(), m_20189_());
    }

    /** getPosition(partialTick): interpolated between the previous and current position. */
    public Vec3 m_20318_(float partialTick) {
        return new Vec3(f_19854_ + (m_20185_() - f_19854_) * partialTick, f_19855_ + (m_20186_() - f_19855_) * partialTick,
                f_19856_ + (m_20189_() - f_19856_) * partialTick);
    }

    public AABB m_20191_() {
        return bb;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public float m_5675_(float partialTick) {
        return partialTick == 1.0F ? yRot : f_19859_ + (yRot - f_19859_) * partialTick;
    }

    /** Unit vector for a pitch and yaw in degrees; yaw 0 faces +Z, pitch 90 faces down. */
    protected static Vec3 viewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public Vec3 m_20154_() {
        return viewVector(xRot, yRot);
    }

    public Vec3 m_20252_(float partialTick) {
        if (partialTick == 1.0F) return m_20154_();
        return viewVector(f_19860_ + (xRot - f_19860_) * partialTick, f_19859_ + (yRot - f_19859_) * partialTick);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20238_(Vec3 p) {
        return m_20275_(p.f_82479_, p.f_82480_, p.f_82481_);
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.m_20182_());
    }

    /** pick: the block hit along the view, up to distance. */
    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        Vec3 from = m_146892_();
        Vec3 to = from.m_82549_(m_20252_(partialTick).m_82490_(distance));
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // ---- motion

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 v) {
        deltaMovement = v;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    /** push: adds to the motion. */
    public void m_5997_(double x, double y, double z) {
        deltaMovement = deltaMovement.m_82520_(x, y, z);
        f_19812_ = true;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /**
     * Moves by delta, axis by axis (Y, then X, then Z), stopping against whatever the level reports
     * as colliding; sets onGround and the collision flags. With noPhysics it moves freely.
     */
    protected void move(Vec3 delta) {
        if (f_19794_) {
            m_146884_(position.m_82549_(delta));
            return;
        }
        AABB box = bb;
        double dy = clampAxis(box, 0, delta.f_82480_, 0);
        box = box.m_82386_(0, dy, 0);
        double dx = clampAxis(box, delta.f_82479_, 0, 0);
        box = box.m_82386_(dx, 0, 0);
        double dz = clampAxis(box, 0, 0, delta.f_82481_);
        boolean verticalCollision = dy != delta.f_82480_;
        onGround = verticalCollision && delta.f_82480_ < 0;
        m_6034_(position.f_82479_ + dx, position.f_82480_ + dy, position.f_82481_ + dz);
        Vec3 v = deltaMovement;
        deltaMovement = new Vec3(dx != delta.f_82479_ ? 0 : v.f_82479_, verticalCollision ? 0 : v.f_82480_,
                dz != delta.f_82481_ ? 0 : v.f_82481_);
        if (onGround) f_19789_ = 0.0F;
        else if (dy < 0) f_19789_ -= (float) dy;
        if (onGround && level != null) {
            // stepOn: the block the entity stands on (0.2 below its feet) reacts to it.
            BlockPos on = BlockPos.m_274561_(position.f_82479_, position.f_82480_ - 0.2, position.f_82481_);
            var state = level.m_8055_(on);
            state.m_60734_().m_141947_(level, on, state, this);
        }
    }

    /** The part of one axis move (only one of x, y, z non-zero) that stays free of collisions. */
    private double clampAxis(AABB box, double x, double y, double z) {
        double d = x + y + z;
        if (d == 0 || level == null || level.m_45772_(box.m_82386_(x, y, z))) return d;
        double lo = 0, hi = 1;
        for (int i = 0; i < 12; i++) {
            double mid = (lo + hi) / 2;
            if (level.m_45772_(box.m_82386_(x * mid, y * mid, z * mid))) lo = mid;
            else hi = mid;
        }
        return d * lo;
    }

    // ---- ticking and removal

    public void m_8119_() {
        baseTick();
    }

    /** Advances the tick count, remembers the previous position/rotation and burns down the fire timer. */
    protected void baseTick() {
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        if (remainingFireTicks > 0) {
            if (m_20069_()) {
                remainingFireTicks = 0;
            } else {
                if (!m_5825_() && remainingFireTicks % 20 == 0 && level != null && !level.f_46443_) {
                    m_6469_(level.m_269111_().onFire(), 1.0F);
                }
                remainingFireTicks--;
            }
        }
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    /** Clears the removal mark (an entity moved into another level). */
    protected void unsetRemoved() {
        removalReason = null;
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean m_142391_() {
        return removalReason == null || removalReason == RemovalReason.UNLOADED_TO_CHUNK;
    }

    // ---- flags

    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean m_20147_() {
        return invulnerable;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_20159_() {
        return false;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_6097_() {
        return true;
    }

    /** Rendered within 64 times its average box edge. */
    public boolean m_6783_(double distanceSqr) {
        double d = (2.0 * m_20205_() + m_20206_()) / 3.0 * 64.0;
        return distanceSqr < d * d;
    }

    public boolean m_20310_(int level) {
        return false;
    }

    // ---- fire and fluids

    public boolean m_5825_() {
        return type != null && type.fireImmune();
    }

    public void m_20254_(int seconds) {
        int ticks = seconds * 20;
        if (remainingFireTicks < ticks) remainingFireTicks = ticks;
    }

    public void m_7311_(int ticks) {
        remainingFireTicks = ticks;
    }

    public int m_20094_() {
        return remainingFireTicks;
    }

    public boolean m_20069_() {
        return level != null && level.m_6425_(m_20183_()).m_76152_().m_205067_(FluidTags.f_13131_);
    }

    public boolean m_20072_() {
        return m_20069_();
    }

    public boolean m_20077_() {
        return level != null && level.m_6425_(m_20183_()).m_76152_().m_205067_(FluidTags.f_13132_);
    }

    /** spawnAtLocation: drops the stack as an item at this entity's feet (server only); null if nothing dropped. */
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level == null || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack);
        item.m_32010_(10);
        level.m_7967_(item);
        return item;
    }

    // ---- damage

    /** hurt: a plain entity only reports whether it could be damaged; living entities lose health. */
    public boolean m_6469_(DamageSource source, float amount) {
        return !invulnerable && !m_213877_();
    }

    /** Struck by lightning: set on fire and hurt. */
    public void m_8038_(ServerLevel level, LightningBolt bolt) {
        m_20254_(8);
        m_6469_(level.m_269111_().lightningBolt(), 5.0F);
    }

    // ---- networking and saving

    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " @ " + m_20185_() + ", " + m_20186_() + ", " + m_20189_() + "]";
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
