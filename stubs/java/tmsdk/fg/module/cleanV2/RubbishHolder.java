/*
 * Stand-in for the tmsdk security SDK (not served by any registry): the result of a scan, split
 * by kind. Map keys are the entity's first path.
 */
package tmsdk.fg.module.cleanV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RubbishHolder {
    private final Map<String, RubbishEntity> systemRubbishes = new HashMap<String, RubbishEntity>();
    private final List<RubbishEntity> apkRubbishes = new ArrayList<RubbishEntity>();
    private final Map<String, RubbishEntity> installRubbishes = new HashMap<String, RubbishEntity>();
    private final Map<String, RubbishEntity> unInstallRubbishes = new HashMap<String, RubbishEntity>();

    public RubbishHolder() {
    }

    public synchronized void addRubbish(RubbishEntity entity) {
        String key = entity.getRubbishKey().get(0);
        if (entity.type == RubbishEntity.TYPE_APK) {
            apkRubbishes.add(entity);
        } else if (entity.type == RubbishEntity.TYPE_INSTALLED) {
            installRubbishes.put(key, entity);
        } else if (entity.type == RubbishEntity.TYPE_UNINSTALLED) {
            unInstallRubbishes.put(key, entity);
        } else {
            systemRubbishes.put(key, entity);
        }
    }

    /** Every entity of the holder, in no set order. */
    synchronized List<RubbishEntity> all() {
        List<RubbishEntity> all = new ArrayList<RubbishEntity>(systemRubbishes.values());
        all.addAll(apkRubbishes);
        all.addAll(installRubbishes.values());
        all.addAll(unInstallRubbishes.values());
        return all;
    }

    public long getAllRubbishFileSize() {
        return sum(0);
    }

    public long getSelectedRubbishFileSize() {
        return sum(1);
    }

    public long getSuggetRubbishFileSize() {
        return sum(2);
    }

    /** mode 0: all, 1: status 1, 2: suggested. */
    private long sum(int mode) {
        long total = 0;
        for (RubbishEntity e : all()) {
            if (mode == 0 || (mode == 1 && e.getStatus() == 1) || (mode == 2 && e.isSuggest())) {
                total += e.getSize();
            }
        }
        return total;
    }

    public Map<String, RubbishEntity> getmSystemRubbishes() {
        return systemRubbishes;
    }

    public List<RubbishEntity> getmApkRubbishes() {
        return apkRubbishes;
    }

    public Map<String, RubbishEntity> getmInstallRubbishes() {
        return installRubbishes;
    }

    public Map<String, RubbishEntity> getmUnInstallRubbishes() {
        return unInstallRubbishes;
    }
}
