// Stand-in for Minecraft's Minecraft: only what the mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.fml.loading.StandInHost;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

/** The client: its player and level, settings, window, open screen, and the render and sound parts. */
public class Minecraft {
    private static Minecraft instance;

    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_;
    public final ParticleEngine f_91061_;
    public final Gui gui;
    private final ForgeGui forgeGui;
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
        this.forgeGui = new ForgeGui(this);
        this.gui = forgeGui;
        instance = this;
        // The client makes its own player renderers, one per skin model.
        EntityRendererProvider.Context context = entityRendererContext();
        entityRenderDispatcher.playerRenderers().put("default", new PlayerRenderer(context, false));
        entityRenderDispatcher.playerRenderers().put("slim", new PlayerRenderer(context, true));
    }

    /** What entity renderers are made from (the host builds the registered ones with it). */
    public EntityRendererProvider.Context entityRendererContext() {
        return new EntityRendererProvider.Context(entityRenderDispatcher, entityModels, f_91062_);
    }

    /** What block entity renderers are made from. */
    public BlockEntityRendererProvider.Context blockEntityRendererContext() {
        return new BlockEntityRendererProvider.Context(blockEntityRenderDispatcher, entityModels, f_91062_);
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

    /** Filled by the loader's client registration events; read by the client each tick and frame. */
    public final java.util.List<KeyMapping> keyMappings = new java.util.ArrayList<>();
    public final java.util.Map<String, net.minecraftforge.client.gui.overlay.IGuiOverlay> overlays = new java.util.LinkedHashMap<>();
    public final java.util.List<ShaderInstance> shaders = new java.util.ArrayList<>();
    public final java.util.List<net.minecraft.server.packs.resources.ResourceManagerReloadListener> reloadListeners = new java.util.ArrayList<>();

    /** Where the pointer was last put on a screen (GUI pixels). */
    private double mouseX, mouseY;
    /** The local player's motion, rotation and place as the mirror left them this tick. */
    private Vec3 ownMotion;
    private float ownYaw, ownPitch;
    private double ownX, ownY, ownZ;
    /** What the last frame drew. */
    private List<GuiGraphics.Draw> lastGui = List.of();
    private List<MultiBufferSource.BufferSource.Batch> lastWorld = List.of();
    private List<String> lastEntities = List.of();
    private List<String> lastNameTags = List.of();
    private int lastParticleBatches;
    private int lastParticleVertices;

    /** Joins the world: the client level, the local player and the connection to the server. */
    public void joinWorld(ClientLevel level, LocalPlayer player, ClientPacketListener listener) {
        if (f_91073_ != null && f_91073_ != level) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
        f_91073_ = level;
        f_91074_ = player;
        connection = listener;
        f_91061_.setLevel(level);
        if (level == null || player == null) return;
        // The player arrives where its server self stands, then joins the level.
        ServerPlayer self = serverPlayer();
        if (self != null) {
            player.m_20234_(self.m_19879_());
            player.m_20084_(self.m_20148_());
            ClientLevel.copy(self, player);
        }
        if (!level.entities().contains(player) && !MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, level)))
            level.m_7967_(player);
        ServerLevel source = serverLevel();
        if (source != null) level.mirror(source);
        rememberOwn();
    }

    /**
     * One client tick: ClientTickEvent START, the mirror from the server, the perspective key's
     * presses, the attack key's queued clicks and, while it is held, digging, the movement input
     * (MovementInputUpdateEvent), the open screen's tick, ClientTickEvent END, particles and sounds
     * (both stand still while the game is paused), then what the local player did of itself goes to
     * its server self.
     */
    public void clientTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        ServerPlayer self = serverPlayer();
        if (self != null && f_91073_ != null && self.m_9236_().m_46472_() != f_91073_.m_46472_()) changeDimension(self);
        ServerLevel source = serverLevel();
        if (f_91073_ != null && source != null) f_91073_.mirror(source);
        rememberOwn();
        pick();
        while (f_91066_.togglePerspective.m_90859_()) f_91066_.setCameraType(f_91066_.m_92176_().cycle());
        while (f_91066_.f_92096_.m_90859_()) if (f_91080_ == null) startAttack();
        continueAttack(f_91080_ == null && f_91066_.f_92096_.m_90857_());
        if (f_91074_ != null) readInput(f_91074_);
        if (f_91080_ != null) f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (!m_91104_()) {
            f_91061_.tick();
            soundManager.tick();
        }
        pushOwn();
    }

    /** Leaves the world: ClientPlayerNetworkEvent.LoggingOut and the client level's unload. */
    public void leaveWorld() {
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        if (f_91073_ != null) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
        m_91152_(null);
        f_91073_ = null;
        f_91074_ = null;
        f_91077_ = null;
        connection = null;
        f_91061_.setLevel(null);
    }

    /**
     * What the view points at within reach (4.5 blocks, 5 in creative): the nearest pickable
     * entity whose box the look crosses, else the block looked at.
     */
    private void pick() {
        Entity viewer = m_91288_();
        if (viewer == null || f_91073_ == null) {
            f_91077_ = null;
            return;
        }
        ServerPlayer self = serverPlayer();
        double reach = self != null && self.m_7500_() ? 5D : 4.5D;
        Vec3 eye = viewer.m_146892_();
        Vec3 end = eye.m_82549_(viewer.m_20154_().m_82490_(reach));
        HitResult hit = viewer instanceof Player player ? player.m_19907_(reach, 1F, false) : null;
        double best = hit != null && hit.m_6662_() != HitResult.Type.MISS ? eye.m_82554_(hit.m_82450_()) : reach;
        for (Entity entity : f_91073_.entities()) {
            if (entity == viewer || !entity.m_6087_()) continue;
            java.util.Optional<Vec3> at = entity.m_20191_().m_82371_(eye, end);
            if (at.isPresent() && eye.m_82554_(at.get()) < best) {
                best = eye.m_82554_(at.get());
                hit = new EntityHitResult(entity, at.get());
            }
        }
        f_91077_ = hit;
    }

    /** The server level this client's level follows. */
    private ServerLevel serverLevel() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null || f_91073_ == null ? null : server.m_129880_(f_91073_.m_46472_());
    }

    /** The local player's self on the integrated server: the server player of the same name. */
    public ServerPlayer serverPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || f_91074_ == null) return null;
        for (ServerPlayer player : server.m_6846_().m_11314_())
            if (player.profileName.equals(f_91074_.profileName)) return player;
        return null;
    }

    /** The server moved the player to another dimension: a new client level and local player there. */
    private void changeDimension(ServerPlayer self) {
        ServerLevel there = self.m_284548_();
        ClientLevel level = new ClientLevel(there.m_46472_(), there.m_141937_(), there.m_141928_(), 0L);
        joinWorld(level, new LocalPlayer(level, f_91074_.profileName), connection);
    }

    /** The key mappings this client knows: the movement, attack and perspective keys, then the registered ones. */
    public List<KeyMapping> allKeyMappings() {
        List<KeyMapping> all = new ArrayList<>(List.of(f_91066_.f_92085_, f_91066_.f_92086_, f_91066_.f_92087_, f_91066_.f_92088_,
                f_91066_.f_92089_, f_91066_.f_92090_, f_91066_.f_92091_, f_91066_.f_92096_, f_91066_.togglePerspective));
        for (KeyMapping mapping : keyMappings) if (!all.contains(mapping)) all.add(mapping);
        return all;
    }

    /**
     * The movement keys into the player's Input (nothing is read while a screen is open), offered
     * to MovementInputUpdateEvent; then sneaking, and, for a living player not spectating, a plain
     * walk: the impulses push the player along its facing (its movement speed a tick on the ground,
     * 0.02 in the air), jump lifts it off the ground, and the player travels.
     */
    private void readInput(LocalPlayer player) {
        Input input = player.input;
        boolean game = f_91080_ == null;
        input.f_108568_ = game && f_91066_.f_92085_.m_90857_();
        input.f_108569_ = game && f_91066_.f_92087_.m_90857_();
        input.f_108570_ = game && f_91066_.f_92086_.m_90857_();
        input.f_108571_ = game && f_91066_.f_92088_.m_90857_();
        input.f_108572_ = game && f_91066_.f_92089_.m_90857_();
        input.f_108573_ = game && f_91066_.f_92090_.m_90857_();
        input.f_108567_ = (input.f_108568_ ? 1F : 0F) - (input.f_108569_ ? 1F : 0F);
        input.f_108566_ = (input.f_108570_ ? 1F : 0F) - (input.f_108571_ ? 1F : 0F);
        if (player.m_108635_()) {
            input.f_108567_ *= 0.3F;
            input.f_108566_ *= 0.3F;
        }
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, input));
        player.shiftKeyDown = input.f_108573_;
        // The sprint key starts a sprint while moving forward (in water only with the eyes under);
        // it ends with the forward move.
        if (input.f_108567_ <= 0F) player.m_6858_(false);
        else if (game && f_91066_.f_92091_.m_90857_() && (!player.m_20069_() || player.m_5842_())) player.m_6858_(true);
        if (!player.m_6084_() || player.m_5833_()) return;
        float forward = input.f_108567_, strafe = input.f_108566_;
        Vec3 motion = player.m_20184_();
        if (forward != 0F || strafe != 0F) {
            double length = Math.max(1D, Math.sqrt(forward * forward + strafe * strafe));
            double speed = player.m_20096_() ? player.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_) : 0.02D;
            double yaw = Math.toRadians(player.m_146908_());
            double f = forward / length * speed, s = strafe / length * speed;
            motion = motion.m_82520_(s * Math.cos(yaw) - f * Math.sin(yaw), 0D, f * Math.cos(yaw) + s * Math.sin(yaw));
        }
        if (input.f_108572_ && player.m_20096_()) motion = new Vec3(motion.f_82479_, 0.42D, motion.f_82481_);
        if (motion != player.m_20184_()) player.m_20256_(motion);
        player.m_7023_(new Vec3(strafe, 0D, forward));
    }

    private void rememberOwn() {
        if (f_91074_ == null) return;
        ownMotion = f_91074_.m_20184_();
        ownYaw = f_91074_.m_146908_();
        ownPitch = f_91074_.m_146909_();
        ownX = f_91074_.m_20185_();
        ownY = f_91074_.m_20186_();
        ownZ = f_91074_.m_20189_();
    }

    /**
     * The local player moves itself, as a client does: motion, facing and place that changed on the
     * client since the mirror go to its server self, and so does sneaking; a changed sprint goes by
     * the sprint command.
     */
    private void pushOwn() {
        ServerPlayer self = serverPlayer();
        LocalPlayer player = f_91074_;
        if (self == null || player == null || ownMotion == null) return;
        if (!player.m_20184_().equals(ownMotion)) self.m_20256_(player.m_20184_());
        if (player.m_146908_() != ownYaw || player.m_146909_() != ownPitch
                || player.m_20185_() != ownX || player.m_20186_() != ownY || player.m_20189_() != ownZ)
            self.f_8906_.m_7185_(new ServerboundMovePlayerPacket(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    player.m_146908_(), player.m_146909_()));
        self.shiftKeyDown = player.shiftKeyDown;
        if (player.m_20142_() != self.m_20142_()) self.f_8906_.handlePlayerCommand(new ServerboundPlayerCommandPacket(player.m_20142_()
                ? ServerboundPlayerCommandPacket.Action.START_SPRINTING : ServerboundPlayerCommandPacket.Action.STOP_SPRINTING));
    }

    // ---- keys ----

    /** Presses the key mappings bound to the key named (GLFW name, e.g. "J"); each press queues a click. */
    public void pressKey(String keyName) {
        setKey(keyName, true);
    }

    public void releaseKey(String keyName) {
        setKey(keyName, false);
    }

    private void setKey(String keyName, boolean down) {
        InputConstants.Key key = InputConstants.Key.byName(keyName);
        if (key == null) {
            StandInHost.show("[input] unknown key " + keyName);
            return;
        }
        for (KeyMapping mapping : allKeyMappings()) if (mapping.key().equals(key)) mapping.setDown(down);
    }

    // ---- the attack and use clicks ----

    /** The attack click: InteractionKeyMappingTriggered (attack, main hand), then the attack unless cancelled. */
    public void startAttack() {
        if (!canClick()) return;
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(true, false);
        ServerPlayer self = serverPlayer();
        if (MinecraftForge.EVENT_BUS.post(event)) {
            if (event.shouldSwingHand() && self != null) self.m_6674_(InteractionHand.MAIN_HAND);
            return;
        }
        if (self == null) return;
        self.attackLooked();
        self.m_6674_(InteractionHand.MAIN_HAND);
    }

    /**
     * The attack key held on the block looked at digs on, swinging, unless its
     * InteractionKeyMappingTriggered is cancelled; let go, off the block or cancelled, the digging stops.
     */
    private void continueAttack(boolean down) {
        ServerPlayer self = serverPlayer();
        if (self == null) return;
        if (down && f_91077_ instanceof net.minecraft.world.phys.BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK) {
            InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(true, false);
            if (!MinecraftForge.EVENT_BUS.post(event)) {
                self.f_8941_.continueDestroyBlock(hit.m_82425_());
                self.m_6674_(InteractionHand.MAIN_HAND);
                return;
            }
            if (event.shouldSwingHand()) self.m_6674_(InteractionHand.MAIN_HAND);
        }
        self.f_8941_.stopDestroyBlock();
    }

    /** The use click: InteractionKeyMappingTriggered (use, main hand), then the use unless cancelled. */
    public void startUseItem() {
        if (!canClick()) return;
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(false, true);
        ServerPlayer self = serverPlayer();
        if (MinecraftForge.EVENT_BUS.post(event)) {
            if (event.shouldSwingHand() && self != null) self.m_6674_(InteractionHand.MAIN_HAND);
            return;
        }
        if (self != null) self.useLooked(InteractionHand.MAIN_HAND);
    }

    private boolean canClick() {
        if (f_91074_ == null || f_91073_ == null) return false;
        if (f_91080_ != null) {
            StandInHost.show("[input] a screen is open; the click goes nowhere");
            return false;
        }
        return true;
    }

    // ---- mouse and keyboard on the open screen ----

    private Screen screenOrSay() {
        if (f_91080_ == null) StandInHost.show("[input] no screen is open");
        return f_91080_;
    }

    /** A left click: press and release at the point. */
    public void click(double x, double y) {
        Screen screen = screenOrSay();
        if (screen == null) return;
        mouseX = x;
        mouseY = y;
        screen.m_6375_(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        if (f_91080_ == screen) screen.m_6348_(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    /** Press at the first point, move to the second in steps of at most 4 pixels, release there. */
    public void drag(double x1, double y1, double x2, double y2) {
        Screen screen = screenOrSay();
        if (screen == null) return;
        mouseX = x1;
        mouseY = y1;
        screen.m_6375_(x1, y1, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        int steps = Math.max(1, (int) Math.ceil(Math.hypot(x2 - x1, y2 - y1) / 4D));
        for (int i = 1; i <= steps && f_91080_ == screen; i++) {
            double x = x1 + (x2 - x1) * i / steps, y = y1 + (y2 - y1) * i / steps;
            screen.m_7979_(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT, x - mouseX, y - mouseY);
            mouseX = x;
            mouseY = y;
        }
        if (f_91080_ == screen) screen.m_6348_(x2, y2, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    public void scroll(double x, double y, double delta) {
        Screen screen = screenOrSay();
        if (screen == null) return;
        mouseX = x;
        mouseY = y;
        screen.m_6050_(x, y, delta);
    }

    /** Each character typed in turn. */
    public void typeText(String text) {
        if (screenOrSay() == null) return;
        for (int i = 0; i < text.length() && f_91080_ != null; i++) f_91080_.m_5534_(text.charAt(i), 0);
    }

    /** A key on the open screen, with modifiers written before it ("CTRL+Z", "SHIFT+LEFT", "CTRL+SHIFT+Z"). */
    public void keyOnScreen(String keyName) {
        Screen screen = screenOrSay();
        if (screen == null) return;
        boolean control = false, shift = false;
        String rest = keyName.trim().toUpperCase(Locale.ROOT);
        while (rest.contains("+") && rest.length() > 1) {
            String modifier = rest.substring(0, rest.indexOf('+'));
            if (modifier.equals("CTRL") || modifier.equals("CONTROL")) control = true;
            else if (modifier.equals("SHIFT")) shift = true;
            else break;
            rest = rest.substring(rest.indexOf('+') + 1);
        }
        InputConstants.Key key = InputConstants.Key.byName(rest);
        if (key == null || key.type() != InputConstants.Type.KEYSYM) {
            StandInHost.show("[input] unknown key " + keyName);
            return;
        }
        Screen.setModifiers(control, shift);
        try {
            screen.m_7933_(key.value(), 0, (shift ? GLFW.GLFW_MOD_SHIFT : 0) | (control ? GLFW.GLFW_MOD_CONTROL : 0));
        } finally {
            Screen.setModifiers(false, false);
        }
    }

    // ---- one frame ----

    /**
     * One frame: the camera (ViewportEvent.ComputeCameraAngles), the entities through their
     * renderers (a glowing one outlined in its team colour), the block entities through theirs,
     * RenderLevelStageEvent AFTER_ENTITIES, the particles, AFTER_PARTICLES, the hands (RenderHandEvent
     * for each), then the GUI: RenderGuiEvent.Pre, each overlay in order and the open screen. The
     * draws are kept for describeScreen.
     */
    public void renderFrame(float partialTick) {
        setFrameTime(partialTick);
        MultiBufferSource.BufferSource.DRAWN.clear();
        entityRenderDispatcher.nameTags().clear();
        f_91061_.tesselator().drawn().clear();
        MultiBufferSource.BufferSource buffers = renderBuffers.m_110104_();
        List<String> drawnEntities = new ArrayList<>();
        Entity viewer = m_91288_();
        if (f_91073_ != null && viewer != null) {
            Camera camera = f_91063_.m_109153_();
            setupCamera(camera, viewer, partialTick);
            RenderSystem.setProjectionMatrix(new Matrix4f().setPerspective((float) Math.toRadians(70D),
                    window.m_85445_() / (float) Math.max(1, window.m_85446_()), 0.05F, 256F));
            entityRenderDispatcher.prepare(camera);
            Vec3 eye = camera.m_90583_();
            boolean firstPerson = f_91066_.m_92176_().m_90612_();
            for (Entity entity : f_91073_.m_104735_()) {
                if (entity == viewer && firstPerson) continue;
                if (entity.m_142038_())
                    drawnEntities.add(String.format(Locale.ROOT, "outline %s #%d colour #%06X", entity.m_6095_(),
                            entity.m_19879_(), entity.m_19876_() & 0xFFFFFF));
                EntityRenderer<? super Entity> renderer = entityRenderDispatcher.m_114382_(entity);
                if (renderer == null) continue;
                Vec3 at = entity.m_20318_(partialTick);
                float yaw = entity.f_19859_ + (entity.m_146908_() - entity.f_19859_) * partialTick;
                step(() -> entityRenderDispatcher.m_114384_(entity, at.f_82479_ - eye.f_82479_, at.f_82480_ - eye.f_82480_,
                        at.f_82481_ - eye.f_82481_, yaw, partialTick, viewPose(camera), buffers,
                        entityRenderDispatcher.m_114394_(entity, partialTick)));
                drawnEntities.add("entity " + (entity instanceof Player player ? "player " + player.profileName : String.valueOf(entity.m_6095_()))
                        + " #" + entity.m_19879_() + " by " + renderer.getClass().getSimpleName());
            }
            buffers.m_109911_();
            drawBlockEntities(camera, buffers, partialTick, drawnEntities);
            buffers.m_109911_();
            step(() -> MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                    viewPose(camera), partialTick, camera)));
            buffers.m_109911_();
            f_91061_.render(camera, partialTick);
            step(() -> MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES,
                    viewPose(camera), partialTick, camera)));
            buffers.m_109911_();
            if (firstPerson && viewer == f_91074_) drawHands(f_91074_, buffers, partialTick);
            buffers.m_109911_();
        }
        GuiGraphics graphics = new GuiGraphics(this, buffers);
        if (f_91073_ != null && !f_91066_.f_92062_) {
            step(() -> MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics)));
            for (IGuiOverlay overlay : overlays.values())
                step(() -> overlay.render(forgeGui, graphics, partialTick, window.m_85445_(), window.m_85446_()));
        }
        if (f_91080_ != null) f_91080_.m_88315_(graphics, (int) mouseX, (int) mouseY, partialTick);
        buffers.m_109911_();
        lastGui = List.copyOf(graphics.draws());
        lastWorld = List.copyOf(MultiBufferSource.BufferSource.DRAWN);
        lastEntities = drawnEntities;
        lastNameTags = List.copyOf(entityRenderDispatcher.nameTags());
        lastParticleBatches = f_91061_.tesselator().drawn().size();
        lastParticleVertices = f_91061_.tesselator().drawn().stream().mapToInt(List::size).sum();
    }

    /** A pose stack turned from world axes into the camera's view (camera-relative positions go in). */
    private static PoseStack viewPose(Camera camera) {
        PoseStack pose = new PoseStack();
        pose.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(camera.roll())));
        pose.m_252781_(new Quaternionf(camera.m_253121_()).conjugate());
        return pose;
    }

    /** Notes already shown about frame steps that stopped at a direct OpenGL call. */
    private final java.util.Set<String> glNotes = new java.util.HashSet<>();

    /** Runs one step of the frame; a failure other than the one below is thrown. */
    private void step(Runnable step) {
        try {
            step.run();
        } catch (LinkageError e) {
            // A direct OpenGL call (LWJGL's GL classes) needs a GL context and native library, which
            // this host has not: that step stops there, with a note once, and the frame goes on.
            if (!String.valueOf(e.getMessage()).contains("lwjgl") && java.util.Arrays.stream(e.getStackTrace())
                    .noneMatch(f -> f.getClassName().startsWith("org.lwjgl."))) throw e;
            StackTraceElement at = java.util.Arrays.stream(e.getStackTrace()).filter(f -> !f.getClassName().startsWith("org.lwjgl.")
                    && !f.getClassName().startsWith("java.")).findFirst().orElse(e.getStackTrace()[0]);
            String note = "[gl] " + at.getClassName().substring(at.getClassName().lastIndexOf('.') + 1) + "." + at.getMethodName() + ":"
                    + at.getLineNumber() + " calls OpenGL directly; there is no GL context here, so that draw step stops there";
            if (glNotes.add(note)) StandInHost.show(note);
        }
    }

    /**
     * The view from the entity's eyes (or 4 blocks behind or before them in the third-person
     * views), turned by the angles the listeners settle on.
     */
    private void setupCamera(Camera camera, Entity viewer, float partialTick) {
        CameraType type = f_91066_.m_92176_();
        camera.m_90575_(f_91073_, viewer, !type.m_90612_(), type == CameraType.THIRD_PERSON_FRONT, partialTick);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(camera, partialTick, camera.yRot(), camera.xRot(), 0F);
        MinecraftForge.EVENT_BUS.post(angles);
        camera.m_90572_(angles.getYaw(), angles.getPitch());
        camera.setRoll(angles.getRoll());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void drawBlockEntities(Camera camera, MultiBufferSource buffers, float partialTick, List<String> drawn) {
        Vec3 eye = camera.m_90583_();
        for (BlockEntity blockEntity : List.copyOf(f_91073_.blockEntities().values())) {
            BlockEntityRenderer renderer = blockEntityRenderDispatcher.renderers().get(blockEntity.getType());
            if (renderer == null) continue;
            BlockPos pos = blockEntity.pos();
            double dx = pos.m_123341_() - eye.f_82479_, dy = pos.m_123342_() - eye.f_82480_, dz = pos.m_123343_() - eye.f_82481_;
            double range = renderer.m_142163_();
            if (dx * dx + dy * dy + dz * dz > range * range) continue;
            PoseStack pose = viewPose(camera);
            pose.m_85837_(dx, dy, dz);
            step(() -> renderer.m_6922_(blockEntity, partialTick, pose, buffers, LevelRenderer.m_109541_(f_91073_, pos), OverlayTexture.f_118083_));
            drawn.add("block entity " + className(blockEntity) + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_()
                    + " by " + className(renderer));
        }
    }

    /** The hands, through the hand renderer, on a pose that sways with the walk. */
    private void drawHands(LocalPlayer player, MultiBufferSource.BufferSource buffers, float partialTick) {
        PoseStack pose = new PoseStack();
        f_91063_.m_109138_(pose, partialTick);
        step(() -> f_91063_.f_109055_.m_109314_(partialTick, pose, buffers, player, entityRenderDispatcher.m_114394_(player, partialTick)));
    }

    // ---- what the screen shows ----

    /**
     * The open screen and its widgets (class, position, size, message), then what the last frame
     * drew: the GUI's text, rectangles and items (HUD overlays included), the entities drawn and by
     * which renderer, the world batches by render type, name tags and particles.
     */
    public String describeScreen() {
        List<String> lines = new ArrayList<>();
        Screen screen = f_91080_;
        if (screen == null) {
            lines.add("screen: none");
        } else {
            lines.add(String.format(Locale.ROOT, "screen: %s \"%s\" %dx%d%s", className(screen), screen.title().getString(),
                    screen.f_96543_, screen.f_96544_, screen.m_7043_() ? " (pauses)" : ""));
            for (AbstractWidget widget : screen.widgets())
                lines.add(String.format(Locale.ROOT, "  widget %s at %d,%d size %dx%d \"%s\"%s%s%s", className(widget),
                        widget.x(), widget.y(), widget.width(), widget.height(),
                        widget.message() == null ? "" : widget.message().getString(),
                        widget.f_93623_ ? "" : " inactive", widget.f_93624_ ? "" : " hidden", widget.m_93696_() ? " focused" : ""));
        }
        lines.add("last frame, gui (" + lastGui.size() + " draws):");
        // A shape drawn as a stack of one-colour rows (each starting where the last ended) shows as one line.
        for (int i = 0; i < lastGui.size(); i++) {
            GuiGraphics.Draw draw = lastGui.get(i);
            int j = i, minX = draw.x1(), maxX = draw.x2();
            while (draw.kind().equals("fill") && j + 1 < lastGui.size()) {
                GuiGraphics.Draw next = lastGui.get(j + 1);
                if (!next.kind().equals("fill") || next.color() != draw.color() || next.y1() != lastGui.get(j).y2()) break;
                minX = Math.min(minX, next.x1());
                maxX = Math.max(maxX, next.x2());
                j++;
            }
            if (j == i) lines.add("  " + draw);
            else lines.add(String.format(Locale.ROOT, "  fill %d,%d..%d,%d #%08X (%d rows)", minX, draw.y1(), maxX,
                    lastGui.get(j).y2(), draw.color(), j - i + 1));
            i = j;
        }
        lines.add("last frame, world:");
        for (String drawn : lastEntities) lines.add("  " + drawn);
        Map<String, int[]> byType = new LinkedHashMap<>();
        for (MultiBufferSource.BufferSource.Batch batch : lastWorld) {
            int[] counts = byType.computeIfAbsent(label(batch.type()), k -> new int[2]);
            counts[0]++;
            counts[1] += batch.vertices().size();
        }
        byType.forEach((type, counts) -> lines.add(String.format(Locale.ROOT, "  batch %s: %d batches, %d vertices", type, counts[0], counts[1])));
        for (String tag : lastNameTags) lines.add("  " + tag);
        if (lastParticleBatches > 0)
            lines.add(String.format(Locale.ROOT, "  particles: %d live, %d batches, %d vertices",
                    f_91061_.particles().size(), lastParticleBatches, lastParticleVertices));
        return String.join("\n", lines);
    }

    private static String className(Object o) {
        String name = o.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** A render type's name, with its texture when it has one. */
    private static String label(RenderType type) {
        if (type instanceof RenderType.CompositeRenderType composite
                && composite.state().textureState() instanceof RenderStateShard.TextureStateShard texture)
            return type.name() + "[" + texture.texture() + "]";
        return type.name();
    }
}
