package dev.obrorio.totems.client;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.phys.Vec3;

/**
 * Client-only visual timeline that turns an observed armour change into an
 * assembly, settle and retirement animation.
 */
public final class ArmorAnimation {
	/**
	 * Each piece's source is captured once and reused until a retirement that starts fully
	 * assembled clears it.
	 */
	private final Map<Integer, Vec3> sources = new HashMap<>();
	private float currentDamage;
	private float oldDamage;
	private float targetDamage;
	private int retired = -1;
	private float birth;
	private float retireFrom;
	private int lastSeen;

	public ArmorAnimation(int now) {
		birth = lastSeen = now;
	}

	public Vec3 source(int piece, Supplier<Vec3> capture) {
		return sources.computeIfAbsent(piece, ignored -> capture.get());
	}

	public void accept(int now, float newTarget) {
		if (retired >= 0) {
			// Re-accepting during retirement moves birth back so assembly resumes from its current
			// progress: progress .5 at tick 100 gives birth 88.
			birth = now - assembly(now) * 24F;
			retired = -1;
		}
		lastSeen = now;
		targetDamage = Math.max(0F, Math.min(1F, newTarget));
	}

	public void retire(int now) {
		if (retired < 0) {
			retireFrom = assembly(now);
			if (retireFrom >= .999D)
				sources.clear();
			retired = now;
		}
	}

	public void tick(int now) {
		oldDamage = currentDamage;
		// Closes 16% of the remaining gap per tick; oldDamage keeps the previous value so damage()
		// can interpolate between ticks.
		currentDamage += (targetDamage - currentDamage) * .16F;
		// A set that gets no accept call for more than 25 ticks retires on its own.
		if (retired < 0 && now - lastSeen > 25)
			retire(now);
	}

	public float assembly(float tick) {
		// A retiring set runs the assembly timeline backwards from wherever it
		// was when retirement began, so an unfinished formation never jumps.
		return retired < 0
				? clamp((tick - birth) / 24F)
				: clamp(retireFrom - (tick - retired) / 24F);
	}

	public float shake(float tick) {
		float p = assembly(tick);
		if (p <= 0F || p >= 1F)
			return 0F;
		// Two beats: a broad swell over the whole assembly and a sharp pulse
		// near its end.
		return (float) (.22D * Math.sin(Math.PI * p) + .20D * Math.exp(-Math.pow((p - .90D) / .055D, 2D)));
	}

	public float damage(float partialTick) {
		return oldDamage + (currentDamage - oldDamage) * partialTick;
	}

	public boolean finished(int now) {
		return retired >= 0 && assembly(now) <= 0F;
	}

	private static float clamp(float value) {
		return Math.max(0F, Math.min(1F, value));
	}
}
