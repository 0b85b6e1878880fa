package io.github.obvitix.narin.router;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * Values provided to a request,
 * kept by the request's UUID until
 * it is answered
 *
 */
public class Context {

    /**
     * Static, so it is shared by every router in the JVM. Keys are per-request UUIDs, so
     * concurrent requests never see each other's values.
     */
    private static final Map<UUID, List<Object>> values = new ConcurrentHashMap<>();

    /**
     * Provides a value to the request
     *
     * @param uuid the request's UUID
     * @param value the value to provide
     */
    public static void put(UUID uuid, Object value) {
        // The copy-on-write list lets get() iterate while another thread adds. Values keep the
        // order they were provided in.
        values.computeIfAbsent(uuid, key -> new CopyOnWriteArrayList<>()).add(value);
    }

    /**
     * @param uuid the request's UUID
     * @param classType the class of the value
     * @return the value of that class provided
     * to the request, or null
     */
    public static Object get(UUID uuid, Class<?> classType) {
        for (Object value: values.getOrDefault(uuid, List.of())) {
            // The first value that is an instance wins, subclasses included. A later value of the
            // same class is never returned.
            if (classType.isInstance(value)) return value;
        }
        return null;
    }

    /**
     * Drops the values of an answered request
     *
     * @param uuid the request's UUID
     */
    public static void remove(UUID uuid) {
        // Router.route calls this in its finally block, so values never outlive the request.
        values.remove(uuid);
    }

}
