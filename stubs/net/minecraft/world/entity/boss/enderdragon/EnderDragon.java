// Stand-in for Minecraft's EnderDragon: the End's boss, a hostile flying mob with 200 health.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob implements Enemy {
    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        m_20242_(true);
        f_19794_ = true;
    }

    @Override
    public float m_21233_() {
        return 200.0F;
    }
}
