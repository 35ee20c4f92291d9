/*
 * On each server login, makes a one-time first-join roll that may make the player the bearer of a
 * random totem type, then checks milestones. consider marks the player as checked before anything
 * else and skips players whose statistics show earlier play. On a winning roll it gives the totem
 * and, if configured, its guide, grants progress, records the type and announces it in gold.
 */
package dev.obrorio.totems.progression;

import dev.obrorio.totems.config.TotemConfig;
import dev.obrorio.totems.state.TotemType;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class ChosenBearer {
    /**
     * Persistent-data flag; once it is set, later logins skip the roll.
     */
    public static final String CHECKED = "TotemChosenBearerFirstJoin";

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A random roll and an index below 5 go to the policy, which picks among five types.
            consider(player, TotemConfig.CHOSEN_CHANCE.get(),
                    player.m_217043_().m_188500_(), player.m_217043_().m_188503_(5),
                    TotemConfig.CHOSEN_GUIDE.get());
            TotemMilestones.check(player);
        }
    }

    public static TotemType consider(ServerPlayer player, double chance, double roll, int choice, boolean guide) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128471_(CHECKED)) return null;
        // Set before the statistics check and the roll, so a player who loses, or has played
        // before, is never rolled again.
        data.m_128379_(CHECKED, true);
        // Either of two custom statistics above zero means the player has played before, so no
        // gift is given.
        if (player.m_8951_().m_13015_(Stats.f_12988_.m_12902_(Stats.f_144255_)) > 0
                || player.m_8951_().m_13015_(Stats.f_12988_.m_12902_(Stats.f_12989_)) > 0) return null;
        TotemType type = ChosenBearerPolicy.choose(chance, roll, choice); if (type == null) return null;
        // Item ids are the lower-case type name, so EARTH gives earth and earth_guide.
        give(player, type.name().toLowerCase(Locale.ROOT));
        if (guide) give(player, type.name().toLowerCase(Locale.ROOT) + "_guide");
        TotemProgress.grant(player, type, false);
        data.m_128359_("TotemChosenBearerType", type.name());
        // Title case for display; for example, WATER becomes Water.
        String display = type.name().substring(0, 1) + type.name().substring(1).toLowerCase(Locale.ROOT);
        player.m_213846_(Component.m_237113_("You have been chosen as a " + display + " Totem bearer.")
                .m_130940_(ChatFormatting.GOLD));
        TotemMilestones.check(player);
        return type;
    }

    private static void give(ServerPlayer player, String id) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("zambesitotems", id));
        if (item == null) throw new IllegalStateException("Missing chosen gift " + id);
        ItemStack stack = new ItemStack(item);
        // If the inventory cannot take the stack, it is dropped in the world at the player
        // instead.
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
    }

    private ChosenBearer() {}
}
