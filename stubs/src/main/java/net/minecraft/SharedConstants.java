// Stand-in for Minecraft's SharedConstants: only what the mod calls.
package net.minecraft;

public class SharedConstants {
    /** The data version written into saved files of this game version (1.20.1). */
    private static final Version CURRENT = new Version("1.20.1", new DataVersion(3465));

    public static Version m_183709_() {
        return CURRENT;
    }

    /** A game version. */
    public record Version(String name, DataVersion dataVersion) {
        public DataVersion m_183476_() {
            return dataVersion;
        }
    }

    /** The number stamped into saved data. */
    public record DataVersion(int version) {
        public int m_193006_() {
            return version;
        }
    }
}
