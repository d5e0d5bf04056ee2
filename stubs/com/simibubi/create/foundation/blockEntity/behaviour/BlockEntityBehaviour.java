// Stand-in for Create's BlockEntityBehaviour: a reusable part of a kinetic block entity that saves with it.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.nbt.CompoundTag;

public abstract class BlockEntityBehaviour {
    protected final KineticBlockEntity blockEntity;

    protected BlockEntityBehaviour(KineticBlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    public void write(CompoundTag tag, boolean clientPacket) {
    }

    public void read(CompoundTag tag, boolean clientPacket) {
    }
}
