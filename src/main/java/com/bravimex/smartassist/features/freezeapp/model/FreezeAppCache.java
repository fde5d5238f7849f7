/*
 * Keeps one shared list of the database rows whose state is 1, each given the icon and label that
 * PackageManager reports for its package. getInstance creates the instance on its first call.
 * loadFrozenApps then clears and refills that shared instance, so callers read the list after the
 * load.
 */
package com.bravimex.smartassist.features.freezeapp.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.bravimex.smartassist.base.model.ResponseList;
import com.bravimex.smartassist.features.freezeapp.database.FreezeAppDao;

import java.util.List;

public class FreezeAppCache extends ResponseList<AppInfo> {
    private static FreezeAppCache instance;

    public static FreezeAppCache getInstance() {
        if (null == instance) {
            instance = new FreezeAppCache();
        }
        return instance;
    }

    /**
     * A null context leaves the list as it was. A row whose package lookup throws, for example
     * because the package is no longer installed, is skipped. A lookup that returns null still
     * adds the row, but without an icon or label.
     */
    public void loadFrozenApps(Context context) {
        if (context != null) {
            FreezeAppCache.getInstance().clear();
            List<AppInfo> appList = FreezeAppDao.getInstance(context).getByState(1L);
            final PackageManager pm = context.getPackageManager();
            for (AppInfo info : appList) {
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(info.getPackageName(),
                            PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null) {
                        Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
                        info.setIcon(icon);
                        String label = packageInfo.applicationInfo.loadLabel(pm).toString();
                        info.setLabel(label);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                FreezeAppCache.getInstance().add(info);
            }
        }
    }

    @Override
    public void onResponse(String json) {

    }

}
