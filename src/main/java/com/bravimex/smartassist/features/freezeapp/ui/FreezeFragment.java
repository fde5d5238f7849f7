/*
 * Shows a checkable list of apps and, when its button is pressed, runs a background task that
 * calls FreezeUtil.freezeApp with 0 for each checked app that is still installed, stores state 0
 * and the current time through FreezeAppDao, and reloads both app caches. AppInfo.isFrozen serves
 * as each row's check mark on this page. Checkbox callbacks, row clicks and list changes all end
 * in sendRefreshMessage, whose handler chooses between the list and the empty view and enables the
 * button only when a row is checked. The hosting activity is expected to implement
 * OnUnfreezeListener, which hears of each checked app before the task starts.
 */
package com.bravimex.smartassist.features.freezeapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.ui.BaseFragment;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.common.util.PackageUtils;
import com.bravimex.smartassist.features.freezeapp.adapter.FreezeListAdapter;
import com.bravimex.smartassist.features.freezeapp.database.FreezeAppDao;
import com.bravimex.smartassist.features.freezeapp.model.AppInfo;
import com.bravimex.smartassist.features.freezeapp.model.FreezeAppCache;
import com.bravimex.smartassist.features.freezeapp.model.UnfreezeAppCache;
import com.bravimex.smartassist.features.freezeapp.util.FreezeUtil;
import com.bravimex.smartassist.features.freezeapp.util.FreezeCallback;
import com.bravimex.smartassist.features.freezeapp.view.FreezeListview;

import java.util.concurrent.Executors;

public class FreezeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ScrollView scrollView;
    private TextView freezeButton;
    private RelativeLayout emptyView;
    private FreezeListview listView;
    private FreezeListAdapter adapter;
    private UnfreezeTask task;
    private OnUnfreezeListener listener;
    private FreezeAppDao dao;

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment; message 0 carries the list size in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (msg.arg1 > 0) {
                        scrollView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        freezeButton.setVisibility(View.VISIBLE);

                        // Only whether any row is checked matters: 3 rows with 1 checked enable
                        // the button, 3 with none disable it.
                        FreezeAppCache selectedPacks = new FreezeAppCache();
                        // The cast needs the adapter's list to be a FreezeAppCache, the same
                        // assumption onClick makes.
                        FreezeAppCache stateList = (FreezeAppCache) adapter.getList();
                        for (AppInfo appInfo : stateList) {
                            if (appInfo.isFrozen()) {
                                selectedPacks.add(appInfo);
                            }
                        }
                        updateButtonState(selectedPacks.size() == 0);
                    } else {
                        scrollView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        freezeButton.setVisibility(View.GONE);
                        updateButtonState(true);
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement OnUnfreezeListener, the failed cast is only printed
        // and listener stays null.
        try {
            listener = (OnUnfreezeListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same DAO instance is used by UnFreezeFragment and by the background task.
        dao = FreezeAppDao.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.freeze_fragment_layout, container, false);

        scrollView = (ScrollView) view.findViewById(R.id.freeze_scrollView);
        emptyView = (RelativeLayout) view.findViewById(R.id.rel_no_freeze_app);

        freezeButton = (TextView) view.findViewById(R.id.btn_freeze);
        freezeButton.setOnClickListener(this);


        listView = (FreezeListview) view.findViewById(R.id.list_freeze);
        listView.init();
        listView.setOnItemClickListener(this);
        adapter = (FreezeListAdapter) listView.getViewAdapter();
        // Copies the checkbox state into the item's frozen flag; positions at or past the current
        // list size are ignored, and any exception is printed.
        adapter.setList(new FreezeCallback() {
            @Override
            public void onCheckChanged(final AppInfo appInfo, boolean isCheck, int position) {
                try {
                    if (position < adapter.getList().size()) {
                        ((AppInfo) adapter.getList().get(position)).setFrozen(isCheck);
                        sendRefreshMessage();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter stays null until onCreateView has run, so nothing is refreshed before the views
        // exist.
        if (adapter != null) {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            if (!task.isCancelled()) {
                task.cancel(true);
                task = null;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView; the adapter check skips refresh until then.
        if (adapter != null) {
            if (isVisibleToUser) {
                refresh();
            }
        }
    }

    /**
     * Reloads the list's data, then posts a message so visibility and button state follow the new
     * size.
     */
    public void refresh() {
        if (listView != null) {
            listView.loadData();
        }
        sendRefreshMessage();
    }

    /**
     * A new entry starts unchecked and takes the current time as its freeze time; it goes into the
     * list only, not the database.
     */
    public void addApp(AppInfo appInfo) {
        appInfo.setFrozen(false);
        appInfo.setFreezeTime(System.currentTimeMillis());
        adapter.getList().add(appInfo);
        adapter.notifyDataSetChanged();
        sendRefreshMessage();
    }

    @Override
    public void onClick(View view) {
        if (view == freezeButton) {
            // Collects the checked apps and notifies the listener for each one before any work
            // starts.
            FreezeAppCache selectedPackges = new FreezeAppCache();
            FreezeAppCache stateList = (FreezeAppCache) adapter.getList();
            for (AppInfo appInfo : stateList) {
                if (appInfo.isFrozen()) {
                    selectedPackges.add(appInfo);
                    listener.onAppUnfreezeStarted(appInfo);
                }
            }

            if (selectedPackges.size() != 0) {
                showProgress(R.string.freeze_unfreezing);
                try {
                    // A new cached thread pool is created for each click; the progress shown above
                    // is hidden in onUnfreezeFinished.
                    task = new UnfreezeTask(getActivity(), selectedPackges);
                    task.executeOnExecutor(Executors.newCachedThreadPool());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                com.bravimex.smartassist.common.util.AppHelper.logEvent("APPFREEZE_DONE");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            // Expects each row to be a RelativeLayout with the CheckBox as its third child; any
            // cast or lookup failure is caught and printed.
            RelativeLayout layout = (RelativeLayout) adapterView.getChildAt(i);
            CheckBox checkBox = (CheckBox) layout.getChildAt(2);
            checkBox.setChecked(!checkBox.isChecked());
            ((AppInfo) adapter.getList().get(i)).setFrozen(checkBox.isChecked());
            sendRefreshMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends message 0 with the list size in arg1; nothing is sent while the adapter is null.
     */
    private void sendRefreshMessage() {
        Message msg = new Message();
        msg.what = 0;
        if (adapter != null) {
            msg.arg1 = adapter.getList().size();
            handler.sendMessage(msg);
        }
    }

    private void updateButtonState(boolean disabled) {
        if (disabled) {
            freezeButton.setEnabled(false);
        } else {
            freezeButton.setEnabled(true);
        }
    }

    /**
     * Handles the checked apps: the package and database work runs in doInBackground, then the
     * list is updated on the main thread.
     */
    private class UnfreezeTask extends AsyncTask<Void, Void, Void> {
        private FreezeAppCache apps;
        private PackageManager packageManager;

        public UnfreezeTask(Context context, FreezeAppCache packages) {
            this.apps = packages;
            packageManager = context.getPackageManager();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (AppInfo appInfo : apps) {
                try {
                    // Uninstalled apps are skipped here, keeping their database row, yet they are
                    // still removed from the list afterwards.
                    if (PackageUtils.isPackageInstalled(packageManager, appInfo.getPackageName())) {
                        FreezeUtil.freezeApp(getContext(), packageManager, appInfo, 0);
                        appInfo.setState(0);
                        appInfo.setFreezeTime(System.currentTimeMillis());
                        dao.update(appInfo);
                    }
                } catch (Exception e) {
                    // A failure for one app is printed and the loop continues with the next.
                    e.printStackTrace();
                }
            }
            // Gives this worker thread a looper before the caches reload; Looper.prepare throws if
            // the thread already has one.
            Looper.prepare();
            FreezeAppCache.getInstance().loadFrozenApps(getContext());
            UnfreezeAppCache.getInstance().loadUnfrozenApps(getContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void dummy) {
            // Runs on the main thread, which is why the adapter is changed here.
            onUnfreezeFinished(dummy);
        }

        protected void onUnfreezeFinished(Void dummy) {
            super.onPostExecute(dummy);
            for (AppInfo appInfo : apps) {
                // Removes every checked app; the toast then reports apps.size(), so 3 checked apps
                // give 3 even if one was skipped.
                adapter.getList().remove(appInfo);
            }
            adapter.notifyDataSetChanged();
            hideProgress();
            AppHelper.showToast(String.format(getString(R.string.unfreeze_success), apps.size()));
            sendRefreshMessage();
        }
    }


    /**
     * Called once per checked app, on the main thread, when the button is pressed.
     */
    public interface OnUnfreezeListener {
        public void onAppUnfreezeStarted(AppInfo appInfo);
    }
}
