/*
 * Drives a timed, synced block-like formation that rises out of the ground, holds, and sinks back,
 * in several kinds with different geometry, solidity and lifetimes. Almost all state lives in
 * synced entity data, so server and client derive the same box from the game time, and data
 * changes rebuild the bounding box through refreshBounds. Each tick the formation updates its box,
 * lifts living entities riding its moving top, pushes entities trapped inside it out, and discards
 * itself when its owner, cast or time runs out. Static weak per-level maps share carry ticks and
 * live-formation references between instances.
 */
package dev.obrorio.totems.entity;

import dev.obrorio.totems.earth.EarthDismissals;
import dev.obrorio.totems.earth.FormationService;
import dev.obrorio.totems.earth.LoweredEarth;
import dev.obrorio.totems.earth.SurfWaveMotion;
import dev.obrorio.totems.state.TotemService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class EarthFormationEntity extends Entity {
    // Per level: the game tick at which each living entity was last carried by a formation.
    private static final Map<Level, Map<LivingEntity, Long>> CARRIED=Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * True only if the entity was carried within the last 6 ticks, counting the carry tick itself;
     * a stored tick later than the current time counts as not carried. Example: carried at 100, so
     * true for times 100 through 106.
     */
    public static boolean recentlyCarried(LivingEntity entity){synchronized(CARRIED){Map<LivingEntity,Long> entries=CARRIED.get(entity.m_9236_());if(entries==null)return false;Long tick=entries.get(entity);long now=entity.m_9236_().m_46467_();return tick!=null&&now>=tick&&now-tick<=6L;}}
    /**
     * Creates the per-level map on first use under the shared lock; callers then use the returned
     * weak map outside that lock.
     */
    private Map<LivingEntity, Long> carried(){Map<LivingEntity,Long> map;synchronized(CARRIED){map=CARRIED.computeIfAbsent(m_9236_(),level->new WeakHashMap<>());}return map;}
    /**
     * Filled by refreshBounds and pruned by refreshLevel; weak references let unloaded formations
     * drop out without explicit removal.
     */
    private static final Map<Level, Map<UUID, WeakReference<EarthFormationEntity>>> REFERENCES=Collections.synchronizedMap(new WeakHashMap<>());
    private static final EntityDataAccessor<Float> SURF_SCALE=SynchedEntityData.m_135353_(EarthFormationEntity.class,EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> WAVE=SynchedEntityData.m_135353_(EarthFormationEntity.class,EntityDataSerializers.f_135035_);
    public float surfScale(){return f_19804_.m_135370_(SURF_SCALE);}
    public boolean wave(){return f_19804_.m_135370_(WAVE);}
    /**
     * Sets both shape values, then rebuilds the box at once instead of waiting for the data-change
     * callback.
     */
    public void surfShape(float scale,boolean wave){f_19804_.m_135381_(SURF_SCALE,scale);f_19804_.m_135381_(WAVE,wave);refreshBounds();}
    private static final EntityDataAccessor<Long> START = SynchedEntityData.m_135353_(
            EarthFormationEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Long> END = SynchedEntityData.m_135353_(
            EarthFormationEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.m_135353_(
            EarthFormationEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.m_135353_(
            EarthFormationEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DEPTH = SynchedEntityData.m_135353_(
            EarthFormationEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> TOP_HEIGHT = SynchedEntityData.m_135353_(
            EarthFormationEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> STROKE =
            SynchedEntityData.m_135353_(EarthFormationEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> BASE =
            SynchedEntityData.m_135353_(EarthFormationEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> CARRIER =
            SynchedEntityData.m_135353_(EarthFormationEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<BlockState> MATERIAL =
            SynchedEntityData.m_135353_(EarthFormationEntity.class, EntityDataSerializers.f_135034_);
    /**
     * Synced copy of the owner, so ownerId can be read where only synced data exists; it falls
     * back to the plain owner field when empty.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER=SynchedEntityData.m_135353_(EarthFormationEntity.class,EntityDataSerializers.f_135041_);
    public UUID ownerId(){return f_19804_.m_135370_(OWNER).orElse(owner);}
    private static final EntityDataAccessor<Boolean> FROZEN =
            SynchedEntityData.m_135353_(EarthFormationEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> BREAK_OFFSET =
            SynchedEntityData.m_135353_(EarthFormationEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<BlockPos> ORIGIN =
            SynchedEntityData.m_135353_(EarthFormationEntity.class, EntityDataSerializers.f_135038_);
    /**
     * REFRESHED holds, per level, the last game time at which refreshLevel ran. dismissalEpoch is
     * the owner's dismissal epoch captured at configure or load, compared each tick for kinds 0
     * and 3.
     */
    private static final Map<Level, Long> REFRESHED=Collections.synchronizedMap(new WeakHashMap<>());private long dismissalEpoch;
    /**
     * A moving column repositions itself to its box in refreshBounds, so its fixed anchor is
     * ORIGIN; using its own position would feed the box back into itself.
     */
    public BlockPos formationPos(){return movingColumn()?f_19804_.m_135370_(ORIGIN):m_20183_();}
    // Refreshes the bounds of every live formation in the level, at most once per game tick.
    public static void refreshLevel(Level level){if(REFRESHED.getOrDefault(level,Long.MIN_VALUE)==level.m_46467_())return;REFRESHED.put(level,level.m_46467_());List<EarthFormationEntity> cells=new ArrayList<>();synchronized(REFERENCES){Map<UUID,WeakReference<EarthFormationEntity>> refs=REFERENCES.get(level);if(refs!=null){for(var it=refs.entrySet().iterator();it.hasNext();){EarthFormationEntity cell=it.next().getValue().get();if(cell==null||cell.m_213877_())it.remove();else cells.add(cell);}}}for(EarthFormationEntity cell:cells)cell.refreshBounds();}
    /**
     * ORIGIN is written before STROKE, because once STROKE is positive formationPos reads ORIGIN
     * instead of the entity's block position; a column that is already moving keeps its first
     * anchor.
     */
    public void motion(float base,float stroke,boolean carrier){if(!movingColumn())f_19804_.m_135381_(ORIGIN,m_20183_());f_19804_.m_135381_(BASE,base);f_19804_.m_135381_(STROKE,stroke);f_19804_.m_135381_(CARRIER,carrier);refreshBounds();}
    /**
     * foundation is the lowest height a carried entity is placed at: BASE for moving columns,
     * otherwise the entity's own Y.
     */
    public boolean carrier(){return f_19804_.m_135370_(CARRIER);}public double foundation(){return movingColumn()?f_19804_.m_135370_(BASE):m_20186_();}
    public boolean movingColumn(){return f_19804_.m_135370_(STROKE)>0;}
    private double previousTerrainTop=Double.NaN;private boolean terrainMoving;public boolean terrainMoving(){return terrainMoving&&!m_213877_();}
    /**
     * breakup goes from 0 to 1 as a breaking column fades out; other formations always report 0.
     */
    public boolean breaksApart(){return movingColumn()&&(kind()==0||kind()==3);}public float breakup(float partial){return breaksApart()?1-fade(partial):0;}
    public void breakApart(){
        // Refused when the column cannot break, is already frozen, or has already entered its
        // final 30-tick fade.
        if(!breaksApart()||f_19804_.m_135370_(FROZEN)||breakup(0)>0)return;
        // Captures the current offset so the frozen slide in offset starts exactly where the
        // column stands, then sinks to -STROKE over the 30 ticks until the new END. Setting HEALTH
        // to 0 also makes it non-solid and stops extend.
        f_19804_.m_135381_(BREAK_OFFSET,(float)offset(0));
        f_19804_.m_135381_(FROZEN,true);
        f_19804_.m_135381_(END,m_9236_().m_46467_()+30);
        f_19804_.m_135381_(HEALTH,0F);
    }
    /**
     * Travel time grows with stroke at 0.18 blocks per tick, clamped to 12..30 ticks. Example:
     * stroke 3 gives 16.7 ticks, stroke 1 gives 12, stroke 6 gives 30.
     */
    private double travelTicks(){return Math.max(12,Math.min(30,f_19804_.m_135370_(STROKE)/0.18));}
    /**
     * Vertical displacement of a moving column: -STROKE when fully lowered, 0 when fully raised;
     * static formations return 0.
     */
    public double offset(float partial){
        if(!movingColumn())return 0;
        double s=f_19804_.m_135370_(STROKE);
        // Frozen: blends from BREAK_OFFSET at fade 1 down to -s at fade 0. Example: s=2,
        // BREAK_OFFSET=-0.5, fade 0.5 gives -2+1.5*0.5=-1.25.
        if(f_19804_.m_135370_(FROZEN))return-s+(f_19804_.m_135370_(BREAK_OFFSET)+s)*fade(partial);
        return-s*(1-rise(partial)*fade(partial));
    }
    /**
     * Reuses SURF_SCALE as the lowering depth and WAVE as the rising flag for terrain formations.
     */
    public void terrainMotion(float depth,boolean rising){f_19804_.m_135381_(SURF_SCALE,depth);f_19804_.m_135381_(WAVE,rising);}
    /**
     * Terrain offset over a 30-tick smoothstep: lowering runs from 0 to -surfScale after START;
     * once frozen it returns from BREAK_OFFSET to 0 by END. Example: surfScale 2, 15 ticks after
     * START, progress 0.5 stays 0.5 after smoothstep, giving -1.0.
     */
    private double terrainOffset(float partial){double progress=f_19804_.m_135370_(FROZEN)?1-Math.max(0,Math.min(1,(f_19804_.m_135370_(END)-m_9236_().m_46467_()-partial)/30D)):Math.max(0,Math.min(1,(m_9236_().m_46467_()+partial-f_19804_.m_135370_(START))/30D));progress=progress*progress*(3-2*progress);return f_19804_.m_135370_(FROZEN)?f_19804_.m_135370_(BREAK_OFFSET)*(1-progress):-surfScale()*progress;}
    /**
     * Only kind 6 returns, and only once: the current offset is frozen and the climb back to 0
     * takes 30 ticks.
     */
    public void returnTerrain(){if(kind()!=6||f_19804_.m_135370_(FROZEN))return;f_19804_.m_135381_(BREAK_OFFSET,(float)terrainOffset(0));f_19804_.m_135381_(FROZEN,true);f_19804_.m_135381_(END,m_9236_().m_46467_()+30);}
    /**
     * Done once the frozen terrain offset is within 0.001 of its resting level.
     */
    public boolean terrainReturned(){return kind()==6&&f_19804_.m_135370_(FROZEN)&&terrainOffset(0)>=-.001D;}
    /**
     * Kind 6 is a 0.12-thick 1x1 slab whose top sits at Y+1 plus the terrain offset. Kind 5 is a
     * full block sliding by surfScale, rising when WAVE is set and sinking otherwise. Other kinds
     * grow from their bottom: moving columns keep full height and shift by offset, static ones
     * scale height by rise*fade. Kind 1 widens with surfScale or the wave helpers, the rest are
     * 1x1. Height never drops below 0.001, so the box is never flat.
     */
    public AABB visibleBox(float partial){if(kind()==6){double top=m_20186_()+1+terrainOffset(partial);return new AABB(m_20185_()-.5D,top-.12D,m_20189_()-.5D,m_20185_()+.5D,top,m_20189_()+.5D);}if(kind()==5){double progress=Math.max(0,Math.min(1,(m_9236_().m_46467_()+partial-f_19804_.m_135370_(START))/30D));progress=progress*progress*(3-2*progress);double offset=-surfScale()*(wave()?1-progress:progress);return new AABB(m_20185_()-.5D,m_20186_()+offset,m_20189_()-.5D,m_20185_()+.5D,m_20186_()+offset+1,m_20189_()+.5D);}double bottom=(movingColumn()?formationPos().m_123342_():m_20186_())+offset(partial);double height=movingColumn()?topHeight():rise(partial)*fade(partial)*topHeight();double x=movingColumn()?formationPos().m_123341_()+.5D:m_20185_();double z=movingColumn()?formationPos().m_123343_()+.5D:m_20189_();double half=kind()==1?(wave()?SurfWaveMotion.halfWidth(topHeight(),surfScale()):.75D*surfScale()):.5D;double depth=kind()==1?(wave()?SurfWaveMotion.halfDepth(topHeight(),surfScale()):.875D*surfScale()):.5D;double minX=x-half,maxX=x+half,minZ=z-depth,maxZ=z+depth;return new AABB(minX,bottom,minZ,maxX,bottom+Math.max(.001D,height),maxZ);}
    public void surfMaterial(BlockState value){f_19804_.m_135381_(MATERIAL,value);} public BlockState surfMaterial(){return f_19804_.m_135370_(MATERIAL);}
/**
 * Top of the formation for carrying. Outside kind 6 it uses the full topHeight even while a static
 * formation is still rising.
 */
public double surface(float partial){if(kind()==6)return visibleBox(partial).f_82292_;return(movingColumn()?formationPos().m_123342_():m_20186_())+offset(partial)+topHeight();}
    /**
     * previousTop holds last tick's topHeight for render interpolation. cast groups formations of
     * one cast for platform checks and removal in rescueEntrants; extended marks that extend was
     * already used.
     */
    private float previousTop=1F;public UUID owner;public UUID cast;public boolean extended;
    public float renderTopHeight(float partial){return previousTop+(topHeight()-previousTop)*partial;}
    public float topHeight(){return f_19804_.m_135370_(TOP_HEIGHT);}
    /**
     * Clamped to 0.05..3 for kind 1 and 0.05..1 otherwise, so KIND must be set first. Example: 4.0
     * becomes 3 for kind 1 and 1 for any other kind.
     */
    public void setTopHeight(float height){f_19804_.m_135381_(TOP_HEIGHT,Math.max(.05f,Math.min(kind()==1?3:1,height)));}
    public int depth(){return f_19804_.m_135370_(DEPTH);}
    public void setDepth(int depth){f_19804_.m_135381_(DEPTH,depth);}
    public EarthFormationEntity(EntityType<? extends EarthFormationEntity> type, Level level) { super(type, level); }
    /**
     * Defaults: full health of 24, top height 1, no stroke, so a new formation is a static block
     * until motion gives it a stroke.
     */
    @Override protected void m_8097_() { f_19804_.m_135372_(SURF_SCALE, 1F); f_19804_.m_135372_(WAVE, false); f_19804_.m_135372_(ORIGIN, BlockPos.f_121853_); f_19804_.m_135372_(FROZEN, false); f_19804_.m_135372_(BREAK_OFFSET, 0F); f_19804_.m_135372_(START, 0L); f_19804_.m_135372_(END, 0L); f_19804_.m_135372_(KIND, 0); f_19804_.m_135372_(HEALTH, 24F); f_19804_.m_135372_(DEPTH, 0); f_19804_.m_135372_(TOP_HEIGHT, 1F); f_19804_.m_135372_(STROKE,0F);f_19804_.m_135372_(BASE,0F);f_19804_.m_135372_(CARRIER,false);f_19804_.m_135372_(MATERIAL, Blocks.f_50493_.m_49966_());f_19804_.m_135372_(OWNER,Optional.empty()); }
    public void absoluteEnd(long end){f_19804_.m_135381_(END,end);}
    /**
     * START is delay ticks from now and END follows it by duration ticks. Example: now 1000, delay
     * 5, duration 100 gives START 1005, END 1105.
     */
    public void configure(UUID owner, int delay, int duration, int kind) {
        this.owner = owner; f_19804_.m_135381_(OWNER,Optional.ofNullable(owner));
        // The captured epoch is compared every tick, and a later change discards kinds 0 and 3.
        if(m_9236_() instanceof ServerLevel server)dismissalEpoch=EarthDismissals.epoch(server,owner);
        FormationService.track(this);
        long now = m_9236_().m_46467_();
        f_19804_.m_135381_(START, now + delay); f_19804_.m_135381_(END, now + delay + duration); f_19804_.m_135381_(KIND, kind);
        // Kind 1 keeps whatever material was set on it; kind 3 and the other kinds get different
        // fixed default blocks.
        if(kind!=1)surfMaterial((kind==3?Blocks.f_50493_:Blocks.f_50069_).m_49966_());
    }

    /**
     * Progress from 0 to 1 over travelTicks after START, or over 6 ticks for static formations. A
     * breaking column still moving freezes its time at max(START, END-30), so one whose final
     * 30-tick fade begins before it finished rising stops climbing while it sinks. Example: START
     * 100, travel 16.7, time 108 gives 0.48.
     */
    public float rise(float partial) {
        return (float)Math.max(0,Math.min(1,((breaksApart()&&!f_19804_.m_135370_(FROZEN)
                ?Math.min(m_9236_().m_46467_()+partial,Math.max(f_19804_.m_135370_(START),
                f_19804_.m_135370_(END)-30L)):m_9236_().m_46467_()+partial)-f_19804_.m_135370_(START))
                /(movingColumn()?travelTicks():6D)));
    }

    /**
     * Remaining fraction before END over a 30-tick window for breaking columns, travelTicks for
     * other moving ones, 12 otherwise; breaking columns ease it with smoothstep. Example: 6 of 30
     * ticks left gives 0.2, eased to 0.104.
     */
    public float fade(float partial) {
        double progress = Math.max(0, Math.min(1, (f_19804_.m_135370_(END) - m_9236_().m_46467_() - partial) / (breaksApart()?30D:movingColumn()?travelTicks():12D)));
        return (float)(breaksApart() ? progress * progress * (3 - 2 * progress) : progress);
    }

    public int kind() { return f_19804_.m_135370_(KIND); }

    /**
     * Adds 200 ticks to END once, and only while the formation is not breaking, frozen or at zero
     * health.
     */
    public void extend() {
        if (extended || breakup(0) > 0 || f_19804_.m_135370_(FROZEN) || f_19804_.m_135370_(HEALTH) <= 0) return;
        f_19804_.m_135381_(END, f_19804_.m_135370_(END) + 200L); extended = true;
    }

    /**
     * Solid only while alive with health, not of kinds 1, 2 or 5, already risen (terrain always
     * counts as risen), and, for moving columns, with its top above the foundation.
     */
    @Override public boolean m_5829_(){return !m_213877_()&&f_19804_.m_135370_(HEALTH)>0&&kind()!=5&&kind()!=2&&kind()!=1&&(kind()==6||rise(0)>0)&&(!movingColumn()||surface(0)>foundation()+.001D);}
    /**
     * Kinds 5 and 6 cannot be picked; every other kind can until removed.
     */
    @Override public boolean m_6087_(){return kind()!=5&&kind()!=6&&!m_213877_();}
    @Override public boolean m_7337_(Entity other){return m_5829_()&&!other.m_5833_();}

    /**
     * Registers the formation for refreshLevel, then applies the visible box. A moving column is
     * moved to the box's bottom centre first, and the box is set afterwards so that move cannot
     * replace it.
     */
    private void refreshBounds(){synchronized(REFERENCES){REFERENCES.computeIfAbsent(m_9236_(),level->new HashMap<>()).put(m_20148_(),new WeakReference<>(this));}AABB box=visibleBox(0);if(movingColumn())m_6034_((box.f_82288_+box.f_82291_)/2,box.f_82289_,(box.f_82290_+box.f_82293_)/2);m_20011_(box);}
    /**
     * Only keys that change geometry or timing rebuild the box, which keeps client boxes in step
     * with synced values.
     */
    @Override public void m_7350_(EntityDataAccessor<?> key){super.m_7350_(key);if(key==SURF_SCALE||key==WAVE||key==ORIGIN||key==FROZEN||key==BREAK_OFFSET||key==STROKE||key==BASE||key==START||key==END||key==TOP_HEIGHT)refreshBounds();}
    /**
     * previousTop is saved before anything can change TOP_HEIGHT this tick, so renderTopHeight
     * interpolates from the old value.
     */
    @Override public void m_8119_(){previousTop=topHeight();super.m_8119_();
        // Kinds 0 and 3 vanish on the server once the owner's dismissal epoch differs from the
        // captured one.
        if(!m_9236_().f_46443_&&(kind()==0||kind()==3)&&m_9236_() instanceof ServerLevel server&&dismissalEpoch!=EarthDismissals.epoch(server,owner)){m_146870_();return;}
        // Terrain formations vanish on the server when LoweredEarth no longer reports an active
        // platform for this block and cast.
        if(kind()==6&&m_9236_() instanceof ServerLevel server&&!LoweredEarth.get(server).platformActive(m_20183_(),cast)){m_146870_();return;}
        if(kind()==6)prepareTerrainStep();
        // terrainMoving compares this tick's top with the last one; on the first tick
        // visibleBox(-1) evaluates the previous game tick instead. The level refresh and own
        // refresh then bring all boxes up to date before riders are checked.
        if(movingColumn()||kind()==5||kind()==6){double top=visibleBox(0).f_82292_;double previous=Double.isNaN(previousTerrainTop)?visibleBox(-1).f_82292_:previousTerrainTop;terrainMoving=Math.abs(top-previous)>.00001D;previousTerrainTop=top;}else terrainMoving=false;refreshLevel(m_9236_());refreshBounds();
        // Carry living entities standing on the moving top surface along with it.
        if((kind()==6||movingColumn()&&f_19804_.m_135370_(CARRIER))&&m_5829_()){Map<LivingEntity,Long> carried=carried();double top=surface(0),previous=surface(-1),delta=top-previous;double foundation=kind()==6?m_20186_()+1-surfScale():foundation();if(Math.abs(delta)>1.0E-5&&top>=foundation-.001D){AABB footprint=visibleBox(-1);AABB riders=new AABB(footprint.f_82288_,Math.min(previous,top)-.12D,footprint.f_82290_,footprint.f_82291_,Math.max(previous,top)+.22D,footprint.f_82293_);
        // On the client only the locally controlled player is moved. Entities already carried this
        // tick, jumping faster than 0.25, supported better by another formation, or with feet more
        // than 0.24 from the old surface are skipped; terrain allows up to 1.2 for recent riders.
        // A rider is placed at max(foundation, top) only if its moved body is free; vertical
        // motion and fall distance are cleared.
        for(LivingEntity target:m_9236_().m_45976_(LivingEntity.class,riders)){if((m_9236_().f_46443_&&(!(target instanceof Player p)||!p.m_7578_()))||carried.getOrDefault(target,Long.MIN_VALUE)==m_9236_().m_46467_()||(Math.abs(target.m_20186_()-previous)>.24D&&(kind()!=6||!recentlyCarried(target)||!(Math.abs(target.m_20186_()-previous)<1.2D)))||target.m_20184_().f_82480_>.25D||betterSupport(target,previous,top))continue;double desired=Math.max(foundation,top);if(!clearBody(target,target.m_20191_().m_82386_(0,desired-target.m_20186_(),0)))continue;carried.put(target,m_9236_().m_46467_());target.m_6034_(target.m_20185_(),desired,target.m_20189_());target.m_20256_(target.m_20184_().m_82542_(1,0,1));target.f_19789_=0;target.m_6853_(true);}}}
        // Trapped entities are pushed out while returning terrain rises, or while a carrier column
        // was still rising last tick.
        if(((kind()==6&&f_19804_.m_135370_(FROZEN))||(movingColumn()&&carrier()&&rise(-1)<1))&&m_5829_())rescueEntrants();
        // A kind 1 formation lives only while its owner is an online server player whose runtime
        // still has a "surfStart" time and whose "slab" value equals this entity's id.
        if(!m_9236_().f_46443_&&kind()==1){Player wearer=owner==null?null:m_9236_().m_46003_(owner);if(!(wearer instanceof ServerPlayer p)||(!TotemService.runtime(p).times.containsKey("surfStart")||TotemService.runtime(p).values.getOrDefault("slab",-1D).intValue()!=m_19879_())){m_146870_();return;}}
        // Terrain formations are exempt because they end through returnTerrain and the platform
        // check instead of END.
        if(!m_9236_().f_46443_&&kind()!=6&&m_9236_().m_46467_()>=f_19804_.m_135370_(END))m_146870_();}
    /**
     * Before a terrain step, each rider within reach of the old surface is tested at the new
     * height with a body at least 2 tall. On the server, the owner's kind 0 or 3 formations in
     * that space are discarded first. If the space is still blocked, START and END both move one
     * tick later, so the step, lowering or returning, pauses this tick.
     */
    private void prepareTerrainStep(){double previous=surface(-1),next=surface(0);if(Math.abs(next-previous)<1.0E-5)return;AABB footprint=visibleBox(-1);AABB riders=new AABB(footprint.f_82288_,previous-1.2D,footprint.f_82290_,footprint.f_82291_,previous+.24D,footprint.f_82293_);for(LivingEntity rider:m_9236_().m_45976_(LivingEntity.class,riders)){if((Math.abs(rider.m_20186_()-previous)>.24D&&!recentlyCarried(rider))||rider.m_20184_().f_82480_>.25D||rider.m_5833_())continue;AABB body=rider.m_20191_().m_82386_(0,next-rider.m_20186_(),0);body=new AABB(body.f_82288_,body.f_82289_,body.f_82290_,body.f_82291_,Math.max(body.f_82292_,body.f_82289_+2D),body.f_82293_);if(!m_9236_().f_46443_)for(EarthFormationEntity own:m_9236_().m_6443_(EarthFormationEntity.class,body,e->e!=this&&(e.kind()==0||e.kind()==3)&&Objects.equals(e.ownerId(),ownerId())))own.m_146870_();if(!clearBody(rider,body)){f_19804_.m_135381_(START,f_19804_.m_135370_(START)+1);f_19804_.m_135381_(END,f_19804_.m_135370_(END)+1);break;}}}
    /**
     * Free means no block collision shapes and no entity collisions; the box is shrunk by 0.001 so
     * touching neighbours do not count.
     */
    private boolean clearBody(LivingEntity target,AABB box){return !m_9236_().m_186434_(target,box).iterator().hasNext()&&m_9236_().m_183134_(target,box.m_82406_(1.0E-3D)).isEmpty();}
    // Moves entities caught inside the solid part of the formation onto its top or beside it.
    private void rescueEntrants(){double top=surface(0);AABB footprint=visibleBox(0);double floor=kind()==6?m_20186_()+1-surfScale():foundation();if(top<=floor)return;
        AABB solid=new AABB(footprint.f_82288_,floor,footprint.f_82290_,footprint.f_82291_,top,footprint.f_82293_);
        for(LivingEntity target:m_9236_().m_6443_(LivingEntity.class,solid,entity->!entity.m_5833_()&&entity.m_6084_())){
            // Entities standing on or above the top, wholly below the floor, or already moved this
            // tick are left alone; on the client only the local player is handled.
            if((m_9236_().f_46443_&&(!(target instanceof Player p)||!p.m_7578_()))||target.m_20186_()>=top-.001D||target.m_20191_().f_82292_<=floor||carried().getOrDefault(target,Long.MIN_VALUE)==m_9236_().m_46467_())continue;
            Long lastCarry=carried().get(target);
            long now=m_9236_().m_46467_();
            // Same 6-tick window as recentlyCarried, read from this level's map.
            boolean recentRider=lastCarry!=null&&now>=lastCarry&&now-lastCarry<=6;
            if(kind()==6&&!recentRider)continue;
            AABB box=target.m_20191_();Vec3 destination=null;double landing=top;
            // The landing can rise to the top of another of the owner's solid carrier formations
            // overlapping the entity horizontally within 0.6 above its feet. The kind 6 test is on
            // this formation, not the other one.
            for(EarthFormationEntity other:m_9236_().m_6443_(EarthFormationEntity.class,box.m_82377_(.01D,.6D,.01D),e->kind()!=6&&e.carrier()&&e.m_5829_()&&Objects.equals(e.owner,owner))){
                AABB b=other.visibleBox(0);
                if(b.f_82291_>box.f_82288_&&b.f_82288_<box.f_82291_&&b.f_82293_>box.f_82290_&&b.f_82290_<box.f_82293_&&b.f_82292_-target.m_20186_()<=.6D)landing=Math.max(landing,b.f_82292_);
            }
            // Placing on top is allowed for steps up to 0.6 or for recent riders; for terrain the
            // landing body is stretched to 2 blocks high.
            AABB landingBody=box.m_82386_(0,landing-target.m_20186_(),0);if(kind()==6)landingBody=new AABB(landingBody.f_82288_,landingBody.f_82289_,landingBody.f_82290_,landingBody.f_82291_,Math.max(landingBody.f_82292_,landingBody.f_82289_+2D),landingBody.f_82293_);if(landing-target.m_20186_()<=.6D||recentRider)if(clearBody(target,landingBody))destination=new Vec3(target.m_20185_(),landing,target.m_20189_());
            if(kind()==6&&destination==null)continue;
            // Tries 1 to 3 blocks along -X, -Z, +X and +Z; the sort is stable, so equal distances
            // keep that order and the first free spot wins.
            if(destination==null)search:{List<Vec3>options=new ArrayList<>();for(int distance=1;distance<=3;distance++)for(int direction=-1;direction<=1;direction+=2){options.add(target.m_20182_().m_82520_(direction*distance,0,0));options.add(target.m_20182_().m_82520_(0,0,direction*distance));}options.sort(Comparator.comparingDouble(option->option.m_82557_(target.m_20182_())));for(Vec3 candidate:options)if(clearBody(target,box.m_82383_(candidate.m_82546_(target.m_20182_())))){destination=candidate;break search;}}
            // Last resort: straight onto the formation's own top, ignoring any higher landing
            // found above.
            if(destination==null&&clearBody(target,box.m_82386_(0,top-target.m_20186_(),0)))destination=new Vec3(target.m_20185_(),top,target.m_20189_());
            // Server players are moved through their connection with absolute position and
            // relative rotation, other entities by setting their position. When no spot is found,
            // every formation of the same cast in this column within the solid range stretched by
            // STROKE is broken apart or discarded instead.
            if(destination!=null){carried().put(target,m_9236_().m_46467_());if(target instanceof ServerPlayer serverPlayer)serverPlayer.f_8906_.m_9780_(destination.f_82479_,destination.f_82480_,destination.f_82481_,serverPlayer.m_146908_(),serverPlayer.m_146909_(),Set.of(RelativeMovement.X_ROT,RelativeMovement.Y_ROT));else target.m_6034_(destination.f_82479_,destination.f_82480_,destination.f_82481_);target.m_20256_(target.m_20184_().m_82542_(1,0,1));target.f_19789_=0;}else for(EarthFormationEntity cell:m_9236_().m_6443_(EarthFormationEntity.class,solid.m_82377_(0,f_19804_.m_135370_(STROKE),0),e->Objects.equals(e.cast,cast)&&e.formationPos().m_123341_()==formationPos().m_123341_()&&e.formationPos().m_123343_()==formationPos().m_123343_()))if(cell.breaksApart())cell.breakApart();else cell.m_146870_();
        }
    }
    /**
     * True when another solid carrier or static formation under the feet wins: it will stand
     * higher next, or equally high but was closer to the feet last tick, or equally close with a
     * smaller UUID. The tie-break lets one formation carry the entity. Example: this one rises to
     * 65.0 and another to 65.5, so the other carries it.
     */
    private boolean betterSupport(LivingEntity target,double previous,double current){AABB feet=target.m_20191_();AABB area=new AABB(feet.f_82288_-.25D,target.m_20186_()-.35D,feet.f_82290_-.25D,feet.f_82291_+.25D,target.m_20186_()+.35D,feet.f_82293_+.25D);for(EarthFormationEntity other:m_9236_().m_6443_(EarthFormationEntity.class,area,e->e!=this&&(e.carrier()||!e.movingColumn())&&e.m_5829_())){AABB old=other.visibleBox(-1);if(old.m_82362_()<=.001D||old.m_82385_()<=.001D||old.f_82291_<=feet.f_82288_||old.f_82288_>=feet.f_82291_||old.f_82293_<=feet.f_82290_||old.f_82290_>=feet.f_82293_||Math.abs(old.f_82292_-target.m_20186_())>.24D)continue;double next=other.visibleBox(0).f_82292_;if(next>current+.001D||(Math.abs(next-current)<=.001D&&(Math.abs(old.f_82292_-target.m_20186_())<Math.abs(previous-target.m_20186_())-.001D||(Math.abs(Math.abs(old.f_82292_-target.m_20186_())-Math.abs(previous-target.m_20186_()))<=.001D&&other.m_20148_().compareTo(m_20148_())<0))))return true;}return false;}

    /**
     * Kinds 5 and 6 take no damage; the client only reports the hit, and health changes happen on
     * the server.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if(kind()==5||kind()==6)return false;if(m_9236_().f_46443_)return true;
        // Damage caused by the owner is ignored.
        if(source.m_7639_() != null && source.m_7639_().m_20148_().equals(owner)) return false;
        f_19804_.m_135381_(HEALTH, f_19804_.m_135370_(HEALTH)-amount);
        if (f_19804_.m_135370_(HEALTH) <= 0) { if(breaksApart())breakApart();else m_146870_(); }
        return true;
    }

    /**
     * Saves every synced value plus owner, cast, epoch and the extended flag, so load can rebuild
     * the formation exactly.
     */
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("SurfScale",surfScale());tag.m_128379_("Wave",wave());tag.m_128365_("FormationOrigin",NbtUtils.m_129224_(formationPos())); tag.m_128379_("BreakFrozen",f_19804_.m_135370_(FROZEN));tag.m_128350_("BreakOffset",f_19804_.m_135370_(BREAK_OFFSET)); tag.m_128350_("Stroke",f_19804_.m_135370_(STROKE));tag.m_128350_("Base",f_19804_.m_135370_(BASE));tag.m_128379_("Carrier",f_19804_.m_135370_(CARRIER));
        tag.m_128365_("Material",NbtUtils.m_129202_(surfMaterial()));
        tag.m_128356_("Start", f_19804_.m_135370_(START)); tag.m_128356_("End", f_19804_.m_135370_(END));
        tag.m_128405_("Kind", kind()); tag.m_128405_("Depth", depth()); tag.m_128356_("DismissalEpoch",dismissalEpoch); tag.m_128350_("TopHeight",topHeight()); if(cast!=null)tag.m_128362_("Cast",cast);
        tag.m_128350_("Health", f_19804_.m_135370_(HEALTH));
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128379_("Extended",extended);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        // motion sees STROKE still 0 and anchors ORIGIN at the current block, and the saved
        // FormationOrigin then overwrites that anchor when present.
        if(tag.m_128441_("SurfScale"))surfShape(tag.m_128457_("SurfScale"),tag.m_128471_("Wave"));f_19804_.m_135381_(BREAK_OFFSET,tag.m_128457_("BreakOffset"));f_19804_.m_135381_(FROZEN,tag.m_128471_("BreakFrozen"));motion(tag.m_128457_("Base"),tag.m_128457_("Stroke"),tag.m_128471_("Carrier"));if(tag.m_128441_("FormationOrigin"))f_19804_.m_135381_(ORIGIN,NbtUtils.m_129239_(tag.m_128469_("FormationOrigin")));
        if(tag.m_128441_("Material"))surfMaterial(NbtUtils.m_247651_(m_9236_().m_246945_(Registries.f_256747_),tag.m_128469_("Material")));
        f_19804_.m_135381_(START, tag.m_128454_("Start")); f_19804_.m_135381_(END, tag.m_128454_("End"));
        // A saved nonzero Direction position sets END to the current time, so a non-terrain
        // formation is discarded on its next server tick. KIND is read before setTopHeight, whose
        // clamp depends on it.
        if(tag.m_128441_("Direction")&&!NbtUtils.m_129239_(tag.m_128469_("Direction")).equals(BlockPos.f_121853_))f_19804_.m_135381_(END,m_9236_().m_46467_());f_19804_.m_135381_(KIND, tag.m_128451_("Kind"));
        setDepth(tag.m_128451_("Depth")); dismissalEpoch=tag.m_128454_("DismissalEpoch");if(tag.m_128441_("TopHeight"))setTopHeight(tag.m_128457_("TopHeight"));
        if(tag.m_128403_("Cast"))cast=tag.m_128342_("Cast");f_19804_.m_135381_(HEALTH, tag.m_128457_("Health"));
        if (tag.m_128403_("Owner")) { owner = tag.m_128342_("Owner"); f_19804_.m_135381_(OWNER,Optional.of(owner)); }
        extended=tag.m_128471_("Extended");
        // Registers the loaded formation, as configure does for a new one.
        FormationService.track(this);
    }

    /**
     * Uses the Forge spawn packet for this entity.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
