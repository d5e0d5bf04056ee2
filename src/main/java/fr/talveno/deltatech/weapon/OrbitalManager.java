package fr.talveno.deltatech.weapon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Orbital uplink server authority. Three phases per session:
 * <ol>
 *   <li>ASCENT - cinematic climb of the recon camera above the player;</li>
 *   <li>FREE_ROAM - top-down camera flight driven by client input, with the
 *       player's avatar kept as an invulnerable, invisible phantom;</li>
 *   <li>WARHEAD_ROUTE - after the lock-on shot the camera glides to an
 *       overview spot near the target and watches the strike.</li>
 * </ol>
 * A session ends on cancel, death, dimension change, logout or server stop.
 * The avatar's pre-uplink state is stored in persistent data so it can be
 * restored, and is recovered on the next login if a session was lost.
 */
@Mod.EventBusSubscriber(modid = "deltatech", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OrbitalManager {

    /** Holds chunks along the warhead route; the ticket expires 60 ticks after its last renewal. */
    public static final TicketType<ChunkPos> STRIKE_TICKET = TicketType.m_9465_(
            "deltatech_strike", Comparator.comparingLong(ChunkPos::m_45588_), 60);

    /** Warhead speed tuning: the speed grows with the distance flown. */
    public static final double V0 = 0.03;     // blocks/tick launch speed
    public static final double K = 0.06;      // speed gained per block flown
    public static final double MAX_SPEED = 900.0;
    public static final int ASCEND_TICKS = 30; // 1.5 s climb
    public static final int COOLDOWN = 400;    // 20 s

    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    private static final List<Flight> FLIGHTS = new ArrayList<>();
    private static final String SAVE_KEY = "deltatech_uplink";

    private OrbitalManager() {}

    private static final class Session {
        final UUID player;
        final ResourceKey<Level> dim;
        final Vec3 origin;
        final float yaw;
        final float pitch;
        final ReconCameraEntity camera;

        int mode = 0;          // 0 ascent, 1 free roam, 2 warhead route
        int age;               // total ticks since bind
        int modeAge;           // ticks in the current mode

        float forward;         // latest client input (server-clamped)
        float strafe;
        float vertical;
        boolean fast;
        boolean cameraSet;     // setCamera issued after the bind
        /**
         * A value of -1 means no impact has been scheduled yet.
         */
        int endAt = -1;        // detonation-driven end tick (warhead route)

        Vec3 camFrom;          // warhead-route endpoints
        Vec3 camTo;
        float yawFrom, yawTo, pitchTo;

        Session(ServerPlayer p, ReconCameraEntity camera) {
            this.player = p.m_20148_();
            this.dim = p.m_9236_().m_46472_();
            this.origin = p.m_20182_();
            this.yaw = p.m_146908_();
            this.pitch = p.m_146909_();
            this.camera = camera;
        }
    }

    /** Saves the avatar's state and keeps it an invulnerable, invisible phantom for the bind. */
    private static void protect(ServerPlayer p, Session s) {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("X", s.origin.f_82479_);
        tag.m_128347_("Y", s.origin.f_82480_);
        tag.m_128347_("Z", s.origin.f_82481_);
        tag.m_128350_("Yaw", s.yaw);
        tag.m_128350_("Pitch", s.pitch);
        tag.m_128359_("Dim", s.dim.m_135782_().toString());
        tag.m_128379_("NoGravity", p.m_20068_());
        tag.m_128379_("Invulnerable", p.m_150110_().f_35934_);
        tag.m_128379_("MayFly", p.m_150110_().f_35936_);
        tag.m_128379_("Flying", p.m_150110_().f_35935_);
        tag.m_128379_("Invisible", p.m_20145_());
        // The tag is written before any flag changes, so it holds the pre-uplink values.
        p.getPersistentData().m_128365_(SAVE_KEY, tag);

        p.m_20242_(true);
        p.m_6842_(true);
        p.m_150110_().f_35934_ = true;
        p.m_150110_().f_35936_ = true;
        p.m_150110_().f_35935_ = true;
        p.m_6885_();
        p.m_20256_(Vec3.f_82478_);
        p.f_19789_ = 0.0F;
    }

    /** Restores the saved state in place (no teleport) - idempotent via the tag. */
    private static void unprotect(ServerPlayer p) {
        CompoundTag tag = p.getPersistentData().m_128469_(SAVE_KEY);
        // An empty tag means nothing is saved; removing the tag first makes repeated calls return
        // here.
        if (tag.m_128456_()) return;
        p.getPersistentData().m_128473_(SAVE_KEY);
        p.m_20242_(tag.m_128471_("NoGravity"));
        p.m_6842_(tag.m_128471_("Invisible"));
        // In creative or spectator the first two flags stay set regardless of the tag. Flying is
        // restored only if the player may fly.
        boolean creative = p.m_7500_() || p.m_5833_();
        p.m_150110_().f_35934_ = creative || tag.m_128471_("Invulnerable");
        p.m_150110_().f_35936_ = creative || tag.m_128471_("MayFly");
        p.m_150110_().f_35935_ = p.m_150110_().f_35936_ && tag.m_128471_("Flying");
        p.m_6885_();
        p.m_20256_(Vec3.f_82478_);
        p.f_19789_ = 0.0F;
    }

    /** Pulls a stranded phantom home from its saved tag (used on login). Safe to call anytime. */
    private static void recover(ServerPlayer p) {
        CompoundTag tag = p.getPersistentData().m_128469_(SAVE_KEY);
        if (tag.m_128456_()) return;
        // The view is unbound before the teleport, and unprotect runs last to clear the tag.
        if (p.m_8954_() != p) p.m_9213_(p);
        ResourceKey<Level> dim = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("Dim")));
        ServerLevel level = p.f_8924_.m_129880_(dim);
        // For an unknown dimension the avatar is not moved, but its flags are still restored.
        if (level != null) {
            p.m_8999_(level, tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"),
                    tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        }
        unprotect(p);
    }

    /** A warhead mid-flight. */
    private static final class Flight {
        final ResourceKey<Level> dim;
        /** UUID of the player who fired the warhead. */
        final UUID owner;
        final Vec3 start;
        final Vec3 target;
        /** Apex altitude above the straight route, derived from the distance. */
        final double height;
        /** Route length used for progress (straight distance plus a height allowance). */
        final double length;

        /** Distance flown so far along the route. */
        double x;
        /** Speed along the route (blocks/tick). */
        double v = V0;
        /** ticks until the next distance-driven re-ignition pulse */
        int pulseTimer = 24;
        int pulses;
        /** the one sonic boom has been released */
        boolean boomed;
        boolean done;
        /** last flown position - collision anchor */
        Vec3 last;

        @Nullable StrikeMissileEntity entity;
        /** Player whose session camera lingers on the impact. */
        @Nullable UUID watcher;

        Flight(ResourceKey<Level> dim, UUID owner, Vec3 start, Vec3 target) {
            this.dim = dim;
            this.owner = owner;
            this.start = start;
            this.target = target;
            double d = start.m_82554_(target);
            // The apex height is a quarter of the distance, clamped to 18..180. A 200-block shot
            // peaks 50 up and a 40-block shot still peaks 18.
            this.height = Mth.m_14008_(d * 0.25, 18.0, 180.0);
            // Progress is distance flown over this length, not over the arc's true length. For a
            // 200-block shot the length is 200 + 50 * 1.3 = 265.
            this.length = d + height * 1.3;
            this.last = start;
        }

        /**
         * Point on the route at progress p (0 to 1): the straight line from
         * start to target, raised by a sine arc that peaks halfway.
         */
        Vec3 path(double p) {
            Vec3 e = target.m_82546_(start);
            Vec3 h = start.m_82549_(e.m_82490_(p));
            // The sine is 0 at p = 0 and p = 1, so the route begins exactly at start and ends
            // exactly at target.
            return h.m_82520_(0.0, height * Math.sin(Math.PI * p), 0.0);
        }
    }

    // ------------------------------------------------------------ API

    public static boolean inSession(ServerPlayer player) {
        return SESSIONS.containsKey(player.m_20148_());
    }

    public static boolean isCameraActive(ReconCameraEntity e) {
        for (Session s : SESSIONS.values()) if (s.camera == e) return true;
        return false;
    }

    public static boolean isMissileActive(StrikeMissileEntity e) {
        for (Flight f : FLIGHTS) if (f.entity == e && !f.done) return true;
        return false;
    }

    /** Starts an uplink session: spawns the recon camera and binds the player's view to it. */
    public static boolean start(ServerPlayer player) {
        // Only one session is allowed per player.
        if (SESSIONS.containsKey(player.m_20148_())) return false;
        if (player.m_20159_() || player.m_5803_() || !player.m_6084_()) return false;
        // Spectators cannot open an uplink.
        if (player.m_5833_()) return false;
        ServerLevel level = player.m_284548_();

        ReconCameraEntity camera = ReconCameraEntity.create(level, player.m_20148_(), 0);
        camera.m_146884_(player.m_20182_());
        camera.m_146922_(player.m_146908_());
        camera.m_146926_(player.m_146909_());
        level.m_7967_(camera);

        Session session = new Session(player, camera);
        SESSIONS.put(player.m_20148_(), session);
        protect(player, session);
        player.m_9213_(camera); // the avatar is already a phantom
        // Because this is set right away, the view-left-camera check applies from the first tick.
        session.cameraSet = true;

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                (SoundEvent) ModWeapons.DRONE_DEPLOY.get(), SoundSource.PLAYERS, 1.2F, 0.8F);
        return true;
    }

    /** Client movement intent - clamped server-side (no exploitable extremes). */
    public static void input(ServerPlayer player, float forward, float strafe, float vertical, boolean fast) {
        Session s = SESSIONS.get(player.m_20148_());
        if (s == null) return;
        s.forward = Float.isNaN(forward) ? 0.0F : Mth.m_14036_(forward, -1.0F, 1.0F);
        s.strafe = Float.isNaN(strafe) ? 0.0F : Mth.m_14036_(strafe, -1.0F, 1.0F);
        // Vertical input allows four times the horizontal range, letting the camera climb or drop
        // faster.
        s.vertical = Float.isNaN(vertical) ? 0.0F : Mth.m_14036_(vertical, -4.0F, 4.0F);
        s.fast = fast;
    }

    /** Ends the player's session and sends the avatar home. */
    public static void cancel(ServerPlayer player) {
        Session s = SESSIONS.remove(player.m_20148_());
        if (s != null) restore(player, s, true);
    }

    /** TARGET ACQUIRED: ray-trace straight down from the camera, launch the warhead, hand over to the camera route. */
    public static void lock(ServerPlayer player) {
        Session s = SESSIONS.get(player.m_20148_());
        // Locking works only in free roam, so a second lock during the warhead route is ignored.
        if (s == null || s.mode != 1) return;
        ServerLevel level = player.m_284548_();

        // find the ground below the camera, down to the bottom of the world
        Vec3 c = s.camera.m_20182_();
        BlockHitResult hit = level.m_45547_(new ClipContext(c,
                new Vec3(c.f_82479_, level.m_141937_() - 1, c.f_82481_),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, s.camera));
        // On a miss nothing is consumed and the session stays in free roam.
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            player.m_5661_(Component.m_237115_("message.deltatech.uplink.no_ground")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }

        // Ammo is taken only after the ground check passes, so a failed lock costs nothing.
        if (!player.m_150110_().f_35937_) {
            ItemStack ammo = findAmmo(player);
            if (ammo.m_41619_()) {
                player.m_5661_(Component.m_237115_("message.deltatech.uplink.no_ammo")
                        .m_130940_(ChatFormatting.RED), true);
                return;
            }
            ammo.m_41774_(1);
        }

        // The target sits 0.3 above the hit point on the block face.
        Vec3 target = hit.m_82450_().m_82520_(0.0, 0.3, 0.0);
        // the warhead leaves from just above the player's head at the saved origin
        Vec3 start = s.origin.m_82520_(0.0, player.m_20192_() + 1.2, 0.0);
        Flight f = new Flight(s.dim, player.m_20148_(), start, target);
        f.watcher = player.m_20148_();
        FLIGHTS.add(f);

        // the camera glides to an overview spot above the target, on the
        // launch side, looking down at the impact point
        Vec3 away = new Vec3(start.f_82479_ - target.f_82479_, 0.0, start.f_82481_ - target.f_82481_);
        // When launched straight above the target, the horizontal offset is zero, so +X is used as
        // the launch side.
        away = away.m_82556_() < 1.0E-4 ? new Vec3(1.0, 0.0, 0.0) : away.m_82541_();
        s.camFrom = c;
        s.camTo = target.m_82549_(away.m_82490_(26.0)).m_82520_(0.0, 22.0, 0.0);
        Vec3 look = target.m_82546_(s.camTo);
        s.yawFrom = s.camera.m_146908_();
        s.yawTo = (float) Math.toDegrees(Math.atan2(-look.f_82479_, look.f_82481_));
        // The spot is always 26 blocks out and 22 up, so the final pitch is atan2(22, 26), about
        // 40.2 degrees down.
        s.pitchTo = (float) -Math.toDegrees(Math.atan2(look.f_82480_, look.m_165924_()));
        s.mode = 2;
        s.modeAge = 0;
        s.camera.setMode(2);

        player.m_36335_().m_41524_((Item) ModWeapons.ORBITAL_UPLINK.get(), 400);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                (SoundEvent) ModWeapons.UPLINK_BEEP.get(), SoundSource.PLAYERS, 1.5F, 1.4F);
        player.m_5661_(Component.m_237110_("message.deltatech.uplink.locked",
                (int) Math.floor(target.f_82479_), (int) Math.floor(target.f_82480_),
                (int) Math.floor(target.f_82481_)).m_130940_(ChatFormatting.GOLD), true);
        // launch sound at the warhead's start point in the session's dimension
        ServerLevel origin = player.f_8924_.m_129880_(s.dim);
        if (origin != null) {
            origin.m_6263_(null, start.f_82479_, start.f_82480_, start.f_82481_,
                    (SoundEvent) ModWeapons.LAUNCHER_FIRE.get(), SoundSource.PLAYERS, 2.0F, 0.7F);
        }
    }

    private static ItemStack findAmmo(ServerPlayer player) {
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (s.m_150930_((Item) ModWeapons.MICRO_MISSILE.get())) return s;
        }
        ItemStack off = player.m_21206_();
        return off.m_150930_((Item) ModWeapons.MICRO_MISSILE.get()) ? off : ItemStack.f_41583_;
    }

    /** Unbinds the camera, clears the flags, optionally puts the avatar home. */
    private static void restore(ServerPlayer player, Session s, boolean teleport) {
        // The view returns to the player before any teleport, and the camera is discarded last.
        if (player.m_8954_() != player) player.m_9213_(player);
        if (teleport) {
            ServerLevel level = player.f_8924_.m_129880_(s.dim);
            if (level != null) {
                player.m_8999_(level, s.origin.f_82479_, s.origin.f_82480_, s.origin.f_82481_,
                        s.yaw, s.pitch);
            }
        }
        unprotect(player);
        if (!s.camera.m_213877_()) s.camera.m_146870_();
    }

    // ----------------------------------------------------- physics

    private static double groundY(ServerLevel level, Vec3 at) {
        BlockPos bp = BlockPos.m_274446_(at);
        // For an unloaded column, ground is assumed 60 below, so the free-roam floor becomes 50
        // below the camera.
        if (!level.m_46805_(bp)) return at.f_82480_ - 60.0;
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING, bp.m_123341_(), bp.m_123343_());
    }

    private static float ease(float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        // This is smoothstep: 0 maps to 0 and 1 maps to 1, with zero slope at both ends. For
        // example, 0.25 maps to 0.15625.
        return t * t * (3.0F - 2.0F * t);
    }

    // --------------------------------------------------- tick loop

    private static void tickSession(MinecraftServer server, Session s, Iterator<Session> it) {
        ServerPlayer p = server.m_6846_().m_11259_(s.player);
        if (p == null) { // offline: drop the camera; login recovery restores the avatar
            // The saved tag stays in persistent data, so recover on the next login can still send
            // the avatar home.
            s.camera.m_146870_();
            it.remove();
            return;
        }
        // This is stranded when dead, or in another dimension before the view was bound. Such a
        // session ends without teleporting.
        boolean stranded = !p.m_6084_() || (p.m_9236_().m_46472_() != s.dim && !s.cameraSet);
        if (stranded) {
            it.remove();
            restore(p, s, false);
            return;
        }
        s.age++;
        s.modeAge++;

        ServerLevel level = server.m_129880_(s.dim);
        if (level == null || s.camera.m_213877_()) {
            it.remove();
            restore(p, s, true);
            return;
        }
        // the player's view left the camera: end the session
        if (s.cameraSet && p.m_8954_() != s.camera) {
            it.remove();
            restore(p, s, true);
            return;
        }
        // protect applied these same two resets; they are repeated every tick while bound.
        p.f_19789_ = 0.0F;
        p.m_20256_(Vec3.f_82478_);

        ReconCameraEntity cam = s.camera;
        if (s.mode == 0) {
            // ---- ASCENT: cinematic climb, tilting to look straight down ----
            float k = ease(s.modeAge / (float) ASCEND_TICKS);
            // climb up to 60 blocks, never past 150 above the build height
            double want = Math.min(60.0, level.m_151558_() + 150 - s.origin.f_82480_);
            cam.m_146884_(s.origin.m_82520_(0.0, p.m_20192_() + want * k, 0.0));
            cam.m_146922_(s.yaw);
            cam.m_146926_(Mth.m_14179_(k, s.pitch, 90.0F));
            if (s.modeAge >= ASCEND_TICKS) {
                s.mode = 1;
                s.modeAge = 0;
                cam.setMode(1);
                p.m_5661_(Component.m_237115_("message.deltatech.uplink.help")
                        .m_130940_(ChatFormatting.AQUA), true);
            }
        } else if (s.mode == 1) {
            // ---- FREE ROAM: relative WASD, arcade-physics camera ----
            double rad = Math.toRadians(s.yaw);
            // The axes come from the yaw saved at bind time, which the camera keeps every tick. At
            // yaw 0, forward is +Z and right is -X.
            Vec3 fwd = new Vec3(-Math.sin(rad), 0.0, Math.cos(rad));
            Vec3 right = new Vec3(-Math.cos(rad), 0.0, -Math.sin(rad));
            Vec3 pos = cam.m_20182_();
            double ground = groundY(level, pos);
            double alt = Math.max(0.0, pos.f_82480_ - ground);
            // fast up high, precise near the ground
            double speed = Math.min(64.0, (1.0 + alt * 0.04) * (s.fast ? 6.0 : 1.0));
            Vec3 next = pos.m_82549_(fwd.m_82490_(s.forward * speed))
                    .m_82549_(right.m_82490_(s.strafe * speed))
                    .m_82520_(0.0, s.vertical * (1.5 + alt * 0.03), 0.0);
            double minY = groundY(level, next) + 10.0;
            double maxY = level.m_151558_() + 150;
            // The height is clamped at the destination column: at least 10 above its ground and at
            // most 150 above the build height.
            cam.m_6034_(next.f_82479_, Mth.m_14008_(next.f_82480_, minY, maxY), next.f_82481_);
            cam.m_146922_(s.yaw);
            cam.m_146926_(90.0F); // top-down cartography
            // Vertical input is used once per packet, while forward, strafe and fast persist until
            // the next input call.
            s.vertical = 0.0F;
            if (s.modeAge > 12000) { // 10 min safety cap
                it.remove();
                restore(p, s, true);
            }
        } else {
            // ---- WARHEAD ROUTE: glide to the overview spot and watch the
            // strike; the session ends a while after impact or when a safety
            // lifetime expires.
            float k = ease(s.modeAge / 40.0F);
            cam.m_146884_(s.camFrom.m_82549_(s.camTo.m_82546_(s.camFrom).m_82490_(k)));
            cam.m_146922_(Mth.m_14189_(k, s.yawFrom, s.yawTo));
            cam.m_146926_(Mth.m_14179_(k, 90.0F, s.pitchTo));
            if ((s.endAt >= 0 && s.age >= s.endAt) || s.modeAge > 1200) {
                it.remove();
                restore(p, s, true);
            }
        }
    }

    /** Estimated flight ticks left under the distance-driven speed curve (capped at 400). */
    private static int remainingTicks(Flight f) {
        double x = f.x, v = f.v;
        int n = 0;
        while (x < f.length && n < 400) {
            v = Math.min(MAX_SPEED, Math.max(v, V0 + K * x));
            x += v;
            n++;
        }
        return n;
    }

    private static void tickFlight(MinecraftServer server, Flight f) {
        ServerLevel level = server.m_129880_(f.dim);
        if (level == null) {
            f.done = true;
            return;
        }
        // keep the target area loaded; the ticket is renewed every tick
        ChunkPos targetChunk = new ChunkPos(BlockPos.m_274446_(f.target));
        // The ticket lapses 60 ticks after the last renewal, so the area is released soon after
        // the flight ends.
        level.m_7726_().m_8387_(STRIKE_TICKET, targetChunk, 3, targetChunk);

        // ---- pulsed propulsion ----------------------------------------
        if (--f.pulseTimer <= 0) {
            double want = Math.min(MAX_SPEED, V0 + K * f.x);
            // Each pulse raises the speed by at least 5% and at least to the distance target. For
            // example, at x = 100 the target is 0.03 + 6 = 6.03 blocks/tick.
            f.v = Math.max(f.v * 1.05, want);
            f.pulses++;
            // pulses come faster as the speed grows: 14 ticks apart, about
            // two ticks less per doubling of the speed, never under 3
            int interval = (int) Math.round(14.0 - 2.2 * (Math.log(Math.max(1.0, f.v / 0.05)) / Math.log(2.0)));
            f.pulseTimer = Mth.m_14045_(interval, 3, 14);
            // Audible re-ignition on the warhead itself while it exists (server-level).
            if (f.entity != null) {
                Vec3 at = f.entity.m_20182_();
                level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                        (SoundEvent) ModWeapons.STRIKE_PULSE.get(), SoundSource.PLAYERS, 2.5F,
                        0.8F + Math.min(0.8F, f.pulses * 0.04F));
            }
        } else {
            // coast between pulses
            f.v *= 0.995;
        }
        f.x += f.v;

        // Progress is capped at 1, so the position never runs past the target, and reaching 1
        // triggers the arrival impact below.
        double p = Math.min(1.0, f.x / f.length);
        Vec3 pos = f.path(p);
        Vec3 dir = pos.m_82546_(f.last);
        // If the position did not move, the straight start-to-target heading is used, so the
        // direction is never zero length.
        dir = dir.m_82556_() < 1.0E-8 ? f.target.m_82546_(f.start).m_82541_() : dir.m_82541_();

        // one sonic boom on the final stretch of the route
        double remaining = f.length - f.x;
        // The boom fires once, within min(110, 35% of length) of the end. A 265-block route fires
        // it with 92.75 left. The x > 3 check keeps very short routes from booming at launch.
        if (!f.boomed && remaining < Math.min(110.0, f.length * 0.35) && f.x > 3.0) {
            f.boomed = true;
            BlockPos bp = BlockPos.m_274446_(pos);
            if (level.m_46805_(bp)) sonicBoom(level, pos, dir);
        }

        // also hold the current chunk while slow or close to the end
        if (f.v < 6.0 || remaining < 200.0) {
            ChunkPos here = new ChunkPos(BlockPos.m_274446_(pos));
            level.m_7726_().m_8387_(STRIKE_TICKET, here, 1, here);
        }

        BlockPos bp = BlockPos.m_274446_(pos);
        // the visible body only exists while its position is loaded and ticking
        boolean ticking = level.m_46805_(bp) && level.m_143340_(bp);

        // mesh body lifecycle: born on entering simulation, dead on its edge
        if (f.entity != null && (f.entity.m_213877_() || !ticking)) {
            if (!f.entity.m_213877_()) f.entity.m_146870_();
            f.entity = null;
        }
        // No body is spawned once progress hits 1, because impact happens on this same tick.
        if (f.entity == null && ticking && p < 1.0) {
            f.entity = StrikeMissileEntity.create(level, pos);
            level.m_7967_(f.entity);
        }
        if (f.entity != null) f.entity.update(pos, dir.m_82490_(f.v), f.pulses, f.boomed);

        // ---- impact -----------------------------------------------------
        // in the second half, ray-test for terrain only between two loaded
        // points; otherwise the warhead detonates on arrival at the target.
        if (p > 0.5) {
            BlockPos lp = BlockPos.m_274446_(f.last);
            if (level.m_46805_(lp) && level.m_46805_(bp)) {
                BlockHitResult hit = level.m_45547_(new ClipContext(
                        f.last, pos, ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, null));
                if (hit.m_6662_() == HitResult.Type.BLOCK) {
                    impact(level, f, hit.m_82450_());
                    return;
                }
            }
        }
        // The anchor moves only after the segment tested clean, so the next tick tests from here.
        f.last = pos;
        if (p >= 1.0) impact(level, f, f.target);
    }

    // ----------------------------------------------------- effects

    /** SONIC BOOM: a boom sound plus a particle ring around the flight direction. */
    private static void sonicBoom(ServerLevel level, Vec3 pos, Vec3 dir) {
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                (SoundEvent) ModWeapons.SONIC_BOOM.get(), SoundSource.PLAYERS, 12.0F, 1.0F);
        level.m_8767_(ParticleTypes.f_235902_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);

        // Forward-expanding ring: sweep orthogonally around the trajectory.
        Vec3 up = Math.abs(dir.f_82480_) > 0.9 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        // A fallback up vector avoids a near-zero cross product when flying almost vertically.
        // Then a and b are unit vectors perpendicular to the direction.
        Vec3 a = dir.m_82537_(up).m_82541_();
        Vec3 b = dir.m_82537_(a).m_82541_();
        int n = 48;
        for (int i = 0; i < n; i++) {
            // 48 points are placed 7.5 degrees apart on a ring of radius 1.2.
            double ang = Math.PI * 2.0 * i / n;
            Vec3 r = a.m_82490_(Math.cos(ang)).m_82549_(b.m_82490_(Math.sin(ang)));
            Vec3 at = pos.m_82549_(r.m_82490_(1.2));
            level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_,
                    0, r.f_82479_, r.f_82480_, r.f_82481_, 0.6);
        }
    }

    private static void impact(ServerLevel level, Flight f, Vec3 at) {
        // This is marked first, so isMissileActive turns false and the server tick drops the
        // flight afterwards.
        f.done = true;

        BlockPos bp = BlockPos.m_274446_(at);
        level.m_46745_(bp);
        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(f.owner);
        // The owner is credited as the source only when in the same level as the blast.
        Entity ownerEntity = (owner != null && owner.m_9236_() == level) ? owner : null;

        if (f.entity != null) {
            f.entity.m_146870_();
            f.entity = null;
        }
        // no boom yet: release one just above the impact
        if (!f.boomed) sonicBoom(level, at.m_82520_(0.0, 6.0, 0.0), new Vec3(0.0, -1.0, 0.0));

        level.m_254877_(null, level.m_269111_().m_269036_(null, ownerEntity),
                null, at.f_82479_, at.f_82480_, at.f_82481_,
                7.0F, true, Level.ExplosionInteraction.TNT);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                (SoundEvent) ModWeapons.STRIKE_IMPACT.get(), SoundSource.PLAYERS, 24.0F, 1.0F);

        // upward fire jet and particle cloud at the impact point
        FireFx.jet(level, at, new Vec3(0.0, 1.0, 0.0), 160, 0.6, 0.6, 2.2);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 3.0, at.f_82481_,
                80, 3.0, 3.0, 3.0, 0.08);
        level.m_8767_(ParticleTypes.f_235902_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_,
                3, 2.0, 1.0, 2.0, 0.0);
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_, at.f_82481_,
                40, 2.0, 1.0, 2.0, 0.3);

        // scatter flame globs upward and outward in random directions
        for (int i = 0; i < 40; i++) {
            double a = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double r = 0.2 + level.f_46441_.m_188500_() * 0.6;
            // Each flame glob moves 0.2 to 0.8 horizontally and 0.8 to 1.7 upward.
            Vec3 v = new Vec3(Math.cos(a) * r, 0.8 + level.f_46441_.m_188500_() * 0.9, Math.sin(a) * r);
            level.m_7967_(FlameGlobEntity.create(level, at.m_82520_(0.0, 1.0, 0.0), v, ownerEntity));
        }

        // the expanding shock entity at the blast point
        level.m_7967_(ImpactShockEntity.create(level, at));

        if (f.watcher != null) {
            Session s = SESSIONS.get(f.watcher);
            // let the overview linger 70 ticks before the snap-back
            if (s != null && s.mode == 2) s.endAt = s.age + 70;
        }
    }

    // --------------------------------------------------- lifecycle

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();

        // The iterator is handed to tickSession so it can remove the current session without
        // breaking this loop.
        Iterator<Session> it = SESSIONS.values().iterator();
        while (it.hasNext()) tickSession(server, it.next(), it);

        // iterate a copy; finished flights are removed afterwards
        for (Flight f : new ArrayList<>(FLIGHTS)) {
            if (!f.done) tickFlight(server, f);
        }
        FLIGHTS.removeIf(fl -> fl.done);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            Session s = SESSIONS.remove(p.m_20148_());
            // The avatar is sent home before saving, so the player logs back in at the origin.
            if (s != null) restore(p, s, true);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // recover is skipped if a session is still live for this player.
        if (event.getEntity() instanceof ServerPlayer p && !SESSIONS.containsKey(p.m_20148_())) recover(p);
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            Session s = SESSIONS.remove(p.m_20148_());
            // No teleport happens here because the player has already moved dimensions.
            if (s != null) restore(p, s, false);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            Session s = SESSIONS.remove(p.m_20148_());
            // A dying player is not teleported; only the flags and camera are reset.
            if (s != null) restore(p, s, false);
        }
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        // put every online avatar home before shutdown
        for (ServerPlayer p : event.getServer().m_6846_().m_11314_()) {
            Session s = SESSIONS.remove(p.m_20148_());
            if (s != null) restore(p, s, true);
        }
        // This clears sessions of players who are no longer online, along with all flights.
        SESSIONS.clear();
        FLIGHTS.clear();
    }
}
