// Stand-in for Paper's PersistentDataContainer: tagged values by key, kept in memory.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        values.put(key, value);
    }

    // A missing key, or a value of another type, gives null.
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        Object value = values.get(key);
        return type.type().isInstance(value) ? type.type().cast(value) : null;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
