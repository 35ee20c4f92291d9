// Stand-in for Minecraft's MobEffects: only what the mod calls.
package net.minecraft.world.effect;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class MobEffects {
    /** Every effect below by its registry id, in declaration order; the host registers them from here. */
    public static final Map<ResourceLocation, MobEffect> VANILLA = new LinkedHashMap<>();

    public static final MobEffect f_19597_ = register("slowness", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19610_ = register("blindness", MobEffectCategory.HARMFUL);
    public static final MobEffect f_19609_ = register("invisibility", MobEffectCategory.BENEFICIAL);
    /** Granted to water bearers while in water. */
    public static final MobEffect f_19593_ = register("dolphins_grace", MobEffectCategory.BENEFICIAL);
    /** Granted to trial mobs when they spawn. */
    public static final MobEffect f_19607_ = register("fire_resistance", MobEffectCategory.BENEFICIAL);

    private static MobEffect register(String path, MobEffectCategory category) {
        MobEffect effect = new MobEffect(category);
        VANILLA.put(new ResourceLocation("minecraft", path), effect);
        return effect;
    }
}
