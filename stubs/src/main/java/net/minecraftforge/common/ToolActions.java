// Stand-in for Forge's ToolActions: only what the mod calls.
package net.minecraftforge.common;

public class ToolActions {
    /** Digging blocks a pickaxe digs. */
    public static final ToolAction PICKAXE_DIG = ToolAction.get("pickaxe_dig");

    private ToolActions() {}
}
