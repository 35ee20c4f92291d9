// Stand-in for Forge's MinecraftForge: only what the mod calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game's event bus: gameplay, tick, render and input events. */
    public static final IEventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {}
}
