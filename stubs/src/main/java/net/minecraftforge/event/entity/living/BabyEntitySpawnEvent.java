// Stand-in for Forge's BabyEntitySpawnEvent: only what the mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class BabyEntitySpawnEvent extends Event {
    private final Mob parentA;
    private final Player causedByPlayer;

    /** causedByPlayer is the player who bred the parents, or null. */
    public BabyEntitySpawnEvent(Mob parentA, Player causedByPlayer) {
        this.parentA = parentA;
        this.causedByPlayer = causedByPlayer;
    }

    public Mob getParentA() {
        return parentA;
    }

    public Player getCausedByPlayer() {
        return causedByPlayer;
    }
}
