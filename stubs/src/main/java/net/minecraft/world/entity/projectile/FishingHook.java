// Stand-in for Minecraft's FishingHook: the bobber a fishing rod casts. Host-only (the mod does not name it).
package net.minecraft.world.entity.projectile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemFishedEvent;

/** Flies from the caster's eyes and floats once in water; after a wait a fish bites and stays on until reeled in. */
public class FishingHook extends Entity {
    private static final SoundEvent SPLASH = SoundEvent.m_262824_(new ResourceLocation("minecraft", "entity.fishing_bobber.splash"));
    private Player owner;
    /** Ticks until a fish bites, counted once the hook floats (-1 before); 0 while a fish is on. */
    private int wait = -1;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    public FishingHook(Player owner, Level level) {
        this(EntityType.FISHING_BOBBER, level);
        this.owner = owner;
        Vec3 eye = owner.m_146892_();
        m_7678_(eye.f_82479_, eye.f_82480_, eye.f_82481_, owner.m_146908_(), owner.m_146909_());
        m_20256_(owner.m_20154_().m_82490_(0.6));
    }

    /** The hook the player has out, or null. */
    public static FishingHook of(Player player) {
        for (Entity e : player.m_9236_().entities()) if (e instanceof FishingHook hook && hook.owner == player) return hook;
        return null;
    }

    /** Goes when its caster is gone, far or without a rod in hand; falls until it floats, then waits for a bite (a splash). */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (owner == null || !owner.m_6084_() || m_20280_(owner) > 1024 || !(owner.m_21205_().m_41720_() instanceof FishingRodItem)) {
            m_146870_();
            return;
        }
        if (m_20069_()) {
            m_20256_(Vec3.f_82478_);
            if (wait < 0) wait = 100 + m_217043_().m_188503_(500);
            else if (wait > 0 && --wait == 0) playSound(SPLASH, 0.25F, 1.0F);
            return;
        }
        Vec3 motion = m_20184_().m_82520_(0, -0.03, 0).m_82490_(0.92);
        m_20256_(motion);
        m_6478_(MoverType.SELF, motion);
    }

    /** Reeled in: with a fish on, ItemFishedEvent is posted with the catch, which goes to the caster unless cancelled. */
    public void retrieve() {
        if (wait == 0) {
            List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(Items.COD)));
            if (!MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(owner, drops)))
                for (ItemStack stack : drops) if (!owner.m_150109_().m_36054_(stack)) owner.m_36176_(stack, false);
        }
        m_146870_();
    }
}
