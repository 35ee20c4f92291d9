/*
 * Every 20 ticks, checks each server player's totems and awards advancement criteria. It gathers
 * the types of every totem item in the player's inventory slots and Curios slots. Types whose
 * stack carries a Mastered flag are gathered separately. The three tiers are awarded in order:
 * acquire when a totem is held, awaken when TotemProgress reports the type awakened, and master
 * only when the type is awakened and a held item is flagged mastered.
 */
package dev.obrorio.totems.progression;

import dev.obrorio.totems.item.TotemItem;
import dev.obrorio.totems.state.TotemType;

import java.util.EnumSet;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;

@Mod.EventBusSubscriber(modid="zambesitotems")public final class TotemMilestones{private TotemMilestones(){}
 /**
  * Runs only in the END phase, only for server players, and only when the player's f_19797_
  * counter is a multiple of 20.
  */
 @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e){if(e.phase!=TickEvent.Phase.END||!(e.player instanceof ServerPlayer p)||p.f_19797_%20!=0)return;check(p);}
 /**
  * A stack counts as mastered only when it has a tag and its TotemMastery compound holds Mastered
  * as true. One shared scan collects results from both inventories.
  */
 public static void check(ServerPlayer p){EnumSet<TotemType>acquired=EnumSet.noneOf(TotemType.class),mastered=EnumSet.noneOf(TotemType.class);Consumer<ItemStack> scan=s->{if(s.m_41720_() instanceof TotemItem ti){acquired.add(ti.type);if(s.m_41782_()&&s.m_41783_().m_128469_("TotemMastery").m_128471_("Mastered"))mastered.add(ti.type);}};
 for(var i=0;i<p.m_150109_().m_6643_();i++)scan.accept(p.m_150109_().m_8020_(i));CuriosApi.getCuriosInventory(p).ifPresent(c->c.findCurios(s->s.m_41720_() instanceof TotemItem).forEach(sr->scan.accept(sr.stack())));
 for(TotemType t:TotemType.values()){if(acquired.contains(t))award(p,t,"acquire","obtained");if(TotemProgress.awakened(p,t)){award(p,t,"awaken","awakened");if(mastered.contains(t))award(p,t,"master","mastered");}}}
 /**
  * For example, FIRE with step "awaken" resolves to zambesitotems:totems/fire/awaken. The award is
  * skipped when no advancement has that id or the player's progress for it reports done, so
  * repeating it every 20 ticks does no harm.
  */
 private static void award(ServerPlayer p,TotemType t,String step,String criterion){var id=new ResourceLocation("zambesitotems","totems/"+t.name().toLowerCase(Locale.ROOT)+"/"+step);Advancement adv=p.f_8924_.m_129889_().m_136041_(id);if(adv!=null&&!p.m_8960_().m_135996_(adv).m_8193_())p.m_8960_().m_135988_(adv,criterion);}}
