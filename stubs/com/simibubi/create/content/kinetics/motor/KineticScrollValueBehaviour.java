// Stand-in for Create's KineticScrollValueBehaviour: the scroll value box of a motor's speed (rpm, sign is the direction).
package com.simibubi.create.content.kinetics.motor;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.CenteredSideValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import net.minecraft.network.chat.Component;

public class KineticScrollValueBehaviour extends ScrollValueBehaviour {
    public KineticScrollValueBehaviour(Component label, KineticBlockEntity blockEntity, CenteredSideValueBoxTransform slot) {
        super(label, blockEntity, slot);
    }
}
