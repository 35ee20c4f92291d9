/*
 * Spawns ink particle bursts for a network effect and lets particles created during that spawn be
 * wrapped so they move with the source entity. spawn() records the source in a thread-local for
 * the length of its loop, and follow() reads it to decide whether to wrap. The weak LIVE set
 * tracks the wrappers, so alive() and center() can report on the ones still live.
 */
package dev.obrorio.totems.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.obrorio.totems.client.render.RealmRenderContext;
import dev.obrorio.totems.network.TotemNetwork;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.model.pipeline.VertexConsumerWrapper;

/** Ink bursts whose particles briefly follow the entity that spawned them. */
public final class InkBurstParticles {
    /**
     * Entity whose burst is being spawned on this thread, or null outside spawn().
     */
    private static final ThreadLocal<Entity> SPAWNING = new ThreadLocal<>();
    /**
     * Weak keys let wrappers drop out once nothing else holds them, without explicit removal.
     */
    private static final Set<FollowParticle> LIVE = Collections.newSetFromMap(new WeakHashMap<>());

    public static void spawn(TotemNetwork.Effect fx) {
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Entity source = mc.f_91073_.m_6815_(fx.source());
        // The burst is centred 1 block above the source when the client world has it, and at the
        // effect's origin otherwise.
        Vec3 point = source == null ? fx.origin() : source.m_20182_().m_82520_(0.0, 1.0, 0.0);
        // The previous value is restored afterwards, so a nested spawn does not clear the outer
        // owner.
        Entity previous = SPAWNING.get();
        SPAWNING.set(source);
        try (var ignored = RealmRenderContext.push(fx.spectral())) {
            RandomSource random = mc.f_91073_.f_46441_;
            Vec3 dir = fx.direction();
            // Spawns at most 100 particles: a duration of 250 spawns 100 and a duration of 0
            // spawns none. Offsets are Gaussian draws scaled by the direction components.
            for (int i = 0; i < Math.min(100, fx.duration()); i++)
                mc.f_91061_.m_107370_(ParticleTypes.f_123765_, point.f_82479_ + random.m_188583_() * dir.f_82479_, point.f_82480_ + random.m_188583_() * dir.f_82480_, point.f_82481_ + random.m_188583_() * dir.f_82479_, random.m_188583_() * dir.f_82481_, random.m_188583_() * dir.f_82481_, random.m_188583_() * dir.f_82481_);
        } finally { if (previous == null) SPAWNING.remove(); else SPAWNING.set(previous); }
    }

    /** Wraps a particle created during spawn() so it follows the spawning entity for at most 16 ticks. */
    public static Particle follow(Particle particle) {
        Entity owner = SPAWNING.get();
        // Particles created outside spawn(), and null particles, pass through unwrapped.
        if (owner == null || particle == null) return particle;
        // Caps the original's lifetime at 16 so it ends with the follow window.
        particle.m_107257_(Math.min(16, particle.m_107273_()));
        var wrapped = new FollowParticle(particle, owner);
        LIVE.add(wrapped);
        return wrapped;
    }

    public static long alive() { return LIVE.stream().filter(FollowParticle::m_107276_).count(); }

    /** Mean centre of the live following particles. */
    public static Vec3 center() {
        List<FollowParticle> live = LIVE.stream().filter(FollowParticle::m_107276_).toList();
        // Returns the zero vector when no particle is live.
        if (live.isEmpty()) return Vec3.f_82478_;
        Vec3 sum = Vec3.f_82478_;
        // Example: live boxes centred at (0,0,0) and (2,4,0) give a centre of (1,2,0).
        for (FollowParticle particle : live) sum = sum.m_82549_(particle.m_107277_().m_82399_());
        return sum.m_82490_(1.0 / live.size());
    }

    private static final class FollowParticle extends Particle {
        private final Particle original;
        private final Entity owner;
        /**
         * Owner position at the moment of wrapping; all movement is measured from here.
         */
        private final Vec3 anchor;
        private int ticks;
        FollowParticle(Particle original, Entity owner) {
            super(Minecraft.m_91087_().f_91073_, 0.0, 0.0, 0.0);
            this.original = original; this.owner = owner; this.anchor = owner.m_20182_();
        }
        @Override public void m_5989_() {
            ticks++;
            original.m_5989_();
            // After 16 ticks, or once the owner is removed, the original particle is removed as
            // well.
            if (ticks >= 16 || owner.m_213877_()) original.m_107274_();
        }
        @Override public boolean m_107276_() {
            // The particle also counts as dead once the owner is in a different level from the
            // client's.
            return ticks < 16 && original != null && original.m_107276_() && !owner.m_213877_()
                    && owner.m_9236_() == Minecraft.m_91087_().f_91073_;
        }
        @Override public AABB m_107277_() {
            // The box moves by the owner's displacement, so an owner 3 blocks further along x
            // shifts it by +3 in x.
            return original == null ? super.m_107277_()
                    : original.m_107277_().m_82383_(owner.m_20182_().m_82546_(anchor));
        }
        @Override public ParticleRenderType m_7556_() { return original.m_7556_(); }
        @Override public void m_5744_(VertexConsumer buffer, Camera camera, float partial) {
            // Uses the owner's position interpolated by the partial tick, so the shift stays
            // smooth between ticks.
            Vec3 delta = owner.m_20318_(partial).m_82546_(anchor);
            // Shifts every vertex by the owner's movement since the particle was spawned.
            original.m_5744_(new VertexConsumerWrapper(buffer) {
                @Override public VertexConsumer m_5483_(double x, double y, double z) {
                    parent.m_5483_(x + delta.f_82479_, y + delta.f_82480_, z + delta.f_82481_); return this;
                }
            }, camera, partial);
        }
    }
    private InkBurstParticles() {}
}
