// Stand-in for Minecraft's client: the single client instance holding level, player, screen, options and neutral render services.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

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
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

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

    /** One client tick: queued tasks, the open screen's tick, then the tickable sounds. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (f_91080_ != null) f_91080_.m_86600_();
        soundManager.tick();
    }

    /** Draws one frame: the HUD event, then the open screen at the last mouse position. */
    public void render(float partialTick) {
        GuiGraphics graphics = new GuiGraphics(this, renderBuffers.m_110104_());
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics, partialTick));
        if (f_91080_ != null) f_91080_.m_88315_(graphics, (int) mouseX, (int) mouseY, partialTick);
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

    public boolean scrollMouse(double x, double y, double delta) {
        moveMouse(x, y);
        return f_91080_ != null && f_91080_.m_6050_(x, y, delta);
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
