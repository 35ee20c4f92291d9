/*
 * Draws the deluge effect in three phases picked by how many ticks have passed since
 * `view.start()`. First a wave moves along the element's direction, then a water column is frozen
 * from the bottom up, then ice shards fly outward and fade. `ElementMeshes.material` holds the
 * colour and light used by the next quads, so it must be set before each group is drawn. The
 * cylinder and cube helpers build their quads through `ElementMeshes.quad`.
 */
package dev.obrorio.totems.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.obrorio.totems.client.ClientState;
import dev.obrorio.totems.client.ElementClientState;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.water.DelugePhases;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class DelugeVisuals {
    /**
     * Translucent dome-style layer on the block atlas, used for all water geometry.
     */
    private static final RenderType WATER = SpiritRenderTypes.dome(TextureAtlas.f_118259_);
    private static final RenderType ICE = RenderType.m_110473_(TextureAtlas.f_118259_);

    /**
     * The effect's centre moves half a block per tick of age along the direction and stops after
     * 20 blocks. For example, age 10 gives travel 5, and any age of 40 or more gives travel 20.
     */
    public static void render(PoseStack pose, MultiBufferSource buffers, ElementClientState.View view, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        ElementNetwork.ElementState state = view.state();
        float time = ClientState.ticks + partial;
        float age = time - view.start();
        double travel = Math.min(20.0D, age * 0.5D);
        Vec3 center = state.origin().m_82549_(state.direction().m_82490_(travel));
        Function<ResourceLocation, TextureAtlasSprite> atlas = mc.m_91258_(TextureAtlas.f_118259_);
        TextureAtlasSprite water = atlas.apply(new ResourceLocation("minecraft", "block/water_still"));
        // Water takes the biome water tint and the world light at the moving centre, so its shade
        // follows where the effect currently is.
        ElementMeshes.material(
            BiomeColors.m_108811_(mc.f_91073_, BlockPos.m_274446_(center)),
            LevelRenderer.m_109541_(mc.f_91073_, BlockPos.m_274446_(center))
        );
        // Wave phase: nothing else is drawn until age reaches `DelugePhases.WAVE`.
        if (age < DelugePhases.WAVE) {
            ElementMeshes.wave(pose, water.m_118381_(buffers.m_6299_(WATER)), center, state.direction(), state.scale() * 0.8D, 5.0D, time, 0.86F);
            return;
        }
        // Freeze phase: the 6-block column is split at the ice height. Water fills from `ice` up
        // to 6, and ice fills from the centre up to `ice`, so the two never overlap.
        double ice = DelugePhases.iceHeight(age);
        if (age < DelugePhases.SHATTER) {
            if (ice < 6.0D)
                volume(pose, water.m_118381_(buffers.m_6299_(WATER)), center.m_82520_(0.0D, ice, 0.0D), state.scale(), 6.0D - ice, 0.66F);
            if (ice > 0.0D) {
                // The ice needs its own tint and light, so the material is reset after the water
                // part has been drawn.
                ElementMeshes.material(0xC5E2FF, 0xF000F0);
                volume(pose, atlas.apply(new ResourceLocation("minecraft", "block/ice")).m_118381_(buffers.m_6299_(ICE)), center, state.scale(), ice, 0.94F);
            }
            return;
        }
        ElementMeshes.material(0xC5E2FF, 0xF000F0);
        VertexConsumer v = atlas.apply(new ResourceLocation("minecraft", "block/ice")).m_118381_(buffers.m_6299_(ICE));
        // Shatter phase: `t` counts ticks since `SHATTER`, and alpha fades linearly to zero over
        // 40 ticks. For example, t = 20 gives 0.5.
        double t = age - DelugePhases.SHATTER;
        float alpha = (float) Math.max(0.0D, 1.0D - t / 40.0D);
        // shards spread on a golden-angle spiral and fly outward in an arc
        for (int n = 0; n < 96; n++) {
            // An angle step of 2.399963 rad with a radius proportional to the square root of the
            // index spreads the 96 shards evenly over the disc. Height comes from 11 layers spread
            // across 6 blocks.
            double angle = n * 2.399963D;
            double r = state.scale() * Math.sqrt((n + 0.5D) / 96.0D);
            double y = (n % 11) / 11.0D * 6.0D;
            // Each shard moves outward at 0.16 to 0.265 blocks per tick, depending on `n % 4`. Its
            // height follows 0.16t minus 0.012t², which peaks near t = 6.7 and then falls.
            Vec3 at = center.m_82520_(Math.cos(angle) * (r + t * (0.16D + (n % 4) * 0.035D)), y + 0.16D * t - 0.012D * t * t, Math.sin(angle) * (r + t * (0.16D + (n % 4) * 0.035D)));
            // The cube half-size is 0.16, 0.24 or 0.32, cycling with `n % 3`.
            cube(pose, v, at, 0.16D + (n % 3) * 0.08D, alpha);
        }
    }

    /**
     * Builds an open cylinder with a flat top and no bottom. The wall has 96 segments of π/48
     * radians each, stacked in 1-block bands.
     */
    private static void volume(PoseStack pose, VertexConsumer v, Vec3 center, double radius, double height, float alpha) {
        // Heights this close to zero are skipped, so a finished or empty column produces no
        // geometry.
        if (height <= 0.001D) return;
        for (int n = 0; n < 96; n++) {
            double a = n * Math.PI / 48.0D, b = (n + 1) * Math.PI / 48.0D;
            for (int y = 0; y < Math.ceil(height); y++) {
                // The last band is cut at the exact height. With height 2.5 the bands are 0–1, 1–2
                // and 2–2.5.
                double hi = Math.min(height, y + 1);
                ElementMeshes.quad(pose, v, center.m_82520_(Math.cos(a) * radius, y, Math.sin(a) * radius), center.m_82520_(Math.cos(b) * radius, y, Math.sin(b) * radius), center.m_82520_(Math.cos(b) * radius, hi, Math.sin(b) * radius), center.m_82520_(Math.cos(a) * radius, hi, Math.sin(a) * radius), 1.0F, 1.0F, 1.0F, alpha, 0.0F);
            }
        }
        // The top cap is a grid of unit strips. Each x strip is limited in z by its outer edge, so
        // every cell stays inside the circle. With radius 3, strip x = 1 uses edge 2 and gets
        // limit √5 ≈ 2.236. Strip x = 2 uses edge 3, so its limit is 0 and it draws nothing.
        for (int x = -(int) radius; x < radius; x++) {
            double limit = Math.sqrt(Math.max(0.0D, radius * radius - Math.pow(Math.max(Math.abs(x), Math.abs(x + 1)), 2.0D))
            );
            for (int z = (int) Math.floor(-limit); z < limit; z++) {
                // Strip ends are clamped to ±limit, so the partial cells at both z ends still
                // reach the rim.
                double lo = Math.max(-limit, z), hi = Math.min(limit, z + 1);
                if (hi > lo) ElementMeshes.quad(pose, v, center.m_82520_(x, height, lo), center.m_82520_(x + 1, height, lo), center.m_82520_(x + 1, height, hi), center.m_82520_(x, height, hi), 1.0F, 1.0F, 1.0F, alpha, 0.0F);
            }
        }
    }

    /**
     * Draws an axis-aligned cube whose six faces lie at ±size around the centre, so its edge
     * length is 2 × size.
     */
    private static void cube(PoseStack pose, VertexConsumer v, Vec3 center, double size, float alpha) {
        for (int side = 0; side < 6; side++) {
            Vec3[] q = switch (side) {
                case 0 -> new Vec3[]{new Vec3(-1, -1, -1), new Vec3(1, -1, -1), new Vec3(1, 1, -1), new Vec3(-1, 1, -1)};
                case 1 -> new Vec3[]{new Vec3(-1, -1, 1), new Vec3(1, -1, 1), new Vec3(1, 1, 1), new Vec3(-1, 1, 1)};
                case 2 -> new Vec3[]{new Vec3(-1, -1, -1), new Vec3(-1, -1, 1), new Vec3(-1, 1, 1), new Vec3(-1, 1, -1)};
                case 3 -> new Vec3[]{new Vec3(1, -1, -1), new Vec3(1, -1, 1), new Vec3(1, 1, 1), new Vec3(1, 1, -1)};
                case 4 -> new Vec3[]{new Vec3(-1, 1, -1), new Vec3(1, 1, -1), new Vec3(1, 1, 1), new Vec3(-1, 1, 1)};
                default -> new Vec3[]{new Vec3(-1, -1, -1), new Vec3(1, -1, -1), new Vec3(1, -1, 1), new Vec3(-1, -1, 1)};
            };
            ElementMeshes.quad(pose, v, center.m_82549_(q[0].m_82490_(size)), center.m_82549_(q[1].m_82490_(size)), center.m_82549_(q[2].m_82490_(size)), center.m_82549_(q[3].m_82490_(size)), 1.0F, 1.0F, 1.0F, alpha, 0.0F);
        }
    }

    /**
     * Only static methods are used, so no instance is ever created.
     */
    private DelugeVisuals() {
    }
}
