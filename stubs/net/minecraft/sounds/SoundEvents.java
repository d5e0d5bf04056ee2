// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod names, registered under their ids.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers only the sounds listed here, when the class loads; Minecraft's SoundEvents registers
 * every vanilla sound.
 */
public final class SoundEvents {
    private static final ResourceKey<Registry<SoundEvent>> REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "sound_event"));
    public static final SoundEvent f_11669_ = register("block.anvil.land");
    public static final SoundEvent f_11671_ = register("block.anvil.place");
    public static final SoundEvent f_11672_ = register("block.anvil.use");
    public static final SoundEvent f_11677_ = register("block.beacon.power_select");
    public static final SoundEvent f_11679_ = register("block.beacon.activate");
    public static final SoundEvent f_11686_ = register("entity.arrow.hit_player");
    public static final SoundEvent f_11705_ = register("entity.generic.explode");
    public static final SoundEvent f_11713_ = register("item.book.page_turn");
    public static final SoundEvent f_11736_ = register("block.beacon.deactivate");
    public static final SoundEvent f_11737_ = register("block.beacon.ambient");
    public static final SoundEvent f_11738_ = register("block.fire.extinguish");
    public static final SoundEvent f_11739_ = register("block.respawn_anchor.charge");
    public static final SoundEvent f_11744_ = register("block.stone_button.click_on");
    public static final SoundEvent f_11745_ = register("block.chain.place");
    public static final SoundEvent f_11783_ = register("item.firecharge.use");
    public static final SoundEvent f_11847_ = register("entity.blaze.shoot");
    public static final SoundEvent f_11852_ = register("entity.enderman.teleport");
    public static final SoundEvent f_11860_ = register("block.end_portal.spawn");
    public static final SoundEvent f_11874_ = register("entity.blaze.hurt");
    public static final SoundEvent f_11896_ = register("entity.wither.ambient");
    public static final SoundEvent f_11913_ = register("entity.lightning_bolt.thunder");
    public static final SoundEvent f_11914_ = register("block.conduit.activate");
    public static final SoundEvent f_11930_ = register("entity.firework_rocket.launch");
    public static final SoundEvent f_11931_ = register("entity.ender_dragon.growl");
    public static final SoundEvent f_11932_ = register("entity.firework_rocket.large_blast");
    public static final SoundEvent f_11936_ = register("entity.generic.burn");
    public static final SoundEvent f_11937_ = register("block.lava.extinguish");
    public static final SoundEvent f_11942_ = register("block.fire.ambient");
    public static final SoundEvent f_11983_ = register("block.iron_door.open");
    public static final SoundEvent f_11985_ = register("block.glass.break");
    public static final SoundEvent f_12011_ = register("block.piston.extend");
    public static final SoundEvent f_12012_ = register("block.piston.contract");
    public static final SoundEvent f_12019_ = register("block.iron_trapdoor.close");
    public static final SoundEvent f_12030_ = register("block.lava.ambient");
    public static final SoundEvent f_12032_ = register("block.lava.pop");
    public static final SoundEvent f_12033_ = register("block.lever.click");
    public static final SoundEvent f_12055_ = register("block.metal.place");
    public static final SoundEvent f_12087_ = register("block.tripwire.click_on");
    public static final SoundEvent f_12088_ = register("block.stone_pressure_plate.click_on");
    public static final SoundEvent f_12089_ = register("item.crossbow.shoot");
    public static final SoundEvent f_12090_ = register("item.trident.thunder");
    public static final SoundEvent f_12200_ = register("entity.bee.loop");
    public static final SoundEvent f_12275_ = register("block.smithing_table.use");
    public static final SoundEvent f_12311_ = register("block.wooden_button.click_on");
    public static final SoundEvent f_12312_ = register("block.metal.hit");
    public static final SoundEvent f_12313_ = register("entity.arrow.hit");
    public static final SoundEvent f_12344_ = register("entity.sheep.shear");
    public static final SoundEvent f_12374_ = register("block.grindstone.use");
    public static final SoundEvent f_12443_ = register("block.wooden_pressure_plate.click_off");
    public static final SoundEvent f_12444_ = register("block.wooden_button.click_off");
    public static final SoundEvent f_12446_ = register("entity.generic.hurt");
    public static final SoundEvent f_12471_ = register("block.note_block.harp");
    public static final SoundEvent f_12473_ = register("entity.tnt.primed");
    public static final SoundEvent f_12522_ = register("block.copper.place");
    public static final SoundEvent f_12524_ = register("block.copper.break");
    public static final SoundEvent f_12563_ = register("entity.wither.spawn");
    public static final SoundEvent f_144231_ = register("item.spyglass.use");
    public static final SoundEvent f_144243_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_144245_ = register("block.amethyst_cluster.place");
    public static final SoundEvent f_276532_ = register("block.respawn_anchor.set_spawn");
    public static final SoundEvent f_276624_ = register("item.brush.brushing.generic");
    public static final Holder.Reference<SoundEvent> f_12209_ = registerHolder("block.note_block.basedrum");
    public static final Holder.Reference<SoundEvent> f_12210_ = registerHolder("block.note_block.bell");
    public static final Holder.Reference<SoundEvent> f_12211_ = registerHolder("block.note_block.chime");
    public static final Holder.Reference<SoundEvent> f_12215_ = registerHolder("block.note_block.hat");
    public static final Holder.Reference<SoundEvent> f_12216_ = registerHolder("block.note_block.pling");
    public static final Holder.Reference<SoundEvent> f_12490_ = registerHolder("ui.button.click");

    private SoundEvents() {
    }

    private static SoundEvent register(String id) {
        ResourceLocation loc = new ResourceLocation("minecraft", id);
        SoundEvent event = SoundEvent.m_262824_(loc);
        ForgeRegistries.SOUND_EVENTS.register(loc, event);
        return event;
    }

    /**
     * Builds its own holder beside the registry entry, where Minecraft returns the holder that the
     * registry itself made.
     */
    private static Holder.Reference<SoundEvent> registerHolder(String id) {
        SoundEvent event = register(id);
        return new Holder.Reference<>(ResourceKey.m_135785_(REGISTRY, event.getLocation()), () -> event);
    }
}
