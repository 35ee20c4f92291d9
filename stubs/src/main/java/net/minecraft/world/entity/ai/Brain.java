// Stand-in for Minecraft's Brain: only what the mod calls.
package net.minecraft.world.entity.ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/** Memory-driven behaviour: remembered values (some with a time to live) and the behaviours running. */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> values = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiries = new HashMap<>();
    private final List<BehaviorControl<? super E>> running = new ArrayList<>();

    public List<BehaviorControl<? super E>> m_21956_() {
        return running;
    }

    public void start(BehaviorControl<? super E> behavior) {
        if (!running.contains(behavior)) running.add(behavior);
    }

    public boolean m_21876_(MemoryModuleType<?> type, MemoryStatus status) {
        boolean present = values.containsKey(type);
        return status == MemoryStatus.VALUE_PRESENT ? present : !present;
    }

    /** Remembers the value for ttl ticks. */
    public <U> void m_21882_(MemoryModuleType<U> type, U value, long ttl) {
        values.put(type, value);
        expiries.put(type, ttl);
    }

    /** Ticks left before the memory is forgotten (Long.MAX_VALUE when it never expires, 0 when absent). */
    public long m_147341_(MemoryModuleType<?> type) {
        if (!values.containsKey(type)) return 0L;
        return expiries.getOrDefault(type, Long.MAX_VALUE);
    }

    /** One tick of memory: each time to live counts down and ends its memory at zero. */
    public void tick() {
        for (MemoryModuleType<?> type : List.copyOf(expiries.keySet())) {
            long left = expiries.get(type) - 1;
            if (left <= 0) {
                expiries.remove(type);
                values.remove(type);
            } else expiries.put(type, left);
        }
    }
}
