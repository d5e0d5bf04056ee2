/*
 * Draws an animated glow marker at the target of a held seeker launcher, and offers static helpers
 * that start sound objects for missiles, drones and strike missiles. onRenderLevel is registered
 * on the client Forge bus: it finds a target in the player's hands, offsets the pose stack from
 * the camera to it, and emits a beam, a spinning ring, two spreading waves and four spokes into
 * the GLOW buffer.
 */
package fr.talveno.deltatech.weapon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.weapon.DroneEntity;
import fr.talveno.deltatech.weapon.SeekerLauncherItem;
import fr.talveno.deltatech.weapon.SeekerMissileEntity;
import fr.talveno.deltatech.weapon.StrikeMissileEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Client weapon FX hooks (entity sounds, seeker target marker). */
@Mod.EventBusSubscriber(modid = "deltatech", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class WeaponClient {

    private WeaponClient() {}

    /**
     * Wraps the missile in a MissileSound and passes it to m_120367_ of m_91106_; the two helpers
     * below follow the same pattern.
     */
    public static void missileSound(SeekerMissileEntity missile) {
        Minecraft.m_91087_().m_91106_().m_120367_(new MissileSound(missile));
    }

    public static void droneSound(DroneEntity drone) {
        Minecraft.m_91087_().m_91106_().m_120367_(new DroneSound(drone));
    }

    public static void strikeSound(StrikeMissileEntity missile) {
        Minecraft.m_91087_().m_91106_().m_120367_(new StrikeSound(missile));
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage, so this filter draws the marker in only one stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            return;
        }
        Vec3 target = null;
        // A launcher with no target does not end the search, so a launcher in the other hand can
        // still supply one.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof SeekerLauncherItem) {
                target = SeekerLauncherItem.target(stack, mc.f_91073_);
                if (target != null) {
                    break;
                }
            }
        }
        if (target == null) {
            return;
        }
        Vec3 cam = event.getCamera().m_90583_();
        float t = (mc.f_91073_.m_46467_() % 24000L) + event.getPartialTick();
        PoseStack ps = event.getPoseStack();
        ps.m_85836_();
        ps.m_85837_(target.f_82479_ - cam.f_82479_, target.f_82480_ - cam.f_82480_, target.f_82481_ - cam.f_82481_);
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
        Matrix4f m = ps.m_85850_().m_252922_();
        // pulse ranges from 0.2 to 1.0, so the outer beam's width runs from 0.066 to 0.09 and its
        // alpha from 40 to 200.
        float pulse = 0.6f + 0.4f * (float) Math.sin(t * 0.25f);

        // vertical beam marking the target
        VoidFx.beam(glow, m, new Vec3(0, -0.6, 0), new Vec3(0, 28, 0), 0.06 + 0.03 * pulse,
                255, 90, 30, (int) (200 * pulse), 0);
        VoidFx.beam(glow, m, new Vec3(0, -0.6, 0), new Vec3(0, 10, 0), 0.02, 255, 230, 200, 220,
                0);

        ps.m_85836_();
        ps.m_85837_(0, -0.55, 0);
        ps.m_252781_(Axis.f_252436_.m_252977_(t * 3));
        Matrix4f rm = ps.m_85850_().m_252922_();
        VoidFx.ring(glow, rm, 0.55, 0.7, 32, 255, 70, 30, 200, 60);
        for (int k = 0; k < 2; k++) {
            // The two waves are half a cycle apart. At t = 10, k = 0 gives wave 0.3, radius 1.36
            // and alpha 112, while k = 1 gives 0.8, 2.46 and 32, so the rings fade as they spread.
            float wave = (t * 0.03f + k * 0.5f) % 1f;
            double r = 0.7 + wave * 2.2;
            VoidFx.ring(glow, rm, r, r + 0.12, 40, 255, 120, 40, (int) (160 * (1 - wave)), 0);
        }
        for (int k = 0; k < 4; k++) {
            // Each m_85836_ here is matched by an m_85849_: one per spoke inside the loop, then
            // two at the end.
            ps.m_85836_();
            ps.m_252781_(Axis.f_252436_.m_252977_(90 * k));
            Matrix4f tm = ps.m_85850_().m_252922_();
            VoidFx.beam(glow, tm, new Vec3(0.85, 0, 0), new Vec3(1.35, 0, 0), 0.05, 255,
                    200, 120, 220, 220);
            ps.m_85849_();
        }
        ps.m_85849_();
        ps.m_85849_();
        buffers.m_109912_(DeltaRenderTypes.GLOW);
    }
}
