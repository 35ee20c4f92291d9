// Stand-in for Minecraft's ServerPlayer: only what the mod calls.
package net.minecraft.server.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** A player on the server, with its connection, game mode, stats and advancements. */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private final PlayerAdvancements advancements;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String profileName) {
        super(level, profileName);
        this.f_8924_ = server;
        this.advancements = new PlayerAdvancements(server.m_129889_());
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public ServerStatsCounter m_8951_() {
        return stats;
    }

    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    public boolean m_7500_() {
        return f_8941_.m_9290_() == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    /** A system message goes to chat. */
    public void m_213846_(Component text) {
        m_5661_(text, false);
    }

    /** Stops using the item in hand. */
    public void m_5810_() {
        useItem(ItemStack.f_41583_);
    }

    /** Creative and spectator players take no damage. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_7500_() || m_5833_()) return false;
        return super.m_6469_(source, amount);
    }

    // The host's player actions, reached from the client's clicks.

    /**
     * What the player looks at within reach: the nearest living, pickable entity (other than the
     * player) within 3 blocks (5 in creative) and before any block, else the block within 4.5
     * blocks (5 in creative), else a miss.
     */
    public HitResult looked() {
        HitResult block = m_19907_(m_7500_() ? 5.0 : 4.5, 1F, false);
        Vec3 eye = m_146892_();
        Vec3 look = m_20154_();
        double reach = m_7500_() ? 5.0 : 3.0;
        if (block.m_6662_() != HitResult.Type.MISS) reach = Math.min(reach, eye.m_82554_(block.m_82450_()));
        Vec3 end = eye.m_82549_(look.m_82490_(reach));
        Entity best = null;
        Vec3 bestAt = null;
        double bestDistance = reach * reach;
        for (Entity e : m_9236_().m_6443_(Entity.class, m_20191_().m_82369_(look.m_82490_(reach)).m_82400_(1.0),
                e -> e != this && e.m_6087_() && e.m_6084_() && !e.m_5833_())) {
            if (e.m_20191_().m_82390_(eye)) {
                best = e;
                bestAt = eye;
                break;
            }
            Optional<Vec3> at = e.m_20191_().m_82371_(eye, end);
            if (at.isPresent() && eye.m_82557_(at.get()) <= bestDistance) {
                best = e;
                bestAt = at.get();
                bestDistance = eye.m_82557_(at.get());
            }
        }
        return best != null ? new EntityHitResult(best, bestAt) : block;
    }

    /** Attacks the entity looked at, or starts digging the block looked at (nothing for a spectator or a dead player). */
    public void attackLooked() {
        if (m_5833_() || !m_6084_()) return;
        HitResult hit = looked();
        if (hit instanceof EntityHitResult entityHit) attack(entityHit.m_82443_());
        else if (hit instanceof BlockHitResult blockHit && hit.m_6662_() == HitResult.Type.BLOCK) {
            m_6674_(InteractionHand.MAIN_HAND);
            f_8941_.startDestroyBlock(blockHit.m_82425_());
        }
    }

    /**
     * Uses the hand on the entity or block looked at, or in the air. On an entity:
     * PlayerInteractEvent.EntityInteractSpecific, then EntityInteract (either cancelled ends the
     * click). On a block: the game mode's use on it; a result that acts or fails ends the click.
     * Otherwise the item's own use runs. Nothing for a spectator or a dead player.
     */
    public void useLooked(InteractionHand hand) {
        if (m_5833_() || !m_6084_()) return;
        ServerLevel level = m_284548_();
        ItemStack stack = m_21120_(hand);
        HitResult hit = looked();
        if (hit instanceof EntityHitResult entityHit) {
            Entity target = entityHit.m_82443_();
            BlockPos pos = target.m_20183_();
            if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(this, level, hand, pos, stack, target))) return;
            if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, level, hand, pos, stack, target))) return;
        } else if (hit instanceof BlockHitResult blockHit && hit.m_6662_() == HitResult.Type.BLOCK) {
            InteractionResult result = f_8941_.useItemOn(hand, blockHit);
            if (result != InteractionResult.PASS) {
                if (result != InteractionResult.FAIL) m_6674_(hand);
                return;
            }
        }
        InteractionResult result = f_8941_.useItem(hand);
        if (result == InteractionResult.SUCCESS || result == InteractionResult.CONSUME) m_6674_(hand);
    }
}
