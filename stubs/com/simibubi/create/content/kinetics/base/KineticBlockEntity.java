// Stand-in for Create's KineticBlockEntity: a block entity on a kinetic network, with its speed, the network's stress and capacity, and behaviours.
package com.simibubi.create.content.kinetics.base;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends BlockEntity {
    private final List<BlockEntityBehaviour> behaviours = new ArrayList<>();
    private boolean initialized;
    /** Rotation speed in rpm; the sign is the direction. */
    protected float speed;
    /** The network's stress (applied) and capacity (provided), in stress units. */
    protected float stress;
    protected float capacity;
    protected boolean overStressed;
    /** This block's share per rpm, as last computed. */
    public float lastStressApplied;
    public float lastCapacityProvided;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        addBehaviours(behaviours);
    }

    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    /** Runs once, on the first tick in a level. */
    public void initialize() {
    }

    /** Called every tick by the block's ticker. */
    public void tick() {
        if (!initialized) {
            initialized = true;
            initialize();
        }
    }

    public float getSpeed() {
        return speed;
    }

    /** Set by whatever drives this block's network (a source, or a test standing in for one). */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getTheoreticalSpeed() {
        return speed;
    }

    /** Whether something already turns this block. */
    public boolean hasSource() {
        return speed != 0;
    }

    /** The network's totals, as the network hands them to each member; over-stressed when stress exceeds capacity. */
    public void setNetworkStress(float stress, float capacity) {
        this.stress = stress;
        this.capacity = capacity;
        this.overStressed = stress > capacity;
        sendData();
    }

    public boolean isOverStressed() {
        return overStressed;
    }

    /** Stress this block applies per rpm. */
    public float calculateStressApplied() {
        lastStressApplied = 0;
        return 0;
    }

    /** Stress capacity this block adds per rpm. */
    public float calculateAddedStressCapacity() {
        lastCapacityProvided = 0;
        return 0;
    }

    /** Lines for the engineer's goggles; true when something was added. */
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return false;
    }

    /** Sends this block entity's client data to the clients. */
    public void sendData() {
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    protected void write(CompoundTag tag, boolean clientPacket) {
        tag.m_128350_("Speed", speed);
        tag.m_128350_("Stress", stress);
        tag.m_128350_("Capacity", capacity);
        tag.m_128379_("OverStressed", overStressed);
        for (BlockEntityBehaviour behaviour : behaviours) behaviour.write(tag, clientPacket);
    }

    protected void read(CompoundTag tag, boolean clientPacket) {
        speed = tag.m_128457_("Speed");
        stress = tag.m_128457_("Stress");
        capacity = tag.m_128457_("Capacity");
        overStressed = tag.m_128471_("OverStressed");
        for (BlockEntityBehaviour behaviour : behaviours) behaviour.read(tag, clientPacket);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        write(tag, false);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        read(tag, false);
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        write(tag, true);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        read(tag, true);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) read(tag, true);
    }
}
