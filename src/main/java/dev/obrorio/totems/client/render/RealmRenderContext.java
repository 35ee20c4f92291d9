/*
 * Holds a per-thread spectral flag; push sets it and returns a Scope that puts back the prior
 * value, so nested scopes closed in reverse order, as with try-with-resources, unwind correctly.
 */
package dev.obrorio.totems.client.render;

/** Thread-local spectral rendering flag; a scope restores the previous value when closed. */
public final class RealmRenderContext {
  private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);
  public static boolean spectral() { return ACTIVE.get(); }
  public static Scope push(boolean spectral) {
    Scope scope = new Scope(ACTIVE.get()); ACTIVE.set(spectral); return scope;
  }
  public static final class Scope implements AutoCloseable {
    private final boolean old; private boolean closed;
    private Scope(boolean old) { this.old = old; }
    @Override public void close() {
      // A second close does nothing, so it cannot undo a later push.
      if (!closed) { ACTIVE.set(old); closed = true; }
    }
  }
}
