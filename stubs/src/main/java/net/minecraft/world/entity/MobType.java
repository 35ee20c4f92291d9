// Stand-in for Minecraft's MobType: only what the mod calls.
package net.minecraft.world.entity;

/** A creature group; undead mobs report f_21641_, everything else the plain group. */
public class MobType {
    public static final MobType UNDEFINED = new MobType("undefined");
    public static final MobType f_21641_ = new MobType("undead");

    private final String name;

    private MobType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
