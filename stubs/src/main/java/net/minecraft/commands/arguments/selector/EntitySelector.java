// Stand-in for Minecraft's EntitySelector: only what the mod calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** The text of a player selector, resolved against the source's server when the command runs. */
public class EntitySelector {
    public final String text;

    public EntitySelector(String text) {
        this.text = text;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        if (text.equals("@s")) return source.m_81375_();
        if (source.server == null) throw new CommandSyntaxException("No player was found");
        ServerPlayer nearest = null;
        double best = Double.MAX_VALUE;
        for (ServerPlayer player : source.server.m_6846_().m_11314_()) {
            if (text.equals("@p")) {
                // Measured to the source entity; with none, every player scores 0 and the first
                // wins, unlike vanilla, which uses the source position.
                double d = source.entity == null ? 0 : player.m_20280_(source.entity);
                if (nearest == null || d < best) { nearest = player; best = d; }
            } else if (player.profileName.equals(text) || player.m_20148_().toString().equals(text)) {
                return player;
            }
        }
        if (nearest != null) return nearest;
        throw new CommandSyntaxException("No player was found");
    }
}
