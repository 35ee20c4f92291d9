// Stand-in for Minecraft's ItemDisplayContext: only what the mod calls.
package net.minecraft.world.item;

/** Where an item is being drawn; the host passes one to item renderers. */
public enum ItemDisplayContext {
    NONE,
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    FIRST_PERSON_LEFT_HAND,
    FIRST_PERSON_RIGHT_HAND,
    HEAD,
    GUI,
    GROUND,
    FIXED;
}
