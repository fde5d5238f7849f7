/*
 * Stand-in for the tmsdk security SDK (not served by any registry): hands out one instance of each
 * manager class (the stand-in managers have public no-argument constructors).
 */
package tmsdk.fg.creator;

import java.util.HashMap;
import java.util.Map;

public final class ManagerCreatorF {
    private static final Map<Class<?>, Object> MANAGERS = new HashMap<Class<?>, Object>();

    private ManagerCreatorF() {
    }

    public static synchronized <T> T getManager(Class<T> type) {
        Object manager = MANAGERS.get(type);
        if (manager == null) {
            try {
                manager = type.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no manager " + type.getName(), e);
            }
            MANAGERS.put(type, manager);
        }
        return type.cast(manager);
    }
}
