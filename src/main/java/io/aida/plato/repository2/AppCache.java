/*
 * Holds App objects in one process-wide map keyed by string, reached through a lazily created
 * shared instance.
 */
package io.aida.plato.repository2;

import io.aida.plato.model.App;

import java.util.HashMap;
import java.util.Map;

public class AppCache {
    public static String cacheVersion = "1";

    private static AppCache instance;
    private static final Object lock = new Object();
    private Map<String, Object> entries = new HashMap<>();

    /**
     * Creates the instance on the first call; the second null check inside the lock stops two
     * racing callers from each creating one.
     */
    public static AppCache getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (lock) {
            instance = instance == null ? new AppCache() : instance;
        }
        return instance;
    }

    public void put(String key, App app) {
        // Null apps are dropped, so a null from get always means there is no entry for that key.
        if (app != null) {
            entries.put(key, app);
        }
    }

    public Object get(String key) {
        return entries.get(key);
    }
}
