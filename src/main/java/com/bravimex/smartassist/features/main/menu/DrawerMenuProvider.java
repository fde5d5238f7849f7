/*
 * Builds the drawer's item list from a string-array resource, chosen by whether a pre-install time
 * is stored. It then trims separator items and caches the result until checkLanguageChanged
 * reports true. getVisibleMenuItems additionally drops items with no component name or with an
 * event id in a fixed hidden set.
 */
package com.bravimex.smartassist.features.main.menu;

import android.app.ActivityManager;
import android.content.Context;

import com.bravimex.smartassist.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton providing the drawer menu items, with redundant separators and hidden entries filtered out.
 */
public class DrawerMenuProvider extends MenuInfoParser {

  private static DrawerMenuProvider instance = null;

  public static synchronized DrawerMenuProvider getInstance() {
    if (instance == null) {
      instance = new DrawerMenuProvider();
    }
    return instance;
  }

  private static Set<String> hiddenMenuIds = new HashSet<String>();

  static {
    hiddenMenuIds.add("ONE_TAP_OPTIMIZE");
    hiddenMenuIds.add("CELL_PHONE_COOLING");
    hiddenMenuIds.add("BLACK_LIST");
    hiddenMenuIds.add("SETTINGS");
    hiddenMenuIds.add("FEEDBACK");
    hiddenMenuIds.add("ABOUT");
  }

  private List<AdInfo> menuItems = null;

  public List<AdInfo> getMenuItems(Context context) {
    if (checkLanguageChanged(context)) {
      menuItems = null;
    }

    if (menuItems == null) {
      loadMenuItems(context);
    }
    return menuItems;
  }

  public void loadMenuItems(Context context) {
    menuItems = new ArrayList<AdInfo>();

    List<AdInfo> list = new ArrayList<AdInfo>();
    final boolean isMonkey = ActivityManager.isUserAMonkey();
    long preInstallTime = SimpleMenuProvider.getPreInstallTime(context);

    // A stored time of 0 keeps the plain array in parsed order; otherwise the array with core
    // entries is sorted by drawerMenuComparator.
    if (preInstallTime == 0) {
      list.addAll(parseMenu(context, R.array.array_main_drawer_menu));
    } else {
      list.addAll(parseMenu(context, R.array.array_main_drawer_menu_with_core));
      Collections.sort(list, drawerMenuComparator);
    }

    int size = list.size();
    // An enabled item with idResId 0 is a separator. Each item before the last is kept unless it
    // and its successor are both separators, so a run keeps only its last one. The FEEDBACK item
    // is skipped in monkey test runs.
    if (size > 1) {
      for (int i = 0; i < size - 1; i++) {
        AdInfo curr = list.get(i);
        AdInfo next = list.get(i + 1);
        // Filter out consecutive separator items
        if (!(curr.isEnabled() && curr.getIdResId() == 0 &&
            next.isEnabled() && next.getIdResId() == 0)) {
          if (isMonkey && "FEEDBACK".equals(curr.getEventId())) {
            continue;
          } else {
            menuItems.add(curr);
          }
        }
      }
    }
    // The last item is kept unless it is a separator; e.g. [S1, S2, A, S3] ends as [S2, A].
    if (size > 0) {
      AdInfo last = list.get(size - 1);
      // Filter out single trailing separator
      if (!(last.isEnabled() && last.getIdResId() == 0)) {
        menuItems.add(last);
      }
    }
  }

  /**
   * Returns a new list each call and leaves the cached list unchanged.
   */
  public List<AdInfo> getVisibleMenuItems(Context context) {
    List<AdInfo> itemList = getMenuItems(context);

    List<AdInfo> filteredList = new ArrayList<AdInfo>();

    for (AdInfo item : itemList) {
      if (item == null || item.getComponentName() == null) {
        continue;
      }

      if (hiddenMenuIds.contains(item.getEventId())) {
        continue;
      }

      filteredList.add(item);
    }

    return filteredList;
  }
}
