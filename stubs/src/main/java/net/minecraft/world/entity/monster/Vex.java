// Stand-in for Minecraft's Vex: only what the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Vex extends Monster implements TraceableEntity {
    private Mob owner;

    public Vex(EntityType<? extends Vex> type, Level level) {
        super(type, level);
    }

    /** The vex attribute set: 14 health, 4 attack damage. */
    public static AttributeSupplier.Builder m_34040_() {
        return new AttributeSupplier.Builder()
                .m_22268_(Attributes.f_22276_, 14.0)
                .m_22268_(Attributes.f_22281_, 4.0);
    }

    /** The mob that summoned it, if any. */
    @Override
    public Mob m_19749_() { return owner; }

    public void owner(Mob owner) { this.owner = owner; }
}
