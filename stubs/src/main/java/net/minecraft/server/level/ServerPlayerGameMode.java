// Stand-in for Minecraft's ServerPlayerGameMode: only what the mod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.loading.StandInHost;
import net.minecraftforge.registries.ForgeRegistries;

/** The game mode a server player is in, and the player's block breaking, placing and item use. */
public class ServerPlayerGameMode {
    public final ServerPlayer player;
    public GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType m_9290_() {
        return gameType;
    }

    /**
     * Switches the game mode with what goes with it: creative and spectator may fly (a spectator
     * flies and passes through blocks), adventure and spectator may not build.
     */
    public void change(GameType type) {
        gameType = type;
        Abilities abilities = player.m_150110_();
        abilities.f_35936_ = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        abilities.f_35935_ = type == GameType.SPECTATOR || (type == GameType.CREATIVE && abilities.f_35935_);
        player.mayBuild = type != GameType.ADVENTURE && type != GameType.SPECTATOR;
        player.f_19794_ = type == GameType.SPECTATOR;
        player.m_6885_();
    }

    /** The block being dug, the part of it dug so far (1 breaks it) and the ticks spent on it. */
    private BlockPos digging;
    private float dug;
    private int digTicks;

    /**
     * The attack click on a block: creative breaks it at once; otherwise digging starts, and a
     * block that one tick of digging breaks goes at once.
     */
    public void startDestroyBlock(BlockPos pos) {
        digging = null;
        BlockState state = player.m_284548_().m_8055_(pos);
        if (gameType == GameType.CREATIVE || state.destroyProgress(player, player.m_284548_(), pos) >= 1F) {
            if (destroyBlock(pos) && gameType != GameType.CREATIVE) StandInHost.show("[dig] " + ForgeRegistries.BLOCKS.getKey(state.m_60734_()) + " broke at once");
            return;
        }
        digging = pos.m_7949_();
        dug = 0F;
        digTicks = 0;
    }

    /**
     * One tick of the attack held on the block: digging goes on (another block starts over), and
     * the block breaks once the ticks' parts make it whole; the console says after how many ticks.
     */
    public void continueDestroyBlock(BlockPos pos) {
        if (!pos.equals(digging)) {
            startDestroyBlock(pos);
            return;
        }
        BlockState state = player.m_284548_().m_8055_(pos);
        dug += state.destroyProgress(player, player.m_284548_(), pos);
        digTicks++;
        if (dug < 1F) return;
        digging = null;
        if (destroyBlock(pos)) StandInHost.show("[dig] " + ForgeRegistries.BLOCKS.getKey(state.m_60734_()) + " broke after " + digTicks + " ticks");
    }

    /** The attack let go: the digging stops. */
    public void stopDestroyBlock() {
        digging = null;
    }

    /**
     * Breaks the block at pos, as digging it through does. Refused for air, unbreakable blocks and
     * a player who may not build there. Outside creative the block drops only when harvested
     * (PlayerEvent.HarvestCheck); BlockEvent.BreakEvent may cancel. Then the block becomes air and,
     * when harvested, what its loot table gives drops.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || !player.m_36326_() || !level.m_7966_(player, pos)) return false;
        if (state.m_60800_(level, pos) < 0 && gameType != GameType.CREATIVE) return false;
        boolean harvest = gameType != GameType.CREATIVE && player.hasCorrectToolForDrops(state);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        if (!level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)) return false;
        if (harvest) Block.dropResources(state, level, pos);
        return true;
    }

    /**
     * Uses the hand on the block hit: PlayerInteractEvent.RightClickBlock first (cancelled: PASS).
     * The block's use runs unless the event denies it, or the player sneaks with something in hand
     * and the event does not allow it; a result that acts ends there. Then, unless the event denies
     * the item, a block item places its block. PASS leaves the rest to the item's own use.
     */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        ServerLevel level = player.m_284548_();
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        ItemStack stack = player.m_21120_(hand);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, level, hand, pos, stack);
        if (MinecraftForge.EVENT_BUS.post(event)) return InteractionResult.PASS;
        boolean handsFull = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
        boolean useBlock = event.getUseBlock() == Event.Result.ALLOW
                || (event.getUseBlock() != Event.Result.DENY && !(player.m_6144_() && handsFull));
        if (useBlock) {
            InteractionResult result = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (result == InteractionResult.SUCCESS || result == InteractionResult.CONSUME) return result;
        }
        if (event.getUseItem() == Event.Result.DENY || stack.m_41619_()) return InteractionResult.PASS;
        if (stack.m_41720_() instanceof BlockItem item) return place(item, stack, hit);
        return InteractionResult.PASS;
    }

    /**
     * Places the item's block on the clicked block (or in it, when that one may be built over):
     * the block's placement state (null refuses), no living entity in its way, then
     * BlockEvent.EntityPlaceEvent (cancelled: the old block comes back), the block's placed-by
     * hook, and one item used up outside creative.
     */
    private InteractionResult place(BlockItem item, ItemStack stack, BlockHitResult hit) {
        ServerLevel level = player.m_284548_();
        BlockPos pos = level.m_8055_(hit.m_82425_()).m_247087_() ? hit.m_82425_() : hit.m_82425_().m_121945_(hit.m_82434_());
        if (!player.m_36326_() || !level.m_7966_(player, pos)) return InteractionResult.FAIL;
        BlockPlaceContext context = new BlockPlaceContext(level, player, stack, pos, facing());
        BlockState old = level.m_8055_(pos);
        if (!old.m_60629_(context)) return InteractionResult.FAIL;
        Block block = item.block();
        BlockState state = block.m_5573_(context);
        if (state == null) return InteractionResult.FAIL;
        for (AABB part : state.m_60812_(level, pos).move(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).m_83299_())
            if (!level.m_6443_(LivingEntity.class, part, e -> e.m_6084_()).isEmpty()) return InteractionResult.FAIL;
        if (!level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, player))) {
            level.m_7731_(pos, old, 3);
            return InteractionResult.FAIL;
        }
        block.m_6402_(level, pos, state, player, stack);
        if (gameType != GameType.CREATIVE) stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }

    /** The horizontal direction the player faces. */
    private Direction facing() {
        Vec3 look = player.m_20154_();
        Direction best = Direction.NORTH;
        double most = Double.NEGATIVE_INFINITY;
        for (Direction d : Direction.values()) {
            if (d.m_122430_() != 0) continue;
            double along = d.m_122429_() * look.f_82479_ + d.m_122431_() * look.f_82481_;
            if (along > most) {
                most = along;
                best = d;
            }
        }
        return best;
    }

    /**
     * Uses the item in the hand (in the air, or after a use on a block passed):
     * PlayerInteractEvent.RightClickItem first (cancelled: its cancellation result), then the
     * item's use; the stack it hands back goes into the hand.
     */
    public InteractionResult useItem(InteractionHand hand) {
        ServerLevel level = player.m_284548_();
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, level, hand, player.m_20183_(), stack);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(level, player, hand);
        ItemStack after = result.object();
        if (after != stack) player.m_21008_(hand, after == null || after.m_41619_() ? ItemStack.f_41583_ : after);
        return result.result();
    }
}
