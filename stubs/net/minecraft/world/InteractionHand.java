// Stand-in for Minecraft's InteractionHand: the hand a use action is made with.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
