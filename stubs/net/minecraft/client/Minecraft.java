// Stand-in for Minecraft's client: the single client instance holding level, player, screen, options and neutral render services.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Function;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.ClientSync;

import org.joml.Matrix4f;

public class Minecraft {
    public static final boolean f_91002_ = false;
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final KeyboardHandler f_91068_ = new KeyboardHandler();

    /** Fixed window: 854x480 pixels at GUI scale 2, i.e. a 427x240 scaled GUI. */
    private final Window window = new Window(854, 480, 2);
    private final RenderTarget mainTarget = new RenderTarget();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final BlockColors blockColors = new BlockColors();
    private final ItemColors itemColors = new ItemColors();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ResourceManager resourceManager;
    private Entity cameraEntity;
    private double mouseX;
    private double mouseY;
    private Frame frame;

    private Minecraft() {
    }

    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Drops the client instance; the next m_91087_() makes a fresh one. */
    public static void reset() {
        instance = null;
    }

    /** Closes the current screen (its removed hook), then opens the given one sized to the scaled window. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        f_91080_ = screen;
        if (old != null && old != screen) old.m_7861_();
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public Window m_91268_() {
        return window;
    }

    public RenderTarget m_91385_() {
        return mainTarget;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public LanguageManager m_91102_() {
        return languageManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** setCameraEntity: the entity the view follows (null for the player). */
    public void m_91118_(Entity entity) {
        cameraEntity = entity;
    }

    /** The entity the view follows: the one set, else the player. */
    public Entity m_91288_() {
        return cameraEntity != null ? cameraEntity : f_91074_;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        return name -> new TextureAtlasSprite(atlas, name);
    }

    /** Partial tick of the current frame; frames are drawn on tick boundaries here. */
    public float m_91296_() {
        return 0f;
    }

    /** Ticks elapsed since the previous frame. */
    public float m_91297_() {
        return 1f;
    }

    /** Queues work for the client thread; it runs on the next tick(). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * One client tick: queued tasks, the open screen's tick (or, with none open, the interaction keys),
     * the level's entities with the local player, then the tickable sounds.
     */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (f_91080_ != null) f_91080_.m_86600_();
        else if (f_91074_ != null) handleKeys();
        if (f_91073_ != null) f_91073_.tick();
        soundManager.tick();
    }

    /**
     * A press of attack or use posts InteractionKeyMappingTriggered; unless it is cancelled, use uses the
     * held item on both sides. Letting go of use ends the item's use on both sides.
     */
    private void handleKeys() {
        while (f_91066_.f_92096_.m_90859_()) MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0));
        while (f_91066_.f_92095_.m_90859_()) {
            if (!MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1))) useItem();
        }
        if (f_91074_.m_6117_() && !f_91066_.f_92095_.m_90857_()) {
            ServerPlayer server = ClientSync.serverPlayer();
            f_91074_.m_5810_();
            if (server != null) server.m_5810_();
        }
    }

    /**
     * What the game mode does for a use: for each hand until one takes the action, the client half on
     * the local player holding a copy of the server player's stack, then the server half on the server player.
     */
    private void useItem() {
        ServerPlayer server = ClientSync.serverPlayer();
        for (InteractionHand hand : InteractionHand.values()) {
            if (server != null) f_91074_.m_21008_(hand, server.m_21120_(hand).m_41777_());
            InteractionResult result = use(f_91074_, hand);
            if (server != null) use(server, hand);
            if (result == InteractionResult.SUCCESS || result == InteractionResult.CONSUME) return;
        }
    }

    /** One side's use of the stack in the hand, unless it is empty or cooling down; the stack it gives back is held. */
    private static InteractionResult use(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(player.m_9236_(), player, hand);
        player.m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    /**
     * Draws one frame in a client's order: with a level, the FOV modifier, the camera angles of the
     * viewed entity, each level stage and the hands; then the HUD overlays, the HUD event and the open
     * screen at the last mouse position.
     */
    public void render(float partialTick) {
        GuiGraphics graphics = new GuiGraphics(this, renderBuffers.m_110104_());
        Entity view = m_91288_();
        Camera camera = null;
        float roll = 0f, fov = 1f;
        boolean hand = false;
        if (f_91073_ != null && f_91074_ != null) {
            ComputeFovModifierEvent fovEvent = new ComputeFovModifierEvent(f_91074_, 1f);
            MinecraftForge.EVENT_BUS.post(fovEvent);
            fov = fovEvent.getNewFovModifier();
            ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(
                    new Camera(view.m_146892_(), view.m_146909_(), view.m_146908_()), partialTick, view.m_146908_(), view.m_146909_(), 0f);
            MinecraftForge.EVENT_BUS.post(angles);
            camera = new Camera(view.m_146892_(), angles.getPitch(), angles.getYaw());
            roll = angles.getRoll();
            // The default 70 degree field of view, scaled by the modifier.
            Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70 * fov),
                    window.m_85441_() / (float) window.m_85442_(), 0.05f, 1024f);
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), projection, partialTick, camera));
            }
            for (InteractionHand h : InteractionHand.values()) {
                hand |= !MinecraftForge.EVENT_BUS.post(new RenderHandEvent(h, f_91074_.m_21120_(h)));
            }
        }
        boolean hud = !MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, graphics, partialTick));
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics, partialTick));
        if (f_91080_ != null) f_91080_.m_88315_(graphics, (int) mouseX, (int) mouseY, partialTick);
        frame = new Frame(camera, roll, fov, hand, hud, graphics);
    }

    /** The last frame drawn (null before the first). */
    public Frame frame() {
        return frame;
    }

    /**
     * What a frame showed: the camera with the angles its listeners left (null without a level) and its
     * roll, the FOV modifier, whether a hand and the HUD overlays were drawn, and the GUI drawn.
     */
    public record Frame(Camera camera, float roll, float fov, boolean hand, boolean hud, GuiGraphics gui) {
    }

    public boolean clickMouse(double x, double y, int button) {
        moveMouse(x, y);
        Screen screen = f_91080_;
        if (screen == null || MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button))) return false;
        return screen.m_6375_(x, y, button);
    }

    public boolean releaseMouse(double x, double y, int button) {
        moveMouse(x, y);
        Screen screen = f_91080_;
        if (screen == null || MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, button))) return false;
        return screen.m_6348_(x, y, button);
    }

    public boolean dragMouse(double x, double y, int button) {
        double dx = x - mouseX, dy = y - mouseY;
        moveMouse(x, y);
        return f_91080_ != null && f_91080_.m_7979_(x, y, button, dx, dy);
    }

    /** A scroll goes to the open screen; with none open and a player, it posts MouseScrollingEvent (true if cancelled). */
    public boolean scrollMouse(double x, double y, double delta) {
        moveMouse(x, y);
        if (f_91080_ == null) return f_91074_ != null && MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta));
        return f_91080_.m_6050_(x, y, delta);
    }

    public void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
        if (f_91080_ != null) f_91080_.m_94757_(x, y);
    }

    public boolean pressKey(int key, int scan, int modifiers) {
        Screen screen = f_91080_;
        if (screen == null || MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scan, modifiers))) return false;
        return screen.m_7933_(key, scan, modifiers);
    }

    public boolean typeChar(char c, int modifiers) {
        return f_91080_ != null && f_91080_.m_5534_(c, modifiers);
    }
}
