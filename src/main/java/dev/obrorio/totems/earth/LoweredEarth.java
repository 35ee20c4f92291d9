/*
 * Records each block that a lowering cast removes as a lease keyed by position, so the terrain can
 * be protected and later put back. lower takes leases for a square of columns and writes the
 * journal to disk before it removes any block, then spawns moving formation entities for the
 * effect. tick and recover call restoreCast, which waits for those entities and then rebuilds from
 * the bottom up. A restored lease stays in the journal until checkpoint finds its block in the
 * saved chunk data. flush writes the journal atomically, and the event handlers ask beforeEdit,
 * protects and nearbyProtected before any edit goes through.
 */
package dev.obrorio.totems.earth;

import com.mojang.logging.LogUtils;

import dev.obrorio.totems.entity.EarthFormationEntity;
import dev.obrorio.totems.registry.ModEntities;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.level.BlockEvent;

/**
 * There is one instance per level, obtained through get, which also refreshes the journal path.
 */
public final class LoweredEarth extends SavedData {
    private static final String NAME = "zambesitotems_lowered_earth";
    /**
     * One removed block, with its original state, its cast and its caster. restored false means
     * the block is still gone; restored with recovering means it was put back before a reload and
     * must be checked again; restored alone means it waits for checkpoint.
     */
    public static final class Lease {
        /**
         * expires is the time at which tick restores the whole cast. riseEnd is 0 until the rising
         * visual starts, and after that it is the time when placing may go ahead. depth is the
         * pillar height used by the visual, and is 7 when saved data lacks it.
         */
        public final UUID id, cast, caster; public final BlockPos pos; public final BlockState original; boolean restored, recovering; long expires, riseEnd; int depth = 7;
        Lease(UUID id, UUID cast, UUID caster, BlockPos pos, BlockState state, boolean restored){this.id=id;this.cast=cast;this.caster=caster;this.pos=pos.m_7949_();original=state;this.restored=restored;}
    }
    // Break events posted by this class only to ask other mods for permission; they must not be treated as real edits.
    private final Map<BlockPos, Lease> leases = new HashMap<>(); private final Set<BlockEvent.BreakEvent> permissionProbes = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * flush refuses to write while file is null, which holds until get or the save override sets
     * it. Probes are matched by identity, so only the exact event objects that lower posts are
     * recognised.
     */
    private Path file; public boolean permissionProbe(BlockEvent.BreakEvent event){return permissionProbes.contains(event);}
    /**
     * Loads or creates the instance through the level's saved-data storage and works out the
     * journal path again on each call: the dimension folder under the world root, then
     * data/NAME.dat.
     */
    public static LoweredEarth get(ServerLevel level) { LoweredEarth terrain = level.m_8895_().m_164861_(tag -> load(level, tag), LoweredEarth::new, NAME); terrain.file = DimensionType.m_196975_(level.m_46472_(), level.m_7654_().m_129843_(LevelResource.f_78182_)).resolve("data").resolve(NAME + ".dat"); return terrain; }
    public int count(){return leases.size();}
    /**
     * True while the lease at pos belongs to the given cast and its block is still gone, or was
     * restored but not yet confirmed after a reload.
     */
    public boolean platformActive(BlockPos pos, UUID cast){Lease row=leases.get(pos);return row!=null&&row.cast.equals(cast)&&(!row.restored||row.recovering);}
    /**
     * protects covers every lease, including restored ones that wait for checkpoint;
     * nearbyProtected checks whether any leased position lies within distance 16 of the piston.
     */
    public boolean protects(BlockPos pos){return leases.containsKey(pos);} public boolean nearbyProtected(BlockPos piston){return leases.keySet().stream().anyMatch(pos->pos.m_123333_(piston)<=16);}
    /**
     * Only leases that are still out or recovering mark a column as taken, so restored leases
     * waiting for checkpoint do not block a new cast.
     */
    public boolean overlaps(int x, int z){return leases.values().stream().anyMatch(l->(!l.restored||l.recovering)&&l.pos.m_123341_()==x&&l.pos.m_123343_()==z);}
    /**
     * Runs the same column test as lower, but the earth check applies to the aimed block before
     * the mastery offset is added, not to the shifted corner.
     */
    public boolean canLower(ServerLevel level, BlockPos top, boolean mastered) { boolean aimedEarth = SurfaceMaterials.earth(level, top); top = top.m_7918_(EarthMasteryTuning.pillarOffset(mastered), 0, EarthMasteryTuning.pillarOffset(mastered)); int width = EarthMasteryTuning.pillarWidth(mastered); for (int x=0;x<width;x++) for (int z=0;z<width;z++) if (overlaps(top.m_123341_() + x, top.m_123343_() + z) || FormationService.occupiedColumn(level, top.m_123341_() + x, top.m_123343_() + z)) return false; return aimedEarth; }
    public int lower(ServerPlayer player, BlockPos top, boolean mastered) { return lower(player, top, mastered, () -> true); }
    /**
     * Returns how many blocks were removed, or 0 with nothing changed if a column is taken, no
     * cell qualifies, spend refuses, or the journal cannot be written. A cell qualifies only if it
     * is earth, has no lease or a confirmed restored one, is reachable by the player, and survives
     * a posted break event, which is marked as a probe so the break handler ignores it. Leases
     * reach disk before any block is touched. A lease whose block changed in the meantime is
     * dropped; one whose removal fails is marked restored so checkpoint clears it.
     */
    public int lower(ServerPlayer player, BlockPos top, boolean mastered, BooleanSupplier spend) { ServerLevel level = player.m_284548_(); top = top.m_7918_(EarthMasteryTuning.pillarOffset(mastered), 0, EarthMasteryTuning.pillarOffset(mastered)); int width = EarthMasteryTuning.pillarWidth(mastered), depth = EarthMasteryTuning.pillarHeight(mastered); for (int x=0;x<width;x++) for (int z=0;z<width;z++) if(overlaps(top.m_123341_() + x, top.m_123343_() + z) || FormationService.occupiedColumn(level, top.m_123341_() + x, top.m_123343_() + z)) return 0; UUID cast=UUID.randomUUID(); ArrayList<Lease> added=new ArrayList<>(); HashMap<BlockPos,Lease> previous=new HashMap<>(); for (int x=0;x<width;x++) for (int z=0;z<width;z++) for (int y=0;y<depth;y++){ BlockPos pos=top.m_7918_(x,-y,z); Lease old=leases.get(pos); if(SurfaceMaterials.earth(level, pos) && (old==null||old.restored&&!old.recovering) && level.m_7966_(player,pos)){ BlockEvent.BreakEvent event=new BlockEvent.BreakEvent(level,pos,level.m_8055_(pos),player); permissionProbes.add(event); boolean denied; try{ denied=MinecraftForge.EVENT_BUS.post(event);}finally{ permissionProbes.remove(event);} if(!denied&&SurfaceMaterials.earth(level, pos)) { Lease l=new Lease(UUID.randomUUID(),cast,player.m_20148_(),pos,level.m_8055_(pos),false); l.expires=level.m_46467_()+400; l.depth=depth; if(old!=null)previous.put(l.pos,old); leases.put(l.pos,l); added.add(l);} } } if(added.isEmpty()){return 0;} if(!spend.getAsBoolean()){ rollback(added,previous); return 0;} m_77762_(); if(!flush()){ rollback(added,previous); m_77762_(); return 0;} int count=0; for(Lease l:added){ if (level.m_8055_(l.pos).equals(l.original) && SurfaceMaterials.earth(level, l.pos) && level.m_7702_(l.pos)==null && level.m_7966_(player,l.pos)) { if (level.m_7731_(l.pos, Blocks.f_50016_.m_49966_(), 3)) { visual(level,l,false); count++; } else { l.restored=true; } } else { leases.remove(l.pos); m_77762_(); flush(); } }
     // For each column, travel counts the removed cells of this cast from the top down and stops
     // at the first gap. For example, with depth 5 and the third cell refused, travel is 2. One
     // platform per column carries that many cells and is tagged with the cast so that restoreCast
     // can find it.
     for(int x=0;x<width;x++) for(int z=0;z<width;z++){ BlockPos source=top.m_7918_(x,0,z); Lease cap=leases.get(source); if(cap==null||!cap.cast.equals(cast)|| !level.m_8055_(source).m_60795_())continue; int travel; for(travel=0;travel<depth;travel++){ BlockPos at=source.m_6625_(travel); Lease row=leases.get(at); if(row==null||!row.cast.equals(cast)||row.restored||!level.m_8055_(at).m_60795_())break; } if(travel==0)continue; EarthFormationEntity platform=ModEntities.FORMATION.get().m_20615_(level); if(platform==null)continue; platform.m_6034_(source.m_123341_()+.5,source.m_123342_(),source.m_123343_()+.5); platform.configure(player.m_20148_(),0,430,6); platform.cast=cast; platform.surfMaterial(cap.original); platform.terrainMotion(travel,false); level.m_7967_(platform); }
    m_77762_(); return count; }
    /**
     * Drops the new leases and puts back the restored leases they replaced.
     */
    private void rollback(List<Lease> added, Map<BlockPos, Lease> previous) { added.forEach(l -> leases.remove(l.pos)); leases.putAll(previous); }
    /**
     * Spawns a short-lived formation that shows one block's material moving over the lease depth,
     * downward or, with rising, upward.
     */
    private void visual(ServerLevel level, Lease lease, boolean rising) { EarthFormationEntity visual = ModEntities.FORMATION.get().m_20615_(level); if (visual == null) return; visual.m_6034_(lease.pos.m_123341_() + .5, lease.pos.m_123342_(), lease.pos.m_123343_() + .5); visual.configure(lease.caster, 0, 30, 5); visual.surfMaterial(lease.original); visual.terrainMotion(lease.depth, rising); level.m_7967_(visual); }
    /**
     * Setting expires to 0 makes the next tick restore every cast of this caster.
     */
    public void dismiss(UUID owner){for(Lease l:leases.values()) if(l.caster.equals(owner)) l.expires=0; m_77762_(); flush();}
    /**
     * Restoring works by cast, so one expired lease brings back every block of its cast at once; a
     * checkpoint is tried every 100 ticks.
     */
    public void tick(ServerLevel level) { HashSet<UUID> due=new HashSet<>(); for(Lease l:leases.values()) if(l.expires<=level.m_46467_()) due.add(l.cast); due.forEach(id->restoreCast(level,id)); if(level.m_46467_()%100==0) checkpoint(level); }
    /**
     * A cell may be refilled only if it has no block entity, is not an ore, and is empty, liquid,
     * or one of a fixed set of blocks; anything else placed there is left alone.
     */
    private static boolean restoreSpace(BlockState state) { return !state.m_155947_() && !state.m_204336_(Tags.Blocks.ORES) && (state.m_60795_() || state.m_60734_() instanceof LiquidBlock || state.m_60713_(Blocks.f_50069_) || state.m_60713_(Blocks.f_50652_) || state.m_60713_(Blocks.f_50080_) || state.m_60713_(Blocks.f_50137_) || state.m_60713_(Blocks.f_49992_) || state.m_60713_(Blocks.f_49993_) || state.m_60713_(Blocks.f_49994_)); }
    /**
     * While any platform of this cast is still carrying its terrain back, nothing is restored and
     * a later call tries again. Once the platforms finish, riseEnd is set to now so no second rise
     * delay is added. Leases go bottom-up so that a falling block finds its support already in
     * place. A recovering lease is reopened only if its cell is empty or liquid. A living body in
     * the cell, with its height counted as at least 2, postpones the restore. Otherwise the first
     * pass starts a 30-tick rise and a later pass places the original state.
     */
    public void restoreCast(ServerLevel level, UUID cast) { boolean returning=false; boolean supportedReturn=false; for(Entity entity:level.m_8583_()) if(entity instanceof EarthFormationEntity platform&&!platform.m_213877_()&&platform.kind()==6&&cast.equals(platform.cast)){ supportedReturn=true; platform.returnTerrain(); if(!platform.terrainReturned())returning=true; } if(returning)return; if(supportedReturn)for(Lease lease:leases.values())if(lease.cast.equals(cast)&&!lease.restored)lease.riseEnd=level.m_46467_(); boolean changed=false; for(Lease l:leases.values().stream().sorted(Comparator.comparingInt(lease->lease.pos.m_123342_())).toList()) if(l.cast.equals(cast)&&level.m_46805_(l.pos)) { if(l.restored){if(!l.recovering)continue; l.recovering=false; BlockState loaded=level.m_8055_(l.pos); if(!loaded.m_60795_()&&!(loaded.m_60734_() instanceof LiquidBlock)||level.m_7702_(l.pos)!=null)continue; l.restored=false; l.riseEnd=0; m_77762_();} boolean occupied=level.m_45976_(LivingEntity.class,new AABB(l.pos).m_82377_(0,1,0)).stream().anyMatch(e->{AABB b=e.m_20191_(); AABB safe=new AABB(b.f_82288_-.05,b.f_82289_,b.f_82290_-.05,b.f_82291_+.05,Math.max(b.f_82292_,b.f_82289_+2),b.f_82293_+.05); return safe.m_82381_(new AABB(l.pos));}); if(occupied){if(l.riseEnd!=0){l.riseEnd=0; m_77762_();} continue;} if(!l.restored&&restoreSpace(level.m_8055_(l.pos))){ if(l.riseEnd==0){l.riseEnd=level.m_46467_()+30; visual(level,l,true); m_77762_(); continue;} if(level.m_46467_()<l.riseEnd) continue; } if(l.original.m_60734_() instanceof FallingBlock&&!level.m_8055_(l.pos.m_7495_()).m_60783_(level,l.pos.m_7495_(),Direction.UP)) continue; BlockState current=level.m_8055_(l.pos); if(current.equals(l.original)||restoreSpace(current)&&level.m_7702_(l.pos)==null&&level.m_7731_(l.pos,l.original,3)) { if (!l.restored) {l.restored=true; changed=true;} } } if(changed){m_77762_();flush();} if(supportedReturn)for(Entity entity:level.m_8583_())if(entity instanceof EarthFormationEntity platform&&platform.kind()==6&&cast.equals(platform.cast)){Lease row=leases.get(platform.m_20183_());if(row==null||row.restored)platform.m_146870_();} }
    /**
     * Restores each cast for which live returns false, then checkpoints if any restored lease sits
     * in a loaded chunk.
     */
    public void recover(ServerLevel level, Predicate<UUID> live) { HashSet<UUID> ids=new HashSet<>(); for(Lease l:leases.values()) if(!live.test(l.cast)) ids.add(l.cast); ids.forEach(id->restoreCast(level,id)); if(leases.values().stream().anyMatch(candidate->candidate.restored&&level.m_46805_(candidate.pos)))checkpoint(level); }
    // Saves the chunks holding restored blocks and drops a lease only once the block is confirmed on disk.
    public void checkpoint(ServerLevel level) { if(leases.values().stream().noneMatch(candidate->candidate.restored&&level.m_46805_(candidate.pos)))return; HashMap<BlockPos,BlockState> expected=new HashMap<>(); for(Lease l:leases.values()) if(l.restored&&!l.recovering&&level.m_46805_(l.pos)){expected.put(l.pos,level.m_8055_(l.pos));level.m_46745_(l.pos).m_8092_(true);} if(expected.isEmpty())return; level.m_7726_().m_8419_(true); HashSet<BlockPos> confirmed=new HashSet<>(); HashMap<ChunkPos, Optional<CompoundTag>> chunks=new HashMap<>(); for(Lease l:leases.values()) if(expected.containsKey(l.pos)&&level.m_46805_(l.pos)&&level.m_8055_(l.pos).equals(expected.get(l.pos))) { ChunkPos chunk=new ChunkPos(l.pos); try { Optional<CompoundTag> tag=chunks.computeIfAbsent(chunk, key->level.m_7726_().f_8325_.m_223454_(key).join()); if(tag.isPresent()&&diskContains(tag.get(),l.pos,NbtUtils.m_129202_(expected.get(l.pos)))) confirmed.add(l.pos); } catch(RuntimeException ex){ LogUtils.getLogger().error("Lowered earth restored chunk could not be confirmed; recovery record retained", ex); } } if(confirmed.isEmpty())return; HashMap<BlockPos,Lease>old=new HashMap<>(leases); confirmed.forEach(leases::remove); m_77762_(); if(!flush()){leases.clear();leases.putAll(old);m_77762_();} }
    // Reads the block at pos from the packed palette storage of a saved chunk tag.
    public static boolean diskContains(CompoundTag chunk, BlockPos pos, CompoundTag expected) { for(Tag value:chunk.m_128437_("sections",10)){CompoundTag section=(CompoundTag)value; if(section.m_128445_("Y")!=(pos.m_123342_()>>4))continue; CompoundTag states=section.m_128469_("block_states"); ListTag palette=states.m_128437_("palette",10); if(palette.isEmpty())return false; int index=0; if(palette.size()>1){int bits=Math.max(4,32-Integer.numberOfLeadingZeros(palette.size()-1)); int per=64/bits; int cell=((pos.m_123342_()&15)<<8)|((pos.m_123343_()&15)<<4)|(pos.m_123341_()&15); long[]data=states.m_128467_("data"); if(cell/per>=data.length)return false; index=(int)((data[cell/per]>>>((cell%per)*bits))&((1L<<bits)-1));} return index<palette.size()&&palette.m_128728_(index).equals(expected);} return false; }
    /**
     * Refuses an edit while the block is gone or unconfirmed. An edit over a restored lease drops
     * the lease first, so that a later reload does not treat the cell as unconfirmed and refill
     * it. If that removal cannot be saved, the lease is kept and the edit is refused.
     */
    public boolean beforeEdit(BlockPos pos) { Lease l=leases.get(pos); if(l!=null&&(!l.restored||l.recovering)) return false; if(l!=null&&l.restored){leases.remove(pos); m_77762_(); if(!flush()){leases.put(pos,l);m_77762_();return false;}} return true; }
    /**
     * Returns true only once the whole journal is on disk and the dirty flag is cleared; lower,
     * beforeEdit and checkpoint each undo their change when this returns false.
     */
    public boolean flush() { if(file==null) return false; try { write(file); m_77760_(false); return true; } catch (IOException ex) { LogUtils.getLogger().error("Lowered earth terrain journal could not persist; borrowing disabled for this edit", ex); return false; } }
    /**
     * Sends the normal world save through the atomic journal write too, and takes the path from
     * it.
     */
    @Override public void m_77757_(File file) { this.file = file.toPath(); if (m_77764_()) flush(); }
    // Writes to a temporary file, syncs it and atomically replaces the journal.
    private void write(Path target) throws IOException { Files.createDirectories(target.getParent()); CompoundTag root=new CompoundTag(); root.m_128365_("data", m_7176_(new CompoundTag())); root.m_128405_("DataVersion", SharedConstants.m_183709_().m_183476_().m_193006_()); Path temp=target.resolveSibling(target.getFileName()+".tmp"); NbtIo.m_128944_(root,temp.toFile()); try (FileChannel channel=FileChannel.open(temp,StandardOpenOption.WRITE)){channel.force(true);} try{Files.move(temp,target,StandardCopyOption.REPLACE_EXISTING,StandardCopyOption.ATOMIC_MOVE);}catch(AtomicMoveNotSupportedException ex){throw new IOException("Atomic journal replacement is required",ex);} }
    /**
     * Rows missing any of the three ids are skipped. Every restored lease is loaded as recovering,
     * because a lease still in the journal was never confirmed on disk.
     */
    public static LoweredEarth load(ServerLevel level, CompoundTag tag) { LoweredEarth terrain=new LoweredEarth(); for(Tag value:tag.m_128437_("Leases",10)){CompoundTag row=(CompoundTag)value; if(row.m_128403_("Id")&&row.m_128403_("Cast")&&row.m_128403_("Caster")) {Lease l=new Lease(row.m_128342_("Id"),row.m_128342_("Cast"),row.m_128342_("Caster"),BlockPos.m_122022_(row.m_128454_("Pos")),NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_),row.m_128469_("State")),row.m_128471_("Restored")); l.recovering=l.restored; l.expires=row.m_128454_("Expires"); l.riseEnd=row.m_128454_("RiseEnd"); l.depth=row.m_128441_("Depth")?row.m_128451_("Depth"):7; terrain.leases.put(l.pos,l);}} return terrain; }
    /**
     * Writes every lease, including restored ones; recovering is not stored, because load derives
     * it from Restored.
     */
    @Override public CompoundTag m_7176_(CompoundTag tag) { ListTag rows=new ListTag(); for(Lease l:leases.values()){CompoundTag row=new CompoundTag(); row.m_128362_("Id",l.id); row.m_128362_("Cast",l.cast); row.m_128362_("Caster",l.caster); row.m_128356_("Pos",l.pos.m_121878_()); row.m_128365_("State",NbtUtils.m_129202_(l.original)); row.m_128379_("Restored",l.restored); row.m_128356_("Expires",l.expires); row.m_128356_("RiseEnd",l.riseEnd); row.m_128405_("Depth",l.depth); rows.add(row);} tag.m_128365_("Leases",rows); return tag; }
}
