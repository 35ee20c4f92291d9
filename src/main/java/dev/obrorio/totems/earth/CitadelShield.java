/*
 * Keeps a 32-point damage pool per player, keyed by UUID, for the length of the player's ultimate.
 * Incoming damage drains the pool first and only the excess passes through. begin installs a fresh
 * pool and absorb consults it. absorb drops the pool once the runtime's ultimate has ended, and
 * clear removes it at any time.
 */
package dev.obrorio.totems.earth;

import dev.obrorio.totems.state.TotemService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class CitadelShield {
    public static final class Pool {
        private float remaining = 32;
        private final long until;
        public Pool(long until){this.until=until;}
        /**
         * Damage at or after until, or non-positive damage, passes through unchanged; e.g. with 20
         * left, 30 incoming returns 10 and empties the pool.
         */
        public float absorb(float incoming,long now){if(now>=until||incoming<=0)return incoming;float taken=Math.min(remaining,incoming);remaining-=taken;return incoming-taken;}
    }
    private static final Map<UUID,Pool> POOLS=new HashMap<>();
    public static void begin(ServerPlayer p,long until){POOLS.put(p.m_20148_(),new Pool(until));}
    public static float absorb(ServerPlayer p,float incoming){Pool pool=POOLS.get(p.m_20148_());if(pool==null)return incoming;if(TotemService.runtime(p).ultimateUntil<=TotemService.runtime(p).tick){clear(p);return incoming;}return pool.absorb(incoming,TotemService.runtime(p).tick);}    public static void clear(ServerPlayer p){POOLS.remove(p.m_20148_());}
    private CitadelShield(){}
}
