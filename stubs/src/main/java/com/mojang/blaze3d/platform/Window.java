// Stand-in for Minecraft's Window: only what the mod calls.
package com.mojang.blaze3d.platform;

/** The game window's size; the GUI is drawn at the scaled size. */
public final class Window {
    private int width;
    private int height;
    private double scale = 1D;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void resize(int width, int height, double scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public int width() { return width; }

    public int height() { return height; }

    public int m_85445_() { return (int) Math.ceil(width / scale); }

    public int m_85446_() { return (int) Math.ceil(height / scale); }
}
