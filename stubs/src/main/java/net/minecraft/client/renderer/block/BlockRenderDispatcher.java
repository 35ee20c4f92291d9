// Stand-in for Minecraft's BlockRenderDispatcher: only what the mod calls.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Every block draws as a full cube with one sprite, named after its block, on all six faces. */
public class BlockRenderDispatcher {
    private final TextureManager textures;
    private final Map<BlockState, BakedModel> models = new HashMap<>();

    public BlockRenderDispatcher(TextureManager textures) {
        this.textures = textures;
    }

    public BakedModel m_110910_(BlockState state) {
        // Minecraft looks the model up from the block-state model files, but this stub builds and
        // caches a full cube per state, with a sprite at block/<lowercased block name> on every
        // face.
        return models.computeIfAbsent(state, this::cube);
    }

    /** Draws a block's quads in model space (the unit cube at the origin). */
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        BakedModel model = m_110910_(state);
        // All blocks go into this one render type, with white colour and the given light.
        // Minecraft instead picks render types per model, tints tinted quads and skips invisible
        // or entity-drawn blocks.
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(TextureAtlas.f_118259_));
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        for (Direction side : Direction.values())
            for (BakedQuad quad : model.m_213637_(state, side, null)) {
                int[] data = quad.m_111303_();
                int[] normal = step(side);
                for (int i = 0; i < 4; i++) {
                    int at = i * 8;
                    out.m_252986_(m, Float.intBitsToFloat(data[at]), Float.intBitsToFloat(data[at + 1]), Float.intBitsToFloat(data[at + 2]))
                            .m_6122_(255, 255, 255, 255)
                            .m_7421_(Float.intBitsToFloat(data[at + 4]), Float.intBitsToFloat(data[at + 5]))
                            .m_86008_(overlay)
                            .m_85969_(light)
                            .m_252939_(n, normal[0], normal[1], normal[2]);
                    out.m_5752_();
                }
            }
    }

    private BakedModel cube(BlockState state) {
        String name = String.valueOf(state.m_60734_()).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_./-]", "_");
        TextureAtlasSprite sprite = textures.atlas(TextureAtlas.f_118259_).sprite(new ResourceLocation("minecraft", "block/" + name));
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        for (Direction side : Direction.values()) faces.put(side, List.of(face(side, sprite)));
        return new BakedModel() {
            @Override
            public List<BakedQuad> m_213637_(BlockState s, Direction side, RandomSource random) {
                return side == null ? List.of() : faces.get(side);
            }

            @Override
            public TextureAtlasSprite m_6160_() { return sprite; }
        };
    }

    private static int[] step(Direction side) {
        return switch (side) {
            case DOWN -> new int[]{0, -1, 0};
            case UP -> new int[]{0, 1, 0};
            case NORTH -> new int[]{0, 0, -1};
            case SOUTH -> new int[]{0, 0, 1};
            case WEST -> new int[]{-1, 0, 0};
            default -> new int[]{1, 0, 0};
        };
    }

    // Corners counter-clockwise seen from outside, with the sprite's uv spread across the face.
    private static BakedQuad face(Direction side, TextureAtlasSprite sprite) {
        float[][] corners = switch (side) {
            case DOWN -> new float[][]{{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}};
            case UP -> new float[][]{{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}};
            case NORTH -> new float[][]{{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}};
            case SOUTH -> new float[][]{{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}};
            case WEST -> new float[][]{{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}};
            default -> new float[][]{{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}};
        };
        float[][] uv = {{sprite.m_118409_(), sprite.m_118411_()}, {sprite.m_118409_(), sprite.m_118412_()},
                {sprite.m_118410_(), sprite.m_118412_()}, {sprite.m_118410_(), sprite.m_118411_()}};
        int[] data = new int[32];
        for (int i = 0; i < 4; i++) {
            int at = i * 8;
            data[at] = Float.floatToRawIntBits(corners[i][0]);
            data[at + 1] = Float.floatToRawIntBits(corners[i][1]);
            data[at + 2] = Float.floatToRawIntBits(corners[i][2]);
            data[at + 3] = -1;
            data[at + 4] = Float.floatToRawIntBits(uv[i][0]);
            data[at + 5] = Float.floatToRawIntBits(uv[i][1]);
        }
        return new BakedQuad(data, -1, side, sprite, true);
    }
}
