/*
 * Stores per-app upgrade state in a local SQLite table and merges it with server upgrade lists
 * into UpgradeInfo2 beans for the UI layer. A server entry goes through buildValues on first sight
 * (insert), or through update or updateSingle when a row already exists. Each of these picks a
 * status code and rewrites the row keyed by app_key, while toValues and cursorToItem map bean
 * fields to and from the same columns. syncStatuses drives the merge against the map from
 * queryAll, and correctStatus re-checks statuses against download, install and installed-package
 * state. A single shared instance holds the helper, an open database handle and the application
 * context, and every public instance method except correctStatus is synchronized on it.
 */
package com.bravimex.smartassist.features.upgrade.core.data;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.upgrade.core.config.InstalledAppScanner;
import com.bravimex.smartassist.features.upgrade.core.download.DownloadManager;
import com.bravimex.smartassist.features.upgrade.core.install.InstallManager;
import com.bravimex.smartassist.features.upgrade.core.locale.LocalizedTextResolver;
import com.bravimex.smartassist.features.upgrade.core.data.cache.BitmapCache;
import com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2;
import com.bravimex.smartassist.features.upgrade.util.AppInfo;
import com.bravimex.smartassist.features.upgrade.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppUpdateHelper {

  /**
   * Projection for queryByKey and queryAll; it omits _id. cursorToItem looks up each of these
   * names, so a new column must be added here, in onCreate, in migrate and in all three field
   * mappers together.
   */
  private static String[] COLUMNS =
      {
          "app_key", "app_status",
          "app_name", "package_name",
          "activity_name", "apk_size",
          "download_size", "version_name",
          "version_code",
          "origin_version_name",
          "origin_version_code",
          "download_url", "update_time",
          "need_restart",
          "file_md5", "icon_url",
          "recommend"
      };

  /**
   * Volatile, but creation is guarded by the synchronized getInstance, so two racing first callers
   * still get one instance.
   */
  private static volatile AppUpdateHelper instance = null;

  private DbHelper dbHelper;
  /**
   * Opened once in the constructor and used only by queryByKey, deleteByKey, deleteAll and
   * queryAll; the write paths call dbHelper.getWritableDatabase() on each call instead.
   */
  private SQLiteDatabase database;
  private Context appContext;

  private AppUpdateHelper(Context context) {
    // Only the application context is kept, so the long-lived singleton does not hold on to an
    // Activity passed in by the first caller.
    appContext = context.getApplicationContext();
    dbHelper = new DbHelper(appContext);
    // When ActivityManager reports a monkey test run, the shared handle stays null, and the
    // methods that read it return null or do nothing.
    if (!ActivityManager.isUserAMonkey()) {
      database = dbHelper.getWritableDatabase();
    }
  }

  /**
   * Opens the "app_status" database at schema version 3; onCreate builds the full version 3 table,
   * and onUpgrade adds the later columns to older files.
   */
  private static class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
      super(context, "app_status", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
      database.execSQL("CREATE table status_table ( _id integer primary key autoincrement, app_key TEXT, app_status INTEGER, app_name TEXT, package_name TEXT, activity_name TEXT, apk_size LONG, download_size LONG, version_name TEXT, version_code INTEGER, origin_version_name TEXT, origin_version_code INTEGER, download_url TEXT, update_time TEXT, need_restart TEXT, file_md5 TEXT, icon_url TEXT, recommend INTEGER DEFAULT 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      migrate(database, oldVersion, newVersion);
    }

    /**
     * Each version pair runs its own full list of ALTER statements, so 1 to 3 repeats the 1 to 2
     * and 2 to 3 columns in one branch rather than chaining; any other pair runs no statement.
     */
    private void migrate(SQLiteDatabase database, int oldVersion, int newVersion) {
      if (oldVersion == 2 && newVersion == 3) {
        database.execSQL("ALTER TABLE status_table ADD origin_version_name TEXT ");
        database.execSQL("ALTER TABLE status_table ADD origin_version_code INTEGER ");
        database.execSQL("ALTER TABLE status_table ADD icon_url TEXT ");
        database.execSQL("ALTER TABLE status_table ADD recommend INTEGER DEFAULT 0 ");
      }
      if (oldVersion == 1 && newVersion == 2) {
        database.execSQL("ALTER TABLE status_table ADD need_restart TEXT  DEFAULT N");
        database.execSQL("ALTER TABLE status_table ADD file_md5 TEXT ");
      }
      if (oldVersion == 1 && newVersion == 3) {
        database.execSQL("ALTER TABLE status_table ADD need_restart TEXT  DEFAULT N");
        database.execSQL("ALTER TABLE status_table ADD file_md5 TEXT ");
        database.execSQL("ALTER TABLE status_table ADD origin_version_name TEXT ");
        database.execSQL("ALTER TABLE status_table ADD origin_version_code INTEGER ");
        database.execSQL("ALTER TABLE status_table ADD icon_url TEXT ");
        database.execSQL("ALTER TABLE status_table ADD recommend INTEGER DEFAULT 0 ");
      }
    }
  }

  /**
   * The context is only used on the first call; later calls return the existing instance whatever
   * context they pass.
   */
  public static synchronized AppUpdateHelper getInstance(Context context) {
    if (instance == null) {
      instance = new AppUpdateHelper(context);
    }
    return instance;
  }

  /**
   * Fills a row and the given bean side by side from one server entry, using the same
   * column-to-field pairing as toValues, e.g. app_key/title, app_status/versionCode,
   * version_code/fileSize, download_url/localPath, file_md5/releaseDate.
   */
  private ContentValues buildValues(com.bravimex.smartassist.features.upgrade.core.model.UpgradeInfo2 info, UpgradeInfo2 ui) {
    ContentValues values = new ContentValues();
    String appKey = info.getAppInfo().getAppKey();
    values.put("app_key", appKey);
    ui.setTitle(appKey);
    String appName = info.getAppInfo().getLabel();
    values.put("app_name", appName);
    ui.setDescription(appName);
    String appPkg = info.getAppInfo().getPackageName();
    values.put("package_name", appPkg);
    ui.setUrl(appPkg);
    String appAct = info.getAppInfo().getLaunchActivity();
    values.put("activity_name", appAct);
    ui.setMd5(appAct);
    long fileSize = info.getSize();
    values.put("apk_size", fileSize);
    ui.setDownloadedBytes(fileSize);
    // Several server fields land in columns with unrelated names here; whatever pairing is used
    // must match toValues and cursorToItem exactly, or a write followed by a read moves values
    // into other fields.
    String fileDownloadUrl = info.getMd5();
    values.put("download_url", fileDownloadUrl);
    ui.setLocalPath(fileDownloadUrl);
    String fileUpdateTime = info.getTitle();
    values.put("update_time", fileUpdateTime);
    ui.setChecksum(fileUpdateTime);
    boolean needRestart = info.isForced();
    if (needRestart) {
      values.put("need_restart", "Y");
    } else {
      values.put("need_restart", "N");
    }
    ui.setForced(needRestart);
    String fileMd5 = info.getDescription();
    values.put("file_md5", fileMd5);
    ui.setReleaseDate(fileMd5);
    // Status 2 is chosen when the entry is not auto-install or has no positive size, with versions
    // from the installed app info; otherwise status 1, with the localized name from
    // info.getParams() or, if empty, the app info version name.
    if (!info.isAutoInstall() || info.getSize() <= 0) {
      values.put("app_status", 2);
      ui.setVersionCode(2);
      String appVersion = info.getAppInfo().getVersionName();
      values.put("version_name", appVersion);
      ui.setFilePath(appVersion);
      int appVersionCode = info.getAppInfo().getVersionCode();
      values.put("version_code", appVersionCode);
      ui.setFileSize(appVersionCode);
    } else {
      values.put("app_status", 1);
      ui.setVersionCode(1);
      String extVersionName =
          LocalizedTextResolver.getInstance().getLocalizedText(info.getParams());
      if (StringUtils.isEmpty(extVersionName)) {
        extVersionName = info.getAppInfo().getVersionName();
      }
      values.put("version_name", extVersionName);
      ui.setFilePath(extVersionName);
      // The server version code arrives as the string info.getVersionName(), e.g. "12" gives
      // version_code 12; an empty string falls back to the app info version code.
      String extVersionCode = info.getVersionName();
      if (StringUtils.isEmpty(extVersionCode)) {
        extVersionCode = String.valueOf(info.getAppInfo().getVersionCode());
      }
      try {
        int versionCode = Integer.parseInt(extVersionCode);
        values.put("version_code", versionCode);
        ui.setFileSize(versionCode);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    String appOrigVerName = info.getAppInfo().getVersionName();
    values.put("origin_version_name", appOrigVerName);
    ui.setChangelog(appOrigVerName);
    int appOrigVerCode = info.getAppInfo().getVersionCode();
    ui.setStatus(appOrigVerCode);
    values.put("origin_version_code", appOrigVerCode);
    // Overwrites the earlier setDownloadedBytes(fileSize): the bean ends with the app info apk
    // size while the apk_size column keeps info.getSize().
    ui.setDownloadedBytes(info.getAppInfo().getApkSize());

    String appIconUrl = info.getFilePath();
    ui.setExtra(appIconUrl);
    values.put("icon_url", appIconUrl);
    int recommend = info.getVersionCode();
    ui.setRetryCount(recommend);
    values.put("recommend", recommend);
    return values;
  }

  /**
   * Inverse of cursorToItem: writes every bean field back to its column, including download_size
   * from totalBytes, which buildValues never sets. need_restart is stored as "Y" or "N".
   */
  private ContentValues toValues(UpgradeInfo2 ui) {
    ContentValues values = new ContentValues();
    values.put("app_key", ui.getTitle());
    values.put("app_status", ui.getVersionCode());
    values.put("app_name", ui.getDescription());
    values.put("package_name", ui.getUrl());
    values.put("activity_name", ui.getMd5());
    values.put("apk_size", ui.getDownloadedBytes());
    values.put("download_size", ui.getTotalBytes());
    values.put("version_name", ui.getFilePath());
    values.put("version_code", ui.getFileSize());
    values.put("origin_version_name", ui.getChangelog());
    values.put("origin_version_code", ui.getStatus());
    values.put("download_url", ui.getLocalPath());
    values.put("update_time", ui.getChecksum());
    if (ui.isForced()) {
      values.put("need_restart", "Y");
    } else {
      values.put("need_restart", "N");
    }
    values.put("file_md5", ui.getReleaseDate());
    values.put("icon_url", ui.getExtra());
    values.put("recommend", ui.getRetryCount());
    return values;
  }

  /**
   * Merges the server upgrade list with the locally stored statuses and stores the result.
   *
   * @param info             - server upgrade response
   * @param uiBeans          - receives the resulting items, may be null
   * @param localStatus      - stored statuses keyed by app key
   * @param upgradeInfoNames - receives the names of the items whose status is not 2
   * @param context          - caller context
   * @return the number of items whose status is not 2, or -1 if there is nothing to merge
   */
  public synchronized int syncStatuses(com.bravimex.smartassist.features.upgrade.core.model.AppListBean info, List<UpgradeInfo2> uiBeans,
      Map<String, UpgradeInfo2> localStatus, StringBuilder upgradeInfoNames,
      Context context) {
    // Counts items whose final status is not 2. With no local rows, each server child is inserted
    // directly; insert returns null for a null child or one without app info, which is then
    // skipped.
    int count = 0;
    context.getPackageManager();
    if (info != null && info.getChildren() != null && info.getChildren().size() >= 1) {
      List<String> serverAppKeys = new ArrayList<String>();
      for (com.bravimex.smartassist.features.upgrade.core.model.UpgradeInfo2 childInfo : info.getChildren()) {
        if (localStatus == null || localStatus.size() <= 0) {
          UpgradeInfo2 uiBean = insert(childInfo);
          if (uiBean != null) {
            if (uiBeans != null) {
              uiBeans.add(uiBean);
            }
            if (uiBean.getVersionCode() != 2) {
              count++;
              if (null != upgradeInfoNames) {
                if (upgradeInfoNames.length() < 1) {
                  upgradeInfoNames.append(childInfo.getAppInfo().getLabel());
                } else {
                  upgradeInfoNames.append(", ")
                      .append(childInfo.getAppInfo().getLabel());
                }
              }
            }
          }
          continue;
        }
        if (childInfo != null) {

          if (childInfo.getAppInfo() != null) {
            // A server key missing from the local map is inserted as new; an existing one is
            // merged through update, which also rewrites its row.
            String appKey = childInfo.getAppInfo().getAppKey();
            UpgradeInfo2 uiBean = localStatus.get(appKey);
            if (uiBean == null) {
              uiBean = insert(childInfo);
              if (uiBean != null) {
                if (uiBeans != null) {
                  uiBeans.add(uiBean);
                }
                if (uiBean.getVersionCode() != 2) {
                  count++;
                  if (null != upgradeInfoNames) {
                    if (upgradeInfoNames.length() < 1) {
                      upgradeInfoNames.append(childInfo.getAppInfo().getLabel());
                    } else {
                      upgradeInfoNames.append(", ")
                          .append(childInfo.getAppInfo().getLabel());
                    }
                  }
                }
              }
            } else {
              // Only keys already stored are collected, so the cleanup below keeps updated rows
              // and deletes local rows absent from the server list. E.g. server {A, B} with local
              // {B, C}: A inserted, B updated, C deleted.
              serverAppKeys.add(appKey);
              uiBean = update(childInfo, uiBean);
              if (uiBean != null) {
                if (uiBeans != null) {
                  uiBeans.add(uiBean);
                }
                if (uiBean.getVersionCode() != 2) {
                  count++;
                  if (null != upgradeInfoNames) {
                    if (upgradeInfoNames.length() < 1) {
                      upgradeInfoNames.append(childInfo.getAppInfo().getLabel());
                    } else {
                      upgradeInfoNames.append(", ")
                          .append(childInfo.getAppInfo().getLabel());
                    }
                  }
                }
              }
            }
          }
        }
      }

      if (localStatus != null && localStatus.size() > 0) {
        Set<String> allKeys = localStatus.keySet();
        for (String appKey : allKeys) {
          if (!serverAppKeys.contains(appKey)) {
            deleteByKey(appKey);
          }
        }
      }
    } else {
      // With no server children, stored rows are kept and only re-checked; nothing is inserted or
      // deleted.
      if (localStatus != null && localStatus.size() > 0) {
        Set<String> allKeys = localStatus.keySet();
        if (allKeys != null) {
          for (String appKey : allKeys) {
            UpgradeInfo2 uiBean = localStatus.get(appKey);
            if (uiBean != null) {
              // syncDb is true here, so a status changed by correctStatus is also written back to
              // the table.
              correctStatus(uiBean, true);
              if (uiBean.getVersionCode() != 2) {
                count++;
                if (null != upgradeInfoNames) {
                  if (upgradeInfoNames.length() < 1) {
                    // The name appended is the stored app_name; the installed label read below
                    // replaces the description only afterwards, so it is not reflected in
                    // upgradeInfoNames.
                    upgradeInfoNames.append(uiBean.getDescription());
                  } else {
                    upgradeInfoNames.append(", ").append(uiBean.getDescription());
                  }
                }
              }
              // The icon comes from the installed package first, then from the bitmap cache under
              // ApkStorage.toPngName(appKey); if neither exists the bean keeps whatever icon it
              // had.
              Drawable d =
                  InstalledAppScanner.getInstance().getAppIcon(uiBean.getUrl(), context);
              if (d != null) {
                uiBean.setIcon(d);
              } else {
                Bitmap bm = BitmapCache.getInstance(appContext)
                    .get(ApkStorage.toPngName(appKey));
                if (bm != null) {
                  uiBean.setIcon(new BitmapDrawable(appContext.getResources(), bm));
                }
              }
              String alias =
                  InstalledAppScanner.getInstance().getAppLabel(uiBean.getUrl(), context);
              if (!StringUtils.isEmpty(alias)) {
                uiBean.setDescription(alias);
              }
              if (uiBeans != null) {
                uiBeans.add(uiBean);
              }
            }
          }
        }
      } else {
        // -1 separates "nothing on the server and nothing stored" from a result of zero pending
        // items.
        count = -1;
      }

    }
    return count;
  }

  /**
   * Returns a bean even when the write fails: if the SQLiteException comes from buildValues or the
   * insert, the bean is already filled; if it comes from opening the database, the bean is
   * returned empty.
   */
  public synchronized UpgradeInfo2 insert(com.bravimex.smartassist.features.upgrade.core.model.UpgradeInfo2 info) {
    if (info == null || info.getAppInfo() == null) {
      return null;
    }
    UpgradeInfo2 uiBean = new UpgradeInfo2();
    SQLiteDatabase database = null;
    try {
      database = dbHelper.getWritableDatabase();
      database.beginTransaction();
      ContentValues values = buildValues(info, uiBean);
      database.insert("status_table", null, values);
      database.setTransactionSuccessful();
    } catch (SQLiteException e) {
      LogUtil.logDebug("AppUpdateHelper", "insertData exception =" + e.toString());
    } finally {
      if (database != null) {
        // Ending without setTransactionSuccessful rolls the insert back, so a failed write leaves
        // no partial row.
        database.endTransaction();
      }
    }
    return uiBean;
  }

  /**
   * Merges a server entry into an existing bean, decides whether a new download is offered (status
   * 1), then applies common fields, runs correctStatus in memory only and writes the row keyed by
   * the bean's title.
   */
  public synchronized UpgradeInfo2 update(com.bravimex.smartassist.features.upgrade.core.model.UpgradeInfo2 info,
      UpgradeInfo2 uiBean) {
    if (info == null || uiBean == null || info.getAppInfo() == null) {
      return null;
    }
    boolean enableUpdate = false;
    int versionCode = -1;
    // Not auto-install: status is forced to 2 and versions are taken from the installed app info.
    if (!info.isAutoInstall()) {
      uiBean.setFileSize(info.getAppInfo().getVersionCode());
      uiBean.setFilePath(info.getAppInfo().getVersionName());
      uiBean.setVersionCode(2);
      uiBean.setDescription(info.getAppInfo().getLabel());
      uiBean.setDownloadedBytes(info.getAppInfo().getApkSize());
      uiBean.setUrl(info.getAppInfo().getPackageName());
      uiBean.setMd5(info.getAppInfo().getLaunchActivity());
    } else {
      // versionCode stays -1 when the string is empty or not numeric.
      if (!StringUtils.isEmpty(info.getVersionName())) {
        try {
          versionCode = Integer.parseInt(info.getVersionName());
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
      // For a stored status 2, the server code is compared with the installed version, not with
      // the stored version_code; e.g. installed 5, server "7", size 3000 offers the update.
      if (uiBean.getVersionCode() == 2) {
        if (versionCode > info.getAppInfo().getVersionCode() && info.getSize() > 0) {
          enableUpdate = true;
        }
      } else {
        // Otherwise it is compared with the stored fileSize: higher needs a positive size; equal
        // needs either a positive size with under 1024 stored bytes, or a changed non-empty
        // file_md5 or download_url value.
        if (versionCode > uiBean.getFileSize() && info.getSize() > 0) {
          enableUpdate = true;
        } else if (versionCode == uiBean.getFileSize()) {
          if (info.getSize() > 0 && uiBean.getDownloadedBytes() < 1024l) {
            enableUpdate = true;
          } else if (!StringUtils.isEmpty(uiBean.getReleaseDate())
              && !StringUtils.isEmpty(info.getDescription()) && !uiBean.getReleaseDate()
              .equals(info.getDescription())) {
            enableUpdate = true;
          } else if (!StringUtils.isEmpty(uiBean.getLocalPath())
              && !StringUtils.isEmpty(info.getMd5()) && !uiBean.getLocalPath()
              .equals(info.getMd5())) {
            enableUpdate = true;
          }
        } else if (versionCode < uiBean.getFileSize()) {
          enableUpdate = true;
        }
      }
      if (enableUpdate) {
        // Offering resets totalBytes to 0, so download progress for the previous file is dropped.
        uiBean.setVersionCode(1);
        uiBean.setDownloadedBytes(info.getSize());
        uiBean.setLocalPath(info.getMd5());
        uiBean.setReleaseDate(info.getDescription());
        uiBean.setFileSize(versionCode);
        String extVersionName =
            LocalizedTextResolver.getInstance().getLocalizedText(info.getParams());
        if (StringUtils.isEmpty(extVersionName)) {
          extVersionName = info.getAppInfo().getVersionName();
        }
        uiBean.setFilePath(extVersionName);
        uiBean.setDescription(info.getAppInfo().getLabel());
        uiBean.setDownloadedBytes(info.getAppInfo().getApkSize());
        uiBean.setUrl(info.getAppInfo().getPackageName());
        uiBean.setMd5(info.getAppInfo().getLaunchActivity());
        uiBean.setTotalBytes(0);
      }
      uiBean.setChecksum(info.getTitle());
      uiBean.setForced(info.isForced());
    }
    // Runs for both branches and overwrites the downloadedBytes set above with the app info apk
    // size.
    uiBean.setDownloadedBytes(info.getAppInfo().getApkSize());
    String extVersion = LocalizedTextResolver.getInstance().getLocalizedText(info.getParams());
    if (!StringUtils.isEmpty(extVersion) && info.isAutoInstall()) {
      uiBean.setFilePath(extVersion);
    }
    uiBean.setDescription(info.getAppInfo().getLabel());
    uiBean.setChangelog(info.getAppInfo().getVersionName());
    uiBean.setStatus(info.getAppInfo().getVersionCode());
    uiBean.setExtra(info.getFilePath());
    uiBean.setRetryCount(info.getVersionCode());
    // syncDb false: the corrected status is kept only in memory and is persisted by the update
    // just below.
    correctStatus(uiBean, false);
    SQLiteDatabase database = null;
    try {
      database = dbHelper.getWritableDatabase();
      database.beginTransaction();
      ContentValues values = toValues(uiBean);
      database.update("status_table", values,
          "app_key=?", new String[] { uiBean.getTitle() });
      database.setTransactionSuccessful();
    } catch (SQLiteException e) {
      LogUtil.logDebug("AppUpdateHelper", "updateData exception =" + e.toString());
    } finally {
      if (database != null) {
        database.endTransaction();
      }
    }
    return uiBean;
  }

  /**
   * Only acts when DownloadManager has no task for the key. Statuses 3, 7 and 11 become 6; status
   * 4 becomes 1 with no downloaded bytes and 6 otherwise; status 5 is checked against the
   * installed version.
   */
  public void correctStatus(UpgradeInfo2 uiBean, boolean syncDb) {
    int status = uiBean.getVersionCode();
    if (DownloadManager.getInstance().getTask(uiBean.getTitle()) == null) {
      if (status == 3) {
        uiBean.setVersionCode(6);
      } else if (status == 4) {
        if (uiBean.getTotalBytes() <= 0) {
          uiBean.setVersionCode(1);
        } else {
          uiBean.setVersionCode(6);
        }
      } else if (status == 7) {
        uiBean.setVersionCode(6);
      } else if (status == 11) {
        uiBean.setVersionCode(6);
      } else if (status == 5) {
        String pkg = uiBean.getUrl();
        // For this app's own package, nothing changes while an install for the key is pending;
        // otherwise its version code (0 if null) at or above the stored fileSize gives 2, below it
        // gives 10.
        if (appContext.getPackageName().equals(pkg)) { // self update
          String key = InstallManager.getKey(uiBean);
          boolean isPending = InstallManager.getInstance().isPending(key);
          if (!isPending) {
            try {
              int selfCode =
                  AppInfo.getVersionCode(appContext) == null ? 0 : Integer.parseInt(
                      AppInfo.getVersionCode(appContext));
              if (selfCode >= uiBean.getFileSize()) {
                uiBean.setVersionCode(2);
              } else {
                uiBean.setVersionCode(10);
              }
            } catch (NumberFormatException e) {
              // A non-numeric self version code leaves the status at 5.
              e.printStackTrace();
            }
          }
        } else { // normal app update
          PackageInfo pkgInfo =
              InstalledAppScanner.getInstance().getPackageInfo(uiBean.getUrl(), appContext);
          // For another package, status 2 is set only when it is installed with versionCode at or
          // above the stored fileSize; if it is not installed, status 5 stays.
          if (pkgInfo != null) {
            if (uiBean.getFileSize() <= pkgInfo.versionCode) {
              uiBean.setVersionCode(2);
            }
          }
        }
      }

      // Written only when the status really changed and the caller asked for it.
      if (status != uiBean.getVersionCode() && syncDb) {
        SQLiteDatabase database = null;
        try {
          database = dbHelper.getWritableDatabase();
          database.beginTransaction();
          ContentValues values = toValues(uiBean);
          database.update("status_table", values,
              "app_key=?",
              new String[] { uiBean.getTitle() });
          database.setTransactionSuccessful();
        } catch (SQLiteException e) {
          LogUtil.logDebug("AppUpdateHelper", "correctStatus exception =" + e.toString());
        } finally {
          if (database != null) {
            database.endTransaction();
          }
        }
      }
    }
  }

  /**
   * Lighter variant of update: no status-2 comparison, no lower-version case and no correctStatus
   * call, and origin version, icon and recommend fields are left as they are.
   */
  public synchronized UpgradeInfo2 updateSingle(com.bravimex.smartassist.features.upgrade.core.model.UpgradeInfo2 info, UpgradeInfo2 uiBean) {
    if (info == null || uiBean == null) {
      return null;
    }

    boolean enableUpdate = false;
    int versionCode = -1;
    if (info.isAutoInstall()) {
      if (!StringUtils.isEmpty(info.getVersionName())) {
        try {
          versionCode = Integer.parseInt(info.getVersionName());
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
      // Same higher/equal tests as update, but a higher code needs no positive size here.
      if (versionCode > uiBean.getFileSize()) {
        enableUpdate = true;
      } else if (versionCode == uiBean.getFileSize()) {
        if (info.getSize() > 0 && uiBean.getDownloadedBytes() < 1024l) {
          enableUpdate = true;
        } else if (!StringUtils.isEmpty(uiBean.getReleaseDate())
            && !StringUtils.isEmpty(info.getDescription()) && !uiBean.getReleaseDate()
            .equals(info.getDescription())) {
          enableUpdate = true;
        } else if (!StringUtils.isEmpty(uiBean.getLocalPath())
            && !StringUtils.isEmpty(info.getMd5()) && !uiBean.getLocalPath()
            .equals(info.getMd5())) {
          enableUpdate = true;
        }
      }
      if (enableUpdate) {
        uiBean.setVersionCode(1);
        uiBean.setDownloadedBytes(info.getSize());
        uiBean.setLocalPath(info.getMd5());
        uiBean.setFileSize(versionCode);
        uiBean.setTotalBytes(0);
      }
      uiBean.setChecksum(info.getTitle());
      uiBean.setForced(info.isForced());
      // releaseDate is replaced on every auto-install pass, whether or not an update was offered.
      uiBean.setReleaseDate(info.getDescription());
    } else {
      uiBean.setVersionCode(2);
      uiBean.setFileSize(info.getAppInfo().getVersionCode());
      uiBean.setFilePath(info.getAppInfo().getVersionName());

      uiBean.setDescription(info.getAppInfo().getLabel());
      uiBean.setMd5(info.getAppInfo().getLaunchActivity());
    }
    String extVersionName =
        LocalizedTextResolver.getInstance().getLocalizedText(info.getParams());
    if (!StringUtils.isEmpty(extVersionName) && info.isAutoInstall()) {
      uiBean.setFilePath(extVersionName);
    }

    SQLiteDatabase database = null;
    try {
      database = dbHelper.getWritableDatabase();
      database.beginTransaction();
      ContentValues values = toValues(uiBean);
      database.update("status_table", values,
          "app_key=?", new String[] { uiBean.getTitle() });
      database.setTransactionSuccessful();
    } catch (SQLiteException e) {
      LogUtil.logDebug("AppUpdateHelper", "updateSingleData exception =" + e.toString());
    } finally {
      if (database != null) {
        database.endTransaction();
      }
    }
    return uiBean;
  }

  /**
   * Writes the whole bean under the given key. toValues also writes app_key, so the row takes the
   * bean's title as its new key. Returns true when a row was written.
   */
  public synchronized boolean updateByKey(String appKey, UpgradeInfo2 uiBean) {
    if (StringUtils.isEmpty(appKey) || uiBean == null) {
      return false;
    }
    int rows = 0;

    SQLiteDatabase database = null;
    try {
      database = dbHelper.getWritableDatabase();
      database.beginTransaction();
      ContentValues values = toValues(uiBean);
      // Number of rows matched by the old key; zero also covers a failed write, since rows keeps
      // its initial 0.
      rows = database.update("status_table", values,
          "app_key=?", new String[] { appKey });
      database.setTransactionSuccessful();
    } catch (SQLiteException e) {
      LogUtil.logDebug("AppUpdateHelper", "updateData exception =" + e.toString());
    } finally {
      if (database != null) {
        database.endTransaction();
      }
    }
    return rows > 0;
  }

  /**
   * Refreshes only the bean's status (versionCode) from the stored app_status; the bean is left
   * untouched when the title is empty or no row exists.
   */
  public synchronized void updateLocalStatus(UpgradeInfo2 uiBean) {
    if (uiBean == null) {
      return;
    }

    String key = uiBean.getTitle();
    if (StringUtils.isEmpty(key)) {
      return;
    }
    Cursor cursor = null;
    try {
      cursor = dbHelper.getReadableDatabase()
          .query("status_table", null,
              "app_key=?",
              new String[] { key }, null,
              null, null);
      if (null != cursor && cursor.getCount() > 0) {
        int statusColumn = cursor.getColumnIndex("app_status");
        // Moves to the first matching row; further duplicates of the key are ignored.
        cursor.moveToNext();
        uiBean.setVersionCode(cursor.getInt(statusColumn));
      }
    } catch (SQLiteException e) {
      LogUtil.logDebug("AppUpdateHelper", "updateLocalData exception =" + e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Copies every stored field except the key into the caller's bean; false when queryByKey finds
   * nothing, including an empty key or an unopened database.
   */
  public synchronized boolean fillFromDb(String key, UpgradeInfo2 uiBean) {
    boolean result = false;
    UpgradeInfo2 dbRecord = queryByKey(key);
    if (dbRecord != null) {
      uiBean.setVersionCode(dbRecord.getVersionCode());
      uiBean.setDescription(dbRecord.getDescription());
      uiBean.setUrl(dbRecord.getUrl());
      uiBean.setMd5(dbRecord.getMd5());
      uiBean.setDownloadedBytes(dbRecord.getDownloadedBytes());
      uiBean.setTotalBytes(dbRecord.getTotalBytes());
      uiBean.setFilePath(dbRecord.getFilePath());
      uiBean.setFileSize(dbRecord.getFileSize());
      uiBean.setChangelog(dbRecord.getChangelog());
      uiBean.setStatus(dbRecord.getStatus());
      uiBean.setLocalPath(dbRecord.getLocalPath());
      uiBean.setChecksum(dbRecord.getChecksum());
      uiBean.setForced(dbRecord.isForced());
      uiBean.setReleaseDate(dbRecord.getReleaseDate());
      uiBean.setExtra(dbRecord.getExtra());
      uiBean.setRetryCount(dbRecord.getRetryCount());
      result = true;
    }
    return result;
  }

  public synchronized UpgradeInfo2 queryByKey(String appKey) {
    UpgradeInfo2 uiBean = null;
    if (StringUtils.isEmpty(appKey)) {
      return uiBean;
    }
    if (!ActivityManager.isUserAMonkey()) {
      if (database == null) {
        return null;
      }
      // Reads through the shared handle opened in the constructor and returns only the first
      // matching row.
      Cursor cursor = database.query("status_table", COLUMNS,
          "app_key=?",
          new String[] { String.valueOf(appKey) }, null, null, null);
      if (null != cursor && cursor.getCount() > 0) {
        cursor.moveToFirst();
        uiBean = cursorToItem(cursor);
      }
      cursor.close();
    }
    return uiBean;
  }

  /**
   * No-op under a monkey run or when the shared handle was never opened.
   */
  public synchronized void deleteByKey(String appKey) {
    if (!ActivityManager.isUserAMonkey()) {
      if (database == null) {
        return;
      }
      database.delete("status_table", "app_key=?",
          new String[] { appKey });
    }
  }

  /**
   * Clears every stored status under the same monkey and null-handle conditions as deleteByKey.
   */
  public synchronized void deleteAll() {
    if (!ActivityManager.isUserAMonkey()) {
      if (database == null) {
        return;
      }
      database.delete("status_table", null, null);
    }
  }

  /**
   * Returns null, not an empty map, when there are no rows or the database is unavailable.
   * LinkedHashMap keeps the cursor's row order.
   */
  public synchronized Map<String, UpgradeInfo2> queryAll() {
    Map<String, UpgradeInfo2> uiList = null;
    if (!ActivityManager.isUserAMonkey()) {
      if (database == null) {
        return null;
      }
      Cursor cursor = database.query("status_table", COLUMNS, null, null, null, null,
          null);
      if (null != cursor && cursor.getCount() > 0) {
        uiList = new LinkedHashMap<String, UpgradeInfo2>();
        cursor.moveToFirst();
        do {
          UpgradeInfo2 item = cursorToItem(cursor);
          // Rows with an empty key are skipped; for a repeated key the later row replaces the
          // value but keeps the first row's position.
          if (item != null && !StringUtils.isEmpty(item.getTitle())) {
            uiList.put(item.getTitle(), item);
          }
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    return uiList;
  }

  /**
   * Reads the current cursor row; the caller must already have moved the cursor onto a row, and
   * each looked-up column must be in the projection.
   */
  private synchronized UpgradeInfo2 cursorToItem(Cursor cursor) {
    UpgradeInfo2 item = null;
    if (cursor == null) {
      return item;
    }
    item = new UpgradeInfo2();

    String appKey = cursor.getString(cursor.getColumnIndex("app_key"));
    int appStatus =
        cursor.getInt(cursor.getColumnIndex("app_status"));
    String appName = cursor.getString(cursor.getColumnIndex("app_name"));
    String appPkg = cursor.getString(cursor.getColumnIndex("package_name"));
    String appAct = cursor.getString(cursor.getColumnIndex("activity_name"));
    long fileSize = cursor.getLong(cursor.getColumnIndex("apk_size"));
    long dlSize = cursor.getLong(cursor.getColumnIndex("download_size"));
    String extVersionName =
        cursor.getString(cursor.getColumnIndex("version_name"));
    int extVersionCode =
        cursor.getInt(cursor.getColumnIndex("version_code"));
    String origVerName = cursor.getString(cursor.getColumnIndex("origin_version_name"));
    int origVerCode = cursor.getInt(cursor.getColumnIndex("origin_version_code"));
    String appUrl = cursor.getString(cursor.getColumnIndex("download_url"));
    String fileUpdate =
        cursor.getString(cursor.getColumnIndex("update_time"));
    String needRestart = cursor.getString(cursor.getColumnIndex("need_restart"));
    String appMd5 = cursor.getString(cursor.getColumnIndex("file_md5"));
    String appIconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
    int recommend = cursor.getInt(cursor.getColumnIndex("recommend"));

    item.setTitle(appKey);
    item.setVersionCode(appStatus);
    item.setDescription(appName);
    item.setUrl(appPkg);
    item.setMd5(appAct);
    item.setDownloadedBytes(fileSize);
    item.setTotalBytes(dlSize);
    item.setFilePath(extVersionName);
    item.setFileSize(extVersionCode);
    item.setChangelog(origVerName);
    item.setStatus(origVerCode);
    item.setLocalPath(appUrl);
    item.setChecksum(fileUpdate);
    // Only an exact "Y" counts as forced; "N", NULL and any other text read as false.
    if ("Y".equals(needRestart)) {
      item.setForced(true);
    } else {
      item.setForced(false);
    }
    item.setReleaseDate(appMd5);
    item.setExtra(appIconUrl);
    item.setRetryCount(recommend);
    return item;
  }
}
