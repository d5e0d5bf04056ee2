/*
 * Drives the client side of an assembly table: it lists the recipes of the registry type sorted by
 * result name, previews a picked recipe's parts, and during a session reads the table block
 * entity's recipe id and step every frame. The frame render measures elapsed time and calls
 * update. update refreshes craftability, runs syncSession to rebuild display groups when the
 * server's step changes, ticks the active AssemblyGame and sends a finished step, then eases part
 * positions, timers and particles. Parts are tracked by index in partPos, while Group objects,
 * merged step by step from the recipe, carry the layout targets and the game's offsets and squash.
 * Context hands the current step's focus groups, the table bounds and the particle, shake and
 * sound helpers to the mini-game. The mouse handlers route clicks to the recipe list, to the start
 * and cancel buttons, or to the game.
 */
package fr.talveno.deltatech.assembly.client;

import fr.talveno.deltatech.api.assembly.AssemblyApi;
import fr.talveno.deltatech.api.assembly.AssemblyTechnique;
import fr.talveno.deltatech.api.assembly.client.AssemblyClientApi;
import fr.talveno.deltatech.api.assembly.client.AssemblyGame;
import fr.talveno.deltatech.api.assembly.client.AssemblyGameContext;
import fr.talveno.deltatech.assembly.AssemblyMenu;
import fr.talveno.deltatech.assembly.AssemblyNetwork;
import fr.talveno.deltatech.assembly.AssemblyRecipe;
import fr.talveno.deltatech.assembly.AssemblyRegistry;
import fr.talveno.deltatech.assembly.AssemblyTableBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

/**
 * The assembly table interface.
 *
 * <ul>
 *   <li>Left: the table's storage slots</li>
 *   <li>Top right: the recipe list - craftable recipes are bright,
 *       missing ones are dimmed, hovering shows the full requirements</li>
 *   <li>Center: the assembly table itself: in preview the recipe's parts
 *       are laid out with a start button; during a session the current
 *       step's pieces sit on stage and the technique's mini-game plays on
 *       top (see {@link #drawGroup}); when the last step completes, the
 *       result pops out and flies into the output slot</li>
 *   <li>Bottom: the step bar - one tile per step with its technique icon</li>
 * </ul>
 *
 * Each {@link AssemblyTechnique} brings its own icon, name, color and
 * description, while the per-technique mini-games sit behind the
 * {@link AssemblyGame} interface.
 *
 * The server owns the step state; the client plays the mini-games and
 * reports each finished step.
 */
public class AssemblyScreen extends AbstractContainerScreen<AssemblyMenu> {

    /**
     * Texture shared by the table face, read as 180x118 from its origin, and by the built-in
     * technique icons, read at row v=120 in 16-pixel cells.
     */
    private static final ResourceLocation TEX =
            new ResourceLocation("deltatech", "textures/gui/assembly_table.png");

    /**
     * Table face rectangle relative to the f_97735_/f_97736_ origin: 180 by 118 pixels at (68,16).
     * The hit test, both layouts and the Context bounds all use it.
     */
    private static final int TX = 68, TY = 16, TW = 180, TH = 118;
    /**
     * Recipe list origin and height; its width follows from COLS cells of 18 pixels each.
     */
    private static final int RX = 254, RY = 16, RH = 118;
    /**
     * Recipe grid of 3 columns by 6 visible rows, so 18 recipes show at once and scroll moves by
     * whole rows.
     */
    private static final int COLS = 3, ROWS = 6;
    /**
     * Step bar origin and width, just under the table face; the tile width is derived from SW and
     * the step count.
     */
    private static final int SX = 68, SY = 137, SW = 180;

    /**
     * One spark or smoke puff in screen coordinates. update advances it and renderTable draws it
     * until life reaches max seconds.
     */
    private static final class Particle {
        /**
         * Position is in pixels and velocity in pixels per second; life counts up, and the fade
         * alpha is 1 - life/max.
         */
        float x, y, vx, vy, life, max;
        final int color;
        /**
         * Smoke rises slowly and loses sideways speed; sparks fall under gravity and are drawn as
         * short streaks along their velocity.
         */
        final boolean smoke;

        Particle(float x, float y, float vx, float vy, float max, int color, boolean smoke) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.max = max;
            this.color = color;
            this.smoke = smoke;
        }
    }

    /**
     * A visual display group: the shapes its mini-game acts on.
     */
    private static final class Group {
        /**
         * Part id for a single part, or the step's result name once parts merge; find matches on
         * it.
         */
        final String name;
        /**
         * Indices into the recipe's part list; they are also the keys of partPos.
         */
        final List<Integer> parts;
        /**
         * Layout center and scale come from layout or layoutPreview; squash is a 0..1 hit
         * deformation that decays in animateParts.
         */
        float cx, cy, scale = 1f, squash;
        float offX, offY; // game-controlled offset from the layout position
        /**
         * True for groups on stage for the current step; it decides draw order, easing speed and
         * whether hover tooltips are skipped.
         */
        boolean focus;

        Group(String name, List<Integer> parts) {
            this.name = name;
            this.parts = parts;
        }
    }

    /**
     * One generator feeds particle spread, shake jitter and the mini-game through Context.random.
     */
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();

    /**
     * Display groups in layout order; buildGroups rebuilds the whole list whenever the step or the
     * preview changes.
     */
    private final List<Group> groups = new ArrayList<>();

    /** Animated position + scale of every part belonging to a group */
    private final Map<Integer, float[]> partPos = new HashMap<>();

    /**
     * recipes and the craftable flags share indices; craftable is reallocated whenever the two
     * sizes differ.
     */
    private List<AssemblyRecipe> recipes = new ArrayList<>();
    private boolean[] craftable = new boolean[0];
    /**
     * First visible row of the recipe grid, clamped in renderRecipeList and in the scroll handler.
     */
    private int scroll;

    private AssemblyRecipe selected; // preview target before start
    private AssemblyRecipe sessionRecipe; // active session
    /**
     * Recipe id of the running session as last read from the table; a different id from the table
     * starts a new session locally.
     */
    private ResourceLocation sessionId;
    /**
     * Step the client has adopted from the server, -1 outside a session; it is compared with
     * table.step() every frame.
     */
    private int localStep = -1;
    private AssemblyGame game;
    /**
     * Step the current game was created for, so a game is made once per step rather than every
     * frame.
     */
    private int gameStep = -1;
    /**
     * Set once the current step's finish has been sent. It freezes the game until the server
     * advances the step or the session ends.
     */
    private boolean stepSent;

    /**
     * stepFlash and shake count down from their set values in seconds of update time; clock is
     * total elapsed seconds and drives pulses and ingredient cycling.
     */
    private float stepFlash, shake, clock;
    /**
     * nanoTime of the previous frame; zero means no frame has run yet.
     */
    private long lastNanos;
    /**
     * Frame counter for the craftable refresh on every fifth frame.
     */
    private int refresh;

    /**
     * Seconds into the finish animation, or -1 when none plays; popStack is the result stack shown
     * flying.
     */
    private float popTimer = -1f;
    private ItemStack popStack = ItemStack.f_41583_;

    /**
     * Last known mouse position, passed to the game's update and render.
     */
    private float vmx, vmy;
    private final Context context = new Context();

    /**
     * Recipe the current preview groups were built for; clearing it forces a rebuild.
     */
    private AssemblyRecipe previewRecipe;
    /**
     * True while a press that began on the table during a session is held; it suppresses part
     * tooltips.
     */
    private boolean mouseHeld;

    /**
     * Sets six inherited fields to this screen's fixed 320x238 size and label positions.
     */
    public AssemblyScreen(AssemblyMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        f_97726_ = 320;
        f_97727_ = 238;
        f_97730_ = 80;
        f_97731_ = 145;
        f_97728_ = 8;
        f_97729_ = 6;
    }

    /**
     * The recipe list is reloaded each time the screen is initialised.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        loadRecipes();
    }

    private void loadRecipes() {
        // Without a client level there is no recipe manager to ask, so the list stays as it was.
        if (Minecraft.m_91087_().f_91073_ == null) return;
        recipes = new ArrayList<>(Minecraft.m_91087_().f_91073_.m_7465_()
                .m_44013_(AssemblyRegistry.TYPE.get()));
        // Sorted by the result's display name string, so the grid order stays the same between
        // openings.
        recipes.sort(Comparator.comparing(r -> r.result().m_41786_().getString()));
        // craftable is first sized here; update also resizes it if recipes ever changes length.
        craftable = new boolean[recipes.size()];
        updateCraftable();
    }

    private void updateCraftable() {
        // canCraft gets a standalone ItemStackHandler over a new 18-entry list, filled with
        // m_41777_ of each of the first 18 menu slots' stacks, rather than the menu slots
        // themselves.
        var copy = NonNullList.m_122780_(18, ItemStack.f_41583_);
        for (int i = 0; i < 18; i++)
            copy.set(i, f_97732_.f_38839_.get(i).m_7993_().m_41777_());
        ItemStackHandler handler = new ItemStackHandler(copy);
        // Every recipe is checked against that same handler; the 18 limits the check to the
        // storage slots.
        for (int i = 0; i < recipes.size(); i++)
            craftable[i] = recipes.get(i).canCraft(handler, 18);
    }

    /**
     * Exponential easing that does not depend on frame rate: each call shrinks the gap by a factor
     * of exp(-speed*dt). At speed 14 and dt 0.016, exp(-0.224) is about 0.80, so about 20% of the
     * remaining distance is covered. Two half-length frames compound to the same result.
     */
    private static float approach(float cur, float target, float dt, float speed) {
        return cur + (target - cur) * (1f - (float) Math.exp(-speed * dt));
    }

    /**
     * The block entity the menu was opened on; all session state is read from it.
     */
    private AssemblyTableBlockEntity table() {
        return f_97732_.table;
    }

    /**
     * Session sync: the server tells us what's happening, we build the
     * matching visual groups and layout. Called every frame, it reacts to
     * the server's step changes.
     */
    private void syncSession() {
        // Three phases run in order: session end when the table reports no recipe id, session
        // start when the id changes, then step adoption and game creation for the current step.
        AssemblyTableBlockEntity table = table();
        ResourceLocation id = table.recipeId();
        if (id == null) {
            // A finish pop plays only if the local session had reached its last step and already
            // sent it. With 3 steps that means localStep 2 and stepSent true. A cancel or an early
            // end just restores the preview.
            if (sessionRecipe != null) {
                // session just ended
                if (localStep >= 0 && sessionRecipe.steps().size() > 0
                        && localStep >= sessionRecipe.steps().size() - 1 && stepSent) {
                    popStack = sessionRecipe.result().m_41777_();
                    popTimer = 0f;
                    shake = Math.max(shake, 0.5f);
                    // The sparks burst from the point where the pop animation in renderTable
                    // starts.
                    burst(f_97735_ + TX + TW / 2f, f_97736_ + TY + TH / 2f + 6f, 40, 0xFFFFE080, 120f);
                    playUi(SoundEvents.f_12275_, 1.6f, 0.35f);
                }
                selected = sessionRecipe; // keep the target selected after the session
                previewRecipe = null;
            }
            // Every session field is reset on each frame without a session, which keeps them
            // consistent at little cost.
            sessionRecipe = null;
            sessionId = null;
            game = null;
            gameStep = -1;
            localStep = -1;
            stepSent = false;
            return;
        }
        if (!id.equals(sessionId)) {
            // new session: entrance animation, starting on the first step
            sessionId = id;
            // table.recipe() may be empty. sessionRecipe then stays null, buildGroups clears the
            // groups, and the method returns below.
            sessionRecipe = table.recipe().orElse(null);
            localStep = 0;
            game = null;
            gameStep = -1;
            stepSent = false;
            buildGroups(sessionRecipe, 0);
            // Parts snap to their step-0 targets before the lift below, so each lift starts from
            // its laid-out spot.
            snapParts();
            for (int i = 0; sessionRecipe != null && i < sessionRecipe.parts().size(); i++) {
                // entrance: parts drop in from above
                float[] p = partPos.get(i);
                // Each part is raised 40 px plus 6 px per index, so part 3 starts 58 px up;
                // animateParts then eases it back down.
                if (p != null) p[1] -= 40f + i * 6f;
            }
            playUi(SoundEvents.f_11677_, 1f, 0.4f);
        }
        if (sessionRecipe == null) return;

        // Any difference counts, not only a step forward, since the server owns the step.
        int serverStep = table.step();
        if (serverStep != localStep) {
            // step accepted: rebuild the groups, refresh the stage
            buildGroups(sessionRecipe, serverStep);
            localStep = serverStep;
            // Clearing stepSent lets the next step's game start; stepFlash brightens the table
            // face.
            stepSent = false;
            stepFlash = 1f;
        }

        // Once localStep reaches the step count, no game is created; the end is then signalled by
        // the recipe id going null.
        if (localStep < sessionRecipe.steps().size() && gameStep != localStep && !stepSent) {
            AssemblyRecipe.Step step = sessionRecipe.steps().get(localStep);
            // layout runs again before the game starts, so the game reads fresh piece centers
            // through Context.
            layout(sessionRecipe, localStep);
            // create may return null. The step then shows its pieces with no game, and update
            // sends nothing for it.
            game = AssemblyClientApi.create(step.technique());
            gameStep = localStep;
            // Offsets left by the previous game are cleared on every group.
            for (Group g : groups) {
                g.offX = 0;
                g.offY = 0;
            }
            if (game != null) game.start(context);
        }
    }

    /**
     * Replays the steps before upToStep. Each one merges the groups named by its parts into one
     * group named by its result, placed where the first named group stood. Example: parts A, B, C
     * and step 0 joining A and B into AB. For upToStep 1 the groups go from [A,B,C] to [C], then
     * AB with parts [0,1] is inserted at index 0, giving [AB,C]. Names that are not found are
     * skipped.
     */
    private void buildGroups(AssemblyRecipe recipe, int upToStep) {
        groups.clear();
        if (recipe == null) return;
        for (int i = 0; i < recipe.parts().size(); i++) {
            List<Integer> list = new ArrayList<>();
            list.add(i);
            groups.add(new Group(recipe.parts().get(i).id(), list));
        }
        for (int s = 0; s < Math.min(upToStep, recipe.steps().size()); s++) {
            AssemblyRecipe.Step step = recipe.steps().get(s);
            List<Group> involved = new ArrayList<>();
            for (String ref : step.parts()) {
                Group g = find(ref);
                if (g != null && !involved.contains(g)) involved.add(g);
            }
            if (involved.isEmpty()) continue;
            List<Integer> merged = new ArrayList<>();
            // The index is taken before removal; the min below keeps it in range once the involved
            // groups are gone.
            int at = groups.indexOf(involved.get(0));
            for (Group g : involved) merged.addAll(g.parts);
            groups.removeAll(involved);
            groups.add(Math.min(at, groups.size()), new Group(step.result(), merged));
        }
        layout(recipe, upToStep);
    }

    /**
     * Searches from the end, so when names repeat, the most recently added group wins.
     */
    private Group find(String name) {
        for (int i = groups.size() - 1; i >= 0; i--)
            if (groups.get(i).name.equals(name)) return groups.get(i);
        return null;
    }

    /** The groups on stage for a step: the named parts still apart */
    private List<Group> focusGroups(AssemblyRecipe recipe, int step) {
        // Matches names the same way buildGroups does, without merging; repeated refs to one group
        // list it once.
        List<Group> list = new ArrayList<>();
        if (recipe == null || step < 0 || step >= recipe.steps().size()) return list;
        for (String ref : recipe.steps().get(step).parts()) {
            Group g = find(ref);
            if (g != null && !list.contains(g)) list.add(g);
        }
        return list;
    }

    /**
     * The arrangement: the step pieces centered on the stage, the rest
     * parked at the top. Positions are targets - the frame loop animates
     * every part toward them.
     */
    private void layout(AssemblyRecipe recipe, int step) {
        List<Group> focus = focusGroups(recipe, step);
        float cx = f_97735_ + TX + TW / 2f, cy = f_97736_ + TY + TH / 2f + 8f; // stage sits low
        // With no step pieces, the stage holds the only group if there is exactly one. Two or more
        // leave the stage empty, so the grid branch below spreads them.
        if (focus.isEmpty() && !groups.isEmpty()) {
            focus.add(groups.get(0));
            if (groups.size() > 1) focus.clear(); // several groups, no step: stage stays empty
        }
        // On-stage centers: one piece sits at cx, two at cx-36 and cx+36, and three or more are
        // spaced evenly from cx-60 to cx+60, so three sit at -60, 0 and +60.
        int f = focus.size();
        for (int i = 0; i < f; i++) {
            Group g = focus.get(i);
            g.focus = true;
            g.scale = 2f;
            if (f == 1) g.cx = cx;
            else if (f == 2) g.cx = cx + (i == 0 ? -36 : 36);
            else g.cx = cx - 60f + 120f * i / (f - 1);
            g.cy = cy;
        }
        // idle groups: a row over the top during a step, a grid of up to 5 per row otherwise
        int idle = 0, idleCount = groups.size() - f;
        // Off-stage groups keep their order in groups; idle counts them as they are placed.
        for (Group g : groups) {
            if (focus.contains(g)) continue;
            g.focus = false;
            g.scale = focus.isEmpty() ? 1.5f : 1f;
            if (focus.isEmpty()) {
                // nothing on stage: spread the groups wide
                int per = Math.max(1, Math.min(5, groups.size()));
                int col = idle % per, row = idle / per;
                g.cx = cx - (per - 1) * 16 + col * 32;
                g.cy = f_97736_ + TY + 34 + row * 30;
            } else {
                // The row spans 24 px per idle group, up to 150. With 3 idle groups the span is
                // 72, giving cx-36, cx and cx+36; a single idle group sits at cx.
                float span = Math.min(150, idleCount * 24);
                g.cx = cx - span / 2f + (idleCount <= 1 ? span / 2f : span * idle / (idleCount - 1));
                g.cy = f_97736_ + TY + 16;
            }
            idle++;
        }
    }

    /**
     * Local positions of the parts inside their group (relative to the
     * group center).
     */
    private static float[] local(int index, int count) {
        // Offsets are in unscaled pixels: a pair sits side by side, three make a triangle, four a
        // 2x2 square, and five or more go round an ellipse 8 wide and 7 tall. For index 1 of 6 the
        // angle is 60 degrees, giving about (4, 6.1).
        return switch (count) {
            case 1 -> new float[] { 0, 0 };
            case 2 -> new float[] { index == 0 ? -6 : 6, 0 };
            case 3 -> index == 2 ? new float[] { 0, 5 } : new float[] { index == 0 ? -6 : 6, -4 };
            case 4 -> new float[] { index % 2 == 0 ? -6 : 6, index < 2 ? -5 : 5 };
            default -> {
                double a = 2 * Math.PI * index / count;
                yield new float[] { (float) Math.cos(a) * 8, (float) Math.sin(a) * 7 };
            }
        };
    }

    /** Group size in pixels: the frame grows with the piece count */
    private float groupSize(Group g) {
        // The frame widens by 12 for 2 to 4 pieces and by 16 for more, then scales; three parts at
        // scale 2 give (16+12)*2 = 56 px.
        float spread = g.parts.size() <= 1 ? 0 : g.parts.size() <= 4 ? 12 : 16;
        return (16 + spread) * g.scale;
    }

    /** Where a part sits once its group is laid out (layout + game offset) */
    private void targetOf(Group g, int member, float[] out) {
        // Local offsets scale with the group, while the game's offset is added unscaled.
        float[] l = local(member, g.parts.size());
        out[0] = g.cx + g.offX + l[0] * g.scale;
        out[1] = g.cy + g.offY + l[1] * g.scale;
    }

    /**
     * Puts every part exactly at its target with its group's scale, without easing; used on
     * session start and on preview rebuilds.
     */
    private void snapParts() {
        float[] t = new float[2];
        for (Group g : groups)
            for (int m = 0; m < g.parts.size(); m++) {
                targetOf(g, m, t);
                partPos.put(g.parts.get(m), new float[] { t[0], t[1], g.scale });
            }
    }

    /** Eases every part toward its group's layout target */
    private void animateParts(float dt) {
        float[] t = new float[2];
        for (Group g : groups) {
            // Squash falls at 2.5 per second, so a full squash of 1 recovers in 0.4 s.
            g.squash = Math.max(0, g.squash - dt * 2.5f);
            for (int m = 0; m < g.parts.size(); m++) {
                targetOf(g, m, t);
                // A part missing from partPos starts at its target instead of easing in from an
                // old spot.
                float[] p = partPos.computeIfAbsent(g.parts.get(m),
                        k -> new float[] { t[0], t[1], g.scale });
                // On-stage parts ease faster (14) than parked ones (9); scale always eases at 8.
                p[0] = approach(p[0], t[0], dt, g.focus ? 14f : 9f);
                p[1] = approach(p[1], t[1], dt, g.focus ? 14f : 9f);
                p[2] = approach(p[2], g.scale, dt, 8f);
            }
        }
    }

    /**
     * n sparks leave in uniformly random directions at 30% to 100% of speed, with an upward kick
     * of 0.3*speed and a life of 0.3 to 0.8 s; gravity in update then bends them down.
     */
    private void burst(float x, float y, int n, int color, float speed) {
        for (int i = 0; i < n; i++) {
            float a = random.nextFloat() * 6.2832f;
            float s = speed * (0.3f + random.nextFloat() * 0.7f);
            particles.add(new Particle(x, y, (float) Math.cos(a) * s,
                    (float) Math.sin(a) * s - speed * 0.3f,
                    0.3f + random.nextFloat() * 0.5f, color, false));
        }
    }

    /**
     * Used both by the screen and by Context.sound; the arguments go to
     * SimpleSoundInstance.m_119755_ in pitch, volume order.
     */
    private void playUi(SoundEvent sound, float pitch, float volume) {
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119755_(sound, pitch, volume));
    }

    /**
     * Called once per rendered frame with the clamped dt. syncSession runs first so that the game
     * and the layout below see the server's latest step; the game runs next, then the easing.
     */
    private void update(float dt) {
        clock += dt;
        // craftable refresh every 5 frames
        if (++refresh % 5 == 0 || craftable.length != recipes.size()) {
            if (craftable.length != recipes.size()) craftable = new boolean[recipes.size()];
            updateCraftable();
        }
        syncSession();

        // preview mode: groups + layout follow the selected recipe
        if (sessionRecipe == null && selected != null
                && (groups.isEmpty()
                || groups.stream().mapToInt(g -> g.parts.size()).sum() != selected.parts().size()
                || !previewOf(selected))) {
            // Rebuilds when there are no groups, when the groups' part total differs from the
            // selected recipe's, or when previewRecipe points elsewhere. layoutPreview sets
            // previewRecipe, so this runs once per selection.
            buildGroups(selected, 0);
            // The preview has no stage, so no group counts as on stage.
            for (Group g : groups) g.focus = false;
            layoutPreview();
            snapParts();
        }

        // mini-game
        if (game != null && sessionRecipe != null && !stepSent) {
            // The game gets the mouse position from the last event or frame.
            game.update(context, dt, vmx, vmy);
            // stepSent is set before the send, so this branch and the game stop at once; the
            // server's step change then clears it in syncSession.
            if (game.finished()) {
                stepSent = true;
                // The finish sends code 1 with the step the game was made for, not localStep,
                // together with the session id.
                AssemblyNetwork.send(table().m_58899_(), 1,
                        gameStep, sessionId);
                stepFlash = 1f;
                burst(f_97735_ + TX + TW / 2f, f_97736_ + TY + TH / 2f + 8f, 16, context.technique().color(), 70f);
                playUi(SoundEvents.f_144243_, 1.4f, 0.6f);
            }
        }

        animateParts(dt);
        // Both decay linearly: the flash at 2 per second, from 1 to 0 in 0.5 s, and shake at 2.5
        // per second.
        stepFlash = Math.max(0, stepFlash - dt * 2f);
        shake = Math.max(0, shake - dt * 2.5f);

        // The pop lasts 1.4 s; renderTable stages its phases from popTimer.
        if (popTimer >= 0) {
            popTimer += dt;
            if (popTimer > 1.4f) popTimer = -1f;
        }

        // The iterator lets expired particles be removed in the same pass.
        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle p = it.next();
            p.life += dt;
            if (p.life >= p.max) {
                it.remove();
                continue;
            }
            if (p.smoke) {
                // Smoke keeps 30% of its sideways speed per second and accelerates upward at 10
                // px/s²; sparks fall at 220 px/s².
                p.vx *= Math.pow(0.3, dt);
                p.vy -= 10f * dt;
            } else p.vy += 220f * dt;
            p.x += p.vx * dt;
            p.y += p.vy * dt;
        }
    }

    /**
     * Compares by identity. Clicking a recipe clears previewRecipe, which forces a rebuild even
     * when the same recipe is clicked again.
     */
    private boolean previewOf(AssemblyRecipe r) {
        // preview groups mirror the selected recipe; this flag guards
        // against re-running the layout every frame
        return previewRecipe == r;
    }

    /**
     * Lays groups out in rows of up to 4, each row centered, 38 px apart and 30 px between rows.
     * With 6 groups the first row holds 4 at cx-57, cx-19, cx+19 and cx+57, and the second holds 2
     * at cx-19 and cx+19.
     */
    private void layoutPreview() {
        previewRecipe = selected;
        float cx = f_97735_ + TX + TW / 2f;
        int n = groups.size(), per = Math.min(4, Math.max(1, n));
        for (int i = 0; i < n; i++) {
            Group g = groups.get(i);
            g.scale = 1.5f;
            int col = i % per, row = i / per, inRow = Math.min(per, n - row * per);
            g.cx = cx - (inRow - 1) * 19 + col * 38;
            g.cy = f_97736_ + TY + 32 + row * 30;
        }
    }

    /**
     * dt comes from nanoTime. It is clamped to 0.1 s so a stall does not fling parts and
     * particles, and it is 0.016 s on the first frame. All state is updated before any drawing.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long now = System.nanoTime();
        float dt = lastNanos == 0 ? 0.016f : Math.min(0.1f, (now - lastNanos) / 1e9f);
        lastNanos = now;
        vmx = mouseX;
        vmy = mouseY;
        update(dt);

        m_280273_(g); // dims the world behind the screen
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Part and recipe tooltips are drawn after super's render, so they sit above the slots and
        // items.
        renderTooltips(g, mouseX, mouseY);
        m_280072_(g, mouseX, mouseY);
    }

    // === visual primitives ===

    private static void bevel(GuiGraphics g, int x, int y, int w, int h, int fill, int light, int dark) {
        // Fills the box, then paints a one-pixel top row and left column in light and a bottom row
        // and right column in dark.
        g.m_280509_(x, y, x + w, y + h, fill);
        g.m_280509_(x, y, x + w - 1, y + 1, light);
        g.m_280509_(x, y, x + 1, y + h - 1, light);
        g.m_280509_(x + 1, y + h - 1, x + w, y + h, dark);
        g.m_280509_(x + w - 1, y + 1, x + w, y + h, dark);
    }

    /**
     * An 18x18 frame around the 16x16 item at (x,y); the dark tone is passed as light, so the
     * top-left edges are dark.
     */
    private static void slot(GuiGraphics g, int x, int y) {
        bevel(g, x - 1, y - 1, 18, 18, 0xFF8B8B8B, 0xFF373737, 0xFFFFFFFF);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Two offset black fills leave the four corner pixels out before the grey bevelled panel
        // goes on top.
        int x = f_97735_, y = f_97736_;
        g.m_280509_(x + 1, y, x + f_97726_ - 1, y + f_97727_, 0xFF000000);
        g.m_280509_(x, y + 1, x + f_97726_, y + f_97727_ - 1, 0xFF000000);
        bevel(g, x + 1, y + 1, f_97726_ - 2, f_97727_ - 2, 0xFFC6C6C6, 0xFFFFFFFF, 0xFF555555);

        // storage (left)
        for (int i = 0; i < 18; i++)
            slot(g, x + 9 + (i % 3) * 18, y + 20 + (i / 3) * 18);
        g.m_280614_(f_96547_, Component.m_237115_("gui.deltatech.assembly.storage"),
                x + 9, y + 132, 0xFF404040, false);

        // player inventory
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                slot(g, x + 80 + c * 18, y + 156 + r * 18);
        // The hotbar row sits 58 px below the first inventory row, which leaves a 4-px gap after
        // the third row.
        for (int c = 0; c < 9; c++)
            slot(g, x + 80 + c * 18, y + 156 + 58);

        // result slot, glowing as the finished item lands in it
        int ox = x + 284, oy = y + 143;
        // The result slot gets a wider 26-px frame with a darker inner square.
        bevel(g, ox - 5, oy - 5, 26, 26, 0xFF8B8B8B, 0xFF373737, 0xFFFFFFFF);
        g.m_280509_(ox - 1, oy - 1, ox + 17, oy + 17, 0xFF6A6A6A);
        // The glow starts at 0.9 s, as the flying item reaches the slot, and fades from 1 to 0 by
        // 1.4 s, when popTimer resets.
        if (popTimer > 0.9f) {
            float k = 1f - (popTimer - 0.9f) / 0.5f;
            GameDraw.glow(g, ox + 8, oy + 8, 16f, 0xFFFFE080, k);
        }
        // The x position centers the text on ox+8: ox-12+20 is ox+8, minus half the text width.
        g.m_280614_(f_96547_, Component.m_237115_("gui.deltatech.assembly.output"),
                ox - 12 - f_96547_.m_92852_(Component.m_237115_("gui.deltatech.assembly.output")) / 2 + 20,
                oy + 22, 0xFF404040, false);

        renderRecipeList(g, mouseX, mouseY);
        renderStepsBar(g, mouseX, mouseY);

        // --- the living table ---
        g.m_280168_().m_85836_();
        // Jitter grows with the square of shake: shake 0.5 gives k 0.75, so up to ±0.375 px each
        // way. The push and pop around the table keep the jitter off the rest of the screen.
        if (shake > 0) {
            float k = shake * shake * 3f;
            g.m_280168_().m_252880_((random.nextFloat() - 0.5f) * k,
                    (random.nextFloat() - 0.5f) * k, 0);
        }
        renderTable(g, mouseX, mouseY);
        g.m_280168_().m_85849_();
    }

    /**
     * Layers go up in z: the game's under layer at 50, then the pieces, then the preview card at
     * 250 or the game at 300, then particles at 320, then the step flash and the pop.
     */
    private void renderTable(GuiGraphics g, int mouseX, int mouseY) {
        int x = f_97735_ + TX, y = f_97736_ + TY;
        // Display table: dark border + texture
        g.m_280509_(x - 2, y - 2, x + TW + 2, y + TH + 2, 0xFF2A2320);
        g.m_280218_(TEX, x, y, 0, 0, TW, TH);

        g.m_280588_(x, y, x + TW, y + TH); // effects confined to the table face

        // During a session the session recipe is shown instead of selected.
        AssemblyRecipe recipe = sessionRecipe != null ? sessionRecipe : selected;
        if (recipe == null) {
            GameDraw.textCentered(g, Component.m_237115_("gui.deltatech.assembly.pick").getString(),
                    x + TW / 2f, y + TH / 2f - 4, 0xFFF0E6D0, 1f);
            GameDraw.textCentered(g, Component.m_237115_("gui.deltatech.assembly.pick2").getString(),
                    x + TW / 2f, y + TH / 2f + 8, 0xFFB8AC98, 0.75f);
        } else {
            // mini-game under the pieces
            if (sessionRecipe != null && game != null && !stepSent) {
                // The under layer is drawn only while the game still runs.
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0, 0, 50);
                game.renderUnder(g, context, vmx, vmy);
                g.m_280168_().m_85849_();
            }

            // parts: off-stage ones first, on-stage ones on top
            for (Group grp : groups) if (!grp.focus) drawGroup(g, grp, recipe);
            // On-stage groups go second, so they overdraw the parked ones.
            for (Group grp : groups) if (grp.focus) drawGroup(g, grp, recipe);

            if (sessionRecipe == null) {
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0, 0, 250); // over the pieces
                renderPreviewInfo(g, recipe, x, y, mouseX, mouseY);
                g.m_280168_().m_85849_();
            } else {
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0, 0, 300); // over the pieces and the mini-game's under layer
                if (game != null && !stepSent) game.render(g, context, vmx, vmy);
                else if (stepSent) {
                    // After sending, a pulsing check mark replaces the game until the server moves
                    // on; its alpha swings between 0.2 and 1.0 at 8 rad/s.
                    GameDraw.textCentered(g, "\u2714", x + TW / 2f, y + 26,
                            GameDraw.alpha(0x80FF90, 0.6f + 0.4f * (float) Math.sin(clock * 8f)), 2f);
                }
                renderSessionInfo(g, x, y, mouseX, mouseY);
                g.m_280168_().m_85849_();
            }
        }

        // particles (sparks and smoke)
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 320); // over the mini-games
        for (Particle p : particles) {
            // Alpha falls linearly from 1 to 0 over the particle's life; smoke grows 10 px per
            // second from 3 px and is drawn at no more than 35% of that alpha.
            float a = 1f - p.life / p.max;
            if (p.smoke) {
                float s = 3f + p.life * 10f;
                GameDraw.rect(g, p.x - s / 2, p.y - s / 2, s, s,
                        GameDraw.alpha(0x8A8A8A, a * 0.35f));
            } else {
                // Sparks are drawn as a streak covering 0.02 s of travel behind the particle.
                GameDraw.line(g, p.x, p.y, p.x - p.vx * 0.02f, p.y - p.vy * 0.02f,
                        GameDraw.alpha(p.color, a), 1f);
            }
        }

        if (stepFlash > 0) {
            // The flash tops out at 25% white when stepFlash is 1.
            g.m_280509_(x, y, x + TW, y + TH, GameDraw.alpha(0xFFFFFF, stepFlash * 0.25f));
        }

        // final pop: grow and rise, then fly into the result slot
        if (popTimer >= 0 && !popStack.m_41619_()) {
            // Two stages. Until 0.6 s the item swells from scale 1 to 3.5 with a decaying wobble
            // and rises 6 px. From 0.6 to 0.95 s a smoothstep e carries it to the result slot
            // center and shrinks it back to 1, along an arc lifted 30 px at e=0.5.
            float t = popTimer;
            float cx = x + TW / 2f, cy = y + TH / 2f + 6f;
            float tx = f_97735_ + 284 + 8, ty = f_97736_ + 143 + 8;
            float sx, sy, sc;
            if (t < 0.6f) {
                float k = t / 0.6f;
                sc = 1f + 2.5f * (float) Math.sin(k * Math.PI / 2)
                        + 0.3f * (float) Math.sin(k * Math.PI * 3) * (1f - k);
                sx = cx;
                sy = cy - 6f * k;
                GameDraw.glow(g, sx, sy, 40f * k, 0xFFFFE080, 0.6f);
            } else {
                float k = Math.min(1f, (t - 0.6f) / 0.35f);
                // Smoothstep 3k²-2k³: k 0.5 gives e 0.5 and k 0.25 gives about 0.16, so the flight
                // eases in and out.
                float e = k * k * (3f - 2f * k);
                sc = 3.5f - 2.5f * e;
                sx = cx + (tx - cx) * e;
                sy = (cy - 6f) + (ty - cy + 6f) * e - 30f * (float) Math.sin(e * Math.PI);
            }
            // Nothing is drawn past 0.95 s, where the slot glow takes over. The table-face
            // confinement is lifted so the item can leave the face, then set again afterwards.
            if (t < 0.95f) {
                g.m_280618_();
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(sx - 8f * sc, sy - 8f * sc, 0);
                g.m_280168_().m_85841_(sc, sc, 1f);
                g.m_280480_(popStack, 0, 0);
                g.m_280168_().m_85849_();
                g.m_280588_(x, y, x + TW, y + TH);
            }
        }

        // Matches the push made before the particles.
        g.m_280168_().m_85849_();
        // Drops the table-face confinement set at the start of this method.
        g.m_280618_();
    }

    /** The stack shown for a part: the table's own stack during a session,
     *  otherwise the ingredient's options, rotating every 1.5s */
    private ItemStack partStack(AssemblyRecipe recipe, int part) {
        List<ItemStack> display = table().display();
        // During a session the table's own display stack for that part index is used, unless the
        // index is outside the list or that stack is m_41619_.
        if (sessionRecipe != null && part < display.size() && !display.get(part).m_41619_())
            return display.get(part);
        ItemStack[] options = recipe.parts().get(part).ingredient().m_43908_();
        if (options.length == 0) return ItemStack.f_41583_;
        // Cycles every 1.5 s of clock: with 3 options at clock 4.6, 4.6/1.5 is 3.07, and 3 % 3
        // gives index 0. The shown count is the part's required count.
        ItemStack s = options[(int) (clock / 1.5f) % options.length].m_41777_();
        s.m_41764_(recipe.parts().get(part).count());
        return s;
    }

    /**
     * A part under the cursor: the piece's own tooltip. In preview mode
     * it also shows how many the storage holds and how many items the
     * ingredient accepts; in a session, the item and what it's for.
     * Returns whether a tooltip was shown (stops the recipe-list
     * tooltip underneath).
     */
    private boolean hoverParts(GuiGraphics g, int mouseX, int mouseY) {
        AssemblyRecipe recipe = sessionRecipe != null ? sessionRecipe : selected;
        // No tooltips while a press that began on the table is held, so dragging in a game is not
        // covered by one.
        if (recipe == null || mouseHeld || !inTable(mouseX, mouseY)) return false;
        // topmost first (the off-stage ones are under)
        for (int gi = groups.size() - 1; gi >= 0; gi--) {
            Group grp = groups.get(gi);
            // The running game's on-stage pieces are skipped, so mid-game only parked groups show
            // tooltips.
            if (sessionRecipe != null && grp.focus && game != null && !stepSent) continue;
            for (int m = grp.parts.size() - 1; m >= 0; m--) {
                int part = grp.parts.get(m);
                float[] p = partPos.get(part);
                if (p == null || part >= recipe.parts().size()) continue;
                float half = 8f * p[2];
                // The hit box is 16 px scaled by the part's eased scale and centered on its
                // position; at scale 2 it is 32 px.
                if (Math.abs(mouseX - p[0]) > half || Math.abs(mouseY - p[1]) > half) continue;
                ItemStack stack = partStack(recipe, part);
                // A hovered part whose stack is m_41619_ ends the search, which lets the
                // recipe-list tooltip run.
                if (stack.m_41619_()) return false;
                List<Component> lines = new ArrayList<>(m_280152_(f_96541_, stack));
                AssemblyRecipe.Part def = recipe.parts().get(part);
                lines.add(Component.m_237110_("gui.deltatech.assembly.part_role",
                        def.id(), def.count()).m_130940_(ChatFormatting.GOLD));
                if (sessionRecipe == null) {
                    // preview: the storage decides what's buildable
                    int have = countOf(def);
                    lines.add(Component.m_237110_("gui.deltatech.assembly.have",
                                    have, def.count())
                            .m_130940_(have >= def.count() ? ChatFormatting.GREEN : ChatFormatting.RED));
                    // any of the accepted items works
                    ItemStack[] options = def.ingredient().m_43908_();
                    if (options.length > 1)
                        lines.add(Component.m_237110_("gui.deltatech.assembly.any_of", options.length)
                                .m_130940_(ChatFormatting.DARK_GRAY));
                }
                g.renderTooltip(f_96547_, lines, stack.m_150921_(), stack, mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    /** Draws one group's parts at their animated positions */
    private void drawGroup(GuiGraphics g, Group grp, AssemblyRecipe recipe) {
        for (int m = 0; m < grp.parts.size(); m++) {
            int part = grp.parts.get(m);
            float[] p = partPos.get(part);
            if (p == null) continue;
            ItemStack stack = partStack(recipe, part);
            float s = p[2];
            // A squash of 1 widens the item to 1.35 and flattens it to 0.65. The translate moves
            // it down by 8*s*(1-sqy), so its base stays near the shadow.
            float sqx = 1f + grp.squash * 0.35f, sqy = 1f - grp.squash * 0.35f; // squash on hit
            // The shadow is a 12x2.5 strip under the part, scaled with it.
            GameDraw.rect(g, p[0] - 6 * s, p[1] + 6 * s, 12 * s, 2.5f * s, 0x40000000); // shadow
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(p[0], p[1] + 8 * s * (1 - sqy), 0);
            g.m_280168_().m_85841_(s * sqx, s * sqy, 1f);
            // After scaling, a -8 shift centers the 16-px item on the part position.
            g.m_280168_().m_252880_(-8, -8, 0);
            g.m_280480_(stack, 0, 0);
            // count overlay in preview and on off-stage pieces
            if (sessionRecipe == null || !grp.focus) g.m_280370_(f_96547_, stack, 0, 0);
            g.m_280168_().m_85849_();

            // part id under the piece (preview)
            if (sessionRecipe == null) {
                g.m_280168_().m_85836_();
                // z 200 keeps the id label above the items.
                g.m_280168_().m_252880_(0, 0, 200);
                GameDraw.textCentered(g, recipe.parts().get(part).id(),
                        p[0], p[1] + 9 * s + 1, 0xFFE8DCC4, 0.5f);
                g.m_280168_().m_85849_();
            }
        }
    }

    /** Preview card: recipe name, start button */
    private void renderPreviewInfo(GuiGraphics g, AssemblyRecipe recipe,
                                   int x, int y, int mouseX, int mouseY) {
        GameDraw.text(g, recipe.result().m_41786_().getString(), x + 5, y + 4, 0xFFFFF4DC, 0.75f);

        // Craftability is looked up by index in recipes; a recipe no longer in the list counts as
        // not craftable.
        int idx = recipes.indexOf(recipe);
        boolean can = idx >= 0 && idx < craftable.length && craftable[idx];
        // The button is 68x15, centered near the bottom; m_6375_ tests the same rectangle.
        int bx = x + TW / 2 - 34, by = y + TH - 20;
        boolean hover = mouseX >= bx && mouseX < bx + 68 && mouseY >= by && mouseY < by + 15;
        int base = can ? (hover ? 0xFF4AA050 : 0xFF3A8040) : 0xFF6A5A50;
        bevel(g, bx, by, 68, 15, base, can ? 0xFF8AE090 : 0xFF8A7A70, can ? 0xFF1A4020 : 0xFF3A302A);
        // The idle glow pulses between 0.04 and 0.20 at 4 rad/s; hovering holds it at 0.30.
        if (can) GameDraw.glow(g, bx + 34, by + 7, 30f, 0xFF60FF70,
                hover ? 0.30f : 0.12f + 0.08f * (float) Math.sin(clock * 4f));
        GameDraw.textCentered(g,
                Component.m_237115_(can ? "gui.deltatech.assembly.start"
                        : "gui.deltatech.assembly.missing_parts").getString(),
                bx + 34, by + 4, can ? 0xFFFFFFFF : 0xFFD0C0B0, 0.75f);
    }

    /**
     * Session readout: the current step and technique, the mini-game's
     * progress and hint, and the cancel button (x).
     */
    private void renderSessionInfo(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        // Only called in renderTable's session branch, so sessionRecipe is non-null here.
        AssemblyRecipe r = sessionRecipe;
        // Past the last step, only the cancel button is drawn.
        if (localStep < r.steps().size()) {
            AssemblyRecipe.Step step = r.steps().get(localStep);
            AssemblyTechnique t = AssemblyApi.technique(step.technique());

            // step line + the current technique with its mini-game progress
            String label = Component.m_237110_("gui.deltatech.assembly.step",
                            localStep + 1, r.steps().size()).getString()
                    + "  " + t.displayName().getString();
            g.m_280509_(x, y, x + TW, y + 11, 0xA0181410);
            g.m_280509_(x, y + 11, x + TW, y + 12, t.color());
            GameDraw.text(g, label, x + 4, y + 2, t.color(), 0.75f);

            if (game != null && !stepSent) {
                float prog = game.progress();
                g.m_280509_(x + TW - 50, y + 4, x + TW - 16, y + 7, 0xFF2A2420);
                // The bar fills 34*progress px of the 34-px track that runs from TW-50 to TW-16.
                GameDraw.rect(g, x + TW - 50, y + 4, 34f * prog, 3f, t.color());
                Component hint = game.hint(context);
                // A null hint leaves the bottom strip undrawn.
                if (hint != null) {
                    String hs = hint.getString();
                    g.m_280509_(x, y + TH - 10, x + TW, y + TH, 0xA0181410);
                    GameDraw.textCentered(g, hs, x + TW / 2f, y + TH - 8, 0xFFE8DCC4, 0.6f);
                }
            }
        }

        // cancel button (x)
        int cx = x + TW - 12, cy = y + 1;
        // This is the same 10x10 box that m_6375_ tests for the cancel click.
        boolean hover = mouseX >= cx && mouseX < cx + 10 && mouseY >= cy && mouseY < cy + 10;
        bevel(g, cx, cy, 10, 10, hover ? 0xFFC04030 : 0xFF803028, 0xFFE08070, 0xFF401010);
        GameDraw.textCentered(g, "x", cx + 5, cy + 1, 0xFFFFFFFF, 0.75f);
    }

    // === recipe list ===

    private void renderRecipeList(GuiGraphics g, int mouseX, int mouseY) {
        int x = f_97735_ + RX, y = f_97736_ + RY;
        bevel(g, x - 2, y - 2, COLS * 18 + 9, RH + 4, 0xFF8B8B8B, 0xFF373737, 0xFFFFFFFF);

        // Rows needed minus visible rows: 20 recipes need 7 rows, so maxScroll is 1, while 18 or
        // fewer give 0.
        int maxScroll = Math.max(0, (recipes.size() + COLS - 1) / COLS - ROWS);
        // Also clamped here in case recipes shrank after a reload.
        scroll = Math.min(scroll, maxScroll);
        for (int i = 0; i < ROWS * COLS; i++) {
            int index = scroll * COLS + i;
            int sx = x + (i % COLS) * 18;
            int sy = y + (i / COLS) * 18;
            // Every cell gets a base fill, even when empty, so the grid outline stays visible.
            g.m_280509_(sx, sy, sx + 17, sy + 17, 0xFF7A7A7A);
            if (index < recipes.size()) {
                AssemblyRecipe r = recipes.get(index);
                boolean can = index < craftable.length && craftable[index];
                boolean sel = r == selected || r == sessionRecipe;
                boolean hover = mouseX >= sx && mouseX < sx + 17 && mouseY >= sy && mouseY < sy + 17;
                // Cell colour priority: selected, then hovered, then craftable, then the rest.
                g.m_280509_(sx, sy, sx + 17, sy + 17,
                        sel ? 0xFFB08040 : hover ? 0xFF9A9A9A : can ? 0xFF6E8A6E : 0xFF6A6A6A);
                g.m_280480_(r.result(), sx, sy);
                // Uncraftable cells get a translucent overlay at z 200 so it covers the item icon.
                if (!can) {
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(0, 0, 200);
                    g.m_280509_(sx, sy, sx + 17, sy + 17, 0x70303030);
                    g.m_280168_().m_85849_();
                }
                if (sel) {
                    // the frame goes over the item and the dimming overlay
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(0, 0, 210);
                    selFrame(g, sx, sy);
                    g.m_280168_().m_85849_();
                }
            }
        }

        // classic vertical scrollbar
        int bx = x + COLS * 18 + 1;
        g.m_280509_(bx, y, bx + 4, y + RH - 10, 0xFF3A3A3A);
        // The thumb height is the visible share of the 108-px track, at least 8. With 7 rows it is
        // 108*6/7 = 92, and ty then moves 16 px for the single scroll step.
        int th = Math.max(8, (RH - 10) * ROWS / Math.max(ROWS, (recipes.size() + COLS - 1) / COLS));
        int ty = maxScroll == 0 ? 0 : (RH - 10 - th) * scroll / maxScroll;
        g.m_280509_(bx, y + ty, bx + 4, y + ty + th, 0xFFD0D0D0);

        // The recipe count is right-aligned at the scrollbar's right edge.
        String count = recipes.size() + "";
        g.m_280056_(f_96547_, count, x + COLS * 18 + 5 - f_96547_.m_92895_(count), y + RH - 8,
                0xFF404040, false);
    }

    /** 1px frame around a recipe slot */
    private static void selFrame(GuiGraphics g, int sx, int sy) {
        // Four one-pixel strips placed one pixel outside the 17-px cell.
        int c = 0xFFFFB040;
        g.m_280509_(sx - 1, sy - 1, sx + 18, sy, c);
        g.m_280509_(sx - 1, sy + 17, sx + 18, sy + 18, c);
        g.m_280509_(sx - 1, sy, sx, sy + 17, c);
        g.m_280509_(sx + 17, sy, sx + 18, sy + 17, c);
    }

    // === step bar: the whole recipe, always visible ===

    private void renderStepsBar(GuiGraphics g, int mouseX, int mouseY) {
        int x = f_97735_ + SX, y = f_97736_ + SY;
        // one tile per step, in order, with the technique icon and color
        bevel(g, x - 1, y - 1, SW + 2, 16, 0xFF3A3530, 0xFF1A1714, 0xFF6A625A);

        AssemblyRecipe r = sessionRecipe != null ? sessionRecipe : selected;
        if (r == null) return;
        int n = r.steps().size();
        // Tiles are at most 22 px wide and shrink to fit 176 px: 5 steps get 22 each and 10 steps
        // 17.6. Positions keep the fraction while widths truncate.
        float w = Math.min(22f, (SW - 4f) / Math.max(1, n));
        for (int i = 0; i < n; i++) {
            AssemblyRecipe.Step step = r.steps().get(i);
            AssemblyTechnique t = AssemblyApi.technique(step.technique());
            int cx = (int) (x + 2 + i * w);
            // Tiles are marked done (before localStep) or current (the pulsing one at localStep)
            // only during a session.
            boolean done = sessionRecipe != null && i < localStep;
            boolean current = sessionRecipe != null && i == localStep;
            int bg = done ? 0xFF2E4A30
                    : current ? GameDraw.mix(0xFF4A4038, t.color(), 0.35f + 0.25f * (float) Math.sin(clock * 5))
                    : 0xFF4A4038;
            g.m_280509_(cx, y + 1, cx + (int) w - 2, y + 13, bg);
            g.m_280509_(cx, y + 12, cx + (int) w - 2, y + 13, t.color());
            // tiny technique icon: 12px block centered in the tile
            drawTechniqueIcon(g, t, cx + ((int) w - 2) / 2 - 6, y + 1, 12);
            if (done) {
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(0, 0, 200);
                GameDraw.text(g, "\u2714", cx + (int) w - 8, y + 1, 0xFF80FF90, 0.6f);
                g.m_280168_().m_85849_();
            }
            // A 2-px connector fills the gap between tiles, except after the last one.
            if (i < n - 1) g.m_280509_(cx + (int) w - 2, y + 6, cx + (int) w, y + 8, 0xFF6A625A);
        }
    }

    /** A technique's icon at the given size: its
     *  {@link AssemblyTechnique#builtinIcon} from the table texture,
     *  its item icon otherwise */
    public static void drawTechniqueIcon(GuiGraphics g, AssemblyTechnique t, int x, int y, int size) {
        // An index of 0 or more selects the 16x16 cell at u = index*16, v = 120 in TEX, drawn at z
        // 100 and scaled by size/16, so 12 px gives 0.75. A negative index falls back to the
        // technique's item.
        if (t.builtinIcon() >= 0) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x, y, 100);
            g.m_280168_().m_85841_(size / 16f, size / 16f, 1f);
            g.m_280218_(TEX, 0, 0, t.builtinIcon() * 16, 120, 16, 16);
            g.m_280168_().m_85849_();
        } else {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x, y, 0);
            g.m_280168_().m_85841_(size / 16f, size / 16f, 1f);
            g.m_280480_(t.icon().get(), 0, 0);
            g.m_280168_().m_85849_();
        }
    }

    // === tooltips ===

    private void renderTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // a part under the cursor takes over the recipe-list tooltip
        if (hoverParts(g, mouseX, mouseY)) return;
        // recipe in the list
        int x = f_97735_ + RX, y = f_97736_ + RY;
        // Part tooltips come first, then the recipe list, then the step bar; each branch returns
        // after drawing one tooltip.
        for (int i = 0; i < ROWS * COLS; i++) {
            int index = scroll * COLS + i;
            int sx = x + (i % COLS) * 18, sy = y + (i / COLS) * 18;
            if (index < recipes.size() && mouseX >= sx && mouseX < sx + 17 && mouseY >= sy && mouseY < sy + 17) {
                AssemblyRecipe r = recipes.get(index);
                List<Component> lines = new ArrayList<>();
                // The result name gets " xN" appended only when the result count is above 1.
                lines.add(r.result().m_41786_().m_6881_()
                        .m_130946_(r.result().m_41613_() > 1 ? " x" + r.result().m_41613_() : "")
                        .m_130940_(ChatFormatting.WHITE));
                lines.add(Component.m_237115_("gui.deltatech.assembly.parts").m_130940_(ChatFormatting.GOLD));
                for (AssemblyRecipe.Part part : r.parts()) {
                    ItemStack[] items = part.ingredient().m_43908_();
                    // Each part names its first accepted item, or "?" if it accepts none, with a
                    // check or a cross from the storage count.
                    Component name = items.length > 0 ? items[0].m_41786_() : Component.m_237113_("?");
                    int have = countOf(part);
                    lines.add(Component.m_237113_(
                            (have >= part.count() ? " \u2714 " : " \u2718 ") + part.count() + "x ")
                            .m_7220_(name).m_130940_(have >= part.count() ? ChatFormatting.GREEN : ChatFormatting.RED));
                }
                lines.add(Component.m_237115_("gui.deltatech.assembly.steps").m_130940_(ChatFormatting.GOLD));
                // Steps are numbered from 1, each showing its technique name and its joined part
                // refs.
                int n = 1;
                for (AssemblyRecipe.Step step : r.steps())
                    lines.add(Component.m_237113_(" " + (n++) + ". ")
                            .m_7220_(AssemblyApi.technique(step.technique()).displayName())
                            .m_130946_(" (" + String.join(" + ", step.parts()) + ")")
                            .m_130940_(ChatFormatting.GRAY));
                lines.add(Component.m_237115_("gui.deltatech.assembly.hover_hint")
                        .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
                g.m_280666_(f_96547_, lines, mouseX, mouseY);
                return;
            }
        }
        // step
        AssemblyRecipe r = sessionRecipe != null ? sessionRecipe : selected;
        if (r != null) {
            int bx = f_97735_ + SX, by = f_97736_ + SY;
            int n = r.steps().size();
            // Uses the same tile geometry as renderStepsBar, so the hover matches the drawn tiles.
            float w = Math.min(22f, (SW - 4f) / Math.max(1, n));
            for (int i = 0; i < n; i++) {
                int cx = (int) (bx + 2 + i * w);
                if (mouseX >= cx && mouseX < cx + w - 2 && mouseY >= by && mouseY < by + 14) {
                    AssemblyRecipe.Step step = r.steps().get(i);
                    AssemblyTechnique t = AssemblyApi.technique(step.technique());
                    // The technique colour is masked to RGB for the text style.
                    g.m_280666_(f_96547_, List.of(
                            Component.m_237113_((i + 1) + ". ").m_7220_(t.displayName())
                                    .m_130938_(s -> s.m_178520_(t.color() & 0xFFFFFF)),
                            Component.m_237113_(String.join(" + ", step.parts())
                                    + " \u2192 " + step.result()).m_130940_(ChatFormatting.GRAY),
                            t.description().m_6881_().m_130940_(ChatFormatting.DARK_GRAY)), mouseX, mouseY);
                    return;
                }
            }
        }
    }

    /**
     * Sums the counts of every matching stack in the first 18 slots, so a requirement can be met
     * across several slots: 3 in one slot and 2 in another give 5.
     */
    private int countOf(AssemblyRecipe.Part part) {
        int c = 0;
        for (int i = 0; i < 18; i++) {
            ItemStack s = f_97732_.f_38839_.get(i).m_7993_();
            if (part.ingredient().test(s)) c += s.m_41613_();
        }
        return c;
    }

    /**
     * Draws the title and the inventory label at the inherited positions set in the constructor.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0xFF404040, false);
        g.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0xFF404040, false);
    }

    // === interactions ===

    private boolean inTable(double mx, double my) {
        // Half-open bounds that match the 180x118 face.
        return mx >= f_97735_ + TX && mx < f_97735_ + TX + TW && my >= f_97736_ + TY && my < f_97736_ + TY + TH;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // mouseHeld only tracks presses on the table during a session, and any release clears it.
        mouseHeld = inTable(mx, my) && sessionRecipe != null;
        vmx = (float) mx;
        vmy = (float) my;

        // recipe list
        int x = f_97735_ + RX, y = f_97736_ + RY;
        for (int i = 0; i < ROWS * COLS; i++) {
            int index = scroll * COLS + i;
            int sx = x + (i % COLS) * 18, sy = y + (i / COLS) * 18;
            if (index < recipes.size() && mx >= sx && mx < sx + 17 && my >= sy && my < sy + 17) {
                // During a session a click on the list is swallowed without changing the
                // selection.
                if (sessionRecipe == null) {
                    selected = recipes.get(index);
                    previewRecipe = null;
                    playUi(SoundEvents.f_12490_.m_203334_(), 1.3f, 0.3f);
                }
                return true;
            }
        }

        // Any click inside the table is consumed, even when nothing is hit, so it never reaches
        // super.
        if (inTable(mx, my)) {
            int tx = f_97735_ + TX, ty = f_97736_ + TY;

            if (sessionRecipe != null) {
                // cancel button (x in the ribbon)
                if (mx >= tx + TW - 12 && mx < tx + TW - 2 && my >= ty + 1 && my < ty + 11) {
                    // Cancel sends code 2 with the session id. The local session only ends once
                    // the table's recipe id goes null.
                    AssemblyNetwork.send(table().m_58899_(), 2,
                            0, sessionId);
                    playUi(SoundEvents.f_12490_.m_203334_(), 0.8f, 0.3f);
                    return true;
                }
                // the technique takes it from there
                if (game != null && !stepSent) game.mouseClicked(context, (float) mx, (float) my, button);
                return true;
            }

            // preview: start button
            if (selected != null) {
                int bx = tx + TW / 2 - 34, by = ty + TH - 20;
                if (mx >= bx && mx < bx + 68 && my >= by && my < by + 15) {
                    // Craftability is checked again at click time; a start with missing parts
                    // shakes the table and plays a low sound instead of sending.
                    int idx = recipes.indexOf(selected);
                    if (idx >= 0 && idx < craftable.length && craftable[idx]) {
                        // Start sends code 0 with the recipe's id from m_6423_.
                        AssemblyNetwork.send(table().m_58899_(), 0,
                                0, selected.m_6423_());
                        playUi(SoundEvents.f_12490_.m_203334_(), 1f, 0.4f);
                    } else {
                        shake = 0.3f;
                        playUi(SoundEvents.f_12209_.m_203334_(), 0.6f, 0.4f);
                    }
                    return true;
                }
            }
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Release always clears mouseHeld, even outside the table.
        mouseHeld = false;
        vmx = (float) mx;
        vmy = (float) my;
        // The game receives releases anywhere on the screen, not only inside the table.
        if (game != null && sessionRecipe != null && !stepSent) game.mouseReleased(context, (float) mx, (float) my, button);
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        vmx = (float) mx;
        vmy = (float) my;
        // Drags reach the game only inside the table; elsewhere the container's own drag handling
        // runs.
        if (game != null && sessionRecipe != null && !stepSent && inTable(mx, my)) {
            game.mouseDragged(context, (float) mx, (float) my, button);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        int x = f_97735_ + RX, y = f_97736_ + RY;
        if (mx >= x && mx < x + COLS * 18 + 6 && my >= y && my < y + RH) {
            int maxScroll = Math.max(0, (recipes.size() + COLS - 1) / COLS - ROWS);
            // Moves one row per wheel notch whatever the delta size, clamped to 0..maxScroll; the
            // hit area includes the scrollbar.
            scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(delta)));
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    /** What the technique mini-games get to touch; the pieces are the
     *  current step's focus groups. */
    private final class Context implements AssemblyGameContext {

        /**
         * Recomputed on every call from the current step, so piece indices always follow the
         * latest groups.
         */
        private List<Group> focus() {
            if (sessionRecipe == null) return List.of();
            return focusGroups(sessionRecipe, localStep);
        }

        private Group piece(int i) {
            List<Group> f = focus();
            // An out-of-range index gives null, and the getters below then fall back to the table
            // center, a 32-px size or a zero offset.
            return i >= 0 && i < f.size() ? f.get(i) : null;
        }

        @Override
        public AssemblyTechnique technique() {
            // With no session or past the last step, the generic technique and a count of 1 are
            // reported.
            if (sessionRecipe != null && localStep < sessionRecipe.steps().size())
                return AssemblyApi.technique(sessionRecipe.steps().get(localStep).technique());
            return AssemblyApi.technique(AssemblyApi.GENERIC);
        }

        @Override
        public int count() {
            if (sessionRecipe != null && localStep < sessionRecipe.steps().size())
                return sessionRecipe.steps().get(localStep).count();
            return 1;
        }

        @Override
        public int pieces() {
            return focus().size();
        }

        @Override
        public float pieceX(int piece) {
            Group g = piece(piece);
            // Piece centers include the game's offset but not the eased position, so they give
            // targets rather than what is on screen.
            return g == null ? f_97735_ + TX + TW / 2f : g.cx + g.offX;
        }

        @Override
        public float pieceY(int piece) {
            Group g = piece(piece);
            return g == null ? f_97736_ + TY + TH / 2f : g.cy + g.offY;
        }

        @Override
        public float pieceSize(int piece) {
            Group g = piece(piece);
            return g == null ? 32f : groupSize(g);
        }

        @Override
        public void setOffset(int piece, float dx, float dy) {
            Group g = piece(piece);
            if (g != null) {
                // targetOf adds offsets unscaled to the part targets, and animateParts then eases
                // the parts toward them.
                g.offX = dx;
                g.offY = dy;
            }
        }

        @Override
        public float offsetX(int piece) {
            Group g = piece(piece);
            return g == null ? 0 : g.offX;
        }

        @Override
        public float offsetY(int piece) {
            Group g = piece(piece);
            return g == null ? 0 : g.offY;
        }

        @Override
        public void squash(int piece, float amount) {
            Group g = piece(piece);
            // Keeps the larger of the current and the requested squash, so a weaker hit does not
            // cut a stronger one short.
            if (g != null) g.squash = Math.max(g.squash, amount);
        }

        @Override
        public int left() {
            // The table face's bounds in screen pixels, including the f_97735_/f_97736_ origin.
            return f_97735_ + TX;
        }

        @Override
        public int top() {
            return f_97736_ + TY;
        }

        @Override
        public int width() {
            return TW;
        }

        @Override
        public int height() {
            return TH;
        }

        @Override
        public float time() {
            // Seconds accumulated by update since the first frame.
            return clock;
        }

        @Override
        public Random random() {
            return random;
        }

        @Override
        public void sparks(float x, float y, int amount, int color, float speed) {
            burst(x, y, amount, color, speed);
        }

        @Override
        public void smoke(float x, float y, int amount) {
            // Smoke puffs start with sideways speed in -5..5 and upward speed of 8 to 18 px/s,
            // live 0.8 to 1.4 s, and take the smoke branch of the particle update.
            for (int i = 0; i < amount; i++)
                particles.add(new Particle(x, y, random.nextFloat() * 10f - 5f,
                        -8f - random.nextFloat() * 10f, 0.8f + random.nextFloat() * 0.6f,
                        0xFF8A8A8A, true));
        }

        @Override
        public void shake(float amount) {
            // Same max rule as squash, so the stronger shake request wins.
            shake = Math.max(shake, amount);
        }

        @Override
        public void sound(SoundEvent sound, float pitch, float volume) {
            playUi(sound, pitch, volume);
        }
    }
}
