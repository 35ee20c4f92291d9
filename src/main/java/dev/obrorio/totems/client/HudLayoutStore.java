/*
 * Keeps a single cached HudLayout backed by hud.json in the mod's config folder. get loads it on
 * first use or after reload; on any failure it keeps defaults and records a warning. save writes a
 * temp file, moves it over the target, and caches a copy, so later edits to the passed layout do
 * not change the active one.
 */
package dev.obrorio.totems.client;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraftforge.fml.loading.FMLPaths;

public final class HudLayoutStore {
    private static HudLayout active; private static String warning="";
    private HudLayoutStore(){}
    public static Path path(){return FMLPaths.CONFIGDIR.get().resolve("zambesitotems").resolve("hud.json");}
    /**
     * Files over 1 MiB are rejected. Because active is set to defaults before reading, a failed
     * read leaves defaults in place.
     */
    public static HudLayout get(){if(active==null){active=new HudLayout();try{if(Files.exists(path())){if(Files.size(path())>1_048_576)throw new IOException("HUD file too large");active=HudLayout.fromJson(Files.readString(path()));}}catch(Exception e){warning="HUD layout could not be read; defaults are shown.";LogUtils.getLogger().warn(warning,e);}}return active;}
    /**
     * The temp file sits in the same directory so the move can be atomic, with a plain replace as
     * fallback. If writing fails, active and warning stay unchanged, and finally removes any
     * leftover temp file.
     */
    public static String warning(){get();return warning;} public static void save(HudLayout layout) throws IOException {Files.createDirectories(path().getParent());Path temp=Files.createTempFile(path().getParent(),"totem-hud-",".tmp");try{Files.writeString(temp,layout.toJson());try{Files.move(temp,path(),StandardCopyOption.REPLACE_EXISTING,StandardCopyOption.ATOMIC_MOVE);}catch(AtomicMoveNotSupportedException e){Files.move(temp,path(),StandardCopyOption.REPLACE_EXISTING);}active=layout.copy();warning="";}finally{Files.deleteIfExists(temp);}}
    public static void reload(){active=null;warning="";get();}
}
