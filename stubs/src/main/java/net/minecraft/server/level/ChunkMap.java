// Stand-in for Minecraft's ChunkMap: only what the mod calls.
package net.minecraft.server.level;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Holds the saved form of each chunk: per 16-high section its y, a palette of block state tags and
 * the cells' palette indexes packed into longs (at least 4 bits each, never spanning two longs,
 * cell = y << 8 | z << 4 | x; no data when the palette has one entry).
 */
public class ChunkMap {
    private final ServerLevel level;
    private final Map<ChunkPos, CompoundTag> saved = new HashMap<>();
    /** The entities each player of the level tracks (gets updates about). */
    private final Map<ServerPlayer, Set<Entity>> tracked = new WeakHashMap<>();

    public ChunkMap(ServerLevel level) { this.level = level; }

    /** The saved tag of a chunk, if it was ever saved. */
    public CompletableFuture<Optional<CompoundTag>> m_223454_(ChunkPos pos) {
        CompoundTag tag = saved.get(pos);
        return CompletableFuture.completedFuture(Optional.ofNullable(tag == null ? null : tag.m_6426_()));
    }

    /**
     * The level's players who watch the chunk: its chunk within their view distance of their own,
     * or, with onlyOnEdge, exactly at that distance.
     */
    public List<ServerPlayer> m_183262_(ChunkPos chunk, boolean onlyOnEdge) {
        int view = level.m_7654_().m_6846_().m_11312_();
        List<ServerPlayer> watching = new ArrayList<>();
        for (ServerPlayer player : level.m_6907_()) {
            ChunkPos at = new ChunkPos(player.m_20183_());
            int distance = Math.max(Math.abs(at.f_45578_ - chunk.f_45578_), Math.abs(at.f_45579_ - chunk.f_45579_));
            if (onlyOnEdge ? distance == view : distance <= view) watching.add(player);
        }
        return watching;
    }

    /**
     * Brings each player's tracked entities up to date: an entity of the level is tracked while it
     * is within its type's tracking range (in chunks; 10 without a type) and the view distance,
     * horizontally; each newly tracked one posts PlayerEvent.StartTracking.
     */
    public void updateTracking() {
        List<Entity> entities = List.copyOf(level.entities());
        List<ServerPlayer> players = level.m_6907_();
        tracked.keySet().removeIf(p -> !players.contains(p));
        for (ServerPlayer player : players) {
            Set<Entity> set = tracked.computeIfAbsent(player, p -> new java.util.HashSet<>());
            set.removeIf(e -> e.m_213877_() || e.m_9236_() != level || !inRange(player, e));
            for (Entity e : entities) {
                if (e == player || set.contains(e) || e.m_213877_() || !inRange(player, e)) continue;
                set.add(e);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, e));
            }
        }
    }

    /** The entities the player tracks now. */
    public Set<Entity> trackedBy(ServerPlayer player) {
        return Set.copyOf(tracked.getOrDefault(player, Set.of()));
    }

    private boolean inRange(ServerPlayer player, Entity e) {
        int chunks = Math.min(e.m_6095_() == null ? 10 : e.m_6095_().trackingRange(), level.m_7654_().m_6846_().m_11312_());
        double dx = e.m_20185_() - player.m_20185_(), dz = e.m_20189_() - player.m_20189_();
        double range = chunks * 16.0;
        return dx * dx + dz * dz <= range * range;
    }

    /** Writes the chunk's current blocks as its saved tag. */
    public void save(LevelChunk chunk) {
        ChunkPos pos = chunk.pos();
        CompoundTag root = new CompoundTag();
        root.m_128405_("xPos", pos.f_45578_);
        root.m_128405_("zPos", pos.f_45579_);
        ListTag sections = new ListTag();
        for (int sy = level.m_141937_() >> 4; sy <= (level.m_151558_() - 1) >> 4; sy++) {
            List<CompoundTag> palette = new ArrayList<>();
            int[] cells = new int[4096];
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                BlockState state = level.m_8055_(new BlockPos(pos.m_45604_() + x, (sy << 4) + y, pos.m_45605_() + z));
                CompoundTag entry = NbtUtils.m_129202_(state);
                int index = palette.indexOf(entry);
                if (index < 0) { index = palette.size(); palette.add(entry); }
                cells[(y << 8) | (z << 4) | x] = index;
            }
            CompoundTag states = new CompoundTag();
            ListTag paletteTag = new ListTag();
            paletteTag.addAll(palette);
            states.m_128365_("palette", paletteTag);
            if (palette.size() > 1) states.m_128365_("data", longArray(pack(cells, palette.size())));
            CompoundTag section = new CompoundTag();
            section.m_128405_("Y", sy);
            section.m_128365_("block_states", states);
            sections.add(section);
        }
        root.m_128365_("sections", sections);
        saved.put(pos, root);
    }

    private static long[] pack(int[] cells, int paletteSize) {
        int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(paletteSize - 1));
        int per = 64 / bits;
        long[] data = new long[(cells.length + per - 1) / per];
        for (int cell = 0; cell < cells.length; cell++)
            data[cell / per] |= (long) cells[cell] << ((cell % per) * bits);
        return data;
    }

    /** A long array tag, made by reading its binary form back through NbtIo. */
    private static Tag longArray(long[] data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(10); out.writeUTF("");
            out.writeByte(12); out.writeUTF("data"); out.writeInt(data.length);
            for (long value : data) out.writeLong(value);
            out.writeByte(0);
            CompoundTag holder = NbtIo.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            return holder.m_128423_("data");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
