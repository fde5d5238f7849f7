package com.bravimex.smartassist.features.main.menu;

import android.content.Context;
import android.os.Build;

import com.bravimex.smartassist.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleMenuProvider extends MenuInfoParser {

  private List<AdInfo> menuItems = null;

  private static SimpleMenuProvider instance = null;

  public static synchronized SimpleMenuProvider getInstance() {
    if (instance == null) {
      instance = new SimpleMenuProvider();
    }
    return instance;
  }

  /**
   * Reloads on every call. The returned list is the shared instance that the next call clears and
   * refills.
   */
  public List<AdInfo> getMenuItems(Context context) {
    loadMenuItems(context);
    return menuItems;
  }

  /**
   * Synchronized so a concurrent clear cannot interleave with addAll.
   */
  public synchronized void loadMenuItems(Context context) {
    if (menuItems == null) {
      menuItems = new ArrayList<AdInfo>();
    } else {
      menuItems.clear();
    }

    List<AdInfo> list = null;
    if (Build.VERSION.SDK_INT >= 29) {
      list = parseMenu(context, R.array.array_mainmenu_P);
    } else {
      list = parseMenu(context, R.array.array_mainmenu_P);
    }

    menuItems.addAll(list);
  }

  /**
   * How running apps are stopped: 0 kills background processes, any other value force-stops them,
   * which needs the core app (its pre-install time is stored once present).
   */
  public static int getCleanMode(Context context) {
    return getPreInstallTime(context) == 0 ? 0 : 1;
  }
}
