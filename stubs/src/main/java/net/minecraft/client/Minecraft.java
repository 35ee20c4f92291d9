// Stand-in for Minecraft's Minecraft: only what the mod calls.
package net.minecraft.client;

import java.util.function.Function;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

/** The client: its player and level, settings, window, open screen, and the render and sound parts. */
public class Minecraft {
    private static Minecraft instance;

    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_;
    public final ParticleEngine f_91061_;
    public final Gui gui;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public HitResult f_91077_;
    public Screen f_91080_;

    private final Window window;
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(textureManager);
    private final BlockColors blockColors = new BlockColors();
    private ResourceManager resourceManager;
    private Entity cameraEntity;
    private float frameTime;
    private boolean windowActive = true;

    public Minecraft(int width, int height) {
        this.window = new Window(width, height);
        this.f_91063_ = new GameRenderer(this);
        this.f_91061_ = new ParticleEngine(null, textureManager);
        this.gui = new Gui(this);
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    public Window m_91268_() { return window; }

    public TextureManager m_91097_() { return textureManager; }

    public ResourceManager m_91098_() { return resourceManager; }

    public void setResourceManager(ResourceManager resources) { this.resourceManager = resources; }
    /** Set by the host when the client joins or leaves a world. */
    public ClientPacketListener connection;
    public ClientPacketListener m_91403_() { return connection; }

    public SoundManager m_91106_() { return soundManager; }

    public RenderBuffers m_91269_() { return renderBuffers; }

    public EntityModelSet m_167973_() { return entityModels; }

    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }

    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

    public BlockRenderDispatcher m_91289_() { return blockRenderer; }

    public BlockColors m_91298_() { return blockColors; }

    /** Sprites of an atlas by name. */
    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        return textureManager.atlas(atlas)::sprite;
    }

    /** The entity the view is from: the set one, else the local player. */
    public Entity m_91288_() { return cameraEntity != null ? cameraEntity : f_91074_; }

    public void setCameraEntity(Entity entity) { this.cameraEntity = entity; }

    /** The part of the current tick elapsed at this frame. */
    public float m_91296_() { return frameTime; }

    public void setFrameTime(float partialTick) { this.frameTime = partialTick; }

    /** A singleplayer game stands still while a pausing screen is open. */
    public boolean m_91104_() { return f_91080_ != null && f_91080_.m_7043_(); }

    public boolean m_91302_() { return windowActive; }

    public void setWindowActive(boolean active) { this.windowActive = active; }

    /** Closes the open screen and opens the new one (or none) at the window's GUI size. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        f_91080_ = screen;
        if (old != null && old != screen) old.m_7861_();
        if (screen != null) screen.init(this, window.m_85445_(), window.m_85446_());
    }

    // The host's client side, driven by StandInHost and its console.

    /** Joins the world: the client level, the local player and the connection to the server. */
    public void joinWorld(ClientLevel level, LocalPlayer player, ClientPacketListener listener) {
    }

    /** One client tick: ClientTickEvent START, key mappings and input, the mirror, END, sounds. */
    public void clientTick() {
    }

    /** One frame: level stages, entities, hand, the GUI overlays and the open screen. */
    public void renderFrame(float partialTick) {
    }

    /** Presses or releases the key mappings bound to the key named (GLFW name, e.g. "J"). */
    public void pressKey(String keyName) {
    }

    public void releaseKey(String keyName) {
    }

    /** The attack and use clicks, as the mouse buttons give them in game. */
    public void startAttack() {
    }

    public void startUseItem() {
    }

    /** Mouse and keyboard on the open screen. */
    public void click(double x, double y) {
    }

    public void drag(double x1, double y1, double x2, double y2) {
    }

    public void scroll(double x, double y, double delta) {
    }

    public void typeText(String text) {
    }

    public void keyOnScreen(String keyName) {
    }

    /** The open screen's widgets and what the last frame drew (HUD included), as lines. */
    public String describeScreen() {
        return "";
    }
}
