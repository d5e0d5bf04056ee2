/*
 * Implements a flamethrower held in both hands that fires while the use button is held. Each
 * server tick of use spends one unit from an integer "Fuel" value in the stack's tag. When the
 * tank is empty, refuel refills it from a rocket fuel item, or for free for a creative player. The
 * ticks elapsed since use began drive a staggered schedule: a burn cone and tip particles every 2
 * ticks, ground ignition every 5, a flame glob every 6 and a roar every 20. On the client, use
 * ticks only draw particles, and a small pilot flame flickers while the item is held but not
 * fired.
 */
package fr.talveno.deltatech.tactical;

import fr.talveno.deltatech.registry.ModItems;
import fr.talveno.deltatech.weapon.FireFx;
import fr.talveno.deltatech.weapon.FlameGlobEntity;
import fr.talveno.deltatech.weapon.ModWeapons;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Lance-flammes à tenir à deux mains : jet de flamme continu et globes incendiaires. */
public class FlamethrowerItem extends TacticalItem {

    /**
     * One rocket fuel item fills the tank to this many units. At one unit per server use tick,
     * that is 200 ticks, or 10 seconds at 20 ticks per second.
     */
    public static final int FUEL_PER_CANISTER = 200;

    public FlamethrowerItem(Properties props) {
        super(props);
    }

    /**
     * Reads the "Fuel" integer from the stack's tag; a stack that was never filled reads 0.
     */
    private static int fuel(ItemStack stack) {
        return stack.m_41784_().m_128451_("Fuel");
    }

    /** Recharge en consommant un carburant de fusée. Créatif : réservoir infini. */
    private static boolean refuel(Player player, ItemStack stack) {
        // Refills only when the tank is empty, so a canister is never spent while fuel remains.
        if (fuel(stack) > 0) return true;
        // The creative flag fills the tank silently without consuming anything.
        if (player.m_150110_().f_35937_) {
            stack.m_41784_().m_128405_("Fuel", FUEL_PER_CANISTER);
            return true;
        }
        // A rocket fuel item is taken from the inventory only in this branch, and the refill sound
        // plays for everyone nearby. If none can be taken, false makes the use tick stop firing.
        if (consume(player, ModItems.ROCKET_FUEL.get())) {
            stack.m_41784_().m_128405_("Fuel", FUEL_PER_CANISTER);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11783_, SoundSource.PLAYERS, 0.8f, 1.2f);
            return true;
        }
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Use is refused only when all three hold: the tank is empty, the player is not creative
        // and no rocket fuel is carried. The red notice is sent from the server only, as an
        // action-bar message.
        if (fuel(stack) <= 0 && !player.m_150110_().f_35937_
            && !hasAmmo(player, ModItems.ROCKET_FUEL.get())) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237110_("message.deltatech.tactical.no_ammo",
                    Component.m_237115_(ModItems.ROCKET_FUEL.get().m_5524_()))
                    .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        // Use then runs until the button is released, because the use duration is 72000 ticks,
        // about one hour.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    protected boolean twoHanded() {
        return true;
    }

    @Override
    public void m_5929_(Level level, LivingEntity living, ItemStack stack, int remaining) {
        if (!(living instanceof Player player)) return;
        // remaining counts down from the 72000 duration, so elapsed rises by one each tick. For
        // example, remaining 71990 gives elapsed 10, and every periodic effect below is keyed on
        // elapsed modulo some period.
        int elapsed = m_8105_(stack) - remaining;
        Vec3 dir = player.m_20154_();
        Vec3 muzzle = muzzle(player, 1.1);

        // The client only draws smoke every other tick and returns; fuel, damage and fire are all
        // handled on the server.
        if (level.f_46443_) {
            if (elapsed % 2 == 0)
                level.m_7106_(ParticleTypes.f_123762_, muzzle.f_82479_, muzzle.f_82480_ + 0.05, muzzle.f_82481_,
                    dir.f_82479_ * 0.05, 0.03, dir.f_82481_ * 0.05);
            return;
        }
        if (!(level instanceof ServerLevel sl)) return;
        // With no fuel to be had, use ends here.
        if (!refuel(player, stack)) { player.m_5810_(); return; }
        // refuel has just ensured at least one unit, so this never goes below zero: a fresh tank
        // goes from 200 to 199 on its first tick.
        stack.m_41784_().m_128405_("Fuel", fuel(stack) - 1);

        // Jet de flamme : nappe dense + perles de noyau incandescent dans l'axe
        FireFx.jet(sl, muzzle, dir, 9, 0.12, 0.5, 0.95);
        FireFx.jet(sl, muzzle.m_82549_(dir.m_82490_(0.3)), dir, 3, 0.05, 0.9, 1.1);

        // Souffle ardent tous les 2 ticks (portée tactique ~7,5m)
        if (elapsed % 2 == 0) {
            // The cone starts at eye height and reaches 7.5 blocks. The tip is where the same
            // 7.5-block ray hits a block, or the full-range point along the look direction if it
            // hits nothing.
            FireFx.burnCone(sl, player, player, player.m_146892_(), dir, 7.5, 0.40, 0.22, 2f, 5);
            BlockHitResult bhr = blockHit(level, player, 7.5);
            Vec3 tip = bhr.m_6662_() == HitResult.Type.BLOCK ? bhr.m_82450_()
                : player.m_146892_().m_82549_(dir.m_82490_(7.5));
            sl.m_8767_(ParticleTypes.f_123755_, tip.f_82479_, tip.f_82480_ + 0.4, tip.f_82481_, 2, 0.4, 0.3, 0.4, 0.02);
            // Adds an extra tip particle on about one tick in three.
            if (sl.f_46441_.m_188503_(3) == 0)
                sl.m_8767_(ParticleTypes.f_123756_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 1, 0.3, 0.2, 0.3, 0.0);
        }
        // Propagation du feu sur le terrain (tous les 5 ticks)
        if (elapsed % 5 == 0) {
            BlockHitResult bhr = blockHit(level, player, 7.5);
            // Ignites the neighbour on the struck face's side, not the struck block itself.
            if (bhr.m_6662_() == HitResult.Type.BLOCK)
                FireFx.ignite(sl, bhr.m_82425_().m_121945_(bhr.m_82434_()));
        }
        // Globe de flamme projeté tous les 6 ticks
        if (elapsed % 6 == 3) {
            // The glob's velocity is the look direction scattered by 0.08, then scaled to 0.75. It
            // spawns 0.6 blocks ahead of the muzzle.
            Vec3 vel = FireFx.spread(dir, 0.08, sl.f_46441_).m_82490_(0.75);
            sl.m_7967_(FlameGlobEntity.create(sl, muzzle.m_82549_(dir.m_82490_(0.6)), vel, player));
        }
        // Pulsation sonore
        if (elapsed % 20 == 0)
            sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModWeapons.FLAME_ROAR.get(), SoundSource.PLAYERS, 0.9f, 0.9f + level.f_46441_.m_188501_() * 0.2f);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity living, int remaining) {
        // Releasing the button plays a short, higher-pitched sound from the server.
        if (!level.f_46443_)
            level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(),
                SoundEvents.f_11937_, SoundSource.PLAYERS, 0.5f, 1.6f);
    }

    // Petite flamme de veilleuse au canon quand l'arme est en main sans être utilisée
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean inHand) {
        // Runs on the client only, for a player holding the item who is not using it, and on
        // roughly one tick in three.
        if (!level.f_46443_ || !inHand || !(entity instanceof Player player)) return;
        if (player.m_6117_() || level.f_46441_.m_188503_(3) != 0) return;
        Vec3 p = muzzle(player, 1.1);
        level.m_7106_(ParticleTypes.f_175834_, p.f_82479_, p.f_82480_ - 0.06, p.f_82481_, 0, 0.004, 0);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tips, TooltipFlag flag) {
        super.m_7373_(stack, level, tips, flag);
        // Shows the current fuel against the canister size, e.g. 150 / 200.
        tips.add(Component.m_237110_("tooltip.deltatech.flamethrower.fuel", fuel(stack), FUEL_PER_CANISTER)
            .m_130940_(ChatFormatting.GOLD));
    }
}
