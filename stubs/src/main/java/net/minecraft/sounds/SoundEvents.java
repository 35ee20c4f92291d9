// Stand-in for Minecraft's SoundEvents: only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * The vanilla sounds the mod plays. Ids are named after the role the mod gives each sound (the
 * nightmare's three actor archetypes 0, 1 and 2; the stand's door).
 */
public class SoundEvents {
    public static final SoundEvent f_12317_ = create("entity.nightmare_actor.swing");
    public static final SoundEvent f_12598_ = create("entity.zombie.ambient");
    public static final SoundEvent f_12608_ = create("entity.zombie.hurt");
    public static final SoundEvent f_12603_ = create("entity.zombie.death");
    public static final SoundEvent f_12432_ = create("entity.nightmare_archetype_1.ambient");
    public static final SoundEvent f_12434_ = create("entity.nightmare_archetype_1.hurt");
    public static final SoundEvent f_12433_ = create("entity.nightmare_archetype_1.death");
    public static final SoundEvent f_12576_ = create("entity.nightmare_archetype_2.ambient");
    public static final SoundEvent f_12579_ = create("entity.nightmare_archetype_2.hurt");
    public static final SoundEvent f_12578_ = create("entity.nightmare_archetype_2.death");
    public static final SoundEvent f_12629_ = create("block.stand_door.open");
    public static final SoundEvent f_12628_ = create("block.stand_door.close");

    private static SoundEvent create(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
    }
}
