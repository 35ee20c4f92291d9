/*
 * Particle counts depend on whether the effect is local and whether the view is first person, and
 * sizes grow with age from a root set by depth.
 */
package dev.obrorio.totems.client;

/** Particle counts and sizes for torrent effects. */
public final class TorrentParticlePolicy {
    public static final int LOCAL_LIFETIME = 12;

    private TorrentParticlePolicy() {}

    public static int count(boolean local, boolean firstPerson) {
        return local ? (firstPerson ? 4 : 2) : (firstPerson ? 20 : 12);
    }

    public static float rootScale(double rawDepth) {
        if (!Double.isFinite(rawDepth)) return 0.008F;
        double depth = Math.max(0D, rawDepth);
        // Depth 0.3 gives 0.06, and the size caps at 0.12 from depth 0.6 up; negative depth, NaN
        // or infinity falls to the 0.008 floor.
        return (float) Math.max(0.008D, Math.min(0.12D, depth * 0.2D));
    }

    public static float scale(int age, float root) {
        // Each tick of age adds 0.045, up to a cap of 0.18, and a negative age counts as zero.
        return Math.min(0.18F, root + Math.max(0, age) * 0.045F);
    }
}
