/*
 * Advances a damage front from just below the eye along the initial look direction at 0.95 per
 * tick of age, for at most 30 ticks. Each tick traces from the previous front point to the new
 * one. The wave ends when m_46805_ rejects the new point, the trace meets a block, or the cast
 * becomes invalid. Entities are tested in axis, side and up coordinates around the front, and the
 * hits set allows one strike each.
 */
package dev.obrorio.totems.fire;

import dev.obrorio.totems.element.ElementDamage;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.spirit.RealmIgnition;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemType;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A forward heat front that widens as it travels and damages each target it reaches once. */
public final class HeatWave {
	private final Vec3 origin;
	private final Vec3 axis;
	private final long birth;
	private final ElementDamage.Cast cast;
	private final float damage;
	private final Set<UUID> hits = new HashSet<>();
	private Vec3 last;

	public HeatWave(ServerPlayer player, int heat) {
		this.origin = player.m_146892_().m_82520_(0, -0.4, 0);
		this.last = origin;
		this.axis = player.m_20154_();
		this.birth = player.m_9236_().m_46467_();
		this.cast = ElementDamage.begin(player, TotemType.FIRE);
		// Heat 0 gives 14 and heat 50 gives 17.5; heat 58 or more reaches the cap of 18, and heat
		// above 100 counts as 100.
		this.damage = Math.min(18f, 14f * (1f + Math.min(100, heat) / 200f));
	}

	public boolean tick(ServerPlayer player) {
		long age = player.m_9236_().m_46467_() - birth;
		if (age > 30 || !ElementDamage.valid(player, cast)) {
			return false;
		}
		Vec3 next = origin.m_82549_(axis.m_82490_(age * 0.95));
		if (!player.m_9236_().m_46805_(BlockPos.m_274446_(next))) {
			return false;
		}
		BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(last, next, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, player));
		if (block.m_6662_() == HitResult.Type.BLOCK) {
			return false;
		}
		// Width grows from 1 by 0.22 per tick: age 10 gives 3.2, and the cap of 5 is reached from
		// age 19.
		double width = Math.min(5.0, 1.0 + age * 0.22);
		Vec3 side = axis.m_82537_(new Vec3(0, 1, 0)).m_82541_();
		// Looking straight up or down makes the cross product near zero, so a fixed side axis is
		// used instead.
		if (side.m_82556_() < 0.1) {
			side = new Vec3(1, 0, 0);
		}
		Vec3 up = side.m_82537_(axis).m_82541_();
		for (LivingEntity e : player.m_9236_().m_6443_(LivingEntity.class, new AABB(last, next).m_82400_(width),
				candidate -> Targeting.eligible(player, candidate) && player.m_142582_(candidate))) {
			Vec3 offset = e.m_20191_().m_82399_().m_82546_(next);
			// hits.add is checked last, so an entity outside the slab this tick can still be hit
			// on a later tick.
			if (Math.abs(offset.m_82526_(axis)) > 1.5 + e.m_20205_()
					|| Math.abs(offset.m_82526_(side)) > width + e.m_20205_() * 0.5
					|| Math.abs(offset.m_82526_(up)) > 1.6 + e.m_20206_() * 0.5 || !hits.add(e.m_20148_())) {
				continue;
			}
			if (ElementDamage.hit(player, cast, e, damage, 20)) {
				RealmIgnition.ignite(e, 4, player);
				// Pushes the target along the axis with 0.2 extra upward.
				e.m_20256_(axis.m_82520_(0, 0.2, 0));
				e.f_19864_ = true;
			}
		}
		ElementNetwork.send(player, 109, next, axis, -1, (int) age, 4, (float) width);
		// Moving last forward keeps the next block trace continuous from this point.
		last = next;
		return true;
	}
}
