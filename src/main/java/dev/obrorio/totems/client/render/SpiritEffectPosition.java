/*
 * Chooses where a spirit effect is drawn: a fixed set of kinds follow the interpolated source when
 * one is given, and all others use the packet origin.
 */
package dev.obrorio.totems.client.render;

import net.minecraft.world.phys.Vec3;

public final class SpiritEffectPosition {
    public static Vec3 resolve(int kind, Vec3 packetOrigin,
                               Vec3 interpolatedSource) {
        boolean attached = kind == 1 || kind == 3
                || kind >= 10 && kind <= 12 || kind == 20 || kind == 31
                || kind == 32 || kind == 37 || kind == 40
                || kind == 45 || kind == 50;
        return attached && interpolatedSource != null
                ? interpolatedSource : packetOrigin;
    }

    private SpiritEffectPosition() {
    }
}
