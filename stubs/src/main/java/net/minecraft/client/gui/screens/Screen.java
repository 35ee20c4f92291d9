// Stand-in for Minecraft's Screen: only what the mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A full-window screen: its widgets, the focused one, and input routed to them. */
public abstract class Screen {
    /**
     * Minecraft reads Control and Shift from the window's live key state; here they report only
     * what setModifiers last set.
     */
    private static boolean controlDown;
    private static boolean shiftDown;

    protected final Component title;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    private AbstractWidget dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component title() { return title; }

    public List<AbstractWidget> widgets() { return widgets; }

    /** Sets the modifier keys the console holds. */
    public static void setModifiers(boolean control, boolean shift) {
        controlDown = control;
        shiftDown = shift;
    }

    public static boolean m_96637_() { return controlDown; }

    public static boolean m_96638_() { return shiftDown; }

    /** Opens at a size: drops old widgets and lets the screen build its own. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        widgets.clear();
        focused = null;
        dragging = null;
        m_7856_();
    }

    protected void m_7856_() {
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** Darkens the world behind the screen. */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
    }

    public boolean m_7043_() { return true; }

    public void m_86600_() {
    }

    /** Called once the screen is closed or replaced. */
    public void m_7861_() {
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public AbstractWidget m_7222_() { return focused; }

    public void m_7522_(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : new ArrayList<>(widgets))
            if (widget.m_6375_(mouseX, mouseY, button)) {
                m_7522_(widget);
                if (button == 0) dragging = widget;
                return true;
            }
        return false;
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) {
        AbstractWidget target = dragging;
        dragging = null;
        return target != null && target.m_6348_(mouseX, mouseY, button);
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return dragging != null && dragging.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (AbstractWidget widget : new ArrayList<>(widgets))
            if (widget.m_5953_(mouseX, mouseY) && widget.m_6050_(mouseX, mouseY, delta)) return true;
        return false;
    }

    /** Escape closes; other keys go to the focused widget. */
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Unlike Minecraft, Escape closes without asking the screen whether it may, and Tab and
        // the arrow keys do not move focus.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }
}
