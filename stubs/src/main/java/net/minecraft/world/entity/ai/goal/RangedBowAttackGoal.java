// Stand-in for Minecraft's RangedBowAttackGoal: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.Monster;

public class RangedBowAttackGoal<T extends Monster> extends Goal {
}
