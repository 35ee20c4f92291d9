// Stand-in for Minecraft's RangedCrossbowAttackGoal: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.Monster;

public class RangedCrossbowAttackGoal<T extends Monster> extends Goal {
}
