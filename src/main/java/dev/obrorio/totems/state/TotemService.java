/*
 * Keeps each server player's totem state in memory and routes input, energy spending and ticking
 * to the controller for the equipped totem. runtime lazily builds a per-player Runtime from
 * persistent data; input and switchAbility decide which controller handles an action; spend,
 * upkeep and their variants charge the ResourceLedger, an ultimate reserve or fire heat. The
 * PlayerTickEvent handler advances the runtime tick, notices totem swaps, deactivates exhausted
 * totems, syncs every 5 ticks and saves every 100. stop resets transient state but keeps the
 * ledger, selection and tick count.
 */
package dev.obrorio.totems.state;

import dev.obrorio.totems.death.DeathController;
import dev.obrorio.totems.death.DeathWisp;
import dev.obrorio.totems.earth.EarthController;
import dev.obrorio.totems.earth.RootRestraints;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.fire.FireController;
import dev.obrorio.totems.fire.FireHeat;
import dev.obrorio.totems.fire.FireReservePolicy;
import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.progression.ActivationTransition;
import dev.obrorio.totems.progression.MasteryCooldown;
import dev.obrorio.totems.progression.TotemProgress;
import dev.obrorio.totems.spirit.SpiritController;
import dev.obrorio.totems.spirit.SpiritExileUltimate;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;

@Mod.EventBusSubscriber(modid = "zambesitotems") public final class TotemService {
    /**
     * Controllers keyed by totem type; a lookup may yield null, so every caller null-checks or
     * matches with instanceof.
     */
    public static final Map<TotemType,TotemController> CONTROLLERS = new EnumMap<>(TotemType.class);
    /**
     * Returns the cached Runtime for the player's id, creating it on first use, and reapplies each
     * type's ledger limits from current progress on every call so maximums follow progress at
     * once.
     */
    public static Runtime runtime(ServerPlayer player) {
        Runtime runtime=PLAYERS.computeIfAbsent(player.m_20148_(),id->{
            Runtime created=new Runtime();
            created.safeLanding=player.getPersistentData().m_128471_("TotemSafeLanding");
            CompoundTag stored=player.getPersistentData().m_128469_("TotemLedger");
            // Restores saved ledger rows at tick 0, which is the value a fresh Runtime's tick
            // starts from; only as many rows as there are totem types and at most 10 columns are
            // read, and any extra rows stay zero.
            if(stored.m_128441_("Rows")){ListTag rows=stored.m_128437_("Rows",9);double[][]values=new double[rows.size()][10];for(int row=0;row<Math.min(TotemType.values().length,rows.size());row++){ListTag columns=(ListTag)rows.get(row);for(int column=0;column<Math.min(10,columns.size());column++)values[row][column]=((NumericTag)columns.get(column)).m_7061_();}created.ledger=ResourceLedger.restore(new ResourceLedger.Snapshot(values),0L);}
            created.ledger.cancelSuspension(TotemType.SPIRIT);
            created.ledger.setCooldownsDisabled(player.getPersistentData().m_128471_("TotemCooldownsDisabled"));
            return created;
        });
        // The second value is 0.5 for a mastered type and 0.25 otherwise.
        for(TotemType type:TotemType.values())runtime.ledger.configure(type,TotemProgress.energyMaximum(player,type),TotemProgress.mastered(player,type)?0.5:0.25);
        return runtime;
    }
    /**
     * Charges a one-off action. For Spirit actions other than SECONDARY and ULTIMATE with a wolf
     * cost, an active howl cooldown halves the cooldown rounding up (15 becomes 8) and an active
     * howl halves the cost. During an Earth or Air ultimate of the selected type, a reserve that
     * covers the cost pays it: the ledger call with zero cost only applies the cooldown, and the
     * reserve drops only if that call succeeds (reserve 30, cost 12 leaves 18).
     */
    public static boolean spend(ServerPlayer p,TotemType t,Action a,double c,int cd){Runtime r=runtime(p);if(!TotemProgress.get(p,t).canActivate())return false;if(t==TotemType.SPIRIT&&a!=Action.SECONDARY&&a!=Action.ULTIMATE&&r.times.getOrDefault("howlCooldownUntil",0L)>r.tick&&CONTROLLERS.get(t) instanceof SpiritController s&&s.wolfCost(p,a))cd=(cd+1)/2;if(t==TotemType.SPIRIT&&a!=Action.SECONDARY&&a!=Action.ULTIMATE&&r.times.getOrDefault("howlUntil",0L)>r.tick&&CONTROLLERS.get(t) instanceof SpiritController s&&s.wolfCost(p,a))c*=0.5;c=EnergyPolicy.cost(p,c);cd=MasteryCooldown.ticks(TotemProgress.mastered(p,t),a,cd);double reserve=r.values.getOrDefault("ultimateReserve",0.0);if((t==TotemType.EARTH||t==TotemType.AIR)&&a!=Action.ULTIMATE&&r.ultimateUntil>r.tick&&r.type==t&&reserve>=c){if(!r.ledger.trySpend(t,a,0,r.tick,cd))return false;r.values.put("ultimateReserve",reserve-c);return true;}return spendEnergy(p,r,t,a,c,cd,false);}
    /**
     * The travel adjustment runs first, so a mastered zero-cost action costs 20 before the general
     * energy policy applies.
     */
    public static boolean travelSpend(ServerPlayer p,TotemType t,Action a,double c,int cd){return spend(p,t,a,TravelEnergy.cost(c,TotemProgress.mastered(p,t)),cd);}
    public static boolean travelUpkeep(ServerPlayer p,TotemType t,Action a,double c,int every){return upkeepInternal(p,t,a,c,every,true);}
    /**
     * A drain is an upkeep charged every tick.
     */
    public static boolean drain(ServerPlayer p,TotemType t,Action a,double c){return upkeep(p,t,a,c,1);}
    public static boolean upkeep(ServerPlayer p,TotemType t,Action a,double c,int every){return upkeepInternal(p,t,a,c,every,false);}
    /**
     * Sustained charges never set a cooldown, and here the howl halving covers every Spirit action
     * with a wolf cost; the reserve path skips the ledger entirely.
     */
    private static boolean upkeepInternal(ServerPlayer p,TotemType t,Action a,double c,int every,boolean travel){Runtime r=runtime(p);if(!TotemProgress.get(p,t).canActivate())return false;if(t==TotemType.SPIRIT&&r.times.getOrDefault("howlUntil",0L)>r.tick&&CONTROLLERS.get(t) instanceof SpiritController s&&s.wolfCost(p,a))c*=0.5;c=travel?TravelEnergy.upkeep(c,every,TotemProgress.mastered(p,t),EnergyPolicy.free(p)):EnergyPolicy.sustainedCost(p,t,c,every);double reserve=r.values.getOrDefault("ultimateReserve",0.0);if((t==TotemType.EARTH||t==TotemType.AIR)&&a!=Action.ULTIMATE&&r.ultimateUntil>r.tick&&r.type==t&&reserve>=c){r.values.put("ultimateReserve",reserve-c);return true;}return spendEnergy(p,r,t,a,c,0,true);}
    /**
     * Fire moves part of a positive, finite cost onto heat, sized by the current fire energy; the
     * ledger pays the rest, and heat is deducted only after the ledger spend succeeds, so a failed
     * spend costs no heat.
     */
    private static boolean spendEnergy(ServerPlayer p,Runtime r,TotemType t,Action a,double c,int cd,boolean sustained){if(t!=TotemType.FIRE||c<=0||!Double.isFinite(c))return sustained?r.ledger.trySpendBypassingCooldown(t,a,c,r.tick,cd):r.ledger.trySpend(t,a,c,r.tick,cd);double moved=FireReservePolicy.reserveDebit(c,r.ledger.energy(t));if(!FireReservePolicy.canSpend(FireHeat.amount(p),moved))return false;boolean spent=sustained?r.ledger.trySpendBypassingCooldown(t,a,c-moved,r.tick,cd):r.ledger.trySpend(t,a,c-moved,r.tick,cd);if(spent){FireHeat.spend(p,moved);r.ledger.noteSpend(t,r.tick);}return spent;}
    /**
     * Sets a cooldown starting at the current runtime tick, with the mastery adjustment applied.
     */
    public static void cooldown(ServerPlayer p,TotemType t,Action a,int ticks){Runtime r=runtime(p);r.ledger.setCooldown(t,a,r.tick,MasteryCooldown.ticks(TotemProgress.mastered(p,t),a,ticks));} public static boolean mastered(ServerPlayer p,TotemType t){return TotemProgress.mastered(p,t);} 
    /**
     * In-memory only; emptied on server stop and losing entries on logout and respawn.
     */
    private static final Map<UUID,Runtime> PLAYERS=new HashMap<>();
    /**
     * Fire, Water and Death need mastery; primary is released first so a held primary cannot carry
     * into the other mode, then the alternate flag toggles. Air toggles without mastery, Earth
     * goes through input as a MODE press, and Spirit does nothing here.
     */
    public static void switchAbility(ServerPlayer p){if(DeathWisp.active(p))return;if(!p.m_6084_()||p.m_5833_()||RootRestraints.frozen(p))return;ItemStack stack=EquipmentResolver.resolve(p);if(!(stack.m_41720_() instanceof TotemItem item)||!TotemItem.active(stack))return;if(item.type==TotemType.FIRE||item.type==TotemType.WATER||item.type==TotemType.DEATH){if(!TotemProgress.mastered(p,item.type))return;input(p,Action.PRIMARY,InputPhase.RELEASE,-1);CompoundTag tag=stack.m_41784_();tag.m_128379_("ElementAlternate",!tag.m_128471_("ElementAlternate"));if(item.type==TotemType.FIRE&&CONTROLLERS.get(item.type) instanceof FireController fire)fire.clearCharges(p);sync(p);return;}if(item.type==TotemType.AIR){CompoundTag tag=stack.m_41784_();tag.m_128379_("AirSuffocation",!tag.m_128471_("AirSuffocation"));sync(p);return;}if(item.type==TotemType.EARTH)input(p,Action.MODE,InputPhase.PRESS,-1);}
    /**
     * Rooted players may still send ACTIVATE, and ULTIMATE when an exile expel is available. A
     * different totem identity stops the old one before it is selected.
     */
    public static void input(ServerPlayer p,Action action,InputPhase phase,int param){if(DeathWisp.active(p))return;if(action!=Action.ACTIVATE&&RootRestraints.frozen(p)&&(action!=Action.ULTIMATE||!SpiritExileUltimate.expelAvailable(p)))return;ItemStack stack=EquipmentResolver.resolve(p);if(!(stack.m_41720_() instanceof TotemItem item)||p.m_5833_())return;Runtime r=runtime(p);UUID id=TotemItem.identity(stack);if(!id.equals(r.selected)){stop(p);r.selected=id;r.type=item.type;}
        // Activation needs no active totem or progress check, so an inactive totem can still be
        // switched on.
        if(action==Action.ACTIVATE){if(phase==InputPhase.PRESS)ActivationTransition.request(p,stack);sync(p);return;}
        // Spirit MODE accepts param from -1 to twice the aspect count minus one: values at or
        // above the aspect count select a movement aspect (count plus 1 gives the second), lower
        // values cancel attacks and pick an attack aspect, and -1 cycles to the next. A HOLD only
        // refreshes the heartbeat for an action already held and never reaches the controller; a
        // repeated PRESS is ignored.
        if(!TotemItem.active(stack)||!TotemProgress.get(p,item.type).canActivate())return;if(action==Action.MODE&&item.type==TotemType.EARTH){if(phase==InputPhase.PRESS&&spend(p,item.type,action,0,10)){TotemController controller=CONTROLLERS.get(item.type);if(controller!=null)controller.handle(p,stack,action,InputPhase.PRESS);sync(p);}return;}if(action==Action.MODE){if(item.type!=TotemType.SPIRIT||phase!=InputPhase.PRESS||param<-1||param>=Aspect.values().length*2)return;if(!spend(p,item.type,action,0,10))return;if(param>=Aspect.values().length){if(CONTROLLERS.get(item.type) instanceof SpiritController spirit)spirit.selectMovement(p,stack,Aspect.values()[param-Aspect.values().length]);}else{if(CONTROLLERS.get(item.type) instanceof SpiritController spirit)spirit.cancelAttacks(p);HitCooldowns.cancel(p);Aspect selected=param==-1?Aspect.values()[(TotemItem.aspect(stack).ordinal()+1)%Aspect.values().length]:Aspect.values()[param];TotemItem.aspect(stack,selected);}SpiritController.selectVisual(p,stack);sync(p);return;}if(phase==InputPhase.HOLD){if(r.held.contains(action))r.holdHeartbeat=r.tick;return;}if(phase==InputPhase.PRESS){if(!r.held.add(action))return;r.holdHeartbeat=r.tick;}else r.held.remove(action);TotemController controller=CONTROLLERS.get(item.type);if(controller!=null)controller.handle(p,stack,action,phase);sync(p);}
    /**
     * Resets transient state but keeps the ledger, selected totem, type and tick, so energy and
     * cooldowns survive a stop.
     */
    public static void stop(ServerPlayer p){HitCooldowns.cancel(p);Runtime r=runtime(p);if(r.type!=null){TotemController c=CONTROLLERS.get(r.type);if(c!=null)c.stop(p);TotemNetwork.effect(p,0,p.m_20182_(),Vec3.f_82478_,1);}r.running=false;r.held.clear();r.ultimateUntil=0;r.values.clear();r.times.clear();}
    public static void sync(ServerPlayer p){Runtime r=runtime(p);ItemStack stack=EquipmentResolver.resolve(p);TotemNetwork.sync(p,stack,r);if(stack.m_41720_() instanceof TotemItem item&&item.type==TotemType.FIRE)ElementNetwork.send(p,106,p.m_20182_(),Vec3.f_82478_,-1,0,12,1f);}
    /**
     * Fire counts as exhausted only when heat is also gone.
     */
    private static void deactivateExhausted(ServerPlayer p,ItemStack stack){if(stack.m_41720_() instanceof TotemItem item&&TotemItem.active(stack)&&runtime(p).ledger.energy(item.type)<=0&&(item.type!=TotemType.FIRE||FireHeat.amount(p)<=0)){stack.m_41784_().m_128379_("TotemActive",false);ActivationTransition.cancel(p);stop(p);sync(p);}}
    /**
     * The swap check runs before the ledger tick so a new totem never sees the old one's transient
     * state. A hold with no heartbeat for over 15 ticks is dropped (last 100, now 116). While
     * rooted, only Earth roots and the Death controller keep ticking; with no running totem,
     * leftover state triggers one stop.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e){if(e.phase!=TickEvent.Phase.END||!(e.player instanceof ServerPlayer p))return;TotemProgress.tick(p,System.nanoTime());Runtime r=runtime(p);r.tick++;ActivationTransition.tick(p);if(r.safeLanding&&p.m_20096_()){r.safeLanding=false;p.getPersistentData().m_128473_("TotemSafeLanding");}ItemStack stack=EquipmentResolver.resolve(p);UUID current=stack.m_41720_() instanceof TotemItem?TotemItem.identity(stack):null;if(!Objects.equals(current,r.selected)){stop(p);r.selected=current;r.type=stack.m_41720_() instanceof TotemItem item?item.type:null;}deactivateExhausted(p,stack);r.ledger.tick(r.tick);if(stack.m_41720_() instanceof TotemItem item&&TotemItem.active(stack)&&!TotemProgress.get(p,item.type).canActivate()){stack.m_41784_().m_128379_("TotemActive",false);stop(p);sync(p);}if(r.tick-r.holdHeartbeat>15)r.held.clear();if(!stack.m_41619_()&&TotemItem.active(stack)&&!p.m_5833_()&&p.m_6084_()){r.running=true;TotemController c=CONTROLLERS.get(r.type);if(c!=null)if(!RootRestraints.frozen(p))c.tick(p,stack);else{if(c instanceof EarthController earth)earth.tickRoots(p);else if(c instanceof DeathController death)death.tick(p,stack);}}else if(r.running||!r.values.isEmpty()||!r.times.isEmpty())stop(p);deactivateExhausted(p,stack);if(r.tick%5==0)sync(p);if(r.tick%100==0)save(p);}
    @SubscribeEvent public static void stopped(ServerStoppedEvent e){PLAYERS.clear();TotemProgress.clear();}
    /**
     * Preselecting an active Spirit totem makes the first tick see no swap, so stop does not clear
     * the spiritSelected mark.
     */
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e){if(e.getEntity() instanceof ServerPlayer p){ItemStack stack=EquipmentResolver.resolve(p);if(stack.m_41720_() instanceof TotemItem t&&t.type==TotemType.SPIRIT&&TotemItem.active(stack)){Runtime r=runtime(p);r.selected=TotemItem.identity(stack);r.type=t.type;r.times.put("spiritSelected",1L);}}}
    /**
     * Logout saves before removing the runtime, since save would otherwise create a fresh one.
     * Respawn drops the runtime so the next lookup reloads the ledger from persistent data, and
     * clears the active flag on totems in both inventory lists and any Curios slots.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e){if(e.getEntity() instanceof ServerPlayer p){ActivationTransition.cancel(p);TotemProgress.forget(p);stop(p);save(p);PLAYERS.remove(p.m_20148_());}} @SubscribeEvent public static void death(LivingDeathEvent e){if(e.getEntity() instanceof ServerPlayer p){ActivationTransition.cancel(p);TotemProgress.forget(p);stop(p);save(p);}} @SubscribeEvent public static void clone(PlayerEvent.Clone e){e.getEntity().getPersistentData().m_128391_(e.getOriginal().getPersistentData());} @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent e){if(e.getEntity() instanceof ServerPlayer p){TotemProgress.forget(p);PLAYERS.remove(p.m_20148_());p.getPersistentData().m_128473_("TotemSafeLanding");p.m_150109_().f_35974_.forEach(stack->{if(stack.m_41720_() instanceof TotemItem)stack.m_41784_().m_128379_("TotemActive",false);});p.m_150109_().f_35976_.forEach(stack->{if(stack.m_41720_() instanceof TotemItem)stack.m_41784_().m_128379_("TotemActive",false);});CuriosApi.getCuriosInventory(p).ifPresent(inv->inv.findCurios(stack->stack.m_41720_() instanceof TotemItem).forEach(s->s.stack().m_41784_().m_128379_("TotemActive",false)));sync(p);}} @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e){if(e.getEntity() instanceof ServerPlayer p){stop(p);ItemStack stack=EquipmentResolver.resolve(p);if(stack.m_41720_() instanceof TotemItem t&&t.type==TotemType.SPIRIT&&TotemItem.active(stack))runtime(p).times.put("spiritSelected",1L);sync(p);}}
    /**
     * Writes a ledger snapshot in the row layout runtime reads back.
     */
    private static void save(ServerPlayer p){Runtime r=runtime(p);ListTag rows=new ListTag();ResourceLedger.Snapshot snap=r.ledger.snapshot(r.tick);for(double[] row:snap.values()){ListTag list=new ListTag();for(double v:row)list.add(DoubleTag.m_128500_(v));rows.add(list);}CompoundTag ledger=new CompoundTag();ledger.m_128365_("Rows",rows);p.getPersistentData().m_128365_("TotemLedger",ledger);}
    /**
     * String-keyed times and values hold controller timers and amounts such as the ultimate
     * reserve; stop clears both.
     */
    public static class Runtime{public ResourceLedger ledger=new ResourceLedger();public final Map<String,HitCooldowns.Cast> casts=new java.util.HashMap<>();public UUID selected;public TotemType type; public boolean running,safeLanding;public long tick,holdHeartbeat,safeFallUntil;public long ultimateUntil;public final EnumSet<Action> held=EnumSet.noneOf(Action.class);public final Map<String,Long> times=new java.util.HashMap<>();public final Map<String,Double> values=new java.util.HashMap<>();}}
