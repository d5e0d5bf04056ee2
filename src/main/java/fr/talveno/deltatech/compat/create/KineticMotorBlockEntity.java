package fr.talveno.deltatech.compat.create;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.motor.KineticScrollValueBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import fr.talveno.deltatech.common.ModEnergyStorage;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

/**
 * A kinetic-network *source* whose speed is player-configurable (via the value
 * box on the sides away from the shaft). While running it generates the set
 * speed and consumes FE every tick; the draw scales with the network load
 * (never below IDLE_LOAD). It stops on a redstone signal or when out of power.
 */
public class KineticMotorBlockEntity extends GeneratingKineticBlockEntity {

    /**
     * Speed is 16 rpm at placement. Any value from -256 to 256 can be set.
     */
    public static final int DEFAULT_SPEED = 16;
    public static final int MAX_SPEED = 256;
    /** Stress-capacity provided per rpm set. With MAX_SPEED this reaches 4096 SU. */
    public static final float CAPACITY_PER_RPM = 16f;
    /** Stress units powered per Forge Energy consumed per tick. */
    public static final float SU_PER_FE = 3f;
    /** Minimum load factor used for the FE cost. */
    public static final float IDLE_LOAD = 0.1f;
    public static final int BUFFER = 200_000;
    public static final int MAX_INPUT = 32_768;

    /**
     * Mirrors the dynamo's storage with input and output swapped: accepts up to MAX_INPUT per
     * transfer and gives nothing out.
     */
    private final ModEnergyStorage energy =
            new ModEnergyStorage(BUFFER, MAX_INPUT, 0, this::m_6596_);
    private LazyOptional<IEnergyStorage> energyCap = LazyOptional.of(() -> energy);

    /** Player-set target speed (-MAX_SPEED..MAX_SPEED). Used directly as the generated speed. */
    public ScrollValueBehaviour targetSpeed;
    /** Whether the motor is currently powered and generating. */
    private boolean running;
    /** FE consumed this tick (display only). */
    private int consumed;

    public KineticMotorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super((BlockEntityType) type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        // targetSpeed stays null until this runs, which is why getGeneratedSpeed and cost check
        // for null.
        targetSpeed = new KineticScrollValueBehaviour(
                Component.m_237115_("deltatech.create.motor_speed"), this,
                new CenteredSideValueBoxTransform((state, dir) ->
                        // the player configures the sides NOT facing the shaft
                        dir != state.m_61143_(KineticMotorBlock.FACING)));
        targetSpeed.between(-MAX_SPEED, MAX_SPEED);
        targetSpeed.value = DEFAULT_SPEED;
        // Every change re-injects speed into the network immediately rather than on the next tick.
        targetSpeed.withCallback(value -> this.updateGeneratedRotation());
        behaviours.add(targetSpeed);
    }

    @Override
    public void initialize() {
        super.initialize();
        // claim the network when there is no source, or when our speed is above the current one
        if (!this.hasSource() || this.getGeneratedSpeed() > this.getTheoreticalSpeed()) {
            this.updateGeneratedRotation();
        }
    }

    /** Inject exactly the player-set speed (with the facing-derived direction), or stop while idle. */
    @Override
    public float getGeneratedSpeed() {
        // Returns 0 once the state is no longer a motor, since FACING would not be readable from
        // it.
        if (!this.running || this.targetSpeed == null || !(this.m_58900_().m_60734_() instanceof KineticMotorBlock))
            return 0;
        return GeneratingKineticBlockEntity.convertToDirection(this.targetSpeed.getValue(),
                this.m_58900_().m_61143_(KineticMotorBlock.FACING));
    }

    @Override
    public float calculateAddedStressCapacity() {
        // This is a per-rpm capacity that Create scales by speed, so 256 rpm provides 256 × 16 =
        // 4096 SU.
        this.lastCapacityProvided = CAPACITY_PER_RPM;
        return CAPACITY_PER_RPM;
    }

    @Override
    public float calculateStressApplied() {
        this.lastStressApplied = 0;   // a source applies no negative stress itself
        return 0;
    }

    /**
     * Full-speed cost with an idle-load floor: if the provided capacity is far
     * above the stress the network actually carries, the draw scales down
     * (never below IDLE_LOAD).
     */
    public int cost() {
        int rpm = this.targetSpeed == null ? 0 : Math.abs(this.targetSpeed.getValue());
        if (rpm == 0) return 0;   // a source set to 0 injects nothing, so it costs nothing
        // While the motor is not running, load is 1, so the restart check in tick uses the
        // full-load cost.
        float load = (this.running && this.capacity > 0)
                ? Mth.m_14036_(this.stress / this.capacity, IDLE_LOAD, 1f)
                : 1f;
        // At 16 rpm and full load the cost is ceil(16 × 16 / 3) = ceil(85.3) = 86 FE/tick. At the
        // 0.1 floor it is ceil(8.53) = 9. Any nonzero speed costs at least 1.
        return Math.max(1, Mth.m_14167_(CAPACITY_PER_RPM * rpm * load / SU_PER_FE));
    }

    @Override
    public void tick() {
        super.tick();
        if (this.f_58857_ == null || this.f_58857_.f_46443_) return;

        boolean blocked = this.f_58857_.m_276867_(this.f_58858_);
        // Recomputed every tick so the draw follows the current network load.
        int cost = this.cost();

        // A restart needs 20 × the full-load cost in store. At 256 rpm that is ceil(4096 / 3) =
        // 1366, so 27,320 FE.
        if (this.running) {
            // stop on a redstone signal, a zero speed setting or lack of power
            if (blocked || cost == 0 || !this.energy.consumeInternal(cost)) {
                this.setRunning(false);
            } else if (this.consumed != cost) {
                this.consumed = cost;
                this.sendData();
            }
        } else if (!blocked && cost > 0 && this.energy.getEnergyStored() >= cost * 20) {
            // hysteresis: only (re)start once a full second is buffered
            this.setRunning(true);
        }
    }

    private void setRunning(boolean value) {
        // running must be set before updateGeneratedRotation and cost(), since getGeneratedSpeed
        // and the load term both read it.
        this.running = value;
        this.consumed = value ? this.cost() : 0;
        this.updateGeneratedRotation();
    }

    public boolean isRunning() { return this.running; }
    public int getConsumed() { return this.consumed; }
    public ModEnergyStorage getEnergy() { return this.energy; }

    @Override
    protected void write(CompoundTag tag, boolean clientPacket) {
        super.write(tag, clientPacket);
        tag.m_128405_("Energy", this.energy.getEnergyStored());
        // Saved so a reloaded motor keeps turning without first refilling the restart buffer.
        tag.m_128379_("Running", this.running);
        tag.m_128405_("Consumed", this.consumed);
    }

    @Override
    protected void read(CompoundTag tag, boolean clientPacket) {
        super.read(tag, clientPacket);
        this.energy.setEnergy(tag.m_128451_("Energy"));
        this.running = tag.m_128471_("Running");
        this.consumed = tag.m_128451_("Consumed");
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        tooltip.add(Component.m_237113_("    ").m_7220_(Component.m_237115_("deltatech.create.motor_stats")));
        if (this.running) {
            tooltip.add(Component.m_237113_("     ").m_7220_(Component.m_237110_("deltatech.create.usage", String.format("%,d", this.consumed))
                    .m_130940_(ChatFormatting.GOLD)));
        } else {
            tooltip.add(Component.m_237113_("     ").m_7220_(Component.m_237115_(
                            this.f_58857_ != null && this.f_58857_.m_276867_(this.f_58858_) ? "deltatech.create.stopped" : "deltatech.create.no_power")
                    .m_130940_(ChatFormatting.RED)));
        }
        tooltip.add(Component.m_237113_("     ").m_7220_(Component.m_237110_("deltatech.create.stored",
                        String.format("%,d", this.energy.getEnergyStored()), String.format("%,d", BUFFER))
                .m_130940_(ChatFormatting.GRAY)));
        return true;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Same side rule as the dynamo: any face except the shaft, or null, reaches the buffer,
        // which only takes input.
        if (cap == ForgeCapabilities.ENERGY && (side == null || side != this.m_58900_().m_61143_(KineticMotorBlock.FACING))) {
            return this.energyCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        this.energyCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // A fresh LazyOptional replaces the invalidated one.
        this.energyCap = LazyOptional.of(() -> this.energy);
    }
}
