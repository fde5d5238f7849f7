/*
 * Feeds a ListView of app upgrade entries and category or recommend title rows, turning each
 * entry's status code into a button whose clicks start downloads, installs or the app itself
 * through DownloadManager and InstallManager. ItemTaskListener receives task callbacks, writes
 * status and byte counts into the shared items list, persists them through AppUpdateHelper and
 * redraws a row only while the list is idle, unpaused, updatable and that row is on screen.
 * updateAll walks a copy of the list on a background thread and hands each start to
 * messageHandler. Finished installs move the entry below a category title row. The constructor
 * registers a package receiver that onDestroy unregisters.
 */
package com.bravimex.smartassist.features.upgrade.ui.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravimex.smartassist.R;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.upgrade.core.config.InstalledAppScanner;
import com.bravimex.smartassist.features.upgrade.core.data.ApkStorage;
import com.bravimex.smartassist.features.upgrade.core.data.AppUpdateHelper;
import com.bravimex.smartassist.features.upgrade.core.download.DownloadManager;
import com.bravimex.smartassist.features.upgrade.core.download.DownloadTask;
import com.bravimex.smartassist.features.upgrade.core.download.TaskListener;
import com.bravimex.smartassist.features.upgrade.core.install.InstallManager;
import com.bravimex.smartassist.features.upgrade.core.setting.DownloadSettings;
import com.bravimex.smartassist.features.upgrade.ui.callback.DataCallback;
import com.bravimex.smartassist.features.upgrade.ui.callback.IndexCallback;
import com.bravimex.smartassist.features.upgrade.ui.callback.SimpleCallback;
import com.bravimex.smartassist.features.upgrade.ui.callback.Tag;
import com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2;
import com.bravimex.smartassist.features.upgrade.util.AppInfo;
import com.bravimex.smartassist.features.upgrade.util.LogUtils;
import com.bravimex.smartassist.features.upgrade.util.NetworkUtils;
import com.bravimex.smartassist.features.upgrade.util.StringUtils;
import com.bravimex.smartassist.features.upgrade.widget.CustomToast;
import com.bravimex.smartassist.features.upgrade.widget.RippleView;
import com.bravimex.smartassist.features.upgrade.widget.UpdateRebootDialog;
import com.bravimex.smartassist.features.upgrade.widget.callback.ConfirmCallback;
import com.bravimex.smartassist.features.upgrade.widget.jump.JumpAnimator;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Adapter positions index items directly, while ListView positions put headerCount header rows in
 * front; isItemVisible converts between the two. The same instance is the list's scroll listener,
 * so the scrolling state decides whether task callbacks may redraw rows.
 */
public class AppListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private static final String TAG = "AppListAdapter";

    /**
     * The list this adapter draws into; its scroll listener is this adapter and refreshView
     * restores its scroll position.
     */
    private ListView listView;

    /**
     * context and the four listener fields below all hold the one object passed to the
     * constructor, cast to each interface.
     */
    private Context context;
    private DataCallback dataListener;
    private IndexCallback countListener;
    private Tag adapterListener;
    private SimpleCallback actionListener;
    /**
     * The live list behind every position. setData refills this same object instead of replacing
     * it, so the reference returned by getItems and the one handed to onItemsLoaded stay current;
     * listener callbacks and the reorder methods change it in place.
     */
    private List<UpgradeInfo2> items = new ArrayList<UpgradeInfo2>();
    /**
     * False while the user scrolls; set by onScrollStateChanged and checked in canUpdateProgress
     * so task callbacks do not redraw rows during a scroll.
     */
    private boolean scrollIdle = true;
    /**
     * viewUpdatable and paused are set from outside; either one blocks row redraws from task
     * callbacks, though the callbacks still update the entries in items.
     */
    private boolean viewUpdatable = true;
    private boolean paused = false;
    /**
     * Maps an adapter position to the holder of the entry row last bound there by getView. It is
     * null until setData runs, and getView and getViewHolder read it, so setData must come before
     * the list first draws.
     */
    private Map<Integer, ViewHolder> holders;
    /**
     * Header count read once in the constructor; headers added to the list afterwards are not
     * counted by isItemVisible.
     */
    private int headerCount;
    /**
     * First visible ListView position and its top offset, saved when scrolling stops and reapplied
     * by refreshView so a data refresh keeps the list where the user left it; both start at 0, the
     * top.
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;
    /**
     * Runs delayed click actions on the looper of the thread that built the adapter.
     */
    private Handler handler = new Handler();
    /**
     * One JumpAnimator per adapter position for rows in the installing state;
     * cancelProgressAnimator stops the one at a position before that row is bound to another
     * state.
     */
    private Map<Integer, JumpAnimator> progressAnimators = new HashMap<Integer, JumpAnimator>();

    private PackageAddedReceiver packageReceiver;

    /**
     * Milliseconds that clicks on the update, open and install buttons wait before acting; the
     * go-on, wait, fail and downloading buttons act at once.
     */
    private int clickDelay;

    /**
     * lock guards updateReady. updateReady is true while no confirmation dialog from updateAll is
     * waiting for an answer; UpdateAllThread clears it before posting one and the dialog callbacks
     * in messageHandler set it back.
     */
    private Object lock = new Object();
    private boolean updateReady = true;

    /**
     * Dialog that confirms entries whose isForced() is true, both for a single click and during
     * updateAll.
     */
    private UpdateRebootDialog promptDialog;

    /**
     * Returns the row's ViewHolder rather than the UpgradeInfo2; null for a position that getView
     * has not bound as an entry row.
     */
    @Override
    public Object getItem(int position) {

        return getViewHolder(position);
    }

    /**
     * The first argument must be a Context that also implements DataCallback, Tag, IndexCallback
     * and SimpleCallback, or a cast here throws ClassCastException. The package receiver
     * registered here stays registered until onDestroy.
     */
    public AppListAdapter(Object context, ListView listView, UpdateRebootDialog dialog) {
        this.context = (Context) context;
        this.dataListener = (DataCallback) context;
        this.adapterListener = (Tag) context;
        this.countListener = (IndexCallback) context;
        this.actionListener = (SimpleCallback) context;
        this.listView = listView;
        // An AbsListView holds one scroll listener, so this replaces any earlier one; from here on
        // onScroll and onScrollStateChanged feed the visible range and the saved scroll position.
        this.listView.setOnScrollListener(this);
        headerCount = this.listView.getHeaderViewsCount();
        registerPackageReceiver();
        clickDelay = this.context.getResources().getInteger(R.integer.click_animation_duration);
        this.promptDialog = dialog;
    }

    /**
     * Replaces the list contents. Downloads whose keys are not among the new items' keys are
     * cancelled, then items is emptied and refilled in place and holders starts empty, so holders
     * recorded before the call are not reused. A null list leaves items empty. setData does not
     * call notifyDataSetChanged itself.
     */
    @SuppressLint("UseSparseArrays")
    public void setData(List<UpgradeInfo2> data) {
        // Runs before items is cleared and uses the new list's keys, so downloads for items that
        // stay in the list are left alone.
        DownloadManager.getInstance().cancelExcept(collectPackageNames(data));
        if (items != null) {
            items.clear();
        }
        if (holders != null) {
            holders.clear();
        }
        holders = new HashMap<Integer, ViewHolder>();

        if (data != null && items != null) {
            items.addAll(data);
        }
    }

    /**
     * Builds the list of item keys (getTitle) handed to cancelExcept; empty for a null or empty
     * list.
     */
    private List<String> collectPackageNames(List<UpgradeInfo2> data) {
        List<String> pkgList = new ArrayList<String>();
        if (data != null && data.size() > 0) {
            for (UpgradeInfo2 info : data) {
                pkgList.add(info.getTitle());
            }
        }
        return pkgList;
    }

    /**
     * Returns the live list, not a copy; changes made through it reach the adapter without any
     * notify call.
     */
    public List<UpgradeInfo2> getItems() {
        return items;
    }

    /**
     * Zero when items is empty, so the list then shows only its headers.
     */
    @Override
    public int getCount() {

        int count = 0;
        if (null != items && items.size() > 0) {
            count = items.size();
        } else if (null != adapterListener) {
        }
        return count;
    }

    /**
     * Holder last bound at this adapter position, or null; it lets code outside getView redraw a
     * single row.
     */
    public ViewHolder getViewHolder(int position) {

        return holders.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * @param position the position of item
     * @return the key of the item in the position, or null
     */
    public String getItemKey(int position) {

        String key = null;
        if (null != items && items.size() > position) {
            // getTitle() is the item key: the same value names the item's DownloadTask and its
            // record in AppUpdateHelper.
            key = items.get(position).getTitle();
        }

        return key;
    }

    /**
     * Returns getVersionCode(), which this adapter uses as the entry's status code, the value
     * getView switches on; -1 when position is past the end.
     */
    public int getItemStatus(int position) {

        int status = -1;
        if (null != items && items.size() > position) {
            status = items.get(position).getVersionCode();
        }

        return status;
    }

    /**
     * Inflates one of three layouts by view type and keeps the widgets in a ViewHolder tag. Entry
     * rows get icon, name, size or version text and a status button chosen by status code; title
     * rows only get a top margin. ListView hands back a convertView only for the same view type,
     * so a recycled tag's holder has the widgets this type needs.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        ViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            holder = new ViewHolder();

            if (type == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.upgrade_app_list_item, parent,
                        false);
                holder.icon = (ImageView) view.findViewById(R.id.app_icon);
                holder.name = (TextView) view.findViewById(R.id.app_name);
                holder.content = (TextView) view.findViewById(R.id.app_content);
                holder.notify = (TextView) view.findViewById(R.id.app_notify);
                holder.status = (TextView) view.findViewById(R.id.app_status);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.app_process_bar);
                holder.clickArea = (RippleView) view.findViewById(R.id.app_click);
                view.setTag(holder);
            } else if (type == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.update_category_item, parent,
                        false);
                holder.categoryText = (TextView) view.findViewById(R.id.update_categoty_text);
                view.setTag(holder);

            } else if (type == 2) {
                view = LayoutInflater.from(context).inflate(R.layout.update_recommend_item, parent,
                        false);
                holder.categoryText = (TextView) view.findViewById(R.id.update_recommend_text);
                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (type != 1 && type != 2) {
            LogUtils.logInfo("AppListAdapter", "getView the  getAppKey == " + items.get(position).getTitle());
            // Registering the holder under its position lets listener callbacks, updateAll and
            // startPendingDownloads find this row later.
            holders.put(Integer.valueOf(position), holder);

            LogUtils.logInfo("AppListAdapter", "getView the  getRecommendFlag == "
                    + items.get(position).getRetryCount());
            // An entry whose getRetryCount() is 1 loads its icon from getExtra() through Glide,
            // showing the default icon while loading and on error.
            if (items.get(position).getRetryCount() == 1) {
                Glide.with(context).load(items.get(position).getExtra())
                        .placeholder(R.drawable.icon_app_default)
                        .error(R.drawable.icon_app_default)
                        .into(holder.icon);
            } else {
                // Other entries use a local drawable, so any Glide request still attached to this
                // recycled ImageView is cleared first; otherwise it could finish later and
                // overwrite the icon set below.
                Glide.clear(holder.icon);
                Drawable appIconDrawable = items.get(position).getIcon();
                LogUtils.logInfo("AppListAdapter", "getView the  appIconDrawable == "
                        + appIconDrawable);
                if (appIconDrawable != null) {
                    holder.icon.setBackground(null);
                    holder.icon.setImageDrawable(appIconDrawable);
                } else {
                    UpgradeInfo2 newData = items.get(position);
                    // No cached icon: look it up by the package name in getUrl() and cache it on
                    // the item with setIcon so later binds skip the lookup.
                    Drawable iconDrawable = InstalledAppScanner.getInstance().getAppIcon(
                            newData.getUrl(), context);
                    LogUtils.logInfo("AppListAdapter", "getView the  newData pkgname == "
                            + newData.getUrl());
                    if (iconDrawable != null) {
                        newData.setIcon(iconDrawable);
                        holder.icon.setBackground(null);
                        holder.icon.setImageDrawable(iconDrawable);
                    } else {
                        holder.icon.setBackground(null);
                        holder.icon.setImageResource(R.drawable.icon_app_default);
                    }
                }
            }

            // getDescription() is the text shown as the entry's name, here and in the
            // forced-update dialog.
            holder.name.setText(items.get(position).getDescription());
            // installed items show the version, others the download size when known
            int status = items.get(position).getVersionCode();
            if (status == 2) {
                String version = items.get(position).getFilePath();
                if (!StringUtils.isEmpty(version)) {
                    holder.content.setText("V" + version);
                }
            } else {
                long appSize = items.get(position).getDownloadedBytes();
                if (appSize > 0) {
                    holder.content.setText(formatSize(appSize));
                } else {
                    String version = items.get(position).getFilePath();
                    if (!StringUtils.isEmpty(version)) {
                        holder.content.setText("V" + version);
                    }
                }
            }
            // Picks the button state from the status code. Status 1 shows the open button while
            // getDownloadedBytes() is 0 and the update button otherwise; 6 and 7 both end in the
            // go-on button; a code not listed binds nothing.
            int state = items.get(position).getVersionCode();
            switch (state) {
            case 1:
                if (items.get(position).getDownloadedBytes() == 0) {
                    bindOpenButton(holder, position);
                } else {
                    bindUpdateButton(holder, position);
                }
                break;
            case 2:
                bindOpenButton(holder, position);
                break;
            case 3:
                bindDownloadingButton(holder, position);
                break;
            case 4:
                bindWaitButton(holder, position);
                break;
            case 5:
                bindInstallingButton(holder, position);
                break;
            case 6:
                bindGoOnButton(holder, position);
                break;
            case 7:
                bindResumeButton(holder, position);
                break;
            case 10:
                bindInstallButton(holder, position);
                break;
            case 11:
                bindFailButton(holder, position);
                break;
            default:
                bindEmptyButton(holder, position);
                break;
            }
        } else {
            // Title rows: the one at adapter position 0 uses head_margin_top, later ones
            // category_margin_top. The margin is set on every bind because a recycled view keeps
            // the previous row's margin.
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) holder.categoryText.getLayoutParams();
            if (position == 0) {
                params.topMargin =
                        (int) context.getResources().getDimension(R.dimen.head_margin_top);
            } else {
                params.topMargin =
                        (int) context.getResources().getDimension(R.dimen.category_margin_top);
            }
            holder.categoryText.setLayoutParams(params);
        }
        return view;
    }

    // category and recommend title rows are not clickable
    @Override
    public boolean isEnabled(int position) {

        if (items.get(position).isDownloaded() || items.get(position).isSilent()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {

        return false;
    }

    @Override
    public int getItemViewType(int position) {

        // isDownloaded() is checked first, so an item that is also isSilent() is drawn as a
        // category title (type 1); isSilent() alone gives the recommend title (type 2), everything
        // else an entry row (type 0).
        if (items.get(position).isDownloaded()) {
            return 1;
        } else if (items.get(position).isSilent()) {
            return 2;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {

        // Must be 3 because getItemViewType returns 0, 1 or 2, and ListView requires every type to
        // be below this count.
        return 3;
    }

    /**
     * Shows the update button, labelled install for entries whose getRetryCount() is 1, and calls
     * release() on any DownloadTask still held for the key. A click waits clickDelay and then
     * needs a network: isForced() entries go through promptDialog, the rest start their download
     * at once. Without a network the click only shows a toast.
     */
    private void bindUpdateButton(ViewHolder vh, final int position) {

        showButtonsLayout(vh);
        vh.status.setTextColor(context.getResources().getColor(R.color.text_white_color));
        if (items.get(position).getRetryCount() == 1) {
            vh.status.setText(context.getString(R.string.install));
        } else {
            vh.status.setText(context.getString(R.string.update));
        }
        vh.status.setBackground(context.getResources().getDrawable(R.drawable.btn_click_bg));
        final DownloadTask task =
                DownloadManager.getInstance().getTask(items.get(position).getTitle());
        if (task != null) {
            task.release();
        }
        final ViewHolder holder = vh;
        vh.clickArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            if (items.get(position).isForced()) {
                                // In this dialog, onConfirm ("update now") starts the download and
                                // onCancel does nothing, as in the update-all dialog in
                                // messageHandler.
                                promptDialog.showRebootDialog(items.get(position).getDescription(), new ConfirmCallback() {

                                    @Override
                                    public void onConfirm() {

                                        DownloadManager.getInstance().startDownload(new ItemTaskListener(
                                                position, holder), items.get(position), context);

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            } else {
                                DownloadManager.getInstance().startDownload(new ItemTaskListener(
                                        position, holder), items.get(position), context);
                                // When the entry's package in getUrl() is this app's own package
                                // the UPGRADE_PA event is reported; messageHandler does the same
                                // for updateAll.
                                final UpgradeInfo2 upgradedInfo=items.get(position);
                                if (null != upgradedInfo&&context.getPackageName().equals(upgradedInfo.getUrl())) {
                                    AppHelper.reportEvent("UPGRADE_PA");
                                }
                            }
                        } else {
                            CustomToast.show2(context,
                                    context.getString(R.string.open_network),
                                    1);
                        }
                    }
                }, clickDelay);
            }
        });
    }

    /**
     * Shows the open button with the version text. An entry missing the package (getUrl) or the
     * activity class (getMd5) hides the button and click area again after showOpenLayout made them
     * visible, so it cannot be opened. A click waits clickDelay and starts that activity; a
     * missing activity or a SecurityException shows a toast instead of escaping.
     */
    private void bindOpenButton(ViewHolder vh, final int position) {

        showOpenLayout(vh);
        // This row may come straight from the installing state, whose animator is stopped here.
        cancelProgressAnimator(position);
        vh.status.setTextColor(context.getResources().getColor(R.color.text_black_color));
        vh.status.setText(context.getString(R.string.app_open));
        vh.status.setBackground(context.getResources().getDrawable(R.drawable.btn_unclick_bg));

        String version = items.get(position).getFilePath();
        if (!StringUtils.isEmpty(version)) {
            vh.content.setText("V" + version);
        }

        if (StringUtils.isEmpty(items.get(position).getUrl())
                || StringUtils.isEmpty(items.get(position).getMd5())) {
            vh.status.setVisibility(View.GONE);
            vh.clickArea.setVisibility(View.GONE);
        }
        // Any DownloadTask still held for this key has release() called on it.
        final DownloadTask task =
                DownloadManager.getInstance().getTask(items.get(position).getTitle());
        if (task != null) {
            task.release();
        }
        vh.clickArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        String packageName = items.get(position).getUrl();
                        String className = items.get(position).getMd5();
                        if (!StringUtils.isEmpty(packageName) && !StringUtils.isEmpty(className)) {
                            Intent openApp = new Intent();
                            openApp.setComponent(new ComponentName(packageName, className));
                            // context need not be an Activity, and starting an activity from
                            // another kind of Context requires FLAG_ACTIVITY_NEW_TASK.
                            openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(openApp);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                CustomToast.show2(context,
                                        context.getString(R.string.not_find_app),
                                        1);
                            } catch (SecurityException e) {
                                e.printStackTrace();
                                CustomToast.show2(context,
                                        context.getString(R.string.app_open_fail),
                                        1);
                            }
                        }
                    }
                }, clickDelay);
            }
        });
    }

    /**
     * Shows the go-on button with the progress bar at the saved counts but no percent text. Its
     * click restarts the download at once, without clickDelay or the forced-update dialog; without
     * a network it shows a toast.
     */
    private void bindGoOnButton(ViewHolder vh, final int position) {

        showButtonsLayout(vh);
        vh.status.setBackground(context.getResources().getDrawable(R.drawable.btn_transparent_bg));
        vh.status.setTextColor(context.getResources().getColor(R.color.text_white_color));
        vh.status.setText(context.getString(R.string.go_on));
        // In this adapter getTotalBytes() holds the bytes done so far (onProgress writes it) and
        // getDownloadedBytes() the full size (onSizeChanged writes it), which is why they fill
        // updateProgress's downloadedSize and appSize in this order.
        updateProgress(vh, items.get(position).getTotalBytes(), items.get(position).getDownloadedBytes(), false);
        final ViewHolder holder = vh;
        vh.clickArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (NetworkUtils.isNetworkAvailable(context)) {
                    DownloadManager.getInstance().startDownload(new ItemTaskListener(position,
                            holder), items.get(position), context);
                } else {
                    CustomToast.show2(context,
                            context.getString(R.string.open_network),
                            1);
                }
            }
        });
    }

    /**
     * Shows the wait button. When a task already exists for the key it is resumed with a listener
     * for this row.
     */
    private void bindWaitButton(ViewHolder vh, final int position) {

        showButtonsLayout(vh);
        vh.status.setBackground(context.getResources().getDrawable(R.drawable.btn_click_bg));
        vh.status.setTextColor(context.getResources().getColor(R.color.text_white_color));
        vh.status.setText(context.getString(R.string.wait));
        final DownloadTask task =
                DownloadManager.getInstance().getTask(items.get(position).getTitle());
        if (task != null) {
            // resume() with a fresh listener routes the existing task's callbacks to this holder
            // instead of whichever row was bound before.
            task.resume(new ItemTaskListener(position, vh));
        }
        final ViewHolder holder = vh;
        vh.clickArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clicking cancels the task's Future with interruption. Only if the Future then
                // reports cancelled is the entry moved to status 6, saved, redrawn as go-on and
                // passed to the host; a task with no Future ignores the click.
                DownloadTask task =
                        DownloadManager.getInstance().getTask(items.get(position).getTitle());
                if (task != null) {
                    Future<Void> future = task.getFuture();
                    if (future != null) {
                        future.cancel(true);
                        if (future.isCancelled()) {
                            UpgradeInfo2 data = items.get(position);
                            data.setVersionCode(6);
                            AppUpdateHelper.getInstance(context)
                                    .updateByKey(data.getTitle(), data);
                            bindGoOnButton(holder, position);
                            notifyListChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows progress with percent text. An existing task gets a listener for this row and its
     * click calls cancel(). With no task, a download starts here on Wi-Fi only; otherwise the row
     * shows the go-on button while the stored status is left unchanged.
     */
    private void bindDownloadingButton(ViewHolder vh, final int position) {

        showButtonsLayout(vh);
        vh.status.setBackground(context.getResources().getDrawable(R.drawable.btn_transparent_bg));
        vh.status.setTextColor(context.getResources().getColor(R.color.text_white_color));
        updateProgress(vh, items.get(position).getTotalBytes(), items.get(position).getDownloadedBytes(), true);
        final DownloadTask task =
                DownloadManager.getInstance().getTask(items.get(position).getTitle());
        if (task != null) {
            task.resume(new ItemTaskListener(position, vh));
            vh.clickArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (task != null) {
                        task.cancel();
                    }
                }
            });
        } else {
            if (NetworkUtils.isWifiConnected(context)) {
                DownloadManager.getInstance().startDownload(new ItemTaskListener(position,
                        vh), items.get(position), context);
            } else {
                bindGoOnButton(vh, position);
            }
        }
    }

    /**
     * Shows only the installing notice and hands the entry to InstallManager with a listener for
     * this row; each bind of a status 5 row calls enqueueInstall again. The earlier animator at
     * this position is stopped before a new one replaces it in progressAnimators.
     */
    private void bindInstallingButton(ViewHolder vh, final int position) {

        showInstallingLayout(vh);
        vh.notify.setText(context.getString(R.string.installing));
        cancelProgressAnimator(position);
        JumpAnimator animator = JumpAnimator.with(vh.notify).prepare().build();
        progressAnimators.put(position, animator);
        UpgradeInfo2 data = items.get(position);
        InstallManager.getInstance().enqueueInstall(data, new ItemTaskListener(position, vh), context);
    }

    /**
     * Status 7 is drawn exactly like status 6.
     */
    private void bindResumeButton(ViewHolder vh, final int position) {

        bindGoOnButton(vh, position);
    }

    /**
     * Shows the fail button; a click retries the download at once when a network is available and
     * shows a toast otherwise.
     */
    private void bindFailButton(ViewHolder vh, final int position) {

        showButtonsLayout(vh);
        vh.status.setBackground(context.getResources().getDrawable(R.drawable.btn_transparent_bg));
        vh.status.setTextColor(context.getResources().getColor(R.color.text_white_color));
        vh.status.setText(context.getString(R.string.fail));
        final ViewHolder holder = vh;
        vh.clickArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (NetworkUtils.isNetworkAvailable(context)) {
                    DownloadManager.getInstance().startDownload(new ItemTaskListener(position,
                            holder), items.get(position), context);
                } else {
                    CustomToast.show2(context,
                            context.getString(R.string.open_network),
                            1);
                }
            }
        });
    }

    /**
     * Shows the install button without a progress bar. A click waits clickDelay and looks up the
     * stored APK path; an empty path does nothing. A file that passes isValidApk against
     * getReleaseDate() goes to openInstaller. Otherwise the file is deleted, the entry drops to
     * status 1 with its progress counter zeroed, is saved and redrawn as update, and a toast is
     * shown.
     */
    private void bindInstallButton(final ViewHolder vh, final int position) {

        if (vh != null) {
            showOpenLayout(vh);
            cancelProgressAnimator(position);
            vh.status.setBackground(context.getResources().getDrawable(R.drawable.btn_click_bg));
            vh.status.setTextColor(context.getResources().getColor(R.color.text_white_color));
            vh.status.setText(context.getString(R.string.install));
            vh.clickArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            String path = ApkStorage.getStoragePath(items.get(position));
                            if (!StringUtils.isEmpty(path)) {
                                File file = new File(path);
                                if (InstallManager.getInstance().isValidApk(file,
                                        items.get(position).getReleaseDate())) {
                                    InstallManager.getInstance().openInstaller(path,
                                            items.get(position).getTitle(),
                                            context);
                                } else {
                                    LogUtils.logInfo(TAG, "ShowStatusInstallFail delete file result : "
                                            + file.delete());
                                    UpgradeInfo2 data = items.get(position);
                                    // setTotalBytes(0) clears the bytes-done counter; the full
                                    // size in getDownloadedBytes stays, so getView's status 1 case
                                    // keeps choosing the update button while that size is above 0.
                                    data.setVersionCode(1);
                                    data.setTotalBytes(0);
                                    AppUpdateHelper.getInstance(context)
                                            .updateByKey(data.getTitle(), data);
                                    bindUpdateButton(vh, position);
                                    CustomToast.show2(context, context
                                            .getString(R.string.install_file_error),
                                            1);
                                }
                            }
                        }
                    }, clickDelay);
                }
            });
        }
    }

    /**
     * Binds nothing; the row's button widgets keep whatever visibility and listener they last had.
     */
    private void bindEmptyButton(ViewHolder vh, final int position) {

    }

    /**
     * Installing state: only the notice text is visible, with no button, bar or clickable area.
     */
    private void showInstallingLayout(ViewHolder vh) {

        if (vh != null) {
            vh.notify.setVisibility(View.VISIBLE);
            vh.status.setVisibility(View.GONE);
            vh.progressBar.setVisibility(View.GONE);
            vh.clickArea.setVisibility(View.GONE);
        }
    }

    /**
     * Download-related states: button, progress bar and click area visible, notice hidden.
     */
    private void showButtonsLayout(ViewHolder vh) {

        if (vh != null) {
            vh.notify.setVisibility(View.GONE);
            vh.status.setVisibility(View.VISIBLE);
            vh.progressBar.setVisibility(View.VISIBLE);
            vh.clickArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the status button without the progress bar.
     *
     * @param vh
     */
    private void showOpenLayout(ViewHolder vh) {

        if (vh != null) {
            vh.notify.setVisibility(View.GONE);
            vh.status.setVisibility(View.VISIBLE);
            vh.progressBar.setVisibility(View.GONE);
            vh.clickArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the bar's max, then its value. Sizes that fit an int use raw byte counts: 10,000,000
     * total and 2,500,000 done give progress 2,500,000 and text 25%. Larger sizes are scaled to
     * Integer.MAX_VALUE: 3,000,000,000 total with 1,500,000,000 done gives about half of
     * Integer.MAX_VALUE and 50%, and in that branch the value is at least 1. showProgressMsg false
     * leaves the button text alone.
     */
    private void updateProgress(ViewHolder vh, long downloadedSize, long appSize,
            boolean showProgressMsg) {

        updateProgressMax(vh, appSize);
        int progress = 1;
        if (appSize > Integer.MAX_VALUE) {
            progress = (int) (Integer.MAX_VALUE * downloadedSize * 1.0f / appSize);
            if (progress < 1) {
                progress = 1;
            }
            if (showProgressMsg) {
                vh.status.setText(formatRatio(progress, Integer.MAX_VALUE));
            }
        } else {
            progress = (int) downloadedSize;
            if (showProgressMsg) {
                vh.status.setText(formatRatio(progress, (int) appSize));
            }
        }
        vh.progressBar.setProgress(progress);
    }

    /**
     * Matches updateProgress: the max is the byte size when it fits an int and Integer.MAX_VALUE
     * otherwise, and setMax is skipped when that value is already set.
     */
    private void updateProgressMax(ViewHolder vh, long appSize) {

        if (appSize > Integer.MAX_VALUE) {
            if (vh.progressBar.getMax() != Integer.MAX_VALUE) {
                vh.progressBar.setMax(Integer.MAX_VALUE);
            }
        } else {
            if (vh.progressBar.getMax() != (int) appSize) {
                vh.progressBar.setMax((int) appSize);
            }
        }
    }

    /**
     * Bytes to megabytes (1024 × 1024) rounded half-up to two places, then turned back into a
     * float, which drops trailing zeros: 1,572,864 gives "1.5MB" and 1,000,000 gives "0.95MB".
     */
    private String formatSize(long size) {
        BigDecimal valueBG = new BigDecimal(size / 1024f / 1024f);
        valueBG = valueBG.setScale(2, BigDecimal.ROUND_HALF_UP);
        return String.valueOf(valueBG.floatValue()) + "MB";
    }

    /**
     * True only when the list is idle, updates are enabled, the adapter is not paused and the
     * position is on screen; listener callbacks redraw a row only then.
     */
    private boolean canUpdateProgress(int position) {
        boolean canUpdate = false;
        if (scrollIdle && viewUpdatable && !paused) {
            canUpdate = isItemVisible(position);
        }
        LogUtils.logInfo(TAG, "ifProcessBarCanUpdateData :  " + canUpdate);
        return canUpdate;
    }

    /**
     * Range from the latest onScroll call, in ListView positions that include header rows.
     */
    private int firstVisibleItem;
    private int visibleItemCount;

    private boolean isItemVisible(int itemPosition) {

        // adapter positions don't count the list headers, the visible range from onScroll does
        if (firstVisibleItem > headerCount - 1) {
            // Example: headerCount 1, firstVisibleItem 3 and visibleItemCount 5 cover ListView
            // positions 3 to 7, which are adapter positions 2 to 6.
            return itemPosition >= firstVisibleItem - headerCount
                    && itemPosition <= firstVisibleItem - headerCount + visibleItemCount - 1;
        }
        // Headers still on screen: with headerCount 1, firstVisibleItem 0 and visibleItemCount 5,
        // one slot is the header, so adapter positions 0 to 3 are visible.
        return itemPosition >= 0 && itemPosition <= visibleItemCount - headerCount - 1;
    }

    /**
     * Turning updates back on redraws the list at once, since callbacks changed entries without
     * redrawing while it was off.
     */
    public void setViewUpdatable(boolean value) {

        viewUpdatable = value;
        if (viewUpdatable) {
            refreshView();
        }
    }

    /**
     * Unpausing redraws the list and hands the host the current items; pausing only stops row
     * redraws.
     */
    public void setPaused(boolean value) {

        paused = value;
        if (!paused) {
            refreshView();
            notifyListChanged();
        }
    }

    /**
     * Changes paused without redrawing or notifying the host.
     */
    public void setPausedQuietly(boolean value) {

        paused = value;
    }

    /**
     * Percent text with no decimals. A max of 0 becomes 1 and a max below progress is raised to
     * progress, so non-negative input stays between 0% and 100%: (0, 0) gives 0% and (500, 0)
     * gives 100%.
     */
    private String formatRatio(int progress, int max) {
        double ratio;
        if (max == 0) {
            max = 1;
        }
        if (max < progress) {
            max = progress;
        }
        ratio = progress * 1.0 / max;
        DecimalFormat df = new DecimalFormat("0%");
        return df.format(ratio);
    }

    /**
     * notifyDataSetChanged rebinds the visible rows, then the saved scroll position is restored;
     * before any scroll has stopped that position is 0 with offset 0, the top.
     */
    private void refreshView() {

        notifyDataSetChanged();
        listView.setSelectionFromTop(scrollPosition, scrollOffset);
    }

    /**
     * On Wi-Fi, status 7 entries are handed to startPendingDownloads. Off Wi-Fi, unless
     * DownloadSettings reports type 2, each task found for an item key is stopped, the entry rows
     * are saved and the host and list are refreshed; with type 2 nothing happens.
     */
    public void onNetworkChanged() {

        if (NetworkUtils.isWifiConnected(context)) {
            startPendingDownloads();
        } else {
            int downloadType = DownloadSettings.getDownloadType(context);
            LogUtils.logInfo(TAG, "onNetworkStatusChange auto update type === "
                    + downloadType);
            if (downloadType != 2) {
                int size = items.size();
                LogUtils.logInfo(TAG, "onNetworkStatusChange auto update size === "
                        + size);
                for (int i = 0; i < items.size(); i++) {
                    UpgradeInfo2 data = items.get(i);
                    LogUtils.logInfo(TAG, "onNetworkStatusChange pkgname == " + data.getTitle());
                    DownloadTask task =
                            DownloadManager.getInstance().getTask(data.getTitle());
                    LogUtils.logInfo(TAG, "onNetworkStatusChange task is == " + task);
                    if (task != null) {
                        // Items with no task for their key are left as they are.
                        task.stop();
                    }
                }

                saveItems(items);

                notifyListChanged();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts status 7 entries, rechecking Wi-Fi for each. A visible row with a holder gets a
     * listener bound to it, a visible row without a holder is skipped, and an off-screen entry
     * starts with a null listener, so this adapter receives no callbacks for it.
     */
    private void startPendingDownloads() {

        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                UpgradeInfo2 upgradeInfo = items.get(i);
                if (upgradeInfo.getVersionCode() == 7
                        && NetworkUtils.isWifiConnected(context)) {
                    if (isItemVisible(i)) {
                        ViewHolder holder = holders.get(i);
                        if (holder != null) {
                            DownloadManager.getInstance().startDownload(new ItemTaskListener(i,
                                    holder), upgradeInfo, context);
                        }
                    } else {
                        DownloadManager.getInstance().startDownload(null, upgradeInfo, context);
                    }
                }
            }
        }
    }

    /**
     * Saves each entry through AppUpdateHelper by key; category and recommend title rows are
     * skipped.
     */
    private void saveItems(List<UpgradeInfo2> list) {

        if (list != null) {
            for (UpgradeInfo2 info : list) {
                if (!info.isDownloaded() && !info.isSilent()) {
                    AppUpdateHelper.getInstance(context).updateByKey(info.getTitle(), info);
                }
            }
        }
    }

    /**
     * Message codes for messageHandler: UPDATE_MSG starts a download at once, NOTIFY_MSG first
     * asks through promptDialog.
     */
    private static final int UPDATE_MSG = 100;
    private static final int NOTIFY_MSG = 200;

    /**
     * isRecommend becomes forceUpdate: when true, isForced() status 1 entries are skipped entirely
     * instead of being confirmed; other eligible entries start either way.
     */
    public void updateAll(boolean isRecommend) {
        LogUtils.logInfo(TAG, "updateAllItem");
        new UpdateAllThread(isRecommend).start();
    }

    /**
     * Walks a copy of items off the UI thread and passes each start to messageHandler. Status 1 items that
     * need confirmation are asked about one at a time. The thread waits until updateReady is true,
     * clears it and posts a dialog request. The dialog's answer sets it back and wakes the thread.
     */
    private class UpdateAllThread extends Thread {
        /**
         * forceUpdate is the flag passed to updateAll; snapshot is a copy of items taken on the
         * calling thread, so later changes to items do not disturb the walk.
         */
        private boolean forceUpdate;
        private List<UpgradeInfo2> snapshot;

        UpdateAllThread(boolean force) {
            forceUpdate = force;
            snapshot = new ArrayList<UpgradeInfo2>(items);
        }

        @Override
        public void run() {
            if (snapshot != null && snapshot.size() > 0) {
                for (int i = 0; i < snapshot.size(); i++) {
                    UpgradeInfo2 data = snapshot.get(i);
                    // Eligible entries: not a title row, getRetryCount() not 1, and status 7, 6, 1
                    // or 11.
                    if (!data.isDownloaded() && !data.isSilent() && data.getRetryCount() != 1) {
                        int status = data.getVersionCode();
                        if (status == 7
                                || status == 6
                                || status == 1
                                || status == 11) {
                            if (data.isForced()
                                    && status == 1) {
                                if (!forceUpdate) {
                                    // wait until the previous confirm dialog is answered
                                    synchronized (lock) {
                                        try {
                                            // The loop re-checks the flag after each wake-up. An
                                            // interrupt ends the wait early and the dialog request
                                            // is still posted.
                                            while (!updateReady) {
                                                lock.wait();
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    synchronized (lock) {
                                        updateReady = false;
                                    }

                                    Message msg = messageHandler.obtainMessage();
                                    msg.what = NOTIFY_MSG;
                                    // arg1 holds the snapshot index, but messageHandler does not
                                    // read it; it finds the position with items.indexOf.
                                    msg.arg1 = i;
                                    msg.obj = data;
                                    messageHandler.sendMessage(msg);
                                }
                            } else {
                                // Entries needing no confirmation are posted without waiting, so
                                // several downloads can start back to back.
                                Message msg = messageHandler.obtainMessage();
                                msg.what = UPDATE_MSG;
                                msg.arg1 = i;
                                msg.obj = data;
                                messageHandler.sendMessage(msg);
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * built the adapter, where it reads holders and shows the dialog while UpdateAllThread runs
     * elsewhere.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final UpgradeInfo2 data = (UpgradeInfo2) msg.obj;
            // The thread walks a copy, so the item is found again in the live list here.
            final int position = items.indexOf(data);
            switch (msg.what) {
                case UPDATE_MSG:
                    if (position < 0) {
                        break;
                    }
                    // A visible row with a holder gets a listener bound to it; otherwise the
                    // listener has a null holder, so callbacks still update the entry's data while
                    // row redraws wait for a holder.
                    if (isItemVisible(position)) {
                        ViewHolder holder =
                                holders.get(Integer.valueOf(position));
                        if (holder != null) {
                            DownloadManager.getInstance().startDownload(new ItemTaskListener(position,
                                    holder), data, context);
                        } else {
                            DownloadManager.getInstance().startDownload(new ItemTaskListener(position,
                                    null), data, context);
                        }
                    } else {
                        DownloadManager.getInstance().startDownload(new ItemTaskListener(position,
                                null), data, context);
                    }

                    if (null != data
                            && context.getPackageName().equals(
                                    data.getUrl())) {
                        AppHelper.reportEvent(context, "UPGRADE_PA");
                    }

                    break;
                // Either answer sets updateReady and wakes UpdateAllThread. Only onConfirm starts
                // the download, the same split as the single-item dialog in bindUpdateButton.
                case NOTIFY_MSG:
                    // The entry left the list before this message ran; no dialog will answer for
                    // it, so the waiting thread is released here.
                    if (position < 0) {
                        synchronized (lock) {
                            updateReady = true;
                            lock.notifyAll();
                        }
                        break;
                    }
                    // UpdateAllThread stays blocked until one of the two callbacks below runs.
                    promptDialog.showRebootDialog(data.getDescription(),
                            new ConfirmCallback() {
                                @Override
                                public void onCancel() {
                                    synchronized (lock) {
                                        updateReady = true;
                                        lock.notifyAll();
                                    }
                                }

                                @Override
                                public void onConfirm() {
                                    // Here an off-screen entry starts with a null listener and a
                                    // visible entry with no holder is not started, unlike
                                    // UPDATE_MSG. The flag is set back only after that, while lock
                                    // is held.
                                    synchronized (lock) {
                                        if (isItemVisible(position)) {
                                            ViewHolder holder =
                                                    holders.get(Integer.valueOf(position));
                                            if (holder != null) {
                                                DownloadManager.getInstance().startDownload(new ItemTaskListener(
                                                        position, holder), data, context);
                                            }
                                        } else {
                                            DownloadManager.getInstance().startDownload(null,
                                                    data, context);
                                        }
                                        updateReady = true;
                                        lock.notifyAll();
                                    }
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Connects one task's callbacks to one entry, found by key, and to the row holder it was
     * created with. position and holder follow the entry when it moves; viewValid is false when
     * the entry was found at a new position that has no holder. Callbacks do nothing once the key
     * is no longer in items.
     */
    private class ItemTaskListener implements TaskListener {

        private int position;

        private ViewHolder holder;

        private boolean viewValid = true;

        private String key;

        ItemTaskListener(int pos, ViewHolder vh) {
            position = pos;
            holder = vh;
            // The key is read once here, so pos must be a valid index when the listener is built.
            key = items.get(pos).getTitle();
        }

        // the item may have moved since the listener was created; look it up by key
        private boolean isSameItem() {
            boolean result = false;
            // Fast path: the remembered position still holds the key, and holder and viewValid
            // stay as they were. Otherwise a linear scan moves position to the first index with
            // the key. An empty key never matches, so such a listener ignores every callback.
            String savedKey = position < items.size() ? items.get(position).getTitle() : null;
            if (!StringUtils.isEmpty(savedKey) && !StringUtils.isEmpty(key)
                    && savedKey.equals(key)) {
                result = true;
            } else {
                for (int i = 0; i < items.size(); i++) {
                    UpgradeInfo2 data = items.get(i);
                    if (data != null) {
                        String myKey = data.getTitle();
                        if (!StringUtils.isEmpty(myKey) && !StringUtils.isEmpty(key)
                                && myKey.equals(key)) {
                            position = i;
                            if (holders != null && holders.get(i) != null) {
                                holder = holders.get(i);
                                viewValid = true;
                            } else {
                                viewValid = false;
                            }
                            result = true;
                            break;
                        }
                    }
                }
            }
            LogUtils.logInfo(TAG, "checkKey result == " + result);
            return result;
        }

        private boolean isListEmpty() {
            return (items == null || items.size() < 1);
        }

        /**
         * Writes the new status into the entry and hands the list to the host even when the row
         * cannot be redrawn, so getView picks the state up later. When it can be redrawn, statuses
         * 3, 4, 6, 7, 11 and 5 rebind the button; 6 and 7 are also saved, and 11 also calls the
         * host's onConfirm. Other codes only change the data.
         */
        @Override
        public void onStatusChanged(int status) {

            if (isListEmpty()) {
                return;
            }
            if (isSameItem()) {
                LogUtils.logInfo(TAG, "onStatus status == " + status);
                LogUtils.logInfo(TAG, "onStatus mKey == " + key);
                items.get(position).setVersionCode(status);
                notifyListChanged();
                if (canUpdateProgress(position)) {
                    // A null holder or a false viewValid leaves no row to draw into, so only the
                    // data change above remains.
                    if (holder == null || !viewValid) {
                        LogUtils.logInfo(TAG, "updateVh = " + viewValid);
                        return;
                    }
                    LogUtils.logInfo(TAG, "onStatus can update data");
                    switch (status) {
                    case 3:
                        if (holder != null) {
                            bindDownloadingButton(holder, position);
                        }
                        break;
                    case 4:
                        if (holder != null) {
                            bindWaitButton(holder, position);
                        }
                        break;
                    case 6:
                        if (holder != null) {
                            AppUpdateHelper.getInstance(context)
                                    .updateByKey(items.get(position).getTitle(), items.get(position));
                            bindGoOnButton(holder, position);
                        }
                        break;
                    case 7:
                        if (holder != null) {
                            AppUpdateHelper.getInstance(context).updateByKey(
                                    items.get(position).getTitle(), items.get(position));
                            bindResumeButton(holder, position);
                        }
                        break;
                    case 11:
                        if (holder != null) {
                            bindFailButton(holder, position);
                        }
                        if (null != actionListener) {
                            actionListener.onConfirm();
                        }
                        break;
                    case 5:
                        if (holder != null) {
                            bindInstallingButton(holder, position);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }

        /**
         * current is stored with setTotalBytes, the field this adapter reads as bytes done; the
         * bar moves only for a visible row whose bar is shown.
         */
        @Override
        public void onProgress(long current, long total) {

            if (isListEmpty()) {
                return;
            }
            if (isSameItem()) {
                items.get(position).setTotalBytes(current);
                if (canUpdateProgress(position)) {
                    if (holder == null || !viewValid) {
                        return;
                    }
                    if (holder.progressBar.getVisibility() == View.VISIBLE) {
                        updateProgress(holder, current, total, true);
                    }
                }
            }
        }

        /**
         * total is stored with setDownloadedBytes, the field read as the full size; only the bar's
         * max changes here.
         */
        @Override
        public void onSizeChanged(long total) {

            if (isListEmpty()) {
                return;
            }
            if (isSameItem()) {
                items.get(position).setDownloadedBytes(total);
                if (canUpdateProgress(position)) {
                    if (holder == null || !viewValid) {
                        return;
                    }
                    if (holder.progressBar.getVisibility() == View.VISIBLE) {
                        updateProgressMax(holder, total);
                    }
                }
            }
        }

        /**
         * Success: status 2, update count and launcher badge refreshed, saved. Missing file: back
         * to status 1 with the progress counter zeroed, saved and passed to the host. Other
         * failures: status 10, the install button state, saved. A success reaches
         * onInstallFinished whether or not the row is visible; the other outcomes redraw only a
         * visible row with a valid holder.
         */
        @Override
        public void onFinished(boolean success, boolean fileNotExist) {

            if (isListEmpty()) {
                return;
            }
            if (isSameItem()) {
                LogUtils.logInfo(TAG, "onInstallResult : result == " + success
                        + "fileNotExist == " + fileNotExist);

                if (success) {
                    items.get(position).setVersionCode(2);
                    int count = refreshUpdateCount();
                    // The badge gets the number of entries not at status 2, as counted by
                    // refreshUpdateCount.
                    AppInfo.notifyLauncherCount(context, count);
                    AppUpdateHelper.getInstance(context).updateByKey(items.get(position).getTitle(), items.get(position));
                } else if (fileNotExist) {
                    items.get(position).setVersionCode(1);
                    items.get(position).setTotalBytes(0);
                    AppUpdateHelper.getInstance(context).updateByKey(items.get(position).getTitle(), items.get(position));
                    notifyListChanged();
                } else {
                    items.get(position).setVersionCode(10);
                    AppUpdateHelper.getInstance(context).updateByKey(items.get(position).getTitle(), items.get(position));
                }

                if (canUpdateProgress(position)) {
                    LogUtils.logInfo(TAG, "onInstallResult ifProcessBarCanUpdateData ");
                    if (holder == null || !viewValid) {
                        if (success) {
                            LogUtils.logInfo(TAG, "onInstallResult mVh null ");
                            onInstallFinished(position);
                        }
                        return;
                    }
                    if (success) {
                        onInstallFinished(position);
                    } else if (fileNotExist) {
                        bindUpdateButton(holder, position);
                    } else {
                        bindInstallButton(holder, position);
                    }
                } else {
                    if (success) {
                        LogUtils.logInfo(TAG, "onInstallResult doInstallFinish ");
                        onInstallFinished(position);
                    }
                }
            }
        }
    }

    /**
     * Saves the entry at position. If updateByKey returns false the entry is removed and the views
     * and host are refreshed. Otherwise command 36, the value onPackageRemoved passes, sends the
     * entry to onInstallFinished; any other command moves a status 2 entry with
     * reorderAfterInstall and redraws unless paused. An empty key only notifies the host.
     */
    public void handleItemResult(int position, int command) {
        String packageName = items.get(position).getTitle();
        if (!StringUtils.isEmpty(packageName)) {
            UpgradeInfo2 data = items.get(position);
            if (!AppUpdateHelper.getInstance(context).updateByKey(packageName,
                    data)) {
                items.remove(data);
                refreshUpdateCount();
                if (!paused) {
                    refreshView();
                }
                notifyListChanged();
                return;
            } else {
                refreshUpdateCount();
            }

            if (command == 36) {
                onInstallFinished(position);
                return;
            } else {
                if (data.getVersionCode() == 2) {
                    reorderAfterInstall(position);
                }
                if (!paused) {
                    refreshView();
                }
            }
        }
        notifyListChanged();
    }

    /**
     * Matches the package name against the key (getTitle), while the package-added receiver
     * compares getUrl(); only the first match is handled.
     */
    public void onPackageRemoved(String pkgName) {
        for (int i = 0; i < items.size(); i++) {
            if (pkgName.equals(items.get(i).getTitle())) {
                handleItemResult(i, 36);
                break;
            }
        }
    }

    /**
     * True when any entry has status 5, the code getView draws with bindInstallingButton.
     */
    public boolean hasDownloadingItem() {
        if (items != null && items.size() > 0) {
            for (UpgradeInfo2 data : items) {
                if (data.getVersionCode() == 5) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves the entry at position to just below the first category title row. With such a row the
     * entry moves only if its status is 2; without one, a new category row and the entry are
     * appended and the old copy removed. Then the list may be sorted, the recommend title may be
     * dropped, and the list and host are refreshed.
     */
    private void onInstallFinished(int position) {
        LogUtils.logInfo(TAG, "doInstallFinish -- " + position);

        if (items == null || items.size() <= 0) {
            return;
        }

        int recommendPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isDownloaded()) {
                recommendPosition = i;
                break;
            }
        }

        if (recommendPosition != -1) {
            UpgradeInfo2 data = items.get(position);
            if (data.getVersionCode() != 2) {
                return;
            }
            // Insert first, then remove the old copy, which shifted down one place if it sat after
            // the category. Category at 4, entry at 6: insert at 5, the old copy is now at 7 and
            // is removed. Entry at 2: insert at 5, remove 2, leaving the category at 3 and the
            // entry at 4.
            items.add(recommendPosition + 1, data);
            items.remove(position > recommendPosition ? position + 1 : position);
        } else {
            UpgradeInfo2 categoryData = new UpgradeInfo2();
            categoryData.setDownloaded(true);
            items.add(categoryData);
            // items.get(position) still finds the entry, because the category row went to the end.
            items.add(items.get(position));
            items.remove(position);
            // Five items, position 1: the category lands at 5 and the entry at 6, removing index 1
            // shifts them to 4 and 5, and size 6 minus 2 gives the category's index 4.
            recommendPosition = items.size() - 2;
        }

        // recommendPosition now holds the category row's index, which sortCategories compares
        // positions against.
        sortCategories(recommendPosition);
        removeRecommendItem();
        refreshView();
        notifyListChanged();
    }

    /**
     * Orders a category title row before an entry with status 2 and reports every other pair as
     * equal. Collections.sort is stable, so items compared as equal keep their relative order.
     */
    private static class CategoryComparator implements Serializable, Comparator {

        @Override
        public int compare(Object item1, Object item2) {

            UpgradeInfo2 data1 = (UpgradeInfo2) item1;
            UpgradeInfo2 data2 = (UpgradeInfo2) item2;
            return compareItems(data1, data2);
        }

        public int compareItems(UpgradeInfo2 data1, UpgradeInfo2 data2) {

            if (data1.isDownloaded() && data2.getVersionCode() == 2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Drops the recommend title row once no getRetryCount() 1 entry is left without status 2. The
     * scan stops at the first such pending entry and keeps the title; when the scan completes, the
     * last isSilent() row it found is removed.
     */
    private void removeRecommendItem() {
        boolean isStraight = true;
        int recommendIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSilent()) {
                recommendIndex = i;
            }

            if (items.get(i).getRetryCount() == 1
                    && items.get(i).getVersionCode() != 2) {
                isStraight = false;
                break;
            }
        }

        if (isStraight && recommendIndex != -1) {
            LogUtils.logInfo(TAG, "removeRecommend : " + recommendIndex);
            items.remove(recommendIndex);
        }
    }

    /**
     * Sorts with CategoryComparator only when a status 2 entry that is not a title row still sits
     * above the category row at categoryIndex; otherwise the order is left alone.
     */
    private void sortCategories(int categoryIndex) {
        LogUtils.logInfo(TAG,
                "checkCategoryTitleStatus categoryIndex == " + categoryIndex);
        if (categoryIndex < 0 || items == null || items.size() <= 0) {
            return;
        }

        boolean isValid = false;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isDownloaded()
                    && items.get(i).getVersionCode() == 2
                    && i < categoryIndex) {
                isValid = true;
                break;
            }
        }

        if (isValid) {
            Collections.sort(items, new CategoryComparator());
        }
    }

    /**
     * Used by handleItemResult for status 2 entries. A getRetryCount() 1 entry first drops the
     * recommend title under the same rule as removeRecommendItem. Then an entry above the first
     * category row moves to just after it, an entry already below stays, and with no category row
     * one is appended followed by the entry. Unlike onInstallFinished it neither sorts nor
     * notifies the host.
     */
    private void reorderAfterInstall(int position) {

        LogUtils.logInfo(TAG, "doInstallFinishCheck -- " + position);
        if (items == null || items.size() <= 0) {
            return;
        }

        boolean isStraight = false;
        isStraight = items.get(position).getRetryCount() == 1;
        if (isStraight) {
            boolean isRemain = true;
            int recommendIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSilent()) {
                    recommendIndex = i;
                }

                if (items.get(i).getRetryCount() == 1
                        && items.get(i).getVersionCode() != 2) {
                    isRemain = false;
                    break;
                }
            }

            if (isRemain && recommendIndex != -1) {
                items.remove(recommendIndex);
            }
        }

        int recommendPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isDownloaded()) {
                recommendPosition = i;
                break;
            }
        }

        if (recommendPosition != -1) {
            if (position < recommendPosition) {
                UpgradeInfo2 data = items.get(position);
                // The entry sits above the category row, so inserting after that row does not
                // shift it and removing index position drops the old copy.
                items.add(recommendPosition + 1, data);
                items.remove(position);
            }
        } else {
            UpgradeInfo2 categoryData = new UpgradeInfo2();
            categoryData.setDownloaded(true);
            items.add(categoryData);
            items.add(items.get(position));
            items.remove(position);
        }

        refreshView();
    }

    /**
     * Listens for ACTION_PACKAGE_ADDED; package broadcasts carry a package: URI, so the filter
     * needs that data scheme to match. Registration errors are printed and ignored.
     */
    private void registerPackageReceiver() {
        if (packageReceiver == null) {
            packageReceiver = new PackageAddedReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        try {
            context.registerReceiver(packageReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors such as unregistering a receiver that is not registered are printed and ignored.
     */
    private void unregisterPackageReceiver() {
        if (packageReceiver != null) {
            try {
                context.unregisterReceiver(packageReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When an added package equals an entry's getUrl() and that entry is at status 10, it becomes
     * status 2, the update count is refreshed, its launcher activity is stored with setMd5 for the
     * open button, and the entry is saved and moved by onInstallFinished. Only the first entry
     * with that package is checked.
     */
    private class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent != null
                    && Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                if (intent.getData() != null) {
                    String packageName = intent.getData()
                            .getSchemeSpecificPart();
                    LogUtils.logInfo(TAG, "package added " + packageName);
                    if (StringUtils.isEmpty(packageName)
                            || items == null
                            || items.size() <= 0) {
                        return;
                    }

                    for (int i = 0; i < items.size(); i++) {
                        if (packageName.equals(items.get(i).getUrl())) {
                            UpgradeInfo2 data = items.get(i);
                            if (data.getVersionCode() == 10) {
                                data.setVersionCode(2);
                                refreshUpdateCount();
                                data.setMd5(InstalledAppScanner.getInstance().findLauncherActivity(
                                        context.getPackageManager(), packageName));
                                AppUpdateHelper.getInstance(context).updateByKey(
                                        data.getTitle(), data);
                                onInstallFinished(i);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the animator at position but leaves it in the map; bindInstallingButton overwrites
     * that entry.
     */
    private void cancelProgressAnimator(final int position) {
        if (progressAnimators != null) {
            JumpAnimator animator = progressAnimators.get(position);
            if (animator != null) {
                animator.stop();
            }
        }
    }

    /**
     * The host calls this when it is done with the adapter so the package receiver is
     * unregistered.
     */
    public void onDestroy() {

        unregisterPackageReceiver();
    }

    /**
     * Counts entries whose status is not 2, skipping title rows, and calls onIndexChanged only
     * when that count differs from update_count in the update_save_data preferences (0 if unset).
     * Example: four entries, one at status 2, stored value 2: the count is 3 and the callback gets
     * 3. The preference is not written here. Returns 0 without a countListener.
     */
    private int refreshUpdateCount() {
        if (countListener != null) {
            int currentCount = context.getSharedPreferences(
                    "update_save_data",
                    Context.MODE_PRIVATE).getInt("update_count", 0);
            int appListCount = 0;
            if (items != null && items.size() > 0) {
                for (UpgradeInfo2 data : items) {
                    if (!data.isDownloaded()
                            && !data.isSilent()
                            && data.getVersionCode() != 2) {
                        appListCount++;
                    }
                }
            }
            LogUtils.logInfo(TAG, "loadAppListUpdateCount : " + appListCount);
            if (currentCount != appListCount) {
                countListener.onIndexChanged(appListCount);
            }
            return appListCount;
        }
        return 0;
    }

    /**
     * Hands the host the live items list, not a copy.
     */
    private void notifyListChanged() {
        if (dataListener != null) {
            dataListener.onItemsLoaded(items);
        }
    }

    /**
     * When scrolling stops, records the first visible ListView position and the first child's top
     * for refreshView, then redraws rows whose updates were skipped while scrolling.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scrollIdle = true;
            scrollPosition = view.getFirstVisiblePosition();
            // getChildAt(0) is the topmost child laid out; its top, zero or negative when partly
            // scrolled off, is the offset setSelectionFromTop later restores.
            int offset = view.getChildAt(0).getTop();
            scrollOffset = offset;
            refreshView();
        } else {
            scrollIdle = false;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {

        // Stored in ListView positions, headers included; isItemVisible subtracts headerCount.
        this.firstVisibleItem = firstVisible;
        this.visibleItemCount = visibleCount;
    }

    /**
     * Entry rows fill every field except categoryText; title rows fill only categoryText.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView content;
        TextView notify;
        TextView status;
        ProgressBar progressBar;
        RippleView clickArea;
        TextView categoryText;
    }
}
