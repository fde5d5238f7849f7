/*
 * Keeps one shared list of the database rows whose state is 0, with the icon and label
 * PackageManager reports for each package. It mirrors FreezeAppCache but queries state 0.
 * getInstance creates the instance lazily, and loadUnfrozenApps clears and refills that same
 * instance rather than building a new one.
 */
package com.bravimex.smartassist.features.freezeapp.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.bravimex.smartassist.base.model.ResponseList;
import com.bravimex.smartassist.features.freezeapp.database.FreezeAppDao;

import java.util.List;

public class UnfreezeAppCache extends ResponseList<AppInfo> {
    private static UnfreezeAppCache instance;

    public static UnfreezeAppCache getInstance() {
        if (instance == null) {
            instance = new UnfreezeAppCache();
        }
        return instance;
    }

    /**
     * Nothing happens for a null context. Rows whose package lookup throws are left out via
     * continue, so entries for uninstalled packages drop from the list while staying in the
     * database. A null PackageInfo still adds the row, without an icon or label.
     */
    public void loadUnfrozenApps(Context context) {
        if (context != null) {
            UnfreezeAppCache.getInstance().clear();
            List<AppInfo> appList = FreezeAppDao.getInstance(context).getByState(0L);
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
                UnfreezeAppCache.getInstance().add(info);
            }
        }
    }

    @Override
    public void onResponse(String json) {

    }
}
