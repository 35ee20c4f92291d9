// Stand-in for Minecraft's OwnableEntity: only what the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

/** An entity that may belong to an owner. */
public interface OwnableEntity {
    UUID m_21805_();

    LivingEntity m_269323_();
}
