/*
 * Stand-in for the tmsdk security SDK (not served by any registry): one piece of junk found by a
 * scan, with the paths it covers. Its status starts as its suggestion (1 = to clean).
 */
package tmsdk.fg.module.cleanV2;

import java.util.ArrayList;
import java.util.List;

public class RubbishEntity implements Cloneable {
    static final int TYPE_SYSTEM = 0;
    static final int TYPE_APK = 1;
    static final int TYPE_INSTALLED = 2;
    static final int TYPE_UNINSTALLED = 3;

    final int type;
    private List<String> paths;
    private final long size;
    private final boolean suggest;
    private final String description;
    private final String appName;
    private final String packageName;
    private int status;

    RubbishEntity(int type, List<String> paths, long size, boolean suggest, String description,
                  String appName, String packageName) {
        this.type = type;
        this.paths = paths;
        this.size = size;
        this.suggest = suggest;
        this.description = description;
        this.appName = appName;
        this.packageName = packageName;
        this.status = suggest ? 1 : 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        RubbishEntity copy = (RubbishEntity) super.clone();
        copy.paths = new ArrayList<String>(paths);
        return copy;
    }

    public boolean isSuggest() {
        return suggest;
    }

    public long getSize() {
        return size;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getRubbishKey() {
        return paths;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
