/*
 * Keeps a per-dimension journal of blocks that a cyclone cast has swapped for air, so each
 * original block can be put back later, even after a crash or restart. borrow writes the journal
 * to disk before it edits the world. restoreCast puts blocks back and marks them restored.
 * checkpoint then saves the affected chunks, reads them back from disk, and drops only the leases
 * whose original block is confirmed there. Every change to the leases map is followed by flush,
 * which writes the whole map atomically, and a failed flush rolls the map back to its previous
 * contents.
 */
package dev.obrorio.totems.air;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

public final class CycloneTerrain extends SavedData {
    private static final String NAME = "zambesitotems_cyclone_terrain";
    /**
     * One borrowed block: the cast and caster it belongs to, its position and original state, and
     * whether that state has been put back in the world but not yet confirmed on disk.
     */
    public static final class Lease {
        public final UUID id, cast, caster;
        public final BlockPos pos;
        public final BlockState original;
        boolean restored;
        Lease(UUID id, UUID cast, UUID caster, BlockPos p, BlockState s, boolean r) { this.id = id; this.cast = cast; this.caster = caster; pos = p.m_7949_(); original = s; restored = r; }
    }
    /**
     * Keyed by position, so one block can have at most one open lease; borrow refuses any position
     * that is already a key.
     */
    private final Map<BlockPos, Lease> leases = new HashMap<>();
    /**
     * Journal path, set by get or by the save override; it stays null until then, and flush fails
     * while it is null.
     */
    private Path file;
    public static CycloneTerrain get(ServerLevel level) {
        // The path is recomputed on every call as data/<NAME>.dat in the dimension's storage
        // folder, so flush can work before the first regular save.
        CycloneTerrain d = level.m_8895_().m_164861_(t -> load(level, t), CycloneTerrain::new, NAME);
        d.file = DimensionType.m_196975_(level.m_46472_(),
                level.m_7654_().m_129843_(LevelResource.f_78182_))
                .resolve("data").resolve(NAME + ".dat");
        return d;
    }
    public int count() { return leases.size(); }
    /**
     * The journal is written before the block is replaced with air, so a crash after the edit
     * still leaves a record to restore from. If the write fails, the new lease is removed again
     * and nothing in the world changes. If the block change fails, the lease is marked restored,
     * because the original is still in place, and checkpoint will clear it later.
     */
    public Optional<Lease> borrow(ServerLevel level, UUID cast, UUID caster, BlockPos pos) {
        if (leases.containsKey(pos) || !CycloneBlockPolicy.borrowable(level, pos)) return Optional.empty();
        Lease l = new Lease(UUID.randomUUID(), cast, caster, pos, level.m_8055_(pos), false);
        leases.put(l.pos, l);
        m_77762_();
        if (!flush()) {
            leases.remove(l.pos); m_77762_(); return Optional.empty();
        }
        if (!level.m_7731_(l.pos, Blocks.f_50016_.m_49966_(), 3)) {
            l.restored = true; flush(); return Optional.empty();
        }
        return Optional.of(l);
    }
    public void restoreCast(ServerLevel level, UUID cast) {
        boolean changed = false;
        for (Lease l : leases.values()) {
            // Leases in unloaded chunks are skipped and stay pending until a later pass finds them
            // loaded.
            if (!l.cast.equals(cast) || !level.m_46805_(l.pos)) continue;
            BlockState current = level.m_8055_(l.pos);
            // A block counts as restored if it already matches the original, or if the spot is air
            // with no block entity and setting the original succeeds; a block the world filled
            // with something else in the meantime is never overwritten.
            if (current.equals(l.original)
                    || (current.m_60795_() && level.m_7702_(l.pos) == null
                    && level.m_7731_(l.pos, l.original, 3))) {
                if (!l.restored) { l.restored = true; changed = true; }
            }
        }
        // The lease stays in the map after restoring; only checkpoint removes it, once the chunk
        // on disk shows the original.
        if (changed) { m_77762_(); flush(); }
    }
    public void recover(ServerLevel level, Predicate<UUID> live) {
        Set<UUID> ids = new HashSet<>();
        // Collects cast ids first so that each dead cast is restored once, however many leases it
        // holds.
        for (Lease l : leases.values()) if (!live.test(l.cast)) ids.add(l.cast);
        ids.forEach(id -> restoreCast(level, id));
        if (leases.values().stream().anyMatch(l -> l.restored && level.m_46805_(l.pos))) checkpoint(level);
    }
    /**
     * Marks each chunk holding a restored lease as unsaved and saves the chunk source, then reads
     * those chunks back from storage. Each chunk is read once, cached in chunks, and join blocks
     * until the read completes. A lease is confirmed only if the live block and the stored section
     * both equal its original. A read error is logged and leaves that lease for a later pass.
     */
    public void checkpoint(ServerLevel level) {
        if (leases.values().stream().noneMatch(l -> l.restored && level.m_46805_(l.pos))) return;
        for (Lease l : leases.values()) if (l.restored && level.m_46805_(l.pos)) {
            level.m_46745_(l.pos).m_8092_(true);
        }
        level.m_7726_().m_8419_(true);
        Set<BlockPos> confirmed = new HashSet<>();
        Map<ChunkPos, Optional<CompoundTag>> chunks = new HashMap<>();
        for (Lease l : leases.values()) {
            if (!l.restored || !level.m_46805_(l.pos) || !level.m_8055_(l.pos).equals(l.original)) continue;
            ChunkPos chunk = new ChunkPos(l.pos);
            try {
                Optional<CompoundTag> tag = chunks.computeIfAbsent(chunk,
                        key -> level.m_7726_().f_8325_.m_223454_(key).join());
                if (tag.isPresent() && diskContains(tag.get(), l.pos, NbtUtils.m_129202_(l.original))) {
                    confirmed.add(l.pos);
                }
            } catch (RuntimeException ex) {
                LogUtils.getLogger().error(
                        "Cyclone restored chunk could not be confirmed; recovery record retained", ex);
            }
        }
        if (confirmed.isEmpty()) return;
        // Snapshot taken so that, if the journal write fails, the confirmed leases are put back
        // and the journal on disk still matches the map.
        Map<BlockPos, Lease> old = new HashMap<>(leases);
        confirmed.forEach(leases::remove);
        m_77762_();
        if (!flush()) { leases.clear(); leases.putAll(old); m_77762_(); }
    }
    // Reads the block at pos from the saved chunk's packed palette storage and compares it to expected.
    public static boolean diskContains(CompoundTag chunk, BlockPos pos, CompoundTag expected) {
        for (Tag value : chunk.m_128437_("sections", 10)) {
            CompoundTag section = (CompoundTag) value;
            if (section.m_128445_("Y") != pos.m_123342_() >> 4) continue;
            CompoundTag states = section.m_128469_("block_states");
            ListTag palette = states.m_128437_("palette", 10);
            if (palette.isEmpty()) return false;
            int index = 0;
            if (palette.size() > 1) {
                int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
                int per = 64 / bits;
                int cell = ((pos.m_123342_() & 15) << 8) | ((pos.m_123343_() & 15) << 4) | (pos.m_123341_() & 15);
                long[] data = states.m_128467_("data");
                if (cell / per >= data.length) return false;
                index = (int) ((data[cell / per] >>> ((cell % per) * bits)) & ((1L << bits) - 1));
            }
            return index < palette.size() && palette.m_128728_(index).equals(expected);
        }
        return false;
    }
    /**
     * Called before a player breaks or places a block. A restored but unconfirmed lease is dropped
     * first; otherwise, if the player broke the block to air, restoreCast would place the original
     * again. If the journal cannot be written, the lease is put back and false tells the caller to
     * cancel the edit.
     */
    public boolean beforeEdit(BlockPos pos) {
        Lease l = leases.get(pos);
        if (l == null || !l.restored) return true;
        leases.remove(pos); m_77762_();
        if (flush()) return true;
        leases.put(pos, l); m_77762_(); return false;
    }
    public boolean flush() {
        if (file == null) return false;
        // The dirty flag is cleared only after a successful write, so a failed write is retried on
        // the next save.
        try { write(file); m_77760_(false); return true; }
        catch (IOException ex) {
            LogUtils.getLogger().error(
                    "Cyclone terrain journal could not persist; borrowing disabled for this edit", ex);
            return false;
        }
    }
    /**
     * Adopts the path the game's save passes in and writes only when there are unsaved changes.
     */
    @Override public void m_77757_(File target) {
        file = target.toPath();
        if (m_77764_()) flush();
    }
    private void write(Path target) throws IOException {
        Files.createDirectories(target.getParent());
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        // The lease tag is stored under "data" next to DataVersion, the layout from which the
        // storage later hands load its inner tag.
        root.m_128405_("DataVersion", SharedConstants.m_183709_().m_183476_().m_193006_());
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        NbtIo.m_128944_(root, temp.toFile());
        // Forces the temp file's bytes to disk before the rename, so the move never puts a partly
        // written journal in place.
        try (var channel = FileChannel.open(temp, StandardOpenOption.WRITE)) { channel.force(true); }
        try { Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
        catch (AtomicMoveNotSupportedException ex) { throw new IOException("Atomic journal replacement is required", ex); }
    }
    public static CycloneTerrain load(ServerLevel level, CompoundTag tag) {
        CycloneTerrain d = new CycloneTerrain();
        for (Tag value : tag.m_128437_("Leases", 10)) {
            CompoundTag row = (CompoundTag) value;
            // Rows without all three UUIDs are skipped. The state is parsed against the level's
            // block registry.
            if (!row.m_128403_("Id") || !row.m_128403_("Cast") || !row.m_128403_("Caster")) continue;
            Lease l = new Lease(row.m_128342_("Id"), row.m_128342_("Cast"), row.m_128342_("Caster"),
                    BlockPos.m_122022_(row.m_128454_("Pos")),
                    NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), row.m_128469_("State")),
                    row.m_128471_("Restored"));
            d.leases.put(l.pos, l);
        }
        return d;
    }
    @Override public CompoundTag m_7176_(CompoundTag tag) {
        ListTag rows = new ListTag();
        for (Lease l : leases.values()) {
            CompoundTag row = new CompoundTag();
            row.m_128362_("Id", l.id); row.m_128362_("Cast", l.cast); row.m_128362_("Caster", l.caster);
            row.m_128356_("Pos", l.pos.m_121878_()); row.m_128365_("State", NbtUtils.m_129202_(l.original));
            row.m_128379_("Restored", l.restored); rows.add(row);
        }
        tag.m_128365_("Leases", rows);
        return tag;
    }
}
