// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types, and their values for a world's registry.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    private static final Map<ResourceKey<DamageType>, DamageType> VANILLA = new LinkedHashMap<>();

    public static final ResourceKey<DamageType> f_268631_ = key("in_fire", "inFire", 0.1F);
    static final ResourceKey<DamageType> ON_FIRE = key("on_fire", "onFire", 0.0F);
    static final ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt", "lightningBolt", 0.1F);
    static final ResourceKey<DamageType> GENERIC = key("generic", "generic", 0.0F);
    static final ResourceKey<DamageType> MAGIC = key("magic", "magic", 0.0F);
    static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic", "indirectMagic", 0.0F);
    static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack", "player", 0.1F);
    static final ResourceKey<DamageType> EXPLOSION = key("explosion", "explosion", 0.1F);
    static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion", "explosion.player", 0.1F);

    private DamageTypes() {
    }

    /**
     * Keeps only message id and exhaustion; Minecraft's damage types also carry scaling, effects
     * and a death message type.
     */
    private static ResourceKey<DamageType> key(String id, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", id));
        VANILLA.put(key, new DamageType(msgId, exhaustion));
        return key;
    }

    /** Puts the vanilla damage types into a world's damage type registry. */
    public static void bootstrap(Registry<DamageType> registry) {
        VANILLA.forEach(registry::register);
    }
}
