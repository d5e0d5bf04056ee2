/*
 * Static drawing helpers that turn shapes into coloured vertices, each passed through the caller's
 * matrix into the caller's consumer. Every shape goes through vertex, and each emits its vertices
 * in groups of four to fit quad-mode render types such as those in DeltaRenderTypes. Arc is built
 * from beam calls, so both share the zero-length skip in beam.
 */
package fr.talveno.deltatech.client.fx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class VoidFx {
	private VoidFx() {
	}

	public static void vertex(VertexConsumer c, Matrix4f m, double x, double y, double z,
			int r, int g, int b, int a) {
		// Transforms the point by m, sets an RGBA colour, then ends the vertex; four calls in a
		// row make one quad.
		c.m_252986_(m, (float) x, (float) y, (float) z).m_6122_(r, g, b, a).m_5752_();
	}

	/** A UV sphere of lat × lon quads centred on (cx, cy, cz). */
	public static void sphere(VertexConsumer c, Matrix4f m, double cx, double cy, double cz, double radius,
			int r, int g, int b, int a, int lat, int lon) {
		for (int i = 0; i < lat; i++) {
			// Latitude runs from -π/2 to π/2; with lat = 4 the band edges fall at -90°, -45°, 0°,
			// 45° and 90°, so the quads touching the poles collapse to triangles.
			double t0 = Math.PI * i / lat - Math.PI / 2.0D;
			double t1 = Math.PI * (i + 1) / lat - Math.PI / 2.0D;
			for (int j = 0; j < lon; j++) {
				double p0 = Math.PI * 2.0D * j / lon;
				double p1 = Math.PI * 2.0D * (j + 1) / lon;
				vertex(c, m, cx + radius * Math.cos(t0) * Math.cos(p0), cy + radius * Math.sin(t0),
						cz + radius * Math.cos(t0) * Math.sin(p0), r, g, b, a);
				vertex(c, m, cx + radius * Math.cos(t0) * Math.cos(p1), cy + radius * Math.sin(t0),
						cz + radius * Math.cos(t0) * Math.sin(p1), r, g, b, a);
				vertex(c, m, cx + radius * Math.cos(t1) * Math.cos(p1), cy + radius * Math.sin(t1),
						cz + radius * Math.cos(t1) * Math.sin(p1), r, g, b, a);
				vertex(c, m, cx + radius * Math.cos(t1) * Math.cos(p0), cy + radius * Math.sin(t1),
						cz + radius * Math.cos(t1) * Math.sin(p0), r, g, b, a);
			}
		}
	}

	/** A flat annulus on the XZ plane; rotate the pose for other orientations. */
	public static void ring(VertexConsumer c, Matrix4f m, double inner, double outer, int segments,
			int r, int g, int b, int a, int outerAlpha) {
		for (int j = 0; j < segments; j++) {
			double p0 = Math.PI * 2.0D * j / segments;
			double p1 = Math.PI * 2.0D * (j + 1) / segments;
			// The inner edge takes alpha a and the outer edge takes outerAlpha, so the colour
			// fades across the ring's width.
			vertex(c, m, Math.cos(p0) * inner, 0.0D, Math.sin(p0) * inner, r, g, b, a);
			vertex(c, m, Math.cos(p1) * inner, 0.0D, Math.sin(p1) * inner, r, g, b, a);
			vertex(c, m, Math.cos(p1) * outer, 0.0D, Math.sin(p1) * outer, r, g, b, outerAlpha);
			vertex(c, m, Math.cos(p0) * outer, 0.0D, Math.sin(p0) * outer, r, g, b, outerAlpha);
		}
	}

	/** A beam between two points drawn as two crossed quads, alpha going from a0 to a1. */
	public static void beam(VertexConsumer c, Matrix4f m, Vec3 from,
			Vec3 to, double width, int r, int g, int b, int a0, int a1) {
		Vec3 dir = to.m_82546_(from);
		// Skips segments whose squared length is under 1e-6, since a direction that short cannot
		// be normalised into a usable width vector.
		if (dir.m_82556_() < 1.0E-6D) {
			return;
		}
		dir = dir.m_82541_();
		// Two perpendicular offsets give the two crossed quads.
		Vec3 up = Math.abs(dir.f_82480_) > 0.9D
				? new Vec3(1.0D, 0.0D, 0.0D)
				: new Vec3(0.0D, 1.0D, 0.0D);
		// The helper axis switches to X when dir is mostly vertical, so the cross product never
		// comes from two nearly parallel vectors.
		Vec3 s1 = dir.m_82537_(up).m_82541_().m_82490_(width);
		// s2 is perpendicular to both dir and s1, so the two quads cross at right angles and each
		// has half-width equal to width.
		Vec3 s2 = dir.m_82537_(s1).m_82541_().m_82490_(width);
		for (Vec3 s : new Vec3[]{s1, s2}) {
			vertex(c, m, from.f_82479_ - s.f_82479_, from.f_82480_ - s.f_82480_, from.f_82481_ - s.f_82481_, r, g, b,
					a0);
			vertex(c, m, from.f_82479_ + s.f_82479_, from.f_82480_ + s.f_82480_, from.f_82481_ + s.f_82481_, r, g, b,
					a0);
			vertex(c, m, to.f_82479_ + s.f_82479_, to.f_82480_ + s.f_82480_, to.f_82481_ + s.f_82481_, r, g, b, a1);
			vertex(c, m, to.f_82479_ - s.f_82479_, to.f_82480_ - s.f_82480_, to.f_82481_ - s.f_82481_, r, g, b, a1);
		}
	}

	/** A flickering arc between two points — a jagged line with a bright white core. */
	public static void arc(VertexConsumer c, Matrix4f m, Vec3 from,
			Vec3 to, long seed, int segments, double jitter, double width,
			int r, int g, int b, int a) {
		// Seeding from the caller means the same seed gives the same jagged path, so the arc holds
		// its shape until the caller changes the seed.
		Random random = new Random(seed);
		Vec3 prev = from;
		for (int i = 1; i <= segments; i++) {
			double f = (double) i / segments;
			Vec3 p = from.m_82549_(to.m_82546_(from).m_82490_(f));
			// The last point stays exactly on to, so the arc always ends at its target; the start
			// stays at from because prev begins there.
			if (i < segments) {
				// Jitter peaks mid-arc: with segments = 6, f = 0.5 gives the full jitter amount
				// and f = 1/6 gives half of it, and each axis moves within ±k/2.
				double k = jitter * Math.sin(Math.PI * f);
				p = p.m_82520_((random.nextDouble() - 0.5D) * k, (random.nextDouble() - 0.5D) * k,
						(random.nextDouble() - 0.5D) * k);
			}
			beam(c, m, prev, p, width, r, g, b, a, a);
			// The core is a white beam 0.35 times as wide, with alpha raised by 60 and capped at
			// 255.
			beam(c, m, prev, p, width * 0.35D, 255, 255, 255, Math.min(255, a + 60), Math.min(255, a + 60));
			prev = p;
		}
	}
}
