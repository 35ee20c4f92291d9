/*
 * Spawns 32 particles around a point lifted 0.18 upward, with random offsets scaled by 0.19
 * sideways and 0.04 vertically and small random velocities, then adjusts each created particle
 * with m_6569_(.5F) and halves its m_107273_ value, never below 1.
 */
package dev.obrorio.totems.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class AirLandingParticles {
	public static void burst(Vec3 at) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null)
			return;
		for (int i = 0; i < 32; i++) {
			RandomSource r = mc.f_91073_.f_46441_;
			Particle p = mc.f_91061_.m_107370_(ParticleTypes.f_123759_, at.f_82479_ + r.m_188583_() * .19,
					at.f_82480_ + .18 + r.m_188583_() * .04, at.f_82481_ + r.m_188583_() * .19,
					r.m_188583_() * .025, r.m_188583_() * .025, r.m_188583_() * .025);
			// Null means no particle was made for this iteration, so it is skipped.
			if (p != null) {
				p.m_6569_(.5F);
				p.m_107257_(Math.max(1, p.m_107273_() / 2));
			}
		}
	}
}
