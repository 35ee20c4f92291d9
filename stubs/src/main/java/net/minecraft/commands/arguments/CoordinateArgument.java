// Stand-in for Minecraft's coordinate arguments (one axis of Vec3Argument): what the host's vanilla
// commands use.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** One coordinate: a number, or ~ with an optional offset from the source's own coordinate. */
public class CoordinateArgument implements ArgumentType<CoordinateArgument.Coordinate> {
    public record Coordinate(boolean relative, double value) {
        public double resolve(double from) {
            return relative ? from + value : value;
        }
    }

    public static CoordinateArgument coordinate() {
        return new CoordinateArgument();
    }

    public static double get(CommandContext<?> context, String name, double from) {
        return context.getArgument(name, Coordinate.class).resolve(from);
    }

    @Override
    public Coordinate parse(StringReader reader) throws CommandSyntaxException {
        String text = reader.readUnquotedString();
        boolean relative = text.startsWith("~");
        String number = relative ? text.substring(1) : text;
        try {
            return new Coordinate(relative, number.isEmpty() && relative ? 0 : Double.parseDouble(number));
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a coordinate, found '" + text + "'");
        }
    }
}
