/*
 * Draws short-lived tactical effect entities as glow geometry built from VoidFx beams, arcs,
 * spheres and rings. Each frame the entity's kind selects one routine. Its age (ticks plus partial
 * tick) is normalized against that kind's lifetime into k, running from 0 to 1, and most sizes and
 * alphas follow k or raw age. Line effects use the entity's offset as the far endpoint relative to
 * the entity origin, and a per-entity seed fixes the random layouts so they look the same from
 * frame to frame.
 */
package fr.talveno.deltatech.tactical.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.tactical.TacticalFxEntity;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Taktik efekt varlığını (rail, tracer, taser, patlama, flaş, namlu flaşı) VoidFx geometrisiyle çizer. */
public class TacticalFxRenderer extends EntityRenderer<TacticalFxEntity> {

    private static final ResourceLocation TEXTURE = TextureAtlas.f_118259_;

    public TacticalFxRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Always reports the effect as visible, so it is not culled when the entity origin leaves the
     * view while a long beam still crosses it.
     */
    @Override
    public boolean m_5523_(TacticalFxEntity entity, Frustum frustum, double x, double y, double z) {
        return true;
    }

    /**
     * Clamps to 0..255 and truncates, e.g. 255 * 1.2 gives 255 and 140 * -0.1 gives 0, so faded or
     * overshooting alphas stay valid channel values.
     */
    private static int clampColor(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }

    /** dir'e dik bir birim yan vektör. */
    private static Vec3 side(Vec3 dir) {
        // Crossing with world up would collapse to near zero for almost vertical directions, so
        // above |y| 0.9 the x axis is used instead.
        Vec3 up = Math.abs(dir.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        return dir.m_82537_(up).m_82541_();
    }

    @Override
    public void m_7392_(TacticalFxEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        int kind = entity.kind();
        // Age includes the partial tick so growth and fading move smoothly between ticks; once age
        // passes the kind's lifetime, nothing is drawn.
        float age = entity.f_19797_ + partialTick;
        float life = TacticalFxEntity.life(kind);
        if (age > life) {
            return;
        }
        // k runs from 0 to 1 over the lifetime, e.g. age 6 with a life of 12 gives 0.5.
        float k = age / life;
        Vec3 end = entity.offset();
        VertexConsumer c = buffers.m_6299_(DeltaRenderTypes.GLOW);
        Matrix4f m = poseStack.m_85850_().m_252922_();

        switch (kind) {
            case 0 -> rail(c, m, end, age, k, entity.seed());
            case 1 -> tracer(c, m, end, age, k);
            // The taser gets the whole tick count rather than age, so its arcs reshape once per
            // tick instead of every frame.
            case 2 -> taser(c, m, end, entity.f_19797_, k, entity.seed());
            case 3 -> blast(c, m, age, k, entity.seed());
            case 4 -> flash(c, m, age, k);
            case 5 -> muzzle(c, m, end, k, 1.0, 255, 200, 110, entity.seed());
            // Kind 6 is a larger, more orange muzzle flash with an extra sphere that grows from
            // 0.25 to 0.75 while it fades.
            case 6 -> {
                muzzle(c, m, end, k, 1.4, 255, 150, 60, entity.seed());
                VoidFx.sphere(c, m, 0.0, 0.0, 0.0, 0.25 + 0.5 * k, 255, 190, 120,
                        clampColor(160 * (1 - k)), 6, 8);
            }
            default -> {
            }
        }
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    // ── rail: merkez iplik + sarmal coil + kıvılcım arkları + çarpma küreleri ──
    private static void rail(VertexConsumer c, Matrix4f m, Vec3 end, float age, float k, int seed) {
        double len = end.m_82553_();
        // A vector this short can't be normalized reliably, so near-zero rails draw nothing.
        if (len < 0.01) {
            return;
        }
        Vec3 dir = end.m_82490_(1.0 / len);
        Vec3 s1 = side(dir);
        // dir, s1 and s2 form an orthonormal frame, so the helix and the spark offsets can be
        // placed around the rail axis.
        Vec3 s2 = dir.m_82537_(s1).m_82541_();
        // fade falls faster than linear early, e.g. k 0.5 gives about 0.38, while shrink narrows
        // the core beams to 30 percent of their width by the end.
        float fade = (float) Math.pow(1 - k, 1.4);
        float shrink = 1 - k * 0.7F;

        // keskin beyaz merkez iplik
        VoidFx.beam(c, m, Vec3.f_82478_, end, 0.05 * shrink, 255, 255, 255, clampColor(255 * fade), clampColor(255 * fade));
        // daha geniş mavi tüp
        VoidFx.beam(c, m, Vec3.f_82478_, end, 0.16 * shrink, 90, 190, 255, clampColor(200 * fade), clampColor(170 * fade));
        // dış derin-mavi glow, zamanla genişler
        VoidFx.beam(c, m, Vec3.f_82478_, end, 0.45 + 0.4 * k, 40, 120, 255, clampColor(70 * fade), clampColor(50 * fade));

        // helix coil — yaşla dönen ve genişleyen sarmal
        double radius = 0.18 + 0.55 * k;
        double twist = age * 0.5;
        Vec3 prev = null;
        // About six segments per block, capped at 400, e.g. a 30-block rail gets 180 segments. The
        // angle turns 2.4 radians per block, and the whole coil rotates as age grows.
        int steps = (int) Math.min(400, len * 6);
        for (int i = 0; i <= steps; i++) {
            double d = len * i / steps;
            double ang = d * 2.4 + twist;
            Vec3 c0 = dir.m_82490_(d);
            Vec3 p = c0.m_82549_(s1.m_82490_(Math.cos(ang) * radius)).m_82549_(s2.m_82490_(Math.sin(ang) * radius));
            if (prev != null) {
                VoidFx.beam(c, m, prev, p, 0.025, 150, 220, 255, clampColor(170 * fade), clampColor(170 * fade));
            }
            prev = p;
        }

        // rail boyunca yana sıçrayan kıvılcım arkları
        Random r = new Random(seed);
        for (int i = 0; i < 10; i++) {
            double d = len * r.nextDouble();
            Vec3 base = dir.m_82490_(d);
            Vec3 off = s1.m_82490_(r.nextGaussian() * 0.5).m_82549_(s2.m_82490_(r.nextGaussian() * 0.5));
            VoidFx.arc(c, m, base, base.m_82549_(off).m_82549_(dir.m_82490_(r.nextDouble())), seed + i + (long) age,
                    4, 0.35, 0.02, 120, 200, 255, clampColor(200 * fade));
        }

        // ilk ~8t: uçta ve namluda genişleyen küreler
        if (age < 8) {
            float f = age / 8;
            VoidFx.sphere(c, m, end.f_82479_, end.f_82480_, end.f_82481_,
                    0.3 + 1.4 * f, 200, 230, 255, clampColor(220 * (1 - f)), 8, 12);
            VoidFx.sphere(c, m, 0.0, 0.0, 0.0, 0.2 + 0.5 * f, 180, 220, 255, clampColor(200 * (1 - f)), 6, 8);
        }
    }

    // ── tracer mermisi: beyaz çekirdek + turuncu aura, çok kısa ──
    private static void tracer(VertexConsumer c, Matrix4f m, Vec3 end, float age, float k) {
        double len = end.m_82553_();
        if (len < 0.01) {
            return;
        }
        Vec3 dir = end.m_82490_(1.0 / len);
        // The head reaches the end after 1.6 ticks, e.g. 16 blocks at age 0.8 puts it at 8. The
        // bright core only spans the last 7 blocks behind it.
        double head = Math.min(len, len * age / 1.6); // ~1.6 tick'te varır
        double tail = Math.max(0, head - 7);          // kısa kuyruk

        float fade = 1 - k;
        // çekirdek (beyaz-sarı) ve aura (turuncu)
        if (head > tail) {
            VoidFx.beam(c, m, dir.m_82490_(tail), dir.m_82490_(head), 0.018, 255, 250, 220,
                    clampColor(40), clampColor(255 * fade));
            VoidFx.beam(c, m, dir.m_82490_(tail), dir.m_82490_(head), 0.06, 255, 190, 90, 0, clampColor(150 * fade));
        }
        // namludan başa kadar genişleyen soluk iz
        VoidFx.beam(c, m, Vec3.f_82478_, dir.m_82490_(head), 0.03 + 0.1 * k, 220, 225, 235,
                clampColor(40 * fade), clampColor(20 * fade));

        // namlu flaşı — küre, artı şeklinde dört ışın + kısa ileri beam
        if (age < 2.5) {
            float f = age / 2.5F;
            VoidFx.sphere(c, m, 0.0, 0.0, 0.0, 0.12 + 0.25 * f, 255, 220, 150, clampColor(230 * (1 - f)), 6, 8);
            Vec3 s = side(dir);
            Vec3 u = dir.m_82537_(s).m_82541_();
            // The four rays lie in the plane across the shot, each tipped 0.1 forward, and shrink
            // from 0.45 to 0.1 long over 2.5 ticks.
            for (Vec3 v : new Vec3[] {s, u, s.m_82490_(-1), u.m_82490_(-1)}) {
                VoidFx.beam(c, m, Vec3.f_82478_, v.m_82490_(0.35 * (1 - f) + 0.1).m_82549_(dir.m_82490_(0.1)),
                        0.04, 255, 200, 110, clampColor(220 * (1 - f)), 0);
            }
            VoidFx.beam(c, m, Vec3.f_82478_, dir.m_82490_(0.8), 0.1 * (1 - f) + 0.02, 255, 210, 120,
                    clampColor(240 * (1 - f)), 0);
        }

        // çarpma noktasında kısa süreli küre
        if (age > 1.2 && age < 4.5) {
            // f goes from 0 to 1 across the 3.3-tick window, which starts shortly before the head
            // arrives at 1.6 ticks.
            float f = (age - 1.2F) / 3.3F;
            VoidFx.sphere(c, m, end.f_82479_, end.f_82480_, end.f_82481_,
                    0.08 + 0.3 * f, 255, 210, 150, clampColor(200 * (1 - f)), 5, 8);
        }
    }

    // ── taser dart: hedefe giden iki titreyen kıvılcım teli ──
    private static void taser(VertexConsumer c, Matrix4f m, Vec3 end, int tick, float k, int seed) {
        double len = end.m_82553_();
        if (len < 0.01) {
            return;
        }
        Vec3 dir = end.m_82490_(1.0 / len);
        // The wires start 0.07 to either side of the muzzle and end 0.028 to either side of the
        // target, so the pair converges.
        Vec3 s = side(dir).m_82490_(0.07);

        float fade = 1 - k;
        // iki elektrod teli — her tick değişen titreyen arc
        for (int w = -1; w <= 1; w += 2) {
            Vec3 from = s.m_82490_(w);
            Vec3 to = end.m_82549_(s.m_82490_(w * 0.4));
            // The seed mixes the entity seed, the tick and the side, so the two wires differ and
            // both change each tick. There are three segments per block, with a floor of six.
            VoidFx.arc(c, m, from, to, seed * 31L + tick * 7L + w, Math.max(6, (int) (len * 3)), 0.35, 0.03,
                    90, 200, 255, clampColor(220 * fade));
        }
        // ortadaki daha dağınık kıvılcım arkı
        VoidFx.arc(c, m, Vec3.f_82478_, end, seed * 17L + tick * 13L, Math.max(6, (int) (len * 2)), 0.6, 0.02,
                150, 120, 255, clampColor(140 * fade));
        // hedefte ve namluda titreyen şok küreleri
        VoidFx.sphere(c, m, end.f_82479_, end.f_82480_, end.f_82481_,
                0.2 + 0.2 * (tick % 2), 150, 220, 255, clampColor(200 * fade), 6, 8);
        VoidFx.sphere(c, m, 0.0, 0.0, 0.0, 0.1 + 0.08 * (tick % 2), 180, 230, 255, clampColor(220 * fade), 5, 6);
    }

    // ── patlama: beyaz çekirdek → ateş topu → yayılan halkalar + kıvılcımlar ──
    private static void blast(VertexConsumer c, Matrix4f m, float age, float k, int seed) {
        // beyaz çekirdek ~4t
        if (age < 4) {
            float f = age / 4;
            VoidFx.sphere(c, m, 0.0, 0.3, 0.0, 0.8 + 2.4 * f, 255, 250, 225, clampColor(255 * (1 - f)), 10, 14);
        }
        // ateş topu ~14t, yükselip sönen turuncu ve sarı katman
        if (age < 14) {
            float f = age / 14;
            VoidFx.sphere(c, m, 0.0, 0.4 + f * 0.8, 0.0, 1.0 + 2.2 * f, 255, 140, 40, clampColor(190 * (1 - f) * (1 - f)), 10, 14);
            VoidFx.sphere(c, m, 0.0, 0.5 + f * 1.2, 0.0, 0.6 + 1.6 * f, 255, 210, 90, clampColor(170 * (1 - f) * (1 - f)), 8, 12);
        }
        // yayılan şok halkası
        double r = 0.5 + 7.5 * Math.sqrt(k);
        VoidFx.ring(c, m, r, r + 0.35 + 0.4 * k, 64, 255, 200, 140, clampColor(170 * (1 - k)), 0);
        // içteki turuncu halka
        VoidFx.ring(c, m, r * 0.8, r * 0.8 + 0.2, 64, 255, 120, 40, clampColor(110 * (1 - k)), 0);

        // kıvılcımlar — deterministik dağılım, yerçekimiyle düşer
        Random rnd = new Random(seed);
        for (int i = 0; i < 44; i++) {
            // The vertical part is at least 0.15 before normalizing, so every spark starts upward.
            Vec3 d = new Vec3(rnd.nextGaussian(), Math.abs(rnd.nextGaussian()) * 0.9 + 0.15, rnd.nextGaussian()).m_82541_();
            double speed = 0.45 + rnd.nextDouble() * 0.7;
            float sl = 6 + rnd.nextInt(14);      // ~6-19 tick ömür
            int g = rnd.nextBoolean() ? 220 : 150;
            if (age > sl) {
                continue;
            }
            float f = age / sl;
            // kısa kuyruk: 1.3 tick önceki konumdan şimdiki konuma
            Vec3 p1 = spark(d, speed, age);
            Vec3 p0 = spark(d, speed, Math.max(0, age - 1.3F));
            VoidFx.beam(c, m, p0.m_82520_(0, 0.3, 0), p1.m_82520_(0, 0.3, 0), 0.035, 255, g, 60,
                    clampColor(40 * (1 - f)), clampColor(255 * (1 - f)));
        }
    }

    /** Kıvılcım konumu: sürtünmeyle yavaşlayan yayılma + yerçekimi. */
    private static Vec3 spark(Vec3 d, double speed, float t) {
        // This sum of a geometric series approaches 1/0.14, about 7.14, so horizontal travel
        // levels off. For example, at t 10 drag is about 5.56 while gravity has pulled 3.5 down.
        double drag = (1 - Math.pow(0.86, t)) / 0.14; // Σ 0.86^x, x = 0..t-1
        return new Vec3(d.f_82479_ * speed * drag, d.f_82480_ * speed * drag - 0.035 * t * t, d.f_82481_ * speed * drag);
    }

    // ── flashbang: geniş beyaz parlama + parlak merkez + ışık ışınları ──
    private static void flash(VertexConsumer c, Matrix4f m, float age, float k) {
        float f = 1 - k;
        // yumuşak beyaz parlama — hızla büyür
        VoidFx.sphere(c, m, 0.0, 0.2, 0.0, 0.4 + 5.5 * Math.sqrt(k), 255, 255, 255, clampColor(230 * f * f), 10, 14);
        // merkez parlak
        VoidFx.sphere(c, m, 0.0, 0.2, 0.0, 0.3 + 1.6 * Math.sqrt(k), 255, 255, 240, clampColor(255 * f), 8, 12);
        // ışık ışınları — ilk ~5t dışa doğru
        if (age < 5) {
            float g = age / 5;
            for (int i = 0; i < 8; i++) {
                // Eight rays sit 45 degrees apart, offset by 0.3 radians and tilted alternately up
                // and down. They stretch from 1.5 to 5.5 blocks while thinning over five ticks.
                double ang = Math.PI * 2 * i / 8 + 0.3;
                Vec3 v = new Vec3(Math.cos(ang), i % 2 == 0 ? 0.4 : -0.2, Math.sin(ang)).m_82541_().m_82490_(1.5 + 4.0F * g);
                VoidFx.beam(c, m, new Vec3(0, 0.2, 0), v.m_82520_(0, 0.2, 0), 0.12 * (1 - g) + 0.02, 255, 255, 255, clampColor(255 * (1 - g)), 0);
            }
        }
    }

    // ── namlu flaşı: çekirdek küre + ileri uzanan ok + beş yan kesik ──
    private static void muzzle(VertexConsumer c, Matrix4f m, Vec3 dirRaw, float k, double size,
                               int r, int g, int b, int seed) {
        // A direction with squared length under 1e-6 falls back to +z, so the flash always has an
        // axis to build its frame on.
        Vec3 dir = dirRaw.m_82556_() < 1e-6 ? new Vec3(0, 0, 1) : dirRaw.m_82541_();
        float f = 1 - k;
        Vec3 s = side(dir);
        Vec3 u = dir.m_82537_(s).m_82541_();
        Random rnd = new Random(seed);

        // namluda beyaz çekirdek
        VoidFx.sphere(c, m, 0.0, 0.0, 0.0, 0.12 * size * (0.6 + f), 255, 240, 200, clampColor(255 * f), 6, 8);
        // ileri uzanan ok, zamanla kısalır
        VoidFx.beam(c, m, Vec3.f_82478_, dir.m_82490_(0.7 * size * (0.5 + f)), 0.13 * size * f + 0.02, r, g, b, clampColor(240 * f), 0);
        // yanlara ve hafif ileri açılan kesikler
        for (int i = 0; i < 5; i++) {
            // Five slashes are spaced 72 degrees apart, each turned by a seeded offset of up to
            // one radian, and reach 0.28 * size sideways and 0.2 * size forward.
            double ang = Math.PI * 2 * i / 5 + rnd.nextDouble();
            Vec3 v = s.m_82490_(Math.cos(ang)).m_82549_(u.m_82490_(Math.sin(ang))).m_82490_(0.28 * size).m_82549_(dir.m_82490_(0.2 * size));
            VoidFx.beam(c, m, Vec3.f_82478_, v, 0.05 * size * f + 0.01, r, g, b, clampColor(220 * f), 0);
        }
    }

    /**
     * Returns the block atlas, but the drawing itself goes to the GLOW render type rather than to
     * this location.
     */
    @Override
    public ResourceLocation m_5478_(TacticalFxEntity entity) {
        return TEXTURE;
    }
}
