// Stand-in for Minecraft's SpawnerBlockEntity: a mob spawner that remembers which entity type it spawns (it spawns nothing here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class SpawnerBlockEntity extends BlockEntity {
    private EntityType<?> entityType;

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.MOB_SPAWNER, pos, state);
    }

    /**
     * The random argument is ignored in this stub; Minecraft passes it on to the spawner logic.
     */
    public void m_252803_(EntityType<?> type, RandomSource random) {
        this.entityType = type;
        m_6596_();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        entityType = tag.m_128441_("EntityId")
                ? ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("EntityId"))) : null;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Saved under a flat EntityId key here; Minecraft keeps the spawned entity inside a
        // SpawnData compound with the spawner's other settings.
        ResourceLocation key = entityType == null ? null : ForgeRegistries.ENTITY_TYPES.getKey(entityType);
        if (key != null) tag.m_128359_("EntityId", key.toString());
    }
}
