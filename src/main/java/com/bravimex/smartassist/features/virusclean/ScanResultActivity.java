/*
 * Shows the results of a virus scan as two lists, risky installed apps and risky APK files, and
 * lets the user remove entries one at a time or all at once. Both lists arrive as serializable
 * intent extras. Their icons are loaded off the main thread, and then they feed two adapters whose
 * delete callbacks uninstall apps or delete files. A bulk clean runs as two background tasks
 * chained through a main-thread Handler: uninstall every app, then delete every file, then
 * refresh. A package-removed receiver drops uninstalled apps from the list, and whatever remains
 * goes back to the caller as the activity result under the same extra keys.
 */
package com.bravimex.smartassist.features.virusclean;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.ui.BaseActivity;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.common.util.PackageUtils;
import com.bravimex.smartassist.common.view.NoScrollListview;
import com.bravimex.smartassist.features.virusclean.adapter.ListResultAdapter;
import com.bravimex.smartassist.features.virusclean.adapter.ResultAdapter;
import com.bravimex.smartassist.features.virusclean.manager.FileAndAppManager;
import com.bravimex.smartassist.features.virusclean.model.ScanRiskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the click listener only for the delete-all row; onClick ignores every other view.
 */
public class ScanResultActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = ScanResultActivity.class.getSimpleName();

    /**
     * Risky installed apps. This list object is also the lock shared by the icon loader, the bulk
     * clean task and the package-removed receiver.
     */
    private ArrayList<ScanRiskInfo> riskAppList;
    /**
     * Risky APK files. The file adapter only ever receives clones of this list, so a removal shows
     * on screen only after setItems is called again.
     */
    private ArrayList<ScanRiskInfo> riskApkList;

    private NoScrollListview riskSoftListView;
    private ListResultAdapter riskSoftAdapter;
    private LinearLayout riskSoftLayout;

    private NoScrollListview riskFileListView;
    private ResultAdapter riskFileAdapter;
    private LinearLayout riskFileLayout;

    private RelativeLayout deleteAllLayout;

    private PackageRemovedReceiver receiver;
    private FileAndAppManager virusManager;
    private PackageManager packageManager;
    private Context context;

    /**
     * Kept so onDestroy can cancel a bulk clean that is still running when the screen goes away.
     */
    private CleanInstalledRisksTask cleanTask;

    /**
     * Shared by the loading and cleaning tasks. It stays null when onCreate exits early, which is
     * why showProgress and dismissProgress both check it.
     */
    private ProgressDialog progressDialog;

    /**
     * used to rm apk files
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 follows the uninstall step of a bulk clean and starts file removal;
            // message 0 follows file removal and refreshes or closes the screen. The no-argument
            // Handler binds to the thread that constructs the activity, the main thread, so both
            // branches run there even when a background task sends the message.
            switch (msg.what) {
                case 1:
                    RemoveRiskFilesTask release = new RemoveRiskFilesTask();
                    release.execute();
                    break;
                case 0:
                    refreshLists();
                    break;
            }
        }
    };
    private ExecutorService executor;

    /**
     * The lists start empty here, so later code, including the privacy early exit, never sees them
     * as null. The cached pool runs only the icon-loading task.
     */
    public ScanResultActivity() {
        riskAppList = new ArrayList<>();
        riskApkList = new ArrayList<>();
        executor = Executors.newCachedThreadPool();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_result_layout);
        context = this;
        virusManager = FileAndAppManager.getInstance(this.getApplicationContext());
        packageManager = this.getPackageManager();
        // Without accepted privacy terms the screen returns empty lists with key_normal_return
        // false. It closes before registering the receiver or building the dialog.
        if (!AppHelper.isPrivacyAccepted(this, AppHelper.KEY_PRIVACY_ACCEPTED)) {
            riskAppList.clear();
            riskApkList.clear();
            setResultData(false);
            finish();
            return;
        }
        // The lists must be filled before initViews starts the icon task that reads them.
        readIntentResults();
        registerPackageReceiver();

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        initViews();

        AppHelper.setPrivacyAccepted(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void readIntentResults() {
        // Both extras are required and must hold lists of ScanRiskInfo. Entries are copied into
        // the activity's own lists, so removing entries later does not change the lists inside the
        // intent.
        List<ScanRiskInfo> riskInstallApps = (List<ScanRiskInfo>) getIntent().getSerializableExtra("key_result_install");
        List<ScanRiskInfo> riskApkFiles = (List<ScanRiskInfo>) getIntent().getSerializableExtra("key_result_uninstall");
        if (riskInstallApps.size() > 0) {
            for (ScanRiskInfo appItem : riskInstallApps) {
                riskAppList.add(appItem);
            }
        }
        if (riskApkFiles.size() > 0) {
            for (ScanRiskInfo apkItem : riskApkFiles) {
                riskApkList.add(apkItem);
            }
        }
    }

    private void initViews() {
        setupToolbar(R.id.toolbar);

        riskSoftLayout = (LinearLayout) findViewById(R.id.risk_soft_layout);
        riskSoftListView = (NoScrollListview) findViewById(R.id.listview_risk_soft);
        riskFileLayout = (LinearLayout) findViewById(R.id.risk_file_layout);
        riskFileListView = (NoScrollListview) findViewById(R.id.listview_risk_file);

        deleteAllLayout = (RelativeLayout) findViewById(R.id.delete_all);
        deleteAllLayout.setOnClickListener(this);
        // Without storage access the bulk clean row is hidden, and startCleaning checks access
        // again in any case.
        if (!PackageUtils.hasStorageAccess(context)) {
            deleteAllLayout.setVisibility(View.GONE);
        }

        // Runs on the cached pool rather than AsyncTask's default serial executor. The adapters
        // are built only in onPostExecute, so both lists stay empty on screen until every icon has
        // loaded.
        new LoadAdapterTask().executeOnExecutor(executor);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and a running clean is cancelled with interruption, which can
        // cut short its 500 ms sleep. Unregistering is null-guarded because the privacy early exit
        // never registers the receiver.
        dismissProgress();
        if (null != cleanTask) {
            cleanTask.cancel(true);
            cleanTask = null;
        }
        unregisterPackageReceiver();
    }

    /**
     * Runs on the main thread once icons are loaded. It builds each adapter only when its list has
     * entries and hides the section otherwise.
     */
    private void setupAdapters() {
        if (riskAppList.size() > 0) {
            riskSoftAdapter = new ListResultAdapter(ScanResultActivity.this);
            riskSoftAdapter.setItems(riskAppList);
            riskSoftAdapter.setListener(new ListResultAdapter.ItemDeleteListener() {
                @Override
                public void onItemDelete(int position, String path,
                                         String pkg) {
                    // With storage access the entry leaves the list at once and an uninstall is
                    // requested. Without it, an installed app stays listed until the
                    // package-removed receiver drops it.
                    if (PackageUtils.hasStorageAccess(context)) {
                        removeRiskAppAt(position);
                    } else {
                        uninstallRiskApp(position);
                    }
                    finishIfEmpty();
                }
            });
            riskSoftListView.setAdapter(riskSoftAdapter);
        } else {
            // remove this layout
            riskSoftLayout.setVisibility(View.GONE);
        }
        if (riskApkList.size() > 0) {
            riskFileAdapter = new ResultAdapter(ScanResultActivity.this);
            riskFileAdapter.setItems((ArrayList) riskApkList.clone());
            riskFileAdapter.setScanManager(new ResultAdapter.ItemDeleteListener() {
                @Override
                public void onItemDelete(int position, String path, String pkg) {
                    // The position check skips taps that no longer match the list. Example:
                    // deleting position 1 of three files leaves two, the adapter gets a fresh
                    // clone of those two, and the file at that path is then deleted.
                    if (position < riskApkList.size()) {
                        riskApkList.remove(position);
                        LogUtil.logError(logTag, "setDeletRiskFileListener-uninstallApks.size:" + riskApkList.size());
                        // remove this file
                        if (riskApkList.size() > 0) {
                            riskFileAdapter.setItems((ArrayList) riskApkList.clone());
                        } else {
                            riskFileLayout.setVisibility(View.GONE);
                        }
                        // finish() does not end this method, so the file below is still deleted
                        // even when this removal empties both lists.
                        finishIfEmpty();
                        boolean isDeleted = virusManager.deleteFile(path);
                        LogUtil.logError(logTag, "is virus deleted = " + isDeleted);
                        // Media store cleanup runs only for files that were actually deleted.
                        if (isDeleted) {
                            virusManager.removeFromMediaStore(context, path);
                        }
                    }
                }
            });
            riskFileListView.setAdapter(riskFileAdapter);
        } else {
            // remove this layout
            riskFileLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The entry is removed from the list before the uninstall happens. The list shows it as gone
     * whether or not the uninstall completes.
     */
    private void removeRiskAppAt(final int position) {
        if ((riskAppList == null) ||
                (riskAppList.size() == 0)) {
            // remove this layout from this page
            riskSoftLayout.setVisibility(View.GONE);
        } else {
            // The item is read before it is removed, so its package name is still available for
            // the uninstall request.
            ScanRiskInfo item = riskAppList.get(position);

            riskAppList.remove(position);
            if (riskAppList.size() > 0) {
                riskSoftAdapter.setItems(riskAppList);
            } else {
                //remove from layout
                riskSoftLayout.setVisibility(View.GONE);
            }

            List<ScanRiskInfo> list = new ArrayList<>();
            list.add(item);
            requestUninstall(list);
        }
    }

    /**
     * Used without storage access. An app that is still installed is only sent to uninstall and
     * stays listed, while an entry whose package is already gone is dropped directly.
     */
    private void uninstallRiskApp(int position) {
        if ((riskAppList == null) ||
                (riskAppList.size() == 0)) {
            // remove this layout from this page
            riskSoftLayout.setVisibility(View.GONE);
        } else {
            ScanRiskInfo item = riskAppList.get(position);
            if (PackageUtils.isPackageInstalled(packageManager, item.getPackageName())) {
                FileAndAppManager.getInstance(context).uninstallApp(context, riskAppList.get(position).getPackageName());
            } else {
                riskAppList.remove(position);
                if (riskAppList.size() > 0) {
                    riskSoftAdapter.setItems(riskAppList);
                } else {
                    //remove from layout
                    riskSoftLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs on a background thread. The snapshot is taken under the lock so the receiver can remove
     * apps while icons load. An app whose package can no longer be found gets a null icon.
     */
    private void loadIcons() {
        Drawable icon;
        List<ScanRiskInfo> apps;
        synchronized (riskAppList) {
            apps = new ArrayList<>(riskAppList);
        }
        for (ScanRiskInfo appItem : apps) {
            icon = null;
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(appItem.getPackageName(), PackageManager.GET_META_DATA);
                icon = info.loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            appItem.setIcon(icon);
        }

        for (ScanRiskInfo itemData : riskApkList) {
            // Only paths ending in .apk get an icon; other entries keep the icon they already had.
            if (itemData.getPath().endsWith(".apk")) {
                icon = null;
                final String path = itemData.getPath();
                // Parses the archive without installing it. Pointing sourceDir and publicSourceDir
                // at the file lets loadIcon read resources from the archive. A parse failure
                // leaves the icon null.
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    final ApplicationInfo appInfo = packageInfo.applicationInfo;
                    if (Build.VERSION.SDK_INT >= 8) {
                        appInfo.sourceDir = path;
                        appInfo.publicSourceDir = path;
                    }
                    icon = appInfo.loadIcon(context.getPackageManager());
                }
                itemData.setIcon(icon);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Both back and the toolbar home button report a normal return.
        setResultData(true);
        super.onBackPressed();
    }

    /**
     * Icons are cleared before the lists go into the result, so the returned entries carry no
     * drawables. The keys match those readIntentResults reads, so the caller receives the
     * remaining entries.
     */
    private void setResultData(boolean isNormalReturn) {
        // release icons
        for (ScanRiskInfo appItem : riskAppList) {
            appItem.setIcon(null);
        }
        for (ScanRiskInfo itemData : riskApkList) {
            itemData.setIcon(null);
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("key_result_install", riskAppList);
        resultIntent.putExtra("key_result_uninstall", riskApkList);
        resultIntent.putExtra("key_normal_return", isNormalReturn);
        setResult(Activity.RESULT_OK, resultIntent);
    }

    @Override
    public void onClick(View v) {
        if (v == deleteAllLayout) {
            startCleaning();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                setResultData(true);
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Called from the handler after bulk file removal and from the receiver. It closes the screen
     * when both lists are empty; otherwise it rebinds non-empty lists and hides empty sections.
     * The adapter null checks cover a refresh that arrives before LoadAdapterTask has built the
     * adapters.
     */
    private void refreshLists() {
        if ((riskAppList.size() == 0)
                && (riskApkList.size() == 0)) {
            // remove this activity
            setResultData(true);
            finish();
        } else {
            if (riskAppList.size() > 0) {
                if (riskSoftAdapter != null) {
                    riskSoftAdapter.setItems(riskAppList);
                }
            } else {
                riskSoftLayout.setVisibility(View.GONE);
            }
            if (riskApkList.size() > 0) {
                if (riskFileAdapter != null) {
                    riskFileAdapter.setItems((ArrayList) riskApkList.clone());
                }
            } else {
                riskFileLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same emptiness check as refreshLists, but without rebinding. The delete callbacks use it
     * because they update their adapters themselves.
     */
    private void finishIfEmpty() {
        if ((riskAppList.size() == 0)
                && (riskApkList.size() == 0)) {
            // remove this activity
            setResultData(true);
            finish();
        }
    }

    private void startCleaning() {
        if (PackageUtils.hasStorageAccess(context)) {
            cleanTask = new CleanInstalledRisksTask();
            cleanTask.execute();
        }
    }

    /**
     * Runs on RemoveRiskFilesTask's background thread. Each entry leaves the list whether or not
     * its deletion succeeded. Removals are collected and applied after the loop, because removing
     * inside a for-each would throw ConcurrentModificationException. Message 0 then hands back to
     * the main thread.
     */
    private void removeRiskFiles() {
        List<ScanRiskInfo> list = new ArrayList<>();
        for (ScanRiskInfo itemData : riskApkList) {
            boolean isDeleted = virusManager.deleteFile(itemData.getPath());
            LogUtil.logDebug(logTag, "is virus deleted = " + isDeleted);
            if (isDeleted) {
                virusManager.removeFromMediaStore(context, itemData.getPath());
            }
            //remove it from apk list
            list.add(itemData);
        }
        riskApkList.removeAll(list);
        handler.sendEmptyMessage(0);
    }

    /**
     * Does nothing while the dialog is already showing, so a second caller's message does not
     * replace the first.
     */
    private void showProgress(final int msgId) {
        // show progress
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(getString(msgId));
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each call only asks the manager to uninstall one package; the list itself is not changed
     * here.
     */
    private void requestUninstall(final List<ScanRiskInfo> items) {
        for (ScanRiskInfo item : items) {
            virusManager.uninstallApp(context, item.getPackageName());
        }
    }

    private void registerPackageReceiver() {
        if (receiver == null) {
            receiver = new PackageRemovedReceiver();
        }
        // Removal broadcasts carry a package URI, so the filter needs the package data scheme to
        // match them.
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_REMOVED");
        filter.addDataScheme("package");
        this.registerReceiver(receiver, filter);
    }

    private void unregisterPackageReceiver() {
        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Shows cleaning progress and uninstalls in the background, then hands off to
     * RemoveRiskFilesTask through message 1. The dialog stays up until that task finishes.
     */
    private class CleanInstalledRisksTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return cleanInstalledRisks(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onCleanFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(R.string.str_virus_cleaning);
        }

        protected void onCleanFinished(Void result) {
            super.onPostExecute(result);
        }

        protected Void cleanInstalledRisks(Void... params) {
            // With no apps listed, the task goes straight to file removal.
            if (riskAppList.size() == 0) {
                handler.sendEmptyMessage(1);
            } else {
                synchronized (riskAppList) {
                    requestUninstall(riskAppList);
                }
                try {
                    // After a short pause the app list is cleared without waiting for each removal
                    // broadcast, so the receiver later finds nothing to remove.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                synchronized (riskAppList) {
                    riskAppList.clear();
                }
                handler.sendEmptyMessage(1);
            }

            return null;
        }
    }

    private class PackageRemovedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent || intent.getDataString() == null) return;
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // The data string has the form package:<name>, and substring(8) drops that
                // eight-character prefix.
                String pkg = intent.getDataString().substring(8);
                LogUtil.logError(logTag, "PackageRemovedReceiver-pkg:" + pkg);
                synchronized (riskAppList) {
                    // A receiver registered without a handler runs onReceive on the main thread,
                    // so refreshLists can touch views directly. The break stops the for-each right
                    // after the list is modified.
                    for (ScanRiskInfo item : riskAppList) {
                        if (item.getPackageName().equals(pkg)) {
                            riskAppList.remove(item);
                            //refresh result for the removed risk item
                            refreshLists();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a loading dialog, loads icons in the background, then builds the adapters on the main
     * thread and dismisses the dialog.
     */
    private class LoadAdapterTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return loadIconsInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onAdaptersReady(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.logError(logTag, "InitAdapterTask-onPreExecute");
            showProgress(R.string.loading);
        }

        protected Void loadIconsInBackground(Void... params) {
            loadIcons();
            LogUtil.logError(logTag, "InitAdapterTask-doInBackground");
            return null;
        }

        protected void onAdaptersReady(Void result) {
            super.onPostExecute(result);
            LogUtil.logError(logTag, "InitAdapterTask-onPostExecute");
            setupAdapters();
            dismissProgress();
        }
    }

    /**
     * Started only by handler message 1, and it dismisses the dialog shown by
     * CleanInstalledRisksTask. Its refresh message is sent from the background step, so the
     * refresh can run before or after the dismissal.
     */
    private class RemoveRiskFilesTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return runRemoval(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onRemovalFinished(result);
        }

        protected Void runRemoval(Void... params) {
            removeRiskFiles();
            return null;
        }

        protected void onRemovalFinished(Void result) {
            super.onPostExecute(result);
            dismissProgress();
        }
    }
}
