// Stand-in for Forge's PlayLevelSoundEvent: only what the mod calls.
package net.minecraftforge.event;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.LevelEvent;

/** A sound about to be played in a level; a listener may change its volume and pitch or cancel it. */
public abstract class PlayLevelSoundEvent extends LevelEvent {
    private final Holder<SoundEvent> sound;
    private final SoundSource source;
    private float newVolume, newPitch;

    protected PlayLevelSoundEvent(Level level, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        super(level);
        this.sound = sound;
        this.source = source;
        newVolume = volume;
        newPitch = pitch;
    }

    @Override
    public boolean isCancelable() { return true; }

    public Holder<SoundEvent> getSound() { return sound; }
    public SoundSource getSource() { return source; }
    public float getNewVolume() { return newVolume; }
    public void setNewVolume(float volume) { newVolume = volume; }
    public float getNewPitch() { return newPitch; }
    public void setNewPitch(float pitch) { newPitch = pitch; }

    /** Fired where an entity makes a sound of its own at its position. */
    public static class AtEntity extends PlayLevelSoundEvent {
        private final Entity entity;

        public AtEntity(Entity entity, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
            super(entity.m_9236_(), sound, source, volume, pitch);
            this.entity = entity;
        }

        public Entity getEntity() { return entity; }
    }
}
