// Stand-in for Minecraft's ElytraItem: only what the mod calls.
package net.minecraft.world.item;

public class ElytraItem extends Item {
    public ElytraItem(Item.Properties properties) {
        super(properties);
    }
}
