// Stand-in for Minecraft's SynchedEntityData: only what the mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import net.minecraft.world.entity.Entity;

/** An entity's keyed data slots; a changed value is marked dirty and reported to the entity. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Item<?>> items = new TreeMap<>();
    private boolean dirty;

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** A new slot id for owner, after the ids its superclasses already use. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(owner)) {
            id = LAST_ID.get(owner) + 1;
        } else {
            int last = -1;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) {
                    last = LAST_ID.get(c);
                    break;
                }
            }
            id = last + 1;
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big: " + id);
        LAST_ID.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (items.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
        items.put(key.id(), new Item<>(key, value));
    }

    @SuppressWarnings("unchecked")
    private <T> Item<T> item(EntityDataAccessor<T> key) {
        Item<?> item = items.get(key.id());
        if (item == null) throw new IllegalArgumentException("Unknown data slot " + key.id() + " for " + entity);
        return (Item<T>) item;
    }

    public <T> T m_135370_(EntityDataAccessor<T> key) {
        return item(key).value;
    }

    /** Stores value; when it differs, marks the slot dirty and tells the entity. */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        Item<T> item = item(key);
        if (Objects.equals(item.value, value)) return;
        item.value = value;
        item.dirty = true;
        dirty = true;
        entity.m_7350_(key);
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Copies every slot's value into other (the client's mirror of this entity); clears the dirty marks. */
    public void copyTo(SynchedEntityData other) {
        for (Item<?> item : items.values()) copyItem(item, other);
        for (Item<?> item : items.values()) item.dirty = false;
        dirty = false;
    }

    private static <T> void copyItem(Item<T> item, SynchedEntityData other) {
        T value = item.key.serializer().copy(item.value);
        if (other.items.containsKey(item.key.id())) other.m_135381_(item.key, value);
        else other.m_135372_(item.key, value);
    }

    private static final class Item<T> {
        final EntityDataAccessor<T> key;
        T value;
        boolean dirty;

        Item(EntityDataAccessor<T> key, T value) {
            this.key = key;
            this.value = value;
        }
    }
}
