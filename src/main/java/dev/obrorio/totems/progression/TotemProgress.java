/*
 * Keeps each player's totem progression in a session map keyed by player UUID. A session is built
 * lazily from the player's persistent "TotemProgressV1" data, migrating older saved versions on
 * the way in. tick measures the real time since the previous tick, spends it on every record's
 * reserve and on the mastery of the worn totem, then works out which totem is active for the next
 * interval. save writes every record back as version 4. pause marks sessions so the next tick
 * counts zero time, forget banks the pending time and drops the session, and clear drops all
 * sessions without saving.
 */
package dev.obrorio.totems.progression;

import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.state.EquipmentResolver;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/** Persistent per-player record of all totem progression. */
public final class TotemProgress{
 /**
  * Shared mutable state, keyed by player UUID. Entries persist until forget or clear is called.
  */
 private static final Map<UUID,Session>SESSIONS=new HashMap<>();

 /**
  * Returns the live session record after calling view with the item mastery resolved for that
  * player and type. Any change made to the returned record is therefore kept and written by the
  * next save.
  */
 public static ProgressionRecord get(ServerPlayer player,TotemType type){ProgressionRecord record=session(player).records.get(type);record.view(ItemMastery.resolved(player,type));return record;}
 private static Session session(ServerPlayer player){return SESSIONS.computeIfAbsent(player.m_20148_(),id->{EnumMap<TotemType,ProgressionRecord>records=new EnumMap<>(TotemType.class);CompoundTag root=player.getPersistentData().m_128469_("TotemProgressV1");
  // When Version is below 3, the old root is first backed up under TotemProgressBeforeItemMastery,
  // and only if no backup exists yet. Each type is reloaded with the current goals. It is awakened
  // if it met the older goals: pre-version-2 goals when Version is below 2, or the version-3 goals
  // (FIRE {14,600}, WATER {100000,3}, DEATH {14,8}) when Version is below 4. For example, a
  // version-3 FIRE record with deeds {14,600,0} stays awakened even though the current third goal
  // is 16. During that same migration, mastery and wear are copied into TotemLegacyMastery, then
  // Mastered, Wear and MasteryEnergy are cleared from the record.
  boolean migratedLegacy=root.m_128451_("Version")<3;if(migratedLegacy&&!player.getPersistentData().m_128441_("TotemProgressBeforeItemMastery"))player.getPersistentData().m_128365_("TotemProgressBeforeItemMastery",root.m_6426_());CompoundTag legacy=player.getPersistentData().m_128469_("TotemLegacyMastery");for(TotemType t:TotemType.values()){CompoundTag c=root.m_128469_(t.name());int[]old=t==TotemType.EARTH?new int[]{64,64,64}:t==TotemType.SPIRIT?new int[]{1,1,1}:new int[]{1,1};boolean legacyDone=root.m_128451_("Version")<2&&root.m_128441_(t.name())&&ProgressionRecord.load(old,c).awakened();boolean v3Done=root.m_128451_("Version")<4&&root.m_128441_(t.name())&&ProgressionRecord.load(t==TotemType.FIRE?new int[]{14,600}:t==TotemType.WATER?new int[]{100000,3}:t==TotemType.DEATH?new int[]{14,8}:goals(t),c).awakened();ProgressionRecord r=ProgressionRecord.load(goals(t),c);if(v3Done)r.awaken();if(legacyDone)r.awaken();if(!root.m_128441_(t.name())&&player.getPersistentData().m_128471_("TotemExplicitMastery"+t.name()))r.master();if(root.m_128451_("Version")<2&&t==TotemType.SPIRIT&&player.getPersistentData().m_128471_("TotemWolf")&&r.deeds()[0]<1)r.deed(0,1);if(migratedLegacy){CompoundTag raw=r.save();if((r.mastered()||r.wearMs()>0)&&!legacy.m_128441_(t.name()))legacy.m_128365_(t.name(),raw.m_6426_());raw.m_128379_("Mastered",false);raw.m_128356_("Wear",0);raw.m_128405_("MasteryEnergy",0);if(r.awakened())raw.m_128379_("Granted",true);r=ProgressionRecord.load(goals(t),raw);}records.put(t,r);}if(migratedLegacy)player.getPersistentData().m_128365_("TotemLegacyMastery",legacy);return new Session(System.nanoTime(),records,null,ItemStack.f_41583_,null,false);});}
 public static int energyMaximum(ServerPlayer player,TotemType type){session(player);return ItemMastery.resolved(player,type).energyMaximum();}
 /**
  * Per-type deed targets, one entry per deed index, used by load, reset and migration alike.
  */
 public static int[]goals(TotemType t){return switch(t){case EARTH->new int[]{64,64,64};case SPIRIT->new int[]{14,14,14};case AIR->new int[]{1,1,64};case FIRE->new int[]{14,600,16};case WATER->new int[]{100000,3,16};case DEATH->new int[]{14,8,8};};}
 /**
  * A Long.MIN_VALUE anchor, set by pause, makes the interval zero. Otherwise, for example,
  * 2,500,000,000 ns elapsed gives 2500 ms. Wear time is 0 when nothing was active, the full
  * interval when the active type was mastered, and otherwise the interval capped at the active
  * record's remainingMs. The worn item is advanced only if its identity still matches the one
  * recorded last tick.
  */
 public static void tick(ServerPlayer player,long nanos){Session session=session(player);long ms=session.nanos==Long.MIN_VALUE?0:Math.max(0,(nanos-session.nanos)/1000000);long wearMs=session.active==null?0:session.wasMastered?ms:Math.min(ms,session.records.get(session.active).remainingMs());for(TotemType t:TotemType.values())session.records.get(t).advanceReserve(ms,session.active==t,session.active==t&&session.wasMastered);if(!session.worn.m_41619_()&&session.wornId!=null&&TotemItem.identity(session.worn).equals(session.wornId)){ItemMasteryRecord item=ItemMastery.read(session.worn);item.advance(wearMs);item.roll(player.m_217043_().m_188503_(100),player.m_217043_().m_188503_(8));ItemMastery.write(session.worn,item);}
  // The active type is chosen from the stack returned by EquipmentResolver. It counts only when
  // the player passes the m_6084_ check and fails the m_5833_ check, the stack is flagged active,
  // and its record allows activation.
  TotemType active=null;ItemStack worn=ItemStack.f_41583_;var main=EquipmentResolver.resolve(player);if(player.m_6084_()&&!player.m_5833_()&&main.m_41720_() instanceof TotemItem totem&&TotemItem.active(main)&&get(player,totem.type).canActivate())active=totem.type;
  // The worn stack is kept only if that very stack instance (compared by ==, not equals) sits in a
  // "necklace" Curios slot.
  if(active!=null){var possible=CuriosApi.getCuriosInventory(player).map(c->c.findCurios("necklace").stream().map(SlotResult::stack).filter(s->s==main).findFirst().orElse(ItemStack.f_41583_)).orElse(ItemStack.f_41583_);if(!possible.m_41619_())worn=possible;}
  // The anchor moves forward by whole milliseconds only, so fractions carry over. For example, 1.7
  // ms elapsed banks 1 ms and leaves 0.7 ms for the next tick. The new session reuses the same
  // records map, and the state is saved on every tick.
  long anchor=session.nanos==Long.MIN_VALUE?nanos:session.nanos+ms*1000000;SESSIONS.put(player.m_20148_(),new Session(anchor,session.records,active,worn,worn.m_41619_()?null:TotemItem.identity(worn),active!=null&&mastered(player,active)));save(player);}
 public static boolean awakened(ServerPlayer player,TotemType type){return get(player,type).awakened();}
 /**
  * session is called first so that any legacy migration has already run before item mastery is
  * resolved.
  */
 public static boolean mastered(ServerPlayer player,TotemType type){session(player);return ItemMastery.resolved(player,type).mastered();}
 /**
  * grant with mastered set needs a carried totem: without one it returns before saving or syncing.
  * Otherwise it applies the legacy migration and masters the item, and without mastered it awakens
  * the record. reset stops the runtime if that type is running. It clears TotemActive on every
  * matching stack, installs a fresh record, clears the carried item's mastery, marks legacy
  * mastery consumed, and drops the type's charge keys and explicit mastery flag.
  */
 public static void grant(ServerPlayer player,TotemType type,boolean mastered){if(mastered){ItemStack stack=ItemMastery.carried(player,type);if(stack.m_41619_())return;LegacyMasteryMigration.apply(player,type,stack);ItemMasteryRecord item=ItemMastery.read(stack);item.master();item.roll(player.m_217043_().m_188503_(100),player.m_217043_().m_188503_(8));ItemMastery.write(stack,item);}else get(player,type).awaken();save(player);TotemService.sync(player);}  public static void reset(ServerPlayer player,TotemType type){TotemService.Runtime runtime=TotemService.runtime(player);if(runtime.type==type){ActivationTransition.cancel(player);TotemService.stop(player);}Consumer<ItemStack> clear=s->{if(s.m_41720_() instanceof TotemItem ti&&ti.type==type)s.m_41784_().m_128379_("TotemActive",false);};player.m_150109_().f_35974_.forEach(clear);player.m_150109_().f_35976_.forEach(clear);CuriosApi.getCuriosInventory(player).ifPresent(c->c.findCurios(s->s.m_41720_() instanceof TotemItem).forEach(sr->clear.accept(sr.stack())));ProgressionRecord fresh=new ProgressionRecord(goals(type));ItemStack carried=ItemMastery.carried(player,type);if(!carried.m_41619_()){ItemMasteryRecord item=ItemMastery.read(carried);item.clearMastery();ItemMastery.write(carried,item);}CompoundTag legacy=player.getPersistentData().m_128469_("TotemLegacyMastery");if(legacy.m_128441_(type.name()))legacy.m_128469_(type.name()).m_128379_("Consumed",true);player.getPersistentData().m_128365_("TotemLegacyMastery",legacy);session(player).records.put(type,fresh);CompoundTag charges=player.getPersistentData().m_128469_("TotemMasteryCharges");if(type==TotemType.SPIRIT){charges.m_128473_("spiral");charges.m_128473_("rushLeap");for(String key:List.of("TotemHitReady:spiral","TotemHitReady:rushLeap","TotemSpiralReady"))player.getPersistentData().m_128473_(key);}if(type==TotemType.EARTH)charges.m_128473_("surfWave");if(type==TotemType.AIR)charges.m_128473_("suffocation");player.getPersistentData().m_128365_("TotemMasteryCharges",charges);player.getPersistentData().m_128473_("TotemExplicitMastery"+type.name());save(player);TotemService.sync(player);}
 /** Clears mastery on the carried totem and marks its legacy mastery consumed; awakening progress is kept. */
 public static void resetMastery(ServerPlayer player,TotemType type){ItemStack carried=ItemMastery.carried(player,type);if(carried.m_41619_())return;session(player);CompoundTag legacy=player.getPersistentData().m_128469_("TotemLegacyMastery");if(legacy.m_128441_(type.name()))legacy.m_128469_(type.name()).m_128379_("Consumed",true);player.getPersistentData().m_128365_("TotemLegacyMastery",legacy);ActivationTransition.cancel(player);TotemService.stop(player);ItemMasteryRecord item=ItemMastery.read(carried);item.clearMastery();ItemMastery.write(carried,item);save(player);TotemService.sync(player);}
 /** Resets the raw awakening progress, leaving item mastery untouched. */
 public static void resetAwakening(ServerPlayer player,TotemType type){session(player).records.put(type,new ProgressionRecord(goals(type)));ActivationTransition.cancel(player);TotemService.stop(player);save(player);TotemService.sync(player);}
 /**
  * Adds one to the deed at the given index, then saves and syncs.
  */
 public static void deed(ServerPlayer player,TotemType type,int index){get(player,type).deed(index,1);save(player);TotemService.sync(player);}
 /**
  * Writing Version 4 makes the next load skip every migration branch, since each of them tests for
  * a version below 4.
  */
 public static void save(ServerPlayer player){CompoundTag root=new CompoundTag();root.m_128405_("Version",4);for(var e:session(player).records.entrySet())root.m_128365_(e.getKey().name(),e.getValue().save());player.getPersistentData().m_128365_("TotemProgressV1",root);}
 public static CompoundTag display(ServerPlayer player){CompoundTag root=new CompoundTag();for(TotemType t:TotemType.values())root.m_128365_(t.name(),get(player,t).display());return root;}
 /**
  * Ticks first so that time since the last tick is banked before the session is removed.
  */
 public static void forget(ServerPlayer player){tick(player,System.nanoTime());save(player);SESSIONS.remove(player.m_20148_());}
 /**
  * Applies only to online players that already have a session. The sentinel makes their next tick
  * count zero elapsed time and take that tick's time as the new anchor.
  */
 public static void pause(MinecraftServer server){for(ServerPlayer player:server.m_6846_().m_11314_()){Session s=SESSIONS.get(player.m_20148_());if(s!=null)SESSIONS.put(player.m_20148_(),new Session(Long.MIN_VALUE,s.records,s.active,s.worn,s.wornId,s.wasMastered));}}
 /**
  * Drops all sessions without saving. Progress not yet saved since the last tick or save is lost.
  */
 public static void clear(){SESSIONS.clear();}
 /**
  * nanos is the timing anchor or the Long.MIN_VALUE sentinel. active, worn, wornId and wasMastered
  * describe the state chosen at the end of the last tick, which the next tick spends time on.
  */
 private record Session(long nanos,EnumMap<TotemType,ProgressionRecord>records,TotemType active,ItemStack worn,UUID wornId,boolean wasMastered){}
}
