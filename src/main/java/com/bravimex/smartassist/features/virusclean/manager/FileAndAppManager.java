/*
 * Groups file and package helpers: starting the system uninstall screen, deleting or checking a
 * file by path, removing a path from the media provider, and asking the media scanner to scan
 * external storage. The instance methods are reached through a lazily created shared instance that
 * keeps the first Context passed. The media-scan helpers are static and take a Context on each
 * call. triggerMediaScan relies on toExplicitIntent to give the scanner action a component, and on
 * isExternalMediaScanned to skip the start while the external volume is already being scanned.
 */
package com.bravimex.smartassist.features.virusclean.manager;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.bravimex.smartassist.common.util.AppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileAndAppManager {

    private static final String TAG = FileAndAppManager.class.getSimpleName();

    private static FileAndAppManager instance = null;
    /**
     * Stored as passed by the first getInstance caller. Unlike VirusRecordStore, it is not swapped
     * for the application context.
     */
    private Context context;

    public FileAndAppManager(Context context) {
        this.context = context;
    }

    public static FileAndAppManager getInstance(Context context) {
        if (instance == null){
            instance = new FileAndAppManager(context);
        }
        return instance;
    }


    /**
     * 卸载某个应用by pm
     * @param context Context
     * @param packageName 应用包名
     */
    public void uninstallApp(Context context, String packageName){
        // The package: URI names the target. FLAG_ACTIVITY_NEW_TASK lets startActivity work from a
        // non-Activity Context.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent;
        // AppHelper decides whether ACTION_UNINSTALL_PACKAGE is used. Otherwise the older
        // ACTION_DELETE, which also opens the uninstall confirmation, is sent.
        if(AppHelper.isUninstallPackageSupported()) {
            uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(uninstallIntent);
        } else {
            uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(uninstallIntent);
        }
    }

    /**
     * 删除文件
     * @param filePath
     * @return 返回true删除成功,false删除失败
     */
    public boolean deleteFile(String filePath) {
        // Returns false for a null path or a missing file, so false does not tell a failed delete
        // from nothing to delete. File.delete also removes an empty directory but fails on a
        // non-empty one.
        if (filePath == null)   return false;
        File file = new File(filePath);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 判断文件是否存在
     * @param filePath
     * @return
     */
    public boolean fileExists(String filePath) {
        // A null path counts as missing, and VirusRecordStore.loadAllRecords relies on this to
        // drop apk rows.
        if(filePath == null) {
            return  false;
        }

        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 从MediaStore中删除指定文件的条目
     *
     * @param context Context
     * @param filePath 文件路径
     */
    public void removeFromMediaStore(Context context, String filePath) {
        // The list always holds one entry, so the loop appends nothing and the selection becomes
        // DATA IN(?) bound to filePath.
        List<String> deleteFiles = new ArrayList<>();
        deleteFiles.add(filePath);
        Uri mediaUri = MediaStore.Files.getContentUri("external");
        StringBuilder selectionBuilder = new StringBuilder("?");
        for (int i = 0; i < deleteFiles.size() - 1; i++) {
            selectionBuilder.append(",?");
        }
        String selection = MediaStore.MediaColumns.DATA + " IN("
                + selectionBuilder.toString() + ")";
        // This check runs after the selection is built but before the Context is used, so a null
        // Context returns quietly.
        if (context == null || deleteFiles.isEmpty()) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String[] selectionArgs = new String[deleteFiles.size()];
        deleteFiles.toArray(selectionArgs);
        try {
            // Every exception from the provider delete is caught and dropped, so the caller gets
            // no sign of whether the entry was removed.
            resolver.delete(mediaUri, selection, selectionArgs);
        } catch (SQLiteFullException e) {
        } catch (UnsupportedOperationException e) {
        } catch (Exception e) {
        }
    }

    /**
     * 启动媒体扫描服务扫描外部存储
     * @param context Context
     */
    public static void triggerMediaScan(Context context) {
        // The action is resolved to an explicit intent because implicit service intents cannot be
        // started on newer Android versions. A null result skips the start, and the volume extra
        // names external storage.
        Intent intent = new Intent("android.media.IMediaScannerService");//媒体扫描服务
        Bundle args = new Bundle();
        args.putString("volume", "external");
        if (null != (intent = toExplicitIntent(context, intent))&& !isExternalMediaScanned(context.getApplicationContext())) {
            context.startService(intent.putExtras(args));
        }
    }

    /**
     * 查询媒体扫描器返回的卷是否为外部存储
     * @param context Context
     * @return
     */
    public static boolean isExternalMediaScanned(Context context) {
        boolean result = false;
        // The scanner URI reports the volume currently being scanned. The result is true only when
        // exactly one row reads external, and false for a null cursor or any other row count.
        Cursor c = context.getContentResolver().query(MediaStore.getMediaScannerUri(),
                new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null,
                null, null);
        if (c != null) {
            if (c.getCount() == 1) {
                c.moveToFirst();
                result = "external".equals(c.getString(0));
            }
            c.close();
        }
        return result;
    }

    public static Intent toExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager packageManager = context.getPackageManager();

        // Returns null unless exactly one service handles the intent, so zero matches and two or
        // more matches both give null. The copied intent keeps the action and extras and only adds
        // the component.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(implicitIntent, 0);

        if (null == resolveInfo || resolveInfo.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

}
