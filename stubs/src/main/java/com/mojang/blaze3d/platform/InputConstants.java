// Stand-in for Minecraft's InputConstants: only what the mod calls.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public enum Type {
        /**
         * Only keyboard and mouse types exist here, while Minecraft's enum also has SCANCODE.
         */
        KEYSYM, MOUSE;

        public Key key(int value) {
            // Each call builds a fresh Key, while Minecraft keeps one cached Key per type and
            // code; equals and hashCode compare type and value, so two keys made for the same code
            // still match.
            return new Key(this, value);
        }
    }

    /** A keyboard key or mouse button, named as the console names it ("K", "SPACE", "MOUSE1"). */
    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type type() { return type; }

        public int value() { return value; }

        public String name() {
            // These are console words, so mouse button 0 gives "MOUSE1" and a letter or digit
            // gives its own character, unlike Minecraft's names such as key.keyboard.a.
            if (type == Type.MOUSE) return "MOUSE" + (value + 1);
            if (value >= GLFW.GLFW_KEY_A && value <= GLFW.GLFW_KEY_Z || value >= GLFW.GLFW_KEY_0 && value <= GLFW.GLFW_KEY_9)
                return String.valueOf((char) value);
            return switch (value) {
                case GLFW.GLFW_KEY_SPACE -> "SPACE";
                case GLFW.GLFW_KEY_LEFT_SHIFT -> "LSHIFT";
                case GLFW.GLFW_KEY_LEFT_CONTROL -> "LCONTROL";
                case GLFW.GLFW_KEY_ENTER -> "ENTER";
                case GLFW.GLFW_KEY_ESCAPE -> "ESCAPE";
                case GLFW.GLFW_KEY_UP -> "UP";
                case GLFW.GLFW_KEY_DOWN -> "DOWN";
                case GLFW.GLFW_KEY_LEFT -> "LEFT";
                case GLFW.GLFW_KEY_RIGHT -> "RIGHT";
                case GLFW.GLFW_KEY_BACKSPACE -> "BACKSPACE";
                case GLFW.GLFW_KEY_TAB -> "TAB";
                case GLFW.GLFW_KEY_DELETE -> "DELETE";
                case GLFW.GLFW_KEY_LEFT_ALT -> "LALT";
                case GLFW.GLFW_KEY_F5 -> "F5";
                default -> "KEY" + value;
            };
        }

        /** The key a name stands for, the reverse of name() ("SHIFT" and "CTRL" also work); null when unknown. */
        public static Key byName(String name) {
            String n = name.trim().toUpperCase(java.util.Locale.ROOT);
            if (n.startsWith("MOUSE") && n.length() > 5 && n.substring(5).chars().allMatch(Character::isDigit))
                return new Key(Type.MOUSE, Integer.parseInt(n.substring(5)) - 1);
            if (n.length() == 1 && (n.charAt(0) >= 'A' && n.charAt(0) <= 'Z' || n.charAt(0) >= '0' && n.charAt(0) <= '9'))
                return new Key(Type.KEYSYM, n.charAt(0));
            if (n.startsWith("KEY") && n.length() > 3 && n.substring(3).chars().allMatch(Character::isDigit))
                return new Key(Type.KEYSYM, Integer.parseInt(n.substring(3)));
            int code = switch (n) {
                case "SPACE" -> GLFW.GLFW_KEY_SPACE;
                case "LSHIFT", "SHIFT" -> GLFW.GLFW_KEY_LEFT_SHIFT;
                case "LCONTROL", "CTRL", "CONTROL" -> GLFW.GLFW_KEY_LEFT_CONTROL;
                case "ENTER", "RETURN" -> GLFW.GLFW_KEY_ENTER;
                case "ESCAPE", "ESC" -> GLFW.GLFW_KEY_ESCAPE;
                case "UP" -> GLFW.GLFW_KEY_UP;
                case "DOWN" -> GLFW.GLFW_KEY_DOWN;
                case "LEFT" -> GLFW.GLFW_KEY_LEFT;
                case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
                case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
                case "TAB" -> GLFW.GLFW_KEY_TAB;
                case "DELETE" -> GLFW.GLFW_KEY_DELETE;
                case "LALT", "ALT" -> GLFW.GLFW_KEY_LEFT_ALT;
                case "F5" -> GLFW.GLFW_KEY_F5;
                default -> -1;
            };
            return code < 0 ? null : new Key(Type.KEYSYM, code);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() { return type.hashCode() * 31 + value; }

        @Override
        public String toString() { return name(); }
    }
}
