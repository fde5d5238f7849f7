/*
 * Stand-in for the tmsdk security SDK (not served by any registry): the common-module factory,
 * sharing ManagerCreatorF's single instance of each manager.
 */
package tmsdk.common.creator;

import tmsdk.fg.creator.ManagerCreatorF;

public final class ManagerCreatorC {
    private ManagerCreatorC() {
    }

    public static <T> T getManager(Class<T> type) {
        return ManagerCreatorF.getManager(type);
    }
}
