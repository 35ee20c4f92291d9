/*
 * record() pushes a copy of the old layout only on a real change, keeps at most 100 by dropping
 * the oldest, and clears redo. undo() and redo() push a copy of the draft onto the opposite stack,
 * then restore the draft in place.
 */
package dev.obrorio.totems.client;

import java.util.ArrayDeque;
import java.util.Deque;

/** Undo and redo stacks of HUD layout snapshots. */
public final class HudHistory {
	private static final int LIMIT = 100;

	private final Deque<HudLayout> undo = new ArrayDeque<>();
	private final Deque<HudLayout> redo = new ArrayDeque<>();

	public boolean canUndo() {
		return !this.undo.isEmpty();
	}

	public boolean canRedo() {
		return !this.redo.isEmpty();
	}

	public void record(final HudLayout before, final HudLayout after) {
		if (before.same(after)) {
			return;
		}
		this.undo.push(before.copy());
		while (this.undo.size() > LIMIT) {
			this.undo.removeLast();
		}
		this.redo.clear();
	}

	public boolean undo(final HudLayout draft) {
		if (!this.canUndo()) {
			return false;
		}
		this.redo.push(draft.copy());
		draft.restore(this.undo.pop());
		return true;
	}

	public boolean redo(final HudLayout draft) {
		if (!this.canRedo()) {
			return false;
		}
		this.undo.push(draft.copy());
		draft.restore(this.redo.pop());
		return true;
	}
}
