// Stand-in for Forge's RenderNameTagEvent: only what the mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Answered through its Result: DENY hides the name tag, ALLOW forces it, DEFAULT leaves the rule. */
public class RenderNameTagEvent extends Event {
}
