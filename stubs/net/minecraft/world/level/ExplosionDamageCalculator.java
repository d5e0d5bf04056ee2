// Stand-in for Minecraft's ExplosionDamageCalculator: custom explosion rules (the stand-in uses the plain rules).
package net.minecraft.world.level;

public class ExplosionDamageCalculator {
}
