// Stand-in for Minecraft's EditBox: only what the mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A one-line text field: typing appends, Backspace deletes the last character. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) set(value.substring(0, maxLength));
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94144_(String value) {
        set(value.length() > maxLength ? value.substring(0, maxLength) : value);
    }

    public String m_94155_() { return value; }

    private void set(String next) {
        if (next.equals(value)) return;
        value = next;
        if (responder != null) responder.accept(next);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!f_93623_ || !f_93624_ || !m_93696_() || Character.isISOControl(c)) return false;
        // Unlike Minecraft's field, which inserts at a cursor and handles selection, typing here
        // only appends and Backspace only removes the last character.
        if (value.length() < maxLength) set(value + c);
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!f_93623_ || !f_93624_ || !m_93696_()) return false;
        if (key == GLFW.GLFW_KEY_BACKSPACE) {
            if (!value.isEmpty()) set(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(x, y, x + width, y + height, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        // Shows the start of the value, where Minecraft scrolls to keep the cursor visible.
        graphics.m_280056_(font, font.m_92834_(value, width - 8), x + 4, y + (height - 8) / 2, 0xE0E0E0, true);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        output.add("title", message());
    }
}
