// Stand-in for Minecraft's CameraType: only what the mod calls.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

    public boolean m_90612_() { return this == FIRST_PERSON; }

    /** The next view in the order the toggle-perspective key goes through them. */
    public CameraType cycle() { return values()[(ordinal() + 1) % values().length]; }
}
