package dev.obrorio.totems.client;

import dev.obrorio.totems.client.render.SpiritAttachmentLayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

/** Where the caster's hands are this frame, animation included: the body layer records
 *  each hand as an offset from the player while it renders. */
public final class ElementEmitter {
    /**
     * The offset is taken from the player's position at capture time; tick is the ClientState tick
     * of the capture.
     */
    private record Sample(Vec3 offset, int tick) {}
    private static final Map<Integer, Sample> HANDS = new HashMap<>();
    /** The opposite hand, captured by the same layer. */
    private static final Map<Integer, Sample> OFF = new HashMap<>();

    public static void capture(AbstractClientPlayer p, float partial) {
        var hands = SpiritAttachmentLayer.hands(p, partial);
        // The hand on the side returned by m_5737_ goes to HANDS and the opposite one to OFF.
        Vec3 hand = p.m_5737_() == HumanoidArm.LEFT ? hands.left() : hands.right();
        // ignore samples that land far from the eyes
        if (hand.m_82557_(p.m_20299_(partial)) < 16.0) {
            // Storing an offset lets a sample be re-added to the current position, so it follows
            // the player between captures. Both maps are written together or not at all.
            HANDS.put(p.m_19879_(), new Sample(hand.m_82546_(p.m_20318_(partial)), ClientState.ticks));
            var off = p.m_5737_() == HumanoidArm.LEFT ? hands.right() : hands.left();
            OFF.put(p.m_19879_(), new Sample(off.m_82546_(p.m_20318_(partial)), ClientState.ticks));
        }
    }

    /** The off hand's position, falling back to an estimate beside the body when no recent sample exists. */
    public static Vec3 offHand(AbstractClientPlayer p) {
        Sample s = OFF.get(p.m_19879_());
        // A sample is used only while under 3 ticks old; a missing or older one falls back to the
        // estimate.
        if (s != null && ClientState.ticks - s.tick < 3) return p.m_20182_().m_82549_(s.offset);
        Vec3 fwd = p.m_20154_();
        double yaw = Math.toRadians(p.f_20883_);
        // The sign is the reverse of the one in hand(), which mirrors the estimate to the other
        // side of the body.
        double side = p.m_5737_() == HumanoidArm.LEFT ? 1.0 : -1.0;
        return p.m_20182_().m_82520_(-Math.cos(yaw) * 0.32 * side, p.m_20192_() - 0.24, -Math.sin(yaw) * 0.32 * side)
                .m_82549_(fwd.m_82490_(0.4));
    }

    /** The off hand when {@code off} is set, otherwise the main hand. */
    public static Vec3 torrentHand(AbstractClientPlayer p, boolean off) {
        return off ? offHand(p) : hand(p);
    }

    public static Vec3 hand(AbstractClientPlayer p) {
        Sample s = HANDS.get(p.m_19879_());
        if (s != null && ClientState.ticks - s.tick < 3) return p.m_20182_().m_82549_(s.offset);
        // fallback: forward, slightly down, toward the hand
        Vec3 fwd = p.m_20154_();
        double yaw = Math.toRadians(p.f_20883_);
        double side = p.m_5737_() == HumanoidArm.LEFT ? -1.0 : 1.0;
        return p.m_20182_().m_82520_(-Math.cos(yaw) * 0.32 * side, p.m_20192_() - 0.24, -Math.sin(yaw) * 0.32 * side)
                .m_82549_(fwd.m_82490_(0.4));
    }

    private ElementEmitter() {}
}
