// Stand-in for Minecraft's ThrowableItemProjectile: a thrown projectile carrying an item; it falls, slows and reports hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableItemProjectile extends Projectile {
    private ItemStack item = ItemStack.f_41583_;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    /** Thrown by a shooter: starts just below its eyes, owned by it. */
    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6027_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        m_5602_(shooter);
    }

    @Override
    protected void m_8097_() {
    }

    protected abstract Item m_7881_();

    public void m_37446_(ItemStack stack) {
        this.item = stack.m_41777_();
    }

    /** getItem: the carried item, or the default item when none was set. */
    public ItemStack m_7846_() {
        return item.m_41619_() ? new ItemStack(m_7881_()) : item;
    }

    /** getGravity: the downward speed gained per tick. */
    protected float m_7139_() {
        return 0.03F;
    }

    /**
     * tick: looks along this tick's motion for a block, then for an entity closer than that, and reports
     * the hit (onHit); then moves by the (possibly changed) motion, applies drag (0.8 in water, else 0.99)
     * and gravity.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Level level = m_9236_();
        Vec3 pos = m_20182_();
        Vec3 v = m_20184_();
        HitResult hit = level.m_45547_(new ClipContext(pos, pos.m_82549_(v), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        Vec3 end = hit.m_6662_() != HitResult.Type.MISS ? hit.m_82450_() : pos.m_82549_(v);
        EntityHitResult entityHit = ProjectileUtil.m_37304_(level, this, pos, end,
                m_20191_().m_82369_(v).m_82400_(1.0), this::m_5603_);
        if (entityHit != null) hit = entityHit;
        if (hit.m_6662_() != HitResult.Type.MISS) m_6532_(hit);
        if (m_213877_()) return;
        Vec3 motion = m_20184_();
        Vec3 next = m_20182_().m_82549_(motion);
        double drag = m_20069_() ? 0.8 : 0.99;
        motion = motion.m_82490_(drag);
        if (!m_20068_()) motion = motion.m_82520_(0.0, -m_7139_(), 0.0);
        m_20256_(motion);
        m_146884_(next);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        item = tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_;
    }
}
