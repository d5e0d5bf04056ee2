// Stand-in for Minecraft's SoundType: the sound set of a block (sound does nothing here).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56742_ = new SoundType();
    public static final SoundType f_56743_ = new SoundType();
    public static final SoundType f_56744_ = new SoundType();
    public static final SoundType f_56725_ = new SoundType();
    public static final SoundType f_56729_ = new SoundType();
    public static final SoundType f_154654_ = new SoundType();
    public static final SoundType f_154677_ = new SoundType();

    private SoundType() {
    }
}
