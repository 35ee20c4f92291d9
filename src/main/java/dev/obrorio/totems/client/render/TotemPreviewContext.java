/*
 * Keeps a per-thread nesting depth of preview rendering; render wraps a draw in enter and exit,
 * and the thread-local is removed once the depth drops to zero.
 */
package dev.obrorio.totems.client.render;

public final class TotemPreviewContext {
  private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0); public static boolean active() { return DEPTH.get() > 0; }
  public static void enter() { DEPTH.set(DEPTH.get() + 1); } public static void exit() { int depth=DEPTH.get()-1; if (depth<=0) DEPTH.remove(); else DEPTH.set(depth); }
  public static void render(Runnable draw) { enter(); try { draw.run(); } finally { exit(); } }
  private TotemPreviewContext() { }
}
