// Stand-in for Minecraft's GameRenderer: only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/** Owns the main camera and the first-person hand renderer. */
public class GameRenderer {
    public final ItemInHandRenderer f_109055_;
    private final Camera mainCamera = new Camera();
    private final Minecraft minecraft;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.f_109055_ = new ItemInHandRenderer(minecraft);
    }

    /** The view sways with the camera player's walk, by its bob. */
    public void m_109138_(PoseStack pose, float partialTick) {
        if (!(minecraft.m_91288_() instanceof Player p)) return;
        float walked = -(p.f_19787_ + (p.f_19787_ - p.f_19867_) * partialTick);
        float bob = Mth.m_14179_(partialTick, p.f_36100_, p.f_36099_);
        pose.m_85837_(Mth.m_14031_(walked * (float) Math.PI) * bob * 0.5F, -Math.abs(Mth.m_14089_(walked * (float) Math.PI) * bob), 0.0);
    }

    public Camera m_109153_() { return mainCamera; }
}
