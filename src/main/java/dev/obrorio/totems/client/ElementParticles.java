/*
 * Spawns client-side flame particles and a few other particle types on every client tick for each
 * active element view. The pattern depends on the state's kind and changes with the view's age in
 * ticks. The END-phase handler does three things in order: it advances earlier first-person flames
 * held in PALM_FLAMES, calls ElementMorphEvents.tick, then walks ElementClientState.views().
 * PALM_FLAMES belongs to palmLevel and is cleared whenever the client's level reference changes.
 * calls, flames and last are public counters and the last spawn point, updated as side effects.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.fire.BlastPlume;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class ElementParticles {
    /**
     * Incremented once per END-phase tick that has a level, after stale palm flames are pruned.
     */
    public static int calls;
    /**
     * Count of kind-100 flame sources spawned, in both camera modes.
     */
    public static int flames;
    /**
     * Source position of the most recent kind-100 flame; starts at Vec3.f_82478_.
     */
    public static Vec3 last=Vec3.f_82478_;
    /**
     * First-person flames whose scale is updated every tick until advance reports them finished.
     */
    private static final List<PalmFlame>PALM_FLAMES=new ArrayList<>();
    /**
     * Level the palm flames belong to; compared by reference, so a level switch or unload drops
     * flames from the old level.
     */
    private static ClientLevel palmLevel;
    /**
     * Pairs a particle with the scale it was spawned at (initial), the scale last applied
     * (current) and how many ticks it has been advanced.
     */
    private static final class PalmFlame{final Particle particle;final float initial;float current;int age;
        PalmFlame(Particle p,float r){particle=p;current=initial=r;}
        /**
         * Returns false, which removes the entry, when the particle's m_107276_ check fails;
         * otherwise it takes the next scale from TorrentParticlePolicy.scale and passes its ratio
         * to the previous one, so current 0.5 and a new 0.4 pass 0.8.
         */
        boolean advance(){if(!particle.m_107276_())return false;var scale=TorrentParticlePolicy.scale(++age,initial);particle.m_6569_(scale/current);current=scale;return true;}}
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        var client = Minecraft.m_91087_();
        // Runs before the null check, so leaving a world also empties the list.
        if (palmLevel != client.f_91073_){PALM_FLAMES.clear();palmLevel=client.f_91073_;}
        if (client.f_91073_ == null) return;
        // Pruning and rescaling run before new flames are added, so a flame spawned this tick is
        // first advanced on the next tick.
        PALM_FLAMES.removeIf(flame->!flame.advance());
        calls++;
        ElementMorphEvents.tick();
        for (var view : ElementClientState.views()) {
            var state = view.state();
            var owner = client.f_91073_.m_6815_(state.owner());
            if (owner == null) continue;
            // Ticks since the view started; it is a float so divisions such as age / 20 below are
            // not integer division.
            float age = ClientState.ticks - view.start();
            var random = client.f_91073_.f_46441_;
            switch (state.kind()) {
                case 100 -> {
                    // The torrent spawns nothing for its first six ticks (age 0 to 5).
                    if (age < 6) continue;
                    // Players emit from the point given by ElementEmitter.torrentHand; other
                    // owners use the state origin.
                    var mouth = owner instanceof AbstractClientPlayer b ? ElementEmitter.torrentHand(b, false) : state.origin();
                    var direction = owner.m_20252_(1);
                    boolean firstPerson = owner == client.f_91074_ && client.f_91066_.m_92176_().m_90612_();
                    int count = TorrentParticlePolicy.count(firstPerson, state.target() == 2);
                    for (int index = 0; index < count; index++) {
                        // With target 2, odd-indexed flames come from the other hand, so the
                        // flames alternate between both hands.
                        var origin = state.target()==2&&index%2==1&&owner instanceof AbstractClientPlayer b?
                            ElementEmitter.torrentHand(b,true):mouth;
                        // Third-person sources get up to ±0.04 of jitter per axis; first-person
                        // sources use the hand point unchanged.
                        var source = firstPerson ? origin
                            : origin.m_82520_((random.m_188500_() - .5) * .08,
                                (random.m_188500_() - .5) * .08,(random.m_188500_() - .5) * .08);
                        flames++;last = source;
                        if (firstPerson) {
                            double s=.025;
                            // Velocity is 0.95 of the facing direction plus jitter of ±0.0125 per
                            // axis, against ±0.06 in the third-person branch below.
                            double x=direction.f_82479_*.95+(random.m_188500_()-.5)*s, y=direction.f_82480_*.95+(random.m_188500_()-.5)*s,
                                z=direction.f_82481_*.95+(random.m_188500_()-.5)*s;
                            // Created through client.f_91061_ so the code keeps a reference to the
                            // particle; a null result skips all setup.
                            var flame=client.f_91061_.m_107370_(ParticleTypes.f_123744_,source.f_82479_,
                                source.f_82480_,source.f_82481_,x,y,z);
                            if(flame!=null){
                                flame.m_107264_(source.f_82479_,source.f_82480_,source.f_82481_);
                                flame.m_172260_(x,y,z);
                                // rootScale turns the forward component of the source's offset
                                // from that point (its dot product with the facing direction) into
                                // the starting scale, which PalmFlame also stores as initial and
                                // current.
                                var distance=source.m_82546_(client.f_91063_.m_109153_().m_90583_()).m_82526_(direction);
                                float scale=TorrentParticlePolicy.rootScale(distance);flame.m_6569_(scale);flame.m_107257_(TorrentParticlePolicy.LOCAL_LIFETIME);
                                PALM_FLAMES.add(new PalmFlame(flame,scale));
                            }
                        } else {
                            client.f_91073_.m_7106_(ParticleTypes.f_123744_, source.f_82479_, source.f_82480_,source.f_82481_,
                                direction.f_82479_ * .95 + (random.m_188500_() - .5) * .12,
                                direction.f_82480_ * .95 + (random.m_188500_() - .5) * .12,
                                direction.f_82481_ * .95 + (random.m_188500_() - .5) * .12);
                        }
                    }
                }
                // Kind 102 spawns 12 flames a tick and kind 107 spawns 2. They are spread ±0.5
                // around a point half a block above the origin and rise at 0.08 with up to ±0.125
                // of sideways drift.
                case 102,107 -> {for(int index=0;index<(state.kind()==102?12:2);index++)
                    client.f_91073_.m_7106_(ParticleTypes.f_123744_,state.origin().f_82479_+(random.m_188500_()-.5),
                    state.origin().f_82480_+.5,state.origin().f_82481_+(random.m_188500_()-.5),(random.m_188500_()-.5)*.25,.08,(random.m_188500_()-.5)*.25);}
                // The blend fraction min(1, age/20) is 0.5 at age 10 and reaches 1 at age 20,
                // after which it stays fixed.
                case 103 -> { var current = state.origin().m_165921_(owner.m_146892_(), Math.min(1,age / 20));
                    client.f_91073_.m_7106_(ParticleTypes.f_123744_, current.f_82479_,current.f_82480_, current.f_82481_,0,.01,0); }
                // The ring stops after age 65. Its radius grows linearly to state.scale() at age
                // 60 and then holds, so scale 10 at age 30 gives radius 5.
                case 104 -> { if (age > 65) break; double r = state.scale() * Math.min(1, age / 60);
                    // 144 steps of π/72 radians (2.5°) close a full circle; each flame starts up
                    // to 5 blocks above the origin and moves outward at 0.08 and up at 0.12.
                    for(int deg=0;deg<144;deg++){double a=deg*Math.PI/72;
                        client.f_91073_.m_7106_(ParticleTypes.f_123744_,state.origin().f_82479_+Math.cos(a)*r,state.origin().f_82480_+random.m_188500_()*5,
                            state.origin().f_82481_+Math.sin(a)*r,Math.cos(a)*.08,.12,Math.sin(a)*.08);} }
                // A uniform random radius up to state.scale() crowds points toward the centre.
                // Before age 20 there are 4 slow flames a tick, then 24 rising at 0.4.
                case 105 -> { for(int index=0;index<(age<20?4:24);index++){double a=random.m_188500_()*Math.PI*2,r=random.m_188500_()*state.scale();
                    client.f_91073_.m_7106_(ParticleTypes.f_123744_,state.origin().f_82479_+Math.cos(a)*r,state.origin().f_82480_+.05,
                        state.origin().f_82481_+Math.sin(a)*r,0,age<20?.005:.4,0);} }
                case 108 -> {
                    // Yaw uses only the x and z of the direction, so forward is a horizontal unit
                    // vector and side is perpendicular at length 0.125, placing the two feet 0.25
                    // apart.
                    double yaw=Math.atan2(-state.direction().f_82479_,state.direction().f_82481_);
                    var forward=new Vec3(-Math.sin(yaw),0,Math.cos(yaw));
                    var side=new Vec3(Math.cos(yaw)*.125,0,Math.sin(yaw)*.125);
                    double lean=Math.toRadians(ElementMorphEvents.launchLean(owner.m_19879_()));
                    var flux=forward.m_82490_(-Math.sin(lean)*.55).m_82520_(0,-Math.cos(lean)*.55,0);
                    // Origin and flux lie on the lean axis: with lean 0 the origin is 0.02 above
                    // the owner position and the flux points straight down at 0.55, and leaning
                    // tilts both backward along forward.
                    var origin=owner.m_20182_().m_82549_(forward.m_82490_(-Math.sin(lean)*.88)).m_82520_(0,.9-Math.cos(lean)*.88,0);
                    // Two feet times eight flames give 16 per tick, each jittered ±0.05
                    // horizontally.
                    for(int foot=0;foot<2;foot++)for(int index=0;index<8;index++){
                        var p=origin.m_82549_(side.m_82490_(foot==0?-1:1));
                        client.f_91073_.m_7106_(ParticleTypes.f_123744_,
                            p.f_82479_+(random.m_188500_()-.5)*.1,p.f_82480_,p.f_82481_+(random.m_188500_()-.5)*.1,
                            flux.f_82479_,flux.f_82480_,flux.f_82481_);}}
                case 109 -> { var axis=state.direction().m_82541_();
                    var side=axis.m_82537_(new Vec3(0,1,0)).m_82541_();
                    // A vertical direction makes the cross product with the up vector nearly zero,
                    // so a fixed x axis replaces it.
                    if(side.m_82556_()<.01)side=new Vec3(1,0,0);
                    // side, up and axis form a frame; 100 flames fill a sheet across the axis, up
                    // to scale wide either way and 1.6 up or down, all moving along the axis at
                    // 0.3.
                    var up=side.m_82537_(axis).m_82541_();
                    for(int i=0;i<100;i++){
                        var p=state.origin().m_82549_(side.m_82490_((random.m_188500_()*2-1)*state.scale())).m_82549_(up.m_82490_((random.m_188500_()*2-1)*1.6));
                        client.f_91073_.m_7106_(ParticleTypes.f_123744_,p.f_82479_,p.f_82480_,p.f_82481_,axis.f_82479_*.3,axis.f_82480_*.3+.03,axis.f_82481_*.3);
                        // Every eighth point (13 of the 100) also spawns a second particle type.
                        if(i%8==0)client.f_91073_.m_7106_(ParticleTypes.f_123762_,p.f_82479_,p.f_82480_,p.f_82481_,axis.f_82479_*.1,.06,axis.f_82481_*.1);}}
                case 110 -> {
                    // front is age + 1, so the first sampled distance is 1 and the plume ends once
                    // front exceeds BlastPlume.LIFETIME.
                    int front=(int)age+1;
                    if(front>BlastPlume.LIFETIME)break;
                    for(int i=0;i<BlastPlume.LANES;i++)for(int j=0;j<3;j++){
                        // Each lane is sampled at front, front − 1/3 and front − 2/3, clamped at
                        // 0, giving three points per lane per tick.
                        var p=BlastPlume.point(state.origin(),state.direction(),i,Math.max(0,front-j/3.0));
                        var hit=client.f_91073_.m_45547_(new ClipContext(state.origin(),p,
                            ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,owner));
                        // A ray from the origin to each point drops points behind a block
                        // collider, so no flames appear past a wall.
                        if(hit.m_6662_()==HitResult.Type.BLOCK)continue;
                        client.f_91073_.m_7106_(ParticleTypes.f_123744_,p.f_82479_,p.f_82480_,p.f_82481_,0,0,0);
                        if(j==0&&i%8==0)client.f_91073_.m_7106_(ParticleTypes.f_123762_,p.f_82479_,p.f_82480_,p.f_82481_,0,.015,0);}}
                // Four particles a tick, 0.8 above the owner, with up to ±0.1 of sideways drift.
                case 205 -> { for(int index=0;index<4;index++)client.f_91073_.m_7106_(ParticleTypes.f_123769_,owner.m_20185_(),owner.m_20186_()+.8,owner.m_20189_(),(random.m_188500_()-.5)*.2,.1,(random.m_188500_()-.5)*.2); }
                default -> { }
            }
        }
    }
    private ElementParticles() { }
}
