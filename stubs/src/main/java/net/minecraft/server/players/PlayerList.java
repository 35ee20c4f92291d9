// Stand-in for Minecraft's PlayerList: only what the mod calls, plus the host's login, logout and
// player saving.
package net.minecraft.server.players;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import top.theillusivec4.curios.api.CuriosApi;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The players logged in to a server, and its view distance in chunks. */
public class PlayerList {
    public final MinecraftServer server;
    public final List<ServerPlayer> players = new ArrayList<>();
    public int viewDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) if (player.m_20148_().equals(id)) return player;
        return null;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public int m_11312_() {
        return viewDistance;
    }

    /** The player's save file: playerdata/UUID.dat in the world folder. */
    public File file(ServerPlayer player) {
        return server.worldDir.resolve("playerdata").resolve(player.m_20148_() + ".dat").toFile();
    }

    /**
     * The first half of a login: reads the player's saved data (when it has any) and adds it to the
     * list and to its level. Answers whether saved data was found.
     */
    public boolean place(ServerPlayer player) {
        boolean known = load(player);
        players.add(player);
        player.m_9236_().m_7967_(player);
        return known;
    }

    /** The second half, once the player's connection and client are up: PlayerLoggedInEvent. */
    public void loggedIn(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logs a player out: PlayerLoggedOutEvent, its data saved, then it leaves its level and the list. */
    public void logout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    public void saveAll() {
        for (ServerPlayer player : players) save(player);
    }

    /** Writes the player's entity data (position, health, persistent data, ...) and its inventory. */
    public void save(ServerPlayer player) {
        CompoundTag tag = player.m_20240_(new CompoundTag());
        Inventory inventory = player.m_150109_();
        tag.m_128365_("Inventory", stacks(inventory.f_35974_));
        tag.m_128365_("Offhand", stacks(inventory.f_35976_));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        CompoundTag curios = new CompoundTag();
        CuriosApi.getCuriosInventory(player).ifPresent(c -> c.getCurios().forEach((id, slots) -> {
            List<ItemStack> stacks = new ArrayList<>();
            for (int i = 0; i < slots.getSlots(); i++) stacks.add(slots.getStacks().getStackInSlot(i));
            curios.m_128365_(id, stacks(stacks));
        }));
        tag.m_128365_("Curios", curios);
        tag.m_128405_("playerGameType", player.f_8941_.m_9290_().m_46392_());
        player.m_8960_().save(advancementsFile(player));
        File file = file(player);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            NbtIo.m_128944_(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save " + file, e);
        }
    }

    /** The player's advancement progress file: advancements/UUID.json in the world folder. */
    public Path advancementsFile(ServerPlayer player) {
        return server.worldDir.resolve("advancements").resolve(player.m_20148_() + ".json");
    }

    /** Reads the player's saved data; false when it has none. */
    public boolean load(ServerPlayer player) {
        player.m_8960_().playerName = player.profileName;
        player.m_8960_().load(advancementsFile(player));
        File file = file(player);
        if (!file.isFile()) return false;
        CompoundTag tag;
        try {
            tag = NbtIo.read(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
        player.m_20258_(tag);
        Inventory inventory = player.m_150109_();
        read(tag.m_128437_("Inventory", 10), inventory.f_35974_);
        read(tag.m_128437_("Offhand", 10), inventory.f_35976_);
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        CuriosApi.getCuriosInventory(player).ifPresent(c -> c.getCurios().forEach((id, slots) -> {
            List<ItemStack> stacks = new ArrayList<>(java.util.Collections.nCopies(slots.getSlots(), ItemStack.f_41583_));
            read(tag.m_128469_("Curios").m_128437_(id, 10), stacks);
            for (int i = 0; i < stacks.size(); i++) slots.getStacks().setStackInSlot(i, stacks.get(i));
        }));
        int mode = tag.m_128451_("playerGameType");
        for (var type : net.minecraft.world.level.GameType.values()) if (type.m_46392_() == mode) player.f_8941_.gameType = type;
        return true;
    }

    private static ListTag stacks(List<ItemStack> slots) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < slots.size(); slot++) {
            if (slots.get(slot).m_41619_()) continue;
            CompoundTag entry = slots.get(slot).m_41739_(new CompoundTag());
            entry.m_128405_("Slot", slot);
            list.add(entry);
        }
        return list;
    }

    private static void read(ListTag list, List<ItemStack> slots) {
        for (Tag value : list) {
            CompoundTag entry = (CompoundTag) value;
            int slot = entry.m_128451_("Slot");
            if (slot >= 0 && slot < slots.size()) slots.set(slot, ItemStack.m_41712_(entry));
        }
    }

    /** The folder holding the players' files. */
    public Path folder() {
        return server.worldDir.resolve("playerdata");
    }
}
