/*
 * Runs one Cyclone ultimate per caster on the server. activate finds an aimed point, pays the cost
 * and stores a Session under the player's UUID. tick then moves it through a 40-tick rise, in
 * which the caster is lifted, and a 300-tick active phase. In the active phase the base drifts
 * toward the aim, entities caught in the funnel are lifted, nearby terrain is borrowed as debris,
 * and ready debris is launched at targets. stop removes the session, discards its debris, restores
 * the borrowed terrain and the player's earlier flight state. tickAll advances every stored
 * session.
 */
package dev.obrorio.totems.air;

import dev.obrorio.totems.earth.RootRestraints;
import dev.obrorio.totems.entity.CycloneDebrisEntity;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.registry.ModEntities;
import dev.obrorio.totems.spirit.RealmClock;
import dev.obrorio.totems.spirit.RealmDelayedDamage;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.Targeting;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Server-side Cyclone lifetime, movement, capture and terrain debris. */
public final class CycloneController {
    /**
     * TOTAL_TICKS is 40 + 300 = 340. Remaining time is measured to RISE_TICKS in stage 0 and to
     * TOTAL_TICKS in stage 1.
     */
    public static final int RANGE = 48, HEIGHT = 18, RISE_TICKS = 40, ACTIVE_TICKS = 300, TOTAL_TICKS = RISE_TICKS + ACTIVE_TICKS;
    public static final double WIDTH_SCALE = 1.5;
    private static final class Capture {
        final double x, z; double height;
        /**
         * Fixes an entity's horizontal offset from the base when it is first caught; only height
         * changes later. An entity 2 blocks east and 3 up gets scale = min(1, .8/2) = 0.4, so x =
         * 0.8, z = 0 and height = 3, with height clamped to 0.5..14.
         */
        Capture(LivingEntity entity, Vec3 base) {
            Vec3 offset = entity.m_20182_().m_82546_(base);
            // Pulls the horizontal offset in to at most 0.8 blocks from the centre
            double scale = Math.min(1.0, .8 / Math.max(.001, offset.m_165924_()));
            this.x = offset.f_82479_ * scale; this.z = offset.f_82481_ * scale;
            this.height = Math.max(.5, Math.min(14, offset.f_82480_));
        }
    }
    public record View(UUID cast, int stage, Vec3 base, int remaining) {}
    /**
     * The cast UUID ties debris entities and terrain leases to this session. birth and revision
     * capture the realm clock at creation so later ticks can detect taint.
     */
    private static final class Session {
        final UUID cast = UUID.randomUUID(); final ServerLevel level; final long start, birth, revision;
        final boolean previouslyFlying; final double initialY; long lastTick = Long.MIN_VALUE;
        Vec3 base; int borrowed; boolean tainted;
        final Map<UUID, Capture> captured = new HashMap<>(); final Map<UUID, Integer> assignments = new HashMap<>();
        Session(ServerPlayer player, Vec3 base, boolean previouslyFlying) {
            this.level = player.m_284548_(); this.start = level.m_46467_(); this.birth = RealmClock.now(player.f_8924_);
            this.revision = RealmClock.revision(player.f_8924_); this.previouslyFlying = previouslyFlying;
            this.initialY = player.m_20186_(); this.base = base;
        }
    }

    /** Returns {@code to}, or a point just short of the first unloaded block on the way there. */
    public static Vec3 loadedEnd(ServerLevel level, Vec3 from, Vec3 to) {
        // The visitor returns null for loaded positions, so the walk stops at the first unloaded
        // one; null overall means the whole segment is loaded.
        BlockPos missing = BlockGetter.m_151361_(from, to, level, (l, pos) -> l.m_46805_(pos) ? null : pos.m_7949_(), l -> null);
        if (missing == null) return to;
        Optional<Vec3> touch = new AABB(missing).m_82371_(from, to);
        // Steps the entry point back 0.001 blocks toward from, so it lies outside the unloaded
        // block. If the segment never meets that block's box, from is returned.
        return touch.map(point -> point.m_82546_(to.m_82546_(from).m_82541_().m_82490_(0.001))).orElse(from);
    }

    /**
     * Keyed by caster UUID, so a player can hold at most one session; ownsFlight and activate rely
     * on this.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    public static boolean ownsFlight(ServerPlayer p) { return SESSIONS.containsKey(p.m_20148_()); }
    public static boolean live(UUID cast) { return SESSIONS.values().stream().anyMatch(s -> s.cast.equals(cast)); }
    public static Optional<View> view(ServerPlayer p) {
        Session s = SESSIONS.get(p.m_20148_());
        if (s == null) return Optional.empty();
        // At age 10 this gives stage 0 with 30 ticks remaining; at age 100 it gives stage 1 with
        // 240 remaining.
        int age = (int)(s.level.m_46467_()-s.start);
        return Optional.of(new View(s.cast, age < RISE_TICKS ? 0 : 1, s.base, Math.max(0,(age<RISE_TICKS?RISE_TICKS:TOTAL_TICKS)-age)));
    }

    public static Optional<Vec3> placement(ServerPlayer p) {
        // Aims up to RANGE (48) blocks from the eye, cut short at the first unloaded block.
        Vec3 eye=p.m_146892_(), end=eye.m_82549_(p.m_20154_().m_82490_(RANGE));
        end=loadedEnd(p.m_284548_(), eye, end);
        BlockHitResult block=p.m_9236_().m_45547_(new ClipContext(eye,end,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p));
        // Distances are squared; with no block hit the limit is 48² = 2304, and the point is
        // raised 0.05 above a hit block.
        double distance = block.m_6662_()==HitResult.Type.BLOCK ? eye.m_82557_(block.m_82450_()) : RANGE*RANGE;
        Vec3 at = block.m_6662_()==HitResult.Type.BLOCK ? block.m_82450_().m_82520_(0,.05,0) : null;
        // An entity inside the search box, eligible, reachable over loaded blocks and visible
        // replaces the current point with its own position if its box is hit nearer than the best
        // so far.
        for (LivingEntity other : p.m_9236_().m_6443_(LivingEntity.class, new AABB(eye,end).m_82400_(1.0),
                e -> Targeting.eligible(p,e) && loadedEnd(p.m_284548_(),eye,e.m_146892_()).m_82557_(e.m_146892_()) < 1.0e-4 && p.m_142582_(e))) {
            var hit=other.m_20191_().m_82371_(eye,end);
            if(hit.isPresent()&&hit.get().m_82557_(eye)<distance){distance=hit.get().m_82557_(eye);at=other.m_20182_();}
        }
        // The chosen point must be within RANGE horizontally, loaded, and accepted by the level's
        // boundary check.
        return at!=null&&at.m_82546_(eye).m_165925_()<=RANGE*RANGE&&p.m_284548_().m_46805_(BlockPos.m_274446_(at))
                &&p.m_9236_().m_6857_().m_61937_(BlockPos.m_274446_(at))?Optional.of(at):Optional.empty();
    }

    /** Starts a Cyclone at the aimed point if the player may cast it and can pay its cost. */
    public static boolean activate(ServerPlayer p) {
        // Cheap checks run before the ray cast, and placement runs before spend, so the cost is
        // taken only when a valid point exists.
        if (ownsFlight(p)||!AirDeflection.active(p)||!TotemService.mastered(p,TotemType.AIR)) return false;
        Optional<Vec3> point=placement(p); if(point.isEmpty()) return false;
        if(!TotemService.spend(p,TotemType.AIR,Action.ULTIMATE,100.0,2400)) return false;
        AirController air=(AirController)TotemService.CONTROLLERS.get(TotemType.AIR);
        // The flight state is read before beginUltimateFlight so stop can restore it.
        boolean wasFlying=air.flying(p); Session s=new Session(p,point.get(),wasFlying); SESSIONS.put(p.m_20148_(),s);
        air.beginUltimateFlight(p); sync(p,s,0); return true;
    }

    public static void tick(ServerPlayer p) {
        Session s=SESSIONS.get(p.m_20148_()); if(s==null) return;
        // A second call in the same game tick returns here, so a session advances at most once per
        // tick.
        if(s.lastTick==s.level.m_46467_()) return; s.lastTick=s.level.m_46467_();
        if(!AirDeflection.active(p)||p.m_284548_()!=s.level||RootRestraints.frozen(p)){stop(p);return;}
        int age=(int)(s.level.m_46467_()-s.start);
        if(age>=TOTAL_TICKS){stop(p);return;}
        // In the active phase the base moves 35% of the way toward a valid aim each tick: a base
        // at x=0 with an aim at x=10 moves to 3.5.
        Optional<Vec3> looked=age>=RISE_TICKS?placement(p):Optional.empty();
        if(looked.isPresent()&&looked.get().m_82546_(p.m_146892_()).m_165925_()<=RANGE*RANGE)
            s.base=s.base.m_165921_(looked.get(),.35);
        if(s.base.m_82546_(p.m_146892_()).m_165925_()>RANGE*RANGE){stop(p);return;}
        TotemService.Runtime r=TotemService.runtime(p);
        // Taint is sticky. Once set, nothing new is captured, existing captures are dropped, and
        // no debris is spawned or launched.
        s.tainted |= RealmClock.get(p.f_8924_).tainted(p.m_20148_(),s.birth,s.revision);
        if (age<RISE_TICKS) {
            // The target height is initialY + 0.125*(age+1), which tops out 5 blocks up. Each step
            // is limited to 0..0.25; at age 0 from the start height it is 0.125.
            double allowed = Math.max(0.0,Math.min(.25,s.initialY+(Math.min(RISE_TICKS,age+1)*.125)-p.m_20186_()));
            // The step is resolved against nearby collisions so the caster stops under ceilings.
            Vec3 actual = Entity.m_198894_(p, new Vec3(0,allowed,0), p.m_20191_(), p.m_9236_(),
                    p.m_9236_().m_183134_(p,p.m_20191_().m_82363_(0,.125,0)));
            p.m_20256_(Vec3.f_82478_); p.f_8906_.m_9774_(p.m_20185_()+actual.f_82479_,p.m_20186_()+actual.f_82480_,p.m_20189_()+actual.f_82481_,p.m_146908_(),p.m_146909_());
            p.f_8906_.f_9736_=false; p.f_8906_.f_9737_=0; p.f_19864_=true; p.f_19789_=0;
            if(age%3==0)TotemNetwork.effect(p,62,p.m_20182_(),Vec3.f_82478_,10);
        } else {
            // Keeps ultimateUntil equal to the current runtime tick plus the ticks left.
            r.ultimateUntil=r.tick+TOTAL_TICKS-age;
            List<LivingEntity> entered = s.tainted ? List.of() : CycloneTargets.inside(p, s.base);
            // computeIfAbsent keeps the first offset, so staying in or re-entering the funnel does
            // not reset it.
            for(LivingEntity e:entered)s.captured.computeIfAbsent(e.m_20148_(),id->new Capture(e,s.base));
            if(s.tainted) s.captured.clear();
            // Loops over a copy so entries can be removed while looping.
            for(var it=new ArrayList<>(s.captured.entrySet()).iterator();it.hasNext();){
                var e0=it.next(); Entity e=s.level.m_8791_(e0.getKey());
                if(e instanceof LivingEntity le&&Targeting.eligible(p,le)&&!RealmDelayedDamage.denied(le,p)){
                    // Height grows 0.18 per tick up to 14; from 0.5 it reaches 14 after 75 ticks.
                    Capture c=e0.getValue(); c.height=Math.min(14,c.height+.18);
                    Vec3 desired=s.base.m_82520_(c.x,c.height,c.z), delta=desired.m_82546_(le.m_20182_());
                    // The move is collided against blocks. Players are placed through their
                    // connection, other entities are moved directly, and all have their velocity
                    // zeroed.
                    Vec3 actual=Entity.m_198894_(le,delta,le.m_20191_(),le.m_9236_(),le.m_9236_().m_183134_(le,le.m_20191_().m_82369_(delta)));
                    if(le instanceof ServerPlayer sp){sp.f_8906_.m_9774_(le.m_20185_()+actual.f_82479_,le.m_20186_()+actual.f_82480_,le.m_20189_()+actual.f_82481_,sp.m_146908_(),sp.m_146909_());sp.f_8906_.f_9736_=false;sp.f_8906_.f_9737_=0;}
                    else le.m_6478_(MoverType.SELF,actual);
                    le.m_20256_(Vec3.f_82478_); le.f_19864_=true; le.f_19789_=0;
                } else s.captured.remove(e0.getKey());
            }
            // Snapshot of this cast's unlaunched debris within RANGE, taken before new debris
            // spawns.
            List<CycloneDebrisEntity> debris=s.level.m_6443_(CycloneDebrisEntity.class,new AABB(s.base,s.base).m_82400_(RANGE),e->e.cast.equals(s.cast)&&!e.launched());
            long activeInWorld=StreamSupport.stream(s.level.m_8583_().spliterator(),false)
                    .filter(e->e instanceof CycloneDebrisEntity d&&d.cast.equals(s.cast)).count();
            // Spawns at most 48 debris per cast, only while fewer than 24 are alive, and only
            // every other tick.
            if(s.borrowed<48&&activeInWorld<24&&age%2==0&&!s.tainted) {
                // Golden-angle spiral around the base; the first column with a borrowable block yields one debris
                for(int i=0;i<60;i++){
                    // 2.399963 rad spreads successive debris around the base in a spiral, and the
                    // ring radius cycles from 1 to 5. Each column is tried from 1 above to 4 below
                    // base height; setting i=60 ends both loops after one lease.
                    double a=s.borrowed*2.399963+i*.7, ring=1+((s.borrowed+i)%5);
                    BlockPos top=BlockPos.m_274561_(s.base.f_82479_+Math.cos(a)*ring,s.base.f_82480_-.1,s.base.f_82481_+Math.sin(a)*ring);
                    for(int d=1;d>=-4;d--){
                        Optional<CycloneTerrain.Lease> lease=CycloneTerrain.get(s.level).borrow(s.level,s.cast,p.m_20148_(),top.m_7918_(0,d,0));
                        if(lease.isPresent()){CycloneDebrisEntity e=ModEntities.CYCLONE_DEBRIS.get().m_20615_(s.level);
                            if(e!=null){e.configure(p,s.cast,lease.get(),s.borrowed);s.level.m_7967_(e);}s.borrowed++;i=60;break;}
                    }
                }
            }
            // Only debris at least 12 ticks old counts as ready.
            debris=debris.stream().filter(d->d.f_19797_>=12).toList();
            // Every 5 ticks one ready debris is launched at the chosen target. Counting that
            // target in assignments steers later picks to others.
            if (age%5==0&&!debris.isEmpty()&&!s.tainted) CycloneTargets.choose(p,s.base,s.assignments).ifPresent(t->{
                s.level.m_6443_(CycloneDebrisEntity.class,new AABB(s.base,s.base).m_82400_(RANGE),
                        e->e.cast.equals(s.cast)&&!e.launched()&&e.f_19797_>=12).get(0).launch(t);
                s.assignments.merge(t.m_20148_(),1,Integer::sum);});
        }
        // Clients get a view every third tick.
        if(age%3==0)sync(p,s,age);
    }

    private static void sync(ServerPlayer p,Session s,int age){TotemNetwork.cyclone(p,new View(s.cast,age<RISE_TICKS?0:1,s.base,Math.max(0,(age<RISE_TICKS?RISE_TICKS:TOTAL_TICKS)-age)));}
    /**
     * The session is removed first, so a repeated stop returns at once.
     */
    public static void stop(ServerPlayer p){Session s=SESSIONS.remove(p.m_20148_());if(s==null)return;
        for(var e:StreamSupport.stream(s.level.m_8583_().spliterator(),false)
                .filter(e->e instanceof CycloneDebrisEntity d&&d.cast.equals(s.cast)).toList())e.m_146870_();
        // Discarded debris is followed by restoring this cast's terrain and saving a checkpoint.
        CycloneTerrain.get(s.level).restoreCast(s.level,s.cast); CycloneTerrain.get(s.level).checkpoint(s.level);
        ((AirController)TotemService.CONTROLLERS.get(TotemType.AIR)).restoreUltimateFlight(p,s.previouslyFlying);
        TotemService.runtime(p).ultimateUntil=0L;TotemNetwork.cyclone(p,new View(s.cast,-1,s.base,0));TotemService.sync(p);}

    /** Ticks every session; a session whose player can no longer be found is dropped and its terrain restored. */
    public static void tickAll(MinecraftServer server){
        // Loops over a copy of the keys because tick and stop remove entries. If the server lookup
        // fails, the session's own level is searched.
        for(UUID id:List.copyOf(SESSIONS.keySet())){
            ServerPlayer p=server.m_6846_().m_11259_(id); if(p==null&&SESSIONS.get(id).level.m_46003_(id) instanceof ServerPlayer local)p=local;
            // With no player found, only the terrain is restored, since there is no flight state
            // to reset.
            if(p!=null)tick(p); else {Session s=SESSIONS.remove(id);CycloneTerrain.get(s.level).restoreCast(s.level,s.cast);}
        }
    }
}
