// Stand-in for Minecraft's Tiers: only what the mod calls.
package net.minecraft.world.item;

/**
 * Unlike Minecraft's Tiers, this stub has no GOLD tier.
 */
public enum Tiers implements Tier {
    WOOD(0, 2.0F),
    STONE(1, 4.0F),
    IRON(2, 6.0F),
    DIAMOND(3, 8.0F),
    NETHERITE(4, 9.0F);

    private final int level;
    private final float speed;

    Tiers(int level, float speed) {
        this.level = level;
        this.speed = speed;
    }

    @Override
    public float m_6624_() {
        return speed;
    }

    @Override
    public int m_6604_() {
        return level;
    }
}
