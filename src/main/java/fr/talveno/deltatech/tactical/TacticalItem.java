/*
 * Base item for the tactical weapons, together with static helpers. The helpers find and spend
 * ammo, place a muzzle point beside the eye, ray-cast for blocks and for living entities along the
 * look direction, and list living entities crossed by a segment. They also spawn impact particles
 * at a block hit. entityHit builds on blockHit so that entity searches stop at the first solid
 * block. Subclasses can override twoHanded to get a crossbow-hold arm pose on the client.
 */
package fr.talveno.deltatech.tactical;

import fr.talveno.deltatech.item.ModItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

public class TacticalItem extends ModItem {

    public TacticalItem(Item.Properties properties) {
        super(properties);
    }

    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // The re-equip animation plays only when the slot changes or the item itself differs, so
        // count or tag changes on the same item do not replay it.
        return slotChanged || !oldStack.m_150930_(newStack.m_41720_());
    }

    protected boolean twoHanded() {
        return false;
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // twoHanded is read only once, when initializeClient runs, so an override should return a
        // fixed value.
        if (!this.twoHanded()) {
            return;
        }
        consumer.accept(new IClientItemExtensions() {
            public HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) {
                return HumanoidModel.ArmPose.CROSSBOW_HOLD;
            }
        });
    }

    /**
     * Search order is each hand in InteractionHand order, then the f_35974_ list. The first stack
     * matching the item is returned, or the empty stack if none matches.
     */
    public static ItemStack findAmmo(Player player, Item ammo) {
        for (InteractionHand h : InteractionHand.values()) {
            ItemStack s = player.m_21120_(h);
            if (s.m_150930_(ammo)) {
                return s;
            }
        }
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (s.m_150930_(ammo)) {
                return s;
            }
        }
        return ItemStack.f_41583_;
    }

    public static boolean hasAmmo(Player player, Item ammo) {
        // When the abilities flag f_35937_ is set, ammo counts as present without searching.
        return player.m_150110_().f_35937_ || !findAmmo(player, ammo).m_41619_();
    }

    public static boolean consume(Player player, Item ammo) {
        if (player.m_150110_().f_35937_) {
            return true;
        }
        ItemStack s = findAmmo(player, ammo);
        if (s.m_41619_()) {
            // Without ammo, a red message built from the no_ammo key and the ammo's description id
            // is sent, nothing is spent, and false is returned.
            player.m_5661_(Component.m_237110_("message.deltatech.tactical.no_ammo",
                    Component.m_237115_(ammo.m_5524_())).m_130940_(ChatFormatting.RED), true);
            return false;
        }
        // Shrinks the exact stack findAmmo returned, so ammo in a hand is spent before inventory
        // ammo.
        s.m_41774_(1);
        return true;
    }

    public static Vec3 muzzle(Player player, double forward) {
        Vec3 look = player.m_20154_();
        Vec3 right = look.m_82537_(new Vec3(0.0, 1.0, 0.0));
        // When m_82537_ of look and up is shorter than 0.01 (squared length under 1e-4), it falls
        // back to (1, 0, 0) instead of normalizing a near-zero vector.
        right = right.m_82556_() < 1.0E-4 ? new Vec3(1.0, 0.0, 0.0) : right.m_82541_();
        // side flips the 0.3-block sideways shift by the player's main arm. The result is the eye
        // plus forward along the look, plus 0.3 sideways, then 0.24 lower.
        double side = player.m_5737_() == HumanoidArm.RIGHT ? 1.0 : -1.0;
        return player.m_146892_().m_82549_(look.m_82490_(forward)).m_82549_(right.m_82490_(0.3 * side)).m_82520_(0.0, -0.24, 0.0);
    }

    public static void impact(ServerLevel level, BlockHitResult hit, int amount) {
        // Misses return before any block lookup.
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return;
        }
        Vec3 at = hit.m_82450_();
        BlockState state = level.m_8055_(hit.m_82425_());
        // The hit face is turned into a unit normal, and the spawn point is pushed 0.05 outward
        // along it.
        Vec3 n = new Vec3((double) hit.m_82434_().m_122429_(), (double) hit.m_82434_().m_122430_(), (double) hit.m_82434_().m_122431_());
        Vec3 out = at.m_82549_(n.m_82490_(0.05));
        // Block particles are skipped when m_60795_ holds for the hit state; the other two
        // particle kinds still spawn.
        if (!state.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state), out.f_82479_, out.f_82480_, out.f_82481_, amount, 0.08, 0.08, 0.08, 0.2);
        }
        // At least 2 particles of this kind are spawned; e.g. amount 12 gives 4 here plus 4
        // sparks, and amount 3 gives 2 here plus 1 spark.
        level.m_8767_(ParticleTypes.f_123762_, out.f_82479_, out.f_82480_, out.f_82481_, Math.max(2, amount / 3), 0.05, 0.05, 0.05, 0.02);
        for (int i = 0; i < amount / 3; i++) {
            // Each spark direction is the face normal plus Gaussian jitter scaled by 0.6,
            // renormalized, so sparks fan out around the normal.
            Vec3 d = n.m_82520_(level.f_46441_.m_188583_() * 0.6, level.f_46441_.m_188583_() * 0.6, level.f_46441_.m_188583_() * 0.6).m_82541_();
            level.m_8767_(ParticleTypes.f_123797_, out.f_82479_, out.f_82480_, out.f_82481_, 0, d.f_82479_, d.f_82480_, d.f_82481_, 0.6);
        }
    }

    public static BlockHitResult blockHit(Level level, Player player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(range));
        // Casts from the eye to range blocks along the look, stopping at collider shapes and
        // ignoring fluids.
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
    }

    @Nullable
    public static EntityHitResult entityHit(Level level, Player player, double range, float inflate) {
        Vec3 eye = player.m_146892_();
        HitResult block = blockHit(level, player, range);
        // On a block hit, the entity search ends at the hit point, so entities behind a wall are
        // not returned; on a miss it spans the full range.
        Vec3 end = block.m_6662_() == HitResult.Type.MISS ? eye.m_82549_(player.m_20154_().m_82490_(range)) : block.m_82450_();
        // Candidates must be living, pass m_6084_, not be the shooter and fail m_5833_. inflate is
        // passed through as the final argument, and null is returned when nothing qualifies.
        return ProjectileUtil.m_150175_(level, player, eye, end, new AABB(eye, end).m_82400_(1.0),
                e -> e instanceof LivingEntity && e.m_6084_() && e != player && !e.m_5833_(), inflate);
    }

    public static List<LivingEntity> pierce(Level level, Player player, Vec3 from, Vec3 to, double radius) {
        List<LivingEntity> list = new ArrayList<>();
        Vec3 dir = to.m_82546_(from).m_82541_();
        double len = from.m_82554_(to);
        // The broad search box is the segment's bounds grown by radius + 1. Each candidate's own
        // box, grown by radius, must then be crossed by the segment or contain from.
        for (Entity e : level.m_6249_(player, new AABB(from, to).m_82400_(radius + 1.0),
                e -> e instanceof LivingEntity && e.m_6084_() && !e.m_5833_())) {
            AABB box = e.m_20191_().m_82400_(radius);
            if (!box.m_82371_(from, to).isPresent() && !box.m_82390_(from)) {
                continue;
            }
            Vec3 rel = e.m_20191_().m_82399_().m_82546_(from);
            // The box centre's value along dir must lie between 0 and len; e.g. with len 10, a
            // centre at 12 is dropped even if its grown box touches the segment.
            double along = rel.m_82526_(dir);
            if (along >= 0.0 && along <= len) {
                list.add((LivingEntity) e);
            }
        }
        // Sorted ascending by m_20238_ measured from the start point, so the list runs from near
        // to far.
        list.sort(Comparator.comparingDouble(e -> e.m_20238_(from)));
        return list;
    }
}
