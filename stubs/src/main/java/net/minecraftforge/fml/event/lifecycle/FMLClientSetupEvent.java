// Stand-in for Forge's FMLClientSetupEvent: only what the mod calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Client setup; work queued with enqueueWork runs on the main thread once every listener has run. */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
    private record Work(Runnable work, CompletableFuture<Void> done) {}

    private final List<Work> queued = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        queued.add(new Work(work, done));
        return done;
    }

    /** How much work is queued and not yet run. */
    public int queuedWork() {
        return queued.size();
    }

    /** The loader calls this after posting: runs the queued work in order. */
    public void runEnqueuedWork() {
        while (!queued.isEmpty()) {
            Work next = queued.remove(0);
            try {
                next.work().run();
                next.done().complete(null);
            } catch (RuntimeException e) {
                next.done().completeExceptionally(e);
                throw e;
            }
        }
    }
}
