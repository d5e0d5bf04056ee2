// Stand-in for Create's ScrollValueBehaviour: a value box holding an int in a range, saved with its block entity, with a change callback.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import java.util.function.Consumer;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class ScrollValueBehaviour extends BlockEntityBehaviour {
    public int value;
    private final Component label;
    private final CenteredSideValueBoxTransform slot;
    private int min = 0;
    private int max = 1;
    private Consumer<Integer> callback = v -> { };

    public ScrollValueBehaviour(Component label, KineticBlockEntity blockEntity, CenteredSideValueBoxTransform slot) {
        super(blockEntity);
        this.label = label;
        this.slot = slot;
    }

    public void between(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public void withCallback(Consumer<Integer> callback) {
        this.callback = callback;
    }

    public int getValue() {
        return value;
    }

    /** What the player scrolling the box does: clamps to the range and, on a change, saves, syncs and calls back. */
    public void setValue(int newValue) {
        newValue = Math.max(min, Math.min(max, newValue));
        if (newValue == value) return;
        value = newValue;
        callback.accept(newValue);
        blockEntity.m_6596_();
        blockEntity.sendData();
    }

    @Override
    public void write(CompoundTag tag, boolean clientPacket) {
        tag.m_128405_("ScrollValue", value);
    }

    @Override
    public void read(CompoundTag tag, boolean clientPacket) {
        if (tag.m_128441_("ScrollValue")) value = tag.m_128451_("ScrollValue");
    }
}
