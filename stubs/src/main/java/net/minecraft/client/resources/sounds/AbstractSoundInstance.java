// Stand-in for Minecraft's AbstractSoundInstance: only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent event;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float f_119573_ = 1F;
    protected float f_119574_ = 1F;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.event = event;
        this.source = source;
        this.random = random;
    }

    @Override public SoundEvent sound() { return event; }

    @Override public SoundSource source() { return source; }

    /**
     * Returns the stored volume unchanged, and pitch() likewise. In the game both are also scaled
     * by the sound file resolved for the event, which this stub never picks.
     */
    @Override public float volume() { return f_119573_; }

    @Override public float pitch() { return f_119574_; }

    @Override public double x() { return f_119575_; }

    @Override public double y() { return f_119576_; }

    @Override public double z() { return f_119577_; }

    @Override public boolean looping() { return f_119578_; }

    public int delay() { return f_119579_; }

    public SoundInstance.Attenuation attenuation() { return f_119580_; }

    public boolean relative() { return f_119582_; }
}
