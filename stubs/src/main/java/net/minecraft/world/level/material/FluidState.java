// Stand-in for Minecraft's FluidState: only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

/** A fluid and its amount, 0 to 8; 8 is a full source. */
public final class FluidState {
    public static final int SOURCE = 8;
    private final Fluid type;
    private final int amount;

    public FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid m_76152_() { return type; }
    public int amount() { return amount; }
    public boolean m_76178_() { return type == Fluids.EMPTY; }
    public boolean m_76170_() { return !m_76178_() && amount == SOURCE; }
    public boolean m_192917_(Fluid fluid) { return type == fluid; }
    public boolean m_205070_(TagKey<Fluid> tag) { return type.tags().contains(tag); }

    /** Height of the fluid surface within its block: full when the same fluid lies above. */
    public float m_76155_(BlockGetter level, BlockPos pos) {
        if (m_76178_()) return 0.0F;
        if (level.m_6425_(pos.m_7494_()).m_192917_(type)) return 1.0F;
        return amount / 9.0F;
    }

    @Override public String toString() { return type + "[" + amount + "]"; }
}
