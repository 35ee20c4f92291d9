// Stand-in for Minecraft's AbstractButton: only what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A widget pressed by click or by Enter/Space while focused. */
public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void m_5691_();

    @Override
    public void onClick(double mouseX, double mouseY) {
        m_5691_();
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!f_93623_ || !f_93624_) return false;
        // Keypad Enter does not press here, and no click sound plays, unlike Minecraft.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE) {
            m_5691_();
            return true;
        }
        return false;
    }

    /** A box in the button colours with the message centred. */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Flat colour fills stand in for Minecraft's textured button.
        int fill = !f_93623_ ? 0xFF3A3A3A : f_93622_ || m_93696_() ? 0xFF7A7A9A : 0xFF5A5A5A;
        graphics.m_280509_(x, y, x + width, y + height, fill);
        graphics.m_280637_(x, y, width, height, 0xFF000000);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, message(), x + width / 2, y + (height - 8) / 2,
                f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    protected void m_168802_(NarrationElementOutput output) {
        output.add("title", message());
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
