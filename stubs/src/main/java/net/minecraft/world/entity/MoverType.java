// Stand-in for Minecraft's MoverType: only what the mod calls.
package net.minecraft.world.entity;

public enum MoverType {
    SELF;
}
