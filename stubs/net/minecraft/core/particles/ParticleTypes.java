// Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds the mod names, registered under their ids.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> f_123794_ = register("block", new ParticleType<>(false));
    public static final SimpleParticleType f_123744_ = register("flame", new SimpleParticleType(false));
    public static final SimpleParticleType f_123745_ = register("soul_fire_flame", new SimpleParticleType(false));
    /**
     * This stub builds every type with false, explosion_emitter included; Minecraft creates
     * explosion_emitter with its limiter-override flag set to true.
     */
    public static final SimpleParticleType f_123747_ = register("explosion_emitter", new SimpleParticleType(false));
    public static final SimpleParticleType f_123748_ = register("happy_villager", new SimpleParticleType(false));
    public static final SimpleParticleType f_123755_ = register("cloud", new SimpleParticleType(false));
    public static final SimpleParticleType f_123756_ = register("lava", new SimpleParticleType(false));
    public static final SimpleParticleType f_123759_ = register("poof", new SimpleParticleType(false));
    public static final SimpleParticleType f_123760_ = register("portal", new SimpleParticleType(false));
    public static final SimpleParticleType f_123762_ = register("smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123769_ = register("dripping_lava", new SimpleParticleType(false));
    public static final SimpleParticleType f_123777_ = register("campfire_signal_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123778_ = register("campfire_cosy_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123789_ = register("end_rod", new SimpleParticleType(false));
    public static final SimpleParticleType f_123796_ = register("firework", new SimpleParticleType(false));
    public static final SimpleParticleType f_123797_ = register("crit", new SimpleParticleType(false));
    public static final SimpleParticleType f_123798_ = register("enchanted_hit", new SimpleParticleType(false));
    public static final SimpleParticleType f_123799_ = register("soul", new SimpleParticleType(false));
    public static final SimpleParticleType f_123804_ = register("falling_lava", new SimpleParticleType(false));
    public static final SimpleParticleType f_123810_ = register("large_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123812_ = register("flash", new SimpleParticleType(false));
    public static final SimpleParticleType f_123813_ = register("explosion", new SimpleParticleType(false));
    public static final SimpleParticleType f_123815_ = register("falling_water", new SimpleParticleType(false));
    public static final SimpleParticleType f_175821_ = register("wax_off", new SimpleParticleType(false));
    public static final SimpleParticleType f_175827_ = register("small_flame", new SimpleParticleType(false));
    public static final SimpleParticleType f_175828_ = register("snowflake", new SimpleParticleType(false));
    public static final SimpleParticleType f_175830_ = register("electric_spark", new SimpleParticleType(false));
    public static final SimpleParticleType f_175834_ = register("dripping_dripstone_lava", new SimpleParticleType(false));
    public static final SimpleParticleType f_235902_ = register("sonic_boom", new SimpleParticleType(false));

    private ParticleTypes() {
    }

    private static <T extends ParticleType<?>> T register(String id, T type) {
        // This stub passes each type to ForgeRegistries.PARTICLE_TYPES under the minecraft
        // namespace when the class loads; Minecraft registers these in its built-in particle
        // registry.
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }
}
