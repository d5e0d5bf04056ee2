/*
 * Keeps a marked target on the launcher's stack tag as TX, TY and TZ doubles plus a Dim string.
 * target() reads the mark back and returns null when it was set in another dimension. A use splits
 * three ways: crouching at a block writes the mark, crouching at anything else clears it, and a
 * normal use fires. Firing takes the mark, or aimPoint() when there is none, finds ammo through
 * findAmmo(), spawns SeekerMissileEntity.launch on the server, removes one missile outside
 * creative, then sets a COOLDOWN-tick cooldown and pushes the player back. The presence of TX
 * alone also drives the boolean override and the tooltip.
 */
package fr.talveno.deltatech.weapon;

import fr.talveno.deltatech.item.ModItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Seeker Launcher — crouch-right-click a block to mark it, crouch-right-click
 * the air to clear the mark. A plain right-click fires one missile toward the
 * mark, consuming a Seeker Missile unless in creative.
 */
public class SeekerLauncherItem extends ModItem {

    /**
     * Length of the look ray used both for marking and by aimPoint. When the ray misses, the
     * fallback aims at half this distance, 128 blocks.
     */
    public static final double RANGE = 256.0;
    public static final int COOLDOWN = 25;

    public SeekerLauncherItem(Properties props) {
        super(props);
    }

    @Nullable
    public static Vec3 target(ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_("TX")) return null;
        // Compares the current dimension's id string with the stored Dim, so a mark made in one
        // dimension yields null in another. Firing there falls back to aimPoint without erasing
        // the mark.
        if (!level.m_46472_().m_135782_().toString().equals(tag.m_128461_("Dim"))) return null;
        return new Vec3(tag.m_128459_("TX"), tag.m_128459_("TY"), tag.m_128459_("TZ"));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player.m_6144_()) { // crouch → mark / clear
            HitResult hit = player.m_19907_(RANGE, 1.0F, false);
            if (hit.m_6662_() != HitResult.Type.BLOCK) {
                // The mark is removed, and the message shown, only when one exists and only on the
                // server. Otherwise a crouch at the air does nothing.
                if (!level.f_46443_ && stack.m_41782_() && stack.m_41783_().m_128441_("TX")) {
                    CompoundTag tag = stack.m_41783_();
                    tag.m_128473_("TX"); tag.m_128473_("TY"); tag.m_128473_("TZ"); tag.m_128473_("Dim");
                    player.m_5661_(Component.m_237115_("message.deltatech.launcher.cleared")
                            .m_130940_(ChatFormatting.GRAY), true);
                }
                return InteractionResultHolder.m_19092_(stack, level.f_46443_);
            }
            if (!level.f_46443_) {
                BlockHitResult bhit = (BlockHitResult) hit;
                // Moves the hit point 0.6 along the direction of the hit face. For example, a hit
                // on a top face at y = 64.0 is stored as y = 64.6, just outside the block rather
                // than on its surface.
                Vec3 at = bhit.m_82450_().m_82549_(Vec3.m_82528_(bhit.m_82434_().m_122436_()).m_82490_(0.6));
                CompoundTag tag = stack.m_41784_();
                tag.m_128347_("TX", at.f_82479_);
                tag.m_128347_("TY", at.f_82480_);
                tag.m_128347_("TZ", at.f_82481_);
                tag.m_128359_("Dim", level.m_46472_().m_135782_().toString());
                // The coordinates are floored, not truncated, so a stored x of -3.4 is shown as
                // -4.
                player.m_5661_(Component.m_237110_("message.deltatech.launcher.marked",
                        (int) Math.floor(at.f_82479_), (int) Math.floor(at.f_82480_), (int) Math.floor(at.f_82481_))
                        .m_130940_(ChatFormatting.GOLD), true);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ModWeapons.CHARGE_BEEP.get(), SoundSource.PLAYERS, 0.8F, 1.8F);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        // A null result covers both cases, no mark and a mark from another dimension.
        Vec3 target = target(stack, level);
        if (target == null) {
            // no marked target — aim at the point along the look ray instead
            target = aimPoint(player, RANGE);
        }
        ItemStack ammo = findAmmo(player);
        // This check runs on both sides, so the client also returns a failure without playing the
        // recoil. Only the server sends the message.
        if (ammo.m_41619_() && !player.m_150110_().f_35937_) {
            if (!level.f_46443_) player.m_5661_(Component.m_237115_("message.deltatech.launcher.no_ammo")
                    .m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!level.f_46443_) {
            level.m_7967_(SeekerMissileEntity.launch(level, player, target));
            // Shrinks the live stack that findAmmo returned from the player's hands or inventory,
            // so the missile leaves the inventory directly.
            if (!player.m_150110_().f_35937_) ammo.m_41774_(1);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModWeapons.LAUNCHER_FIRE.get(), SoundSource.PLAYERS, 1.6F, 0.95F + level.f_46441_.m_188501_() * 0.1F);
        }
        // The cooldown and recoil run on both sides. The recoil uses -0.15 times each horizontal
        // look component plus 0.02 upward; looking along +x gives (-0.15, 0.02, 0).
        player.m_36335_().m_41524_(this, COOLDOWN);
        Vec3 look = player.m_20154_();
        player.m_5997_(-look.f_82479_ * 0.15, 0.02, -look.f_82481_ * 0.15);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /**
     * A block hit gets the same 0.6 face offset used when marking. A miss returns a point half the
     * range ahead of the eyes, so a range of 256 aims 128 blocks along the look vector.
     */
    public static Vec3 aimPoint(Player player, double range) {
        HitResult hit = player.m_19907_(range, 1.0F, false);
        if (hit instanceof BlockHitResult bhit && hit.m_6662_() == HitResult.Type.BLOCK) {
            return bhit.m_82450_().m_82549_(Vec3.m_82528_(bhit.m_82434_().m_122436_()).m_82490_(0.6));
        }
        return player.m_146892_().m_82549_(player.m_20154_().m_82490_(range * 0.5));
    }

    /**
     * Checks the hands in the enum's order first, then the main inventory list, and returns the
     * first matching stack. When nothing matches it returns the shared empty stack, which the
     * caller detects as empty.
     */
    private static ItemStack findAmmo(Player player) {
        for (InteractionHand h : InteractionHand.values()) {
            ItemStack s = player.m_21120_(h);
            if (s.m_150930_(ModWeapons.SEEKER_MISSILE.get())) return s;
        }
        for (ItemStack s : player.m_150109_().f_35974_) if (s.m_150930_(ModWeapons.SEEKER_MISSILE.get())) return s;
        return ItemStack.f_41583_;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    /**
     * True whenever TX is present, even when the mark belongs to another dimension and target()
     * would return null.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128441_("TX");
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        CompoundTag tag = stack.m_41783_();
        // Like the boolean override above, this ignores Dim, so a mark from another dimension is
        // still shown as the target.
        if (tag == null || !tag.m_128441_("TX")) {
            tooltip.add(Component.m_237115_("tooltip.deltatech.launcher.no_target").m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        tooltip.add(Component.m_237110_("tooltip.deltatech.launcher.target",
                (int) Math.floor(tag.m_128459_("TX")),
                (int) Math.floor(tag.m_128459_("TY")),
                (int) Math.floor(tag.m_128459_("TZ"))).m_130940_(ChatFormatting.GOLD));
    }
}
