/*
 * Shows a checkable list of apps and, when its button is pressed, runs FreezeTask, which calls
 * FreezeUtil.freezeApp with 1 for each checked app that is still installed, stores state 1 and the
 * current time through FreezeAppDao, counts the successes, and reloads both app caches.
 * AppInfo.isFrozen acts as each row's check mark. Every change goes through sendRefreshMessage, so
 * its handler can switch between the list and the empty view and enable the button when something
 * is checked. The hosting activity is expected to implement OnFreezeListener, which hears only of
 * checked apps that are still installed.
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
import com.bravimex.smartassist.features.freezeapp.adapter.UnfreezeListAdapter;
import com.bravimex.smartassist.features.freezeapp.database.FreezeAppDao;
import com.bravimex.smartassist.features.freezeapp.model.AppInfo;
import com.bravimex.smartassist.features.freezeapp.model.FreezeAppCache;
import com.bravimex.smartassist.features.freezeapp.model.UnfreezeAppCache;
import com.bravimex.smartassist.features.freezeapp.util.FreezeUtil;
import com.bravimex.smartassist.features.freezeapp.util.FreezeCallback;
import com.bravimex.smartassist.features.freezeapp.view.UnFreezeListview;

import java.util.concurrent.Executors;

public class UnFreezeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final static String TAG = UnFreezeFragment.class.getSimpleName();

    private ScrollView scrollView;
    private RelativeLayout emptyView;
    private TextView button;
    private UnFreezeListview listView;
    private UnfreezeListAdapter adapter;
    private FreezeTask task;
    private OnFreezeListener listener;
    private FreezeAppDao dao;

    /**
     * Message 0 carries the list size in arg1; a positive size shows the list, and the button is
     * enabled only when at least one row is checked.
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
                        button.setVisibility(View.VISIBLE);

                        // Only the count of this collection is read, e.g. 4 rows with 2 checked
                        // enable the button.
                        FreezeAppCache selectedAppList = new FreezeAppCache();
                        // The cast needs the adapter's list to be an UnfreezeAppCache, as onClick
                        // also assumes.
                        UnfreezeAppCache allAppList = (UnfreezeAppCache) adapter.getList();
                        for (AppInfo appInfo : allAppList) {
                            if (appInfo.isFrozen()) {
                                selectedAppList.add(appInfo);
                            }
                        }
                        updateButtonState(selectedAppList.size() == 0);
                    } else {
                        scrollView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        button.setVisibility(View.GONE);
                        updateButtonState(true);
                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement OnFreezeListener, the failed cast is only printed
            // and listener stays null.
            listener = (OnFreezeListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same DAO instance is used by FreezeFragment and by FreezeTask.
        dao = FreezeAppDao.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.unfreeze_fragment_layout, container, false);

        scrollView = (ScrollView) view.findViewById(R.id.unfreeze_scrollView);
        emptyView = (RelativeLayout) view.findViewById(R.id.rel_no_unfreeze_app);

        button = (TextView) view.findViewById(R.id.btn_unfreeze);
        button.setOnClickListener(this);


        listView = (UnFreezeListview) view.findViewById(R.id.list_unfreeze);
        listView.init();
        listView.setOnItemClickListener(this);
        adapter = (UnfreezeListAdapter) listView.getViewAdapter();
        // Copies the checkbox state into the item's frozen flag, ignoring positions at or past the
        // list size.
        adapter.setList(new FreezeCallback() {
            @Override
            public void onCheckChanged(final AppInfo appInfo, boolean isCheck, int position) {
                if (position < adapter.getList().size()) {
                    ((AppInfo) adapter.getList().get(position)).setFrozen(isCheck);
                    sendRefreshMessage();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until onCreateView has run, so refresh waits for the views.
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
        // This can be called before the views exist; the adapter check skips refresh then.
        if (adapter != null) {
            if (isVisibleToUser) {
                refresh();
            }
        }
    }


    /**
     * Reloads the list's data, then posts a message so the visibility and the button follow the
     * new size.
     */
    public void refresh() {
        if (listView != null) {
            listView.loadData();
        }
        sendRefreshMessage();
    }

    /**
     * The item starts unchecked and keeps its existing freeze time; it is added to the list only,
     * not the database.
     */
    public void addApp(AppInfo appInfo) {
        appInfo.setFrozen(false);
        adapter.getList().add(appInfo);
        adapter.notifyDataSetChanged();
        sendRefreshMessage();
    }

    @Override
    public void onClick(View view) {
        if (button == view) {
            // Every checked app is queued, but the listener hears only of installed ones: 3
            // checked with 1 uninstalled gives 2 callbacks.
            UnfreezeAppCache selectedPackges = new UnfreezeAppCache();
            UnfreezeAppCache stateList = (UnfreezeAppCache) adapter.getList();
            for (AppInfo appInfo : stateList) {
                if (appInfo.isFrozen()) {
                    selectedPackges.add(appInfo);
                    if (PackageUtils.isPackageInstalled(getActivity().getPackageManager(), appInfo.getPackageName())) {
                        listener.onAppFreezeStarted(appInfo);
                    }
                }
            }

            if (selectedPackges.size() != 0) {
                showProgress(R.string.freeze_freezing);
                try {
                    // A new cached thread pool is created for each click; the progress shown above
                    // is hidden in onFreezeFinished.
                    task = new FreezeTask(getActivity(), selectedPackges);
                    task.executeOnExecutor(Executors.newCachedThreadPool());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                com.bravimex.smartassist.common.util.AppHelper.logEvent("APPFREEZE_UNDONE");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Toggles the row's CheckBox, the third child of its RelativeLayout, and copies the new
        // state into the item at position i.
        RelativeLayout layout = (RelativeLayout) adapterView.getChildAt(i);
        CheckBox checkBox = (CheckBox) layout.getChildAt(2);
        checkBox.setChecked(!checkBox.isChecked());
        ((AppInfo) adapter.getList().get(i)).setFrozen(checkBox.isChecked());
        sendRefreshMessage();
    }

    /**
     * Sends message 0 with the list size in arg1, and only once the adapter exists.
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
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }
    }

    /**
     * successCount counts only apps that reached the database update, so 3 checked with 1
     * uninstalled reports 2.
     */
    private class FreezeTask extends AsyncTask<Void, Void, Void> {
        private UnfreezeAppCache apps;
        private PackageManager packageManager;
        private int successCount = 0;

        public FreezeTask(Context context, UnfreezeAppCache packages) {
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
                    // Apps no longer installed are skipped, keeping their database row, and they
                    // are not counted.
                    if (PackageUtils.isPackageInstalled(packageManager, appInfo.getPackageName())) {
                        FreezeUtil.freezeApp(getContext(), packageManager, appInfo, 1);
                        appInfo.setState(1);
                        appInfo.setFreezeTime(System.currentTimeMillis());
                        dao.update(appInfo);
                        successCount += 1;
                    }
                } catch (Exception e) {
                    // A failure for one app is printed, is not counted, and the loop goes on.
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
            // Runs on the main thread, where the list and the toast can be touched.
            onFreezeFinished(dummy);
        }

        /**
         * Runs on the main thread. Every selected app is removed from this list, as the frozen
         * page has taken it.
         */
        protected void onFreezeFinished(Void dummy) {
            super.onPostExecute(dummy);
            for (AppInfo appInfo : apps) {
                adapter.getList().remove(appInfo);
            }
            adapter.notifyDataSetChanged();
            // No toast is shown when no app was frozen.
            if (successCount > 0) {
                AppHelper.showToast(String.format(getString(R.string.freeze_success), successCount));
            }
            sendRefreshMessage();
            hideProgress();
        }
    }


    public interface OnFreezeListener {
        public void onAppFreezeStarted(AppInfo appInfo);
    }
}
