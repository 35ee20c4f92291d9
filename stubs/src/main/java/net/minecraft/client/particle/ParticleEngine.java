// Stand-in for Minecraft's ParticleEngine: only what the mod calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Holds the live particles, ticks them and draws them grouped by render type. */
public class ParticleEngine {
    /** A particle made from options alone: a blended square facing the camera. */
    public static final class Plain extends Particle {
        private final ParticleOptions options;

        Plain(ClientLevel level, ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
            super(level, x, y, z, xd, yd, zd);
            this.options = options;
        }

        public ParticleOptions options() { return options; }

        @Override
        public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
            Vec3 eye = camera.m_90583_();
            float px = (float) (xo + (x - xo) * partialTick - eye.f_82479_);
            float py = (float) (yo + (y - yo) * partialTick - eye.f_82480_);
            float pz = (float) (zo + (z - zo) * partialTick - eye.f_82481_);
            Quaternionf facing = camera.m_253121_();
            float[][] corners = {{-1, -1, 0, 1}, {-1, 1, 0, 0}, {1, 1, 1, 0}, {1, -1, 1, 1}};
            int light = LightTexture.m_109885_(15, 15);
            for (float[] c : corners) {
                Vector3f at = new Vector3f(c[0], c[1], 0F).rotate(facing).mul(size / 2F).add(px, py, pz);
                buffer.m_5483_(at.x(), at.y(), at.z()).m_7421_(c[2], c[3]).m_85950_(rCol, gCol, bCol, alpha).m_85969_(light);
                buffer.m_5752_();
            }
        }

        @Override
        public ParticleRenderType m_7556_() { return ParticleRenderType.TRANSLUCENT; }

        @Override
        public String toString() { return options + " " + super.toString(); }
    }

    private final TextureManager textures;
    private final Tesselator tesselator = new Tesselator();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    public ParticleEngine(ClientLevel level, TextureManager textures) {
        this.level = level;
        this.textures = textures;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    /**
     * Unlike Minecraft, which builds the particle through the provider registered for the options'
     * type and gives null when there is none, this stub always makes a Plain particle.
     */
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Particle particle = new Plain(level, options, x, y, z, xd, yd, zd);
        add(particle);
        return particle;
    }

    /**
     * The particle is added at once, whereas Minecraft queues new particles and moves them into
     * the live set on its next tick.
     */
    public void add(Particle particle) {
        if (particle != null) particles.add(particle);
    }

    public List<Particle> particles() { return particles; }

    public Tesselator tesselator() { return tesselator; }

    public void tick() {
        for (Particle particle : new ArrayList<>(particles)) particle.m_5989_();
        particles.removeIf(particle -> !particle.m_107276_());
    }

    /** Draws the particles type by type; each sheet's batch lands in the tesselator's drawn list. */
    public void render(Camera camera, float partialTick) {
        Map<ParticleRenderType, List<Particle>> byType = new LinkedHashMap<>();
        for (Particle particle : particles) byType.computeIfAbsent(particle.m_7556_(), t -> new ArrayList<>()).add(particle);
        byType.forEach((type, group) -> {
            if (type == ParticleRenderType.f_107434_) return;
            type.m_6505_(tesselator.builder(), textures);
            for (Particle particle : group) particle.m_5744_(tesselator.builder(), camera, partialTick);
            type.m_6294_(tesselator);
        });
    }
}
