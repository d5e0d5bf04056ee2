package fr.talveno.deltatech.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.wireless.WirelessBlockEntity;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The wireless portal: a flat glowing aperture hovering above the block, with a
 * spiral whorl that opens and closes with the block's openness, plus intake
 * (transmitter) or outflow (receiver) effects.
 */
public class WirelessRenderer implements BlockEntityRenderer<WirelessBlockEntity> {

	/** Height of the portal centre above the block origin. */
	private static final double HEIGHT = 1.55D;

	public WirelessRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public void m_6922_(WirelessBlockEntity be, float partialTick, PoseStack poseStack,
			MultiBufferSource buffers, int light, int overlay) {
		// m_58904_() supplies the time t below, so this return must stay ahead of m_85836_ to keep
		// the m_85836_/m_85849_ pair balanced.
		if (be.m_58904_() == null) {
			return;
		}

		boolean transmitter = be.isTransmitter();
		float t = (be.m_58904_().m_46467_() % 24000L) + partialTick;
		float open = be.openness(partialTick);
		Direction facing = be.m_58900_().m_61143_(DeltaEntityBlock.FACING);

		// Transmitters are tinted (90, 220, 255) and receivers (190, 110, 255). Blue is shared,
		// which lets the whorl reuse cb unchanged.
		int cr = transmitter ? 90 : 190;
		int cg = transmitter ? 220 : 110;
		int cb = 255;

		poseStack.m_85836_();
		poseStack.m_85837_(0.5D, HEIGHT, 0.5D);
		// Turn the portal to match the block's facing direction.
		poseStack.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_()));

		Matrix4f m = poseStack.m_85850_().m_252922_();
		VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);

		// The aperture grows with openness and gently swells over time.
		double radius = 0.12D + 0.38D * open;
		// Base radius runs from 0.12 when closed to 0.50 when fully open, and the swell scales it
		// by 0.96 to 1.04. At open 0.5 the radius is 0.31 before the swell.
		float swell = 1.0F + 0.04F * (float) Math.sin(t * 0.2F);
		radius *= swell;

		// Two side beams running up to the aperture rim.
		for (int side = -1; side <= 1; side += 2) {
			// Each beam starts 0.42 to one side on the block top (1.55 - 0.55 = 1.0) and ends just
			// outside the rim. The end dips 0.05 when fully open.
			VoidFx.beam(glow, m,
					new Vec3(side * 0.42D, -0.55D, 0.0D),
					new Vec3(side * (radius + 0.06D), -0.05D * open, 0.0D),
					0.035D, cr, cg, cb, 160, 220);
		}

		// Dark face, lit rim, halo, and a spiral whorl.
		VertexConsumer dark = buffers.m_6299_(DeltaRenderTypes.DARK);
		disc(dark, m, radius, 4, 2, 12, (int) (230.0F * Math.max(0.35F, open)));
		glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
		// The rim is a solid band 0.06 wide. The dark disc drawn before it keeps alpha at least 80
		// (230 × 0.35) even when closed.
		annulus(glow, m, radius, radius + 0.06D, cr, cg, cb, 230, 230);
		// The halo fades to alpha 0 at its outer edge. When closed it is 0.05 wide at alpha 30.
		annulus(glow, m, radius + 0.06D, radius + 0.35D * open + 0.05D, cr, cg, cb, (int) (110.0F * open) + 30, 0);

		// dir flips both the spin and the curl of the arms, so transmitter and receiver whorls
		// turn opposite ways.
		double dir = transmitter ? 1.0D : -1.0D;
		double phase = t * 0.12D * dir;
		int arms = 5;
		for (int k = 0; k < arms; k++) {
			// Five arms sit 2π/5 apart. Each sweeps 2.6 rad from the centre out to the rim in 20
			// strips.
			double a0 = phase + k * Math.PI * 2.0D / arms;
			double prevX = 0.0D;
			double prevY = 0.0D;
			for (int s = 1; s <= 20; s++) {
				double f = s / 20.0D;
				double ang = a0 + f * 2.6D * dir;
				double r = radius * f;
				double x = Math.cos(ang) * r;
				double y = Math.sin(ang) * r;
				double width = 0.012D + 0.05D * f;
				// Transmitter arms fade from about 200 near the centre to 80 at the rim, and
				// receiver arms do the reverse. Both are scaled by 0.3 (closed) to 1.0 (open).
				int alpha = (int) ((transmitter ? (1.0D - f * 0.6D) : (0.4D + f * 0.6D)) * 200.0D * (0.3D + 0.7D * open));
				// Red and green blend from white at the centre to the tint at the rim.
				int wr = (int) (255.0D + (cr - 255) * f);
				int wg = (int) (255.0D + (cg - 255) * f);
				strip(glow, m, prevX, prevY, x, y, width, wr, wg, cb, alpha);
				prevX = x;
				prevY = y;
			}
		}

		// Bright core at the vortex's heart.
		disc(glow, m, radius * 0.22D, 255, 255, 255, (int) (120.0F + 100.0F * open));

		// Once open enough, a transmitter draws energy in, a receiver pours it out.
		if (open > 0.2F) {
			if (transmitter) {
				renderIntake(glow, m, t, open, cr, cg, cb, be);
			} else {
				renderOutflow(glow, m, t, open, cr, cg, cb, be);
			}
		}

		// Must stay paired with m_85836_ at the top.
		poseStack.m_85849_();
	}

	private void renderIntake(VertexConsumer c, Matrix4f m, float t, float open, int r, int g, int b,
			WirelessBlockEntity be) {
		Vec3 center = Vec3.f_82478_;
		Vec3[] sources = {
				new Vec3(-0.35D, -0.55D, 0.35D),
				new Vec3(0.35D, -0.55D, 0.35D),
				new Vec3(-0.35D, -0.55D, -0.35D),
				new Vec3(0.35D, -0.55D, -0.35D)
		};
		// The four sources sit on the block's top corners, 0.35 out and 0.55 below the aperture.
		for (int i = 0; i < sources.length; i++) {
			// A flickering arc between each source corner and the aperture.
			VoidFx.arc(c, m, sources[i], center,
					(long) (t / 2.0F) * 7L + i + be.m_58899_().m_121878_(), 6, 0.18D, 0.012D, r, g, b,
					(int) (120.0F * open));
			// Orbs draw in along it, accelerating into the heart.
			for (int k = 0; k < 3; k++) {
				// Three orbs per source sit a third of a cycle apart, and i × 0.13 staggers the
				// sources. Squaring f makes the approach speed up while the size shrinks from
				// 0.065 to 0.015.
				double f = ((t * 0.045D) + k / 3.0D + i * 0.13D) % 1.0D;
				Vec3 p = sources[i].m_82549_(center.m_82546_(sources[i]).m_82490_(f * f));
				VoidFx.sphere(c, m, p.f_82479_, p.f_82480_, p.f_82481_, 0.05D * (1.0D - f) + 0.015D, 230, 250, 255,
						(int) (220.0F * open), 4, 6);
			}
		}
	}

	private void renderOutflow(VertexConsumer c, Matrix4f m, float t, float open, int r, int g, int b,
			WirelessBlockEntity be) {
		// The seed is fixed per block, so every frame draws the same speeds and offsets and only t
		// moves them. Adding or removing a nextDouble call shifts every later value.
		Random random = new Random(be.m_58899_().m_121878_());
		// Orbs ride a sinusoid out of the aperture and shrink and fade as they drift down.
		int wraiths = 8;
		for (int i = 0; i < wraiths; i++) {
			double speed = 0.03D + random.nextDouble() * 0.02D;
			double f = (t * speed + random.nextDouble()) % 1.0D;
			double side = (i % 2 == 0) ? 1.0D : -1.0D;
			double tx = (random.nextDouble() - 0.5D) * 0.7D;
			double tz = side * (0.2D + random.nextDouble() * 0.2D);
			double x = tx * f;
			// Orbs start at the centre, bow out sideways up to 0.45 mid-path and sink to the block
			// top (y -0.55) at f = 1 before wrapping.
			double z = side * Math.sin(f * Math.PI) * 0.45D + tz * f;
			double y = -0.55D * f * f;
			double size = 0.07D * (1.0D - f * 0.6D);
			int alpha = (int) ((230.0F * open) * (1.0D - f * 0.5D));
			VoidFx.sphere(c, m, x, y, z, size, 240, 220, 255, alpha, 4, 6);
			VoidFx.sphere(c, m, x, y, z, size * 2.2D, r, g, b, (int) (60.0F * open), 4, 6);
		}
		// A few arcs from the aperture down to random points below it.
		for (int i = 0; i < 3; i++) {
			Vec3 end = new Vec3(
					(random.nextDouble() - 0.5D) * 0.8D, -0.55D, (random.nextDouble() - 0.5D) * 0.8D);
			// Arc seeds change every two ticks, with a different multiplier than the intake arcs.
			VoidFx.arc(c, m, Vec3.f_82478_, end,
					(long) (t / 2.0F) * 11L + i + be.m_58899_().m_121878_(), 6, 0.25D, 0.012D, r, g, b,
					(int) (140.0F * open));
		}
		// Pulsing launch ring at the aperture.
		double pulse = (t * 0.06D) % 1.0D;
		// The ring grows from 0.10–0.14 to 0.60–0.64 over about 16.7 ticks (1 / 0.06) while fading
		// out.
		annulus(c, m, 0.1D + pulse * 0.5D, 0.14D + pulse * 0.5D, 255, 255, 255,
				(int) (120.0D * (1.0D - pulse) * open), 0);
	}

	/**
	 * Each of the 32 wedges is written as a quad with the centre repeated, because the render
	 * types take QUADS.
	 */
	private static void disc(VertexConsumer c, Matrix4f m, double radius, int r, int g, int b, int a) {
		int n = 32;
		for (int i = 0; i < n; i++) {
			double a0 = Math.PI * 2.0D * i / n;
			double a1 = Math.PI * 2.0D * (i + 1) / n;
			VoidFx.vertex(c, m, 0.0D, 0.0D, 0.0D, r, g, b, a);
			VoidFx.vertex(c, m, Math.cos(a0) * radius, Math.sin(a0) * radius, 0.0D, r, g, b, a);
			VoidFx.vertex(c, m, Math.cos(a1) * radius, Math.sin(a1) * radius, 0.0D, r, g, b, a);
			VoidFx.vertex(c, m, 0.0D, 0.0D, 0.0D, r, g, b, a);
		}
	}

	/**
	 * Forty quads lie in the XY plane, with alpha ai on the inner edge and ao on the outer.
	 */
	private static void annulus(VertexConsumer c, Matrix4f m, double inner, double outer, int r, int g, int b,
			int ai, int ao) {
		int n = 40;
		for (int i = 0; i < n; i++) {
			double a0 = Math.PI * 2.0D * i / n;
			double a1 = Math.PI * 2.0D * (i + 1) / n;
			VoidFx.vertex(c, m, Math.cos(a0) * inner, Math.sin(a0) * inner, 0.0D, r, g, b, ai);
			VoidFx.vertex(c, m, Math.cos(a1) * inner, Math.sin(a1) * inner, 0.0D, r, g, b, ai);
			VoidFx.vertex(c, m, Math.cos(a1) * outer, Math.sin(a1) * outer, 0.0D, r, g, b, ao);
			VoidFx.vertex(c, m, Math.cos(a0) * outer, Math.sin(a0) * outer, 0.0D, r, g, b, ao);
		}
	}

	/** A flat ribbon of half-width w between two points, lifted slightly in z. */
	private static void strip(VertexConsumer c, Matrix4f m, double x0, double y0, double x1, double y1,
			double w, int r, int g, int b, int a) {
		double dx = x1 - x0;
		double dy = y1 - y0;
		double len = Math.sqrt(dx * dx + dy * dy);
		// Consecutive equal points would divide by zero in the normal below.
		if (len < 1.0E-6D) {
			return;
		}
		// Unit normal times w makes the ribbon 2w wide. The 0.001 z lift keeps it from z-fighting
		// the disc.
		double nx = -dy / len * w;
		double ny = dx / len * w;
		VoidFx.vertex(c, m, x0 - nx, y0 - ny, 0.001D, r, g, b, a);
		VoidFx.vertex(c, m, x0 + nx, y0 + ny, 0.001D, r, g, b, a);
		VoidFx.vertex(c, m, x1 + nx, y1 + ny, 0.001D, r, g, b, a);
		VoidFx.vertex(c, m, x1 - nx, y1 - ny, 0.001D, r, g, b, a);
	}
}
