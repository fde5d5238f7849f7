/*
 * Shows the detail page for one upgradable app, identified by the "key" intent extra, and drives
 * its download and install button. On creation it looks the key up through AppUpdateHelper and
 * requests version details with ApkVersionRequest. onResult merges the reply into appInfo, then
 * either binds the icon, screenshots, version text and description or shows a latest-version or
 * error panel. The integer from appInfo.getVersionCode() serves as the download status:
 * updateButtonState and DetailCallback.onStatusChanged map it to one of the show...Button methods,
 * each of which restyles statusText and swaps the action button's click handler. DetailCallback
 * receives download and install events, updates appInfo and persists it with updateByKey, and
 * leaving through the up button or back key goes through exitPage.
 */
package com.bravimex.smartassist.features.upgrade.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.upgrade.base.UpgradeBaseActivity;
import com.bravimex.smartassist.features.upgrade.core.config.AppInfo;
import com.bravimex.smartassist.features.upgrade.core.config.InstalledAppScanner;
import com.bravimex.smartassist.features.upgrade.core.data.ApkStorage;
import com.bravimex.smartassist.features.upgrade.core.data.AppUpdateHelper;
import com.bravimex.smartassist.features.upgrade.core.data.cache.BitmapCache;
import com.bravimex.smartassist.features.upgrade.core.download.DownloadManager;
import com.bravimex.smartassist.features.upgrade.core.download.DownloadTask;
import com.bravimex.smartassist.features.upgrade.core.download.TaskListener;
import com.bravimex.smartassist.features.upgrade.core.install.InstallManager;
import com.bravimex.smartassist.features.upgrade.core.locale.LocalizedTextResolver;
import com.bravimex.smartassist.features.upgrade.core.model.AppDetailBean;
import com.bravimex.smartassist.features.upgrade.core.model.BaseBean;
import com.bravimex.smartassist.features.upgrade.core.net.UpdateListener;
import com.bravimex.smartassist.features.upgrade.core.net.request.ApkVersionRequest;
import com.bravimex.smartassist.features.upgrade.core.net.request.RequestTask;
import com.bravimex.smartassist.features.upgrade.core.request.search.AppVersionKey;
import com.bravimex.smartassist.features.upgrade.ui.adapter.PhotoAdapter;
import com.bravimex.smartassist.features.upgrade.ui.model.UpgradeInfo2;
import com.bravimex.smartassist.features.upgrade.util.LogUtils;
import com.bravimex.smartassist.features.upgrade.util.NetworkUtils;
import com.bravimex.smartassist.features.upgrade.util.StringUtils;
import com.bravimex.smartassist.features.upgrade.widget.CustomToast;
import com.bravimex.smartassist.features.upgrade.widget.RippleView;
import com.bravimex.smartassist.features.upgrade.widget.UpdateRebootDialog;
import com.bravimex.smartassist.features.upgrade.widget.jump.JumpAnimator;
import com.bravimex.smartassist.features.upgrade.widget.callback.ConfirmCallback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class AppDetailActivity extends UpgradeBaseActivity implements View.OnClickListener, UpdateListener {

    private static final String TAG = AppDetailActivity.class.getSimpleName();

    /**
     * Detail reply from the version request; it stays null until onResult receives an
     * AppDetailBean, which is what lets reloadIfNetworkAvailable retry the load.
     */
    private AppDetailBean detailInfo;

    /**
     * Record stored for the launching key, read once in initViews; loadDetail does nothing while
     * it is null.
     */
    private UpgradeInfo2 appItem;

    /**
     * Posts the delayed click actions; it is created with the activity, so they run on the
     * activity's thread.
     */
    private Handler handler = new Handler();

    /**
     * Animators started by showInstallingButton, kept so later states can cancel the moving status
     * text.
     */
    private List<JumpAnimator> jumpAnimators = new ArrayList<JumpAnimator>();

    private LinearLayout appInfoLayout;
    private LinearLayout bottomLayout;
    private ImageView loadingImage;
    private RecyclerView imageList;
    private ProgressBar progressBar;

    private UpdateRebootDialog dialog;

    /**
     * Current version request; exitPage detaches its listener so a late reply is not delivered to
     * a closing page.
     */
    private RequestTask loader;

    private RelativeLayout noNetworkLayout;
    private ImageView noNetworkImage;

    /**
     * Set while the latest-version panel is shown, which stops reloadIfNetworkAvailable from
     * requesting again on each resume.
     */
    private boolean latestVersionShown;

    /**
     * Set by exitPage; onResult and onStatus do nothing once it is true.
     */
    private boolean finished = false;
    /**
     * Set when an install completes, either through DetailCallback.onFinished or onPackageAdded,
     * so exitPage returns result code 36.
     */
    private boolean resultOk = false;

    /**
     * Milliseconds passed to postDelayed before a click's action runs, read from the click
     * animation duration resource.
     */
    private int clickDelay;

    /**
     * Merged record built in onResult; its getVersionCode value is the status every button method
     * reads and DetailCallback writes. It is null until the first detail reply.
     */
    private UpgradeInfo2 appInfo;
    private RippleView actionButton;
    private TextView statusText;

    /**
     * Key from the launching intent, used for database lookups and for the cached icon's file
     * name.
     */
    private String appKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.upgrade_app_detail);
        // initViews must run before loadDetail, which reads appItem and the panel and loading
        // views looked up there.
        initViews();
        initStatusBar();
        registerNetworkReceiver();
        registerPackageReceiver();
        loadDetail();
        AppHelper.setStatusBarMode(this, true);
    }

    /**
     * Sets the title and an up arrow; the up arrow is handled in onOptionsItemSelected.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.detail);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(getResources().getDimension(R.dimen.update_title_shdow_height));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries the detail load when the page never got data, for example when the network came
        // back while the page was hidden.
        reloadIfNetworkAvailable();
        resumeInstallStatus();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // Without a non-empty "key" extra appItem stays null, so loadDetail hides the content and
        // shows neither a loading image nor an error panel.
        if (getIntent() != null && getIntent().getExtras() != null) {
            appKey = getIntent().getExtras().getString("key");
        }
        if (!StringUtils.isEmpty(appKey)) {
            appItem = AppUpdateHelper.getInstance(this).queryByKey(appKey);
        }
        loadingImage = (ImageView) findViewById(R.id.load_img);
        noNetworkLayout = (RelativeLayout) findViewById(R.id.no_network_layout);
        noNetworkImage = (ImageView) findViewById(R.id.no_network_img);
        appInfoLayout = (LinearLayout) findViewById(R.id.app_info_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        imageList = (RecyclerView) findViewById(R.id.app_img_layout);
        progressBar = (ProgressBar) findViewById(R.id.app_process_bar);
        statusText = (TextView) findViewById(R.id.app_status);
        actionButton = (RippleView) findViewById(R.id.app_click);
        clickDelay = getResources().getInteger(R.integer.click_animation_duration_default);
        dialog = new UpdateRebootDialog(this);
    }

    private void initStatusBar() {
        int statusBarColor = getResources().getColor(R.color.main_green_color);
        int navigationBarColor = getResources().getColor(R.color.main_bg_color);
        setSystemBarColors(statusBarColor, navigationBarColor);
    }

    private void reloadIfNetworkAvailable() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (detailInfo == null) {
                // Skips while a load is in flight (the loading image is visible) or the
                // latest-version panel is up, so repeated resumes don't stack requests.
                if (loadingImage.getVisibility() != View.VISIBLE && !latestVersionShown) {
                    loadDetail();
                }
            }
        }
    }

    /**
     * Only status 3 is redrawn on resume, which hands the running task a new DetailCallback; other
     * statuses keep the button as last drawn.
     */
    private void resumeInstallStatus() {
        if (appInfo != null) {
            int status = appInfo.getVersionCode();
            switch (status) {
                case 3:
                    showDownloadingButton();
                    break;
            }
        }
    }

    /**
     * The icon and name come from appInfo rather than from the reply, and the button is drawn last
     * from appInfo's status.
     */
    private void bindDetail(AppDetailBean detail) {
        bindAppIcon(detail);
        bindImages(detail);
        bindUpdateInfo(detail);
        bindIntroduce(detail);
        updateButtonState();
    }

    private void bindAppIcon(AppDetailBean detail) {
        if (appInfo != null) {
            ImageView appIcon = (ImageView) findViewById(R.id.app_icon);
            // A retry count of 1 is the case loadDetail reports as version 0, and its icon is
            // loaded from the URL in getExtra; otherwise the drawable onResult attached is used.
            if (appInfo.getRetryCount() == 1) {
                appIcon.setVisibility(View.VISIBLE);
                Picasso.with(this).load(appInfo.getExtra()).placeholder(R.drawable.icon_app_default).error(R.drawable.icon_app_default).into(appIcon);
            } else {
                if (appInfo.getIcon() != null) {
                    appIcon.setVisibility(View.VISIBLE);
                    appIcon.setImageDrawable(appInfo.getIcon());
                } else {
                    appIcon.setImageResource(R.drawable.icon_app_default);
                }
            }
            // An empty description leaves the layout's default name text in place.
            if (!StringUtils.isEmpty(appInfo.getDescription())) {
                TextView appName = (TextView) findViewById(R.id.app_name);
                appName.setText(appInfo.getDescription());
            }
        }
    }

    private void bindImages(AppDetailBean detail) {
        if (detail != null && detail.getTags() != null && detail.getTags().size() > 0) {
            imageList.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageList.getLayoutParams();
            // maskWidth is a border on each side of a screenshot, and only the inner width is
            // scaled by 16:9. With imageWidth 400 and maskWidth 10 the height is 20 + (int)(380 *
            // 1.7777778) = 20 + 675 = 695.
            int maskWidth = (int) getResources().getDimension(R.dimen.detail_img_bg_width);
            // The width fits two and a half screenshots after the left margin and two gaps: a 1080
            // px screen with a 40 px margin and 20 px gaps gives (1080 - 40 - 40) / 2.5 = 400.
            int imageWidth = (int) ((com.bravimex.smartassist.features.upgrade.util.AppInfo.getScreenWidth(this) - getResources().getDimension(R.dimen.detail_img_margin_left) - 2.0F * getResources().getDimension(R.dimen.detail_img_space)) / 2.5F);
            // 16:9 screenshots
            params.height = maskWidth * 2 + (int) ((imageWidth - maskWidth * 2) * 1.7777778F);
            int imageHeight = params.height;
            imageList.setLayoutParams(params);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            imageList.setLayoutManager(layoutManager);
            // The adapter gets the same width and height so each item matches the list height set
            // above.
            PhotoAdapter adapter = new PhotoAdapter(this, detail.getTags(), imageWidth, imageHeight);
            imageList.setAdapter(adapter);
        } else {
            imageList.setVisibility(View.GONE);
        }
    }

    private void bindUpdateInfo(AppDetailBean detail) {
        // The title field carries the update time, and only the text before the first space is
        // shown.
        String time = detail.getTitle();
        if (!StringUtils.isEmpty(time)) {
            findViewById(R.id.update_time).setVisibility(View.VISIBLE);
            String[] date = time.split(" ");
            ((TextView) findViewById(R.id.update_time)).setText(getString(R.string.update_time, date[0]));
        } else {
            findViewById(R.id.update_time).setVisibility(View.GONE);
        }
        // The version name comes from the localized text in getParams; an empty result hides its
        // line.
        String versionName = LocalizedTextResolver.getInstance().getLocalizedText(detail.getParams());
        if (!StringUtils.isEmpty(versionName)) {
            findViewById(R.id.version_name).setVisibility(View.VISIBLE);
            ((TextView) (findViewById(R.id.version_name))).setText(getString(R.string.version_name, versionName));
        } else {
            findViewById(R.id.version_name).setVisibility(View.GONE);
        }
        // The whole version block hides only when both the time and the version name are empty.
        if (StringUtils.isEmpty(time) && StringUtils.isEmpty(versionName)) {
            findViewById(R.id.version_info_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.version_info_layout).setVisibility(View.VISIBLE);
        }
    }

    private void bindIntroduce(AppDetailBean detail) {
        String introduce = LocalizedTextResolver.getInstance().getLocalizedText(detail.getExtras());
        if (!StringUtils.isEmpty(introduce)) {
            findViewById(R.id.introduce_layout).setVisibility(View.VISIBLE);
            ((TextView) (findViewById(R.id.introduce_content))).setText(introduce);
        } else {
            findViewById(R.id.introduce_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Statuses without a case here, such as 2, 5 or 11, leave the button as the layout or an
     * earlier state drew it.
     */
    private void updateButtonState() {
        if (appInfo != null) {
            findViewById(R.id.bottom_status_btn).setVisibility(View.VISIBLE);
            switch (appInfo.getVersionCode()) {
                case 1:
                    showInstallButton();
                    break;
                case 3:
                    showDownloadingButton();
                    break;
                case 4:
                    showWaitingButton();
                    break;
                case 6:
                    showContinueButton();
                    break;
                case 7:
                    showPausedButton();
                    break;
                case 10:
                    showInstallFromFileButton();
                    break;
            }
        } else {
            findViewById(R.id.bottom_status_btn).setVisibility(View.GONE);
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void showInstallButton() {
        actionButton.setVisibility(View.VISIBLE);
        statusText.setTextColor(getResources().getColor(R.color.text_white_color));
        // For retry count 1 the label is the install string plus the size in brackets; otherwise
        // the update string is formatted with the size. getDownloadedBytes holds the total set by
        // setMaxSize, so 1,572,864 bytes shows as 1.5MB.
        if (appInfo.getRetryCount() == 1) {
            String install = getString(R.string.install);
            String size = formatSize(appInfo.getDownloadedBytes());
            statusText.setText(install + "(" + size + ")");
        } else {
            statusText.setText(getString(R.string.detail_update, formatSize(appInfo.getDownloadedBytes())));
        }
        statusText.setBackground(getResources().getDrawable(R.drawable.btn_click_bg));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs after clickDelay, the click animation duration read in
                // initViews.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtils.isNetworkAvailable(AppDetailActivity.this)) {
                            // Forced updates start only after the reboot dialog is confirmed;
                            // cancelling leaves the state unchanged.
                            if (appInfo.isForced()) {
                                dialog.showRebootDialog(appInfo.getDescription(), new
                                        ConfirmCallback() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onConfirm() {
                                        DownloadManager.getInstance()
                                                .startDownload(new DetailCallback(), appInfo, AppDetailActivity.this);
                                    }
                                });
                            } else {
                                DownloadManager.getInstance().startDownload(new
                                        DetailCallback(), appInfo, AppDetailActivity.this);
                            }
                        } else {
                            // Without a network nothing starts and only a toast is shown.
                            CustomToast.show2(AppDetailActivity.this, getString(R.string.open_network),
                                    1);
                        }
                    }
                }, clickDelay);
            }
        });
    }

    private void showDownloadingButton() {
        actionButton.setVisibility(View.VISIBLE);
        statusText.setTextColor(getResources().getColor(R.color.text_white_color));
        statusText.setBackground(getResources().getDrawable(R.drawable.btn_transparent_bg));
        // Redraws the saved progress with a percentage, passing the values in the order
        // updateProgress stores them.
        updateProgress(appInfo.getTotalBytes(), appInfo.getDownloadedBytes(), true);
        // The task is looked up by title once, when this state is drawn; resume hands it a new
        // DetailCallback, and the click handler cancels that same task.
        final DownloadTask task = DownloadManager.getInstance().getTask(appInfo.getTitle());
        if (task != null) {
            task.resume(new DetailCallback());
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task != null) {
                    task.cancel();
                }
            }
        });
    }

    private void showContinueButton() {
        actionButton.setVisibility(View.VISIBLE);
        statusText.setTextColor(getResources().getColor(R.color.text_white_color));
        // Same label and restart logic as the paused state.
        statusText.setText(getString(R.string.go_on));
        statusText.setBackground(getResources().getDrawable(R.drawable.btn_transparent_bg));
        updateProgress(appInfo.getTotalBytes(), appInfo.getDownloadedBytes(), false);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(AppDetailActivity.this)) {
                    DownloadManager.getInstance().startDownload(new DetailCallback(),
                            appInfo, AppDetailActivity.this);
                } else {
                    CustomToast.show2(AppDetailActivity.this, getString(R.string.open_network),
                            1);
                }
            }
        });
    }

    private void showWaitingButton() {
        actionButton.setVisibility(View.VISIBLE);
        statusText.setTextColor(getResources().getColor(R.color.text_white_color));
        statusText.setText(getString(R.string.wait));
        statusText.setBackground(getResources().getDrawable(R.drawable.btn_click_bg));
        // As in the downloading state, an existing task is given a new DetailCallback for this
        // page.
        final DownloadTask task = DownloadManager.getInstance().getTask(appInfo.getTitle());
        if (task != null) {
            task.resume(new DetailCallback());
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (task != null) {
                    // The app moves to status 6 and is persisted only if cancelling the future
                    // took effect; a task without a future leaves the button unchanged.
                    Future<Void> future = task.getFuture();
                    if (future != null) {
                        future.cancel(true);
                        if (future.isCancelled()) {
                            appInfo.setVersionCode(6);
                            AppUpdateHelper.getInstance(AppDetailActivity.this).updateByKey(appInfo.getTitle(), appInfo);
                            showContinueButton();
                        }
                    }
                }
            }
        });
    }

    private void showPausedButton() {
        actionButton.setVisibility(View.VISIBLE);
        statusText.setTextColor(getResources().getColor(R.color.text_white_color));
        // Paused and continue states share the label and restart on click when a network is
        // available.
        statusText.setText(getString(R.string.go_on));
        statusText.setBackground(getResources().getDrawable(R.drawable.btn_transparent_bg));
        updateProgress(appInfo.getTotalBytes(), appInfo.getDownloadedBytes(), false);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(AppDetailActivity.this)) {
                    DownloadManager.getInstance().startDownload(new DetailCallback(),
                            appInfo, AppDetailActivity.this);
                } else {
                    CustomToast.show2(AppDetailActivity.this, getString(R.string.open_network),
                            1);
                }
            }
        });
    }

    /**
     * Final state after an install: the action button and progress bar are hidden, the moving text
     * is stopped and the status text ends showing the updated string.
     */
    private void showInstalledState() {
        actionButton.setVisibility(View.VISIBLE);
        cancelJumpAnimations();
        statusText.setTextColor(getResources().getColor(R.color.text_black_color));
        statusText.setText(getString(R.string.app_open));
        statusText.setBackground(getResources().getDrawable(R.drawable.btn_unclick_bg));
        actionButton.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setText(getString(R.string.updated));
    }

    private void showFailedButton() {
        // Keeps the saved progress on the bar without a percentage; a click restarts the download.
        statusText.setTextColor(getResources().getColor(R.color.text_white_color));
        statusText.setText(getString(R.string.fail));
        statusText.setBackground(getResources().getDrawable(R.drawable.btn_transparent_bg));
        updateProgress(appInfo.getTotalBytes(), appInfo.getDownloadedBytes(), false);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance().startDownload(new DetailCallback(),
                        appInfo, AppDetailActivity.this);
            }
        });
    }

    /**
     * Drawing this state starts the install: enqueueInstall runs on each entry to status 5, with a
     * DetailCallback whose events draw the next state.
     */
    private void showInstallingButton() {
        actionButton.setVisibility(View.GONE);
        statusText.setTextColor(getResources().getColor(R.color.text_black_color));
        statusText.setText(getString(R.string.installing));
        statusText.setBackground(getResources().getDrawable(R.drawable.btn_unclick_bg));
        cancelJumpAnimations();
        // The animator is kept in jumpAnimators so the next state can cancel it.
        JumpAnimator jumpAnimator = JumpAnimator.of(statusText).build().start();
        jumpAnimators.add(jumpAnimator);
        InstallManager.getInstance().enqueueInstall(appInfo, new DetailCallback(), this);
    }

    private void showInstallFromFileButton() {
        actionButton.setVisibility(View.VISIBLE);
        cancelJumpAnimations();
        statusText.setTextColor(getResources().getColor(R.color.text_white_color));
        statusText.setText(getString(R.string.install));
        statusText.setBackground(getResources().getDrawable(R.drawable.btn_click_bg));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An empty storage path makes the click do nothing.
                        String path = ApkStorage.getStoragePath(appInfo);
                        if (!StringUtils.isEmpty(path)) {
                            File file = new File(path);
                            // The file is checked against getReleaseDate before openInstaller
                            // runs. A file that fails is deleted, the app returns to status 1 with
                            // no saved progress, the record is persisted and a toast is shown.
                            if (InstallManager.getInstance().isValidApk(file, appInfo.getReleaseDate())) {
                                InstallManager.getInstance().openInstaller(path, appInfo.getTitle(), AppDetailActivity.this);
                            } else {
                                boolean delete = file.delete();
                                LogUtils.logInfo(TAG, "installFailStatus delete file result : " + delete);
                                appInfo.setVersionCode(1);
                                appInfo.setTotalBytes(0L);
                                AppUpdateHelper.getInstance(AppDetailActivity.this).updateByKey(appInfo.getTitle(), appInfo);
                                showInstallButton();
                                CustomToast.show2(AppDetailActivity.this, getString(R.string.install_file_error), 1);
                            }
                        }
                    }
                }, clickDelay);
            }
        });
    }

    /**
     * Lowers the stored pending-update count by one and passes the new value to
     * notifyLauncherCount; with no stored count the default 0 becomes -1.
     */
    private void decrementUpdateCount() {
        SharedPreferences share = getSharedPreferences("update_save_data", MODE_PRIVATE);
        int count = share.getInt("update_count", 0);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt("update_count", count - 1);
        editor.apply();
        com.bravimex.smartassist.features.upgrade.util.AppInfo.notifyLauncherCount(this, count - 1);
    }

    /**
     * size is the progress so far and max the total; they are stored in appInfo as totalBytes and
     * downloadedBytes respectively, which is why callers pass getTotalBytes first.
     */
    private void updateProgress(long size, long max, boolean showProgress) {
        int progress = 1;
        appInfo.setTotalBytes(size);
        setMaxSize(max);
        // Sizes beyond the int range are scaled down to fit the progress bar
        if (max > Integer.MAX_VALUE) {
            // With max 4,294,967,294 (twice Integer.MAX_VALUE) and size 1,073,741,823 the progress
            // is about Integer.MAX_VALUE / 4, shown as 25%. A result under 1, including zero, is
            // raised to 1.
            progress = (int) (size * Integer.MAX_VALUE * 1.0f / max);
            progress = (progress < 1) ? 1 : progress;
            if (showProgress) {
                statusText.setText(formatPercent(progress, Integer.MAX_VALUE));
            }
        } else {
            // Within the int range the byte counts are used directly, so size 512 of max 2048
            // shows "25%".
            progress = (int) size;
            if (showProgress) {
                statusText.setText(formatPercent(progress, (int) max));
            }
        }
        progressBar.setProgress(progress);
    }

    /**
     * Stores the total and keeps the bar's max in step, capped at Integer.MAX_VALUE for totals
     * beyond an int, setting it only when it differs.
     */
    private void setMaxSize(long max) {
        appInfo.setDownloadedBytes(max);
        if (max > Integer.MAX_VALUE) {
            if (progressBar.getMax() != Integer.MAX_VALUE) {
                progressBar.setMax(Integer.MAX_VALUE);
            }
        } else {
            if (progressBar.getMax() != (int) max) {
                progressBar.setMax((int) max);
            }
        }
    }

    /**
     * Converts bytes to megabytes rounded half-up to two places; floatValue drops trailing zeros,
     * so 1,048,576 gives "1.0MB" and 1,572,864 gives "1.5MB".
     */
    private String formatSize(long size) {
        float sizeKb = size / 1024f;
        float sizeMB = sizeKb / 1024f;
        return String.valueOf(new BigDecimal(sizeMB).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()) + "MB";
    }

    /**
     * The "0%" pattern multiplies by 100 and shows no decimals, so a progress of 1 of 3 gives
     * "33%".
     */
    private String formatPercent(int progress, int max) {
        DecimalFormat df = new DecimalFormat("0%");
        return df.format(progress * 1.0 / max);
    }

    private void showNetworkError() {
        noNetworkLayout.setVisibility(View.VISIBLE);
        noNetworkImage.setVisibility(View.VISIBLE);
        ((TextView) (findViewById(R.id.no_network_content))).setText(R.string.network_load_fail);
        // The settings button is routed to onClick, which opens network settings after clickDelay.
        findViewById(R.id.btn_network_setting).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_network_setting).setOnClickListener(this);
    }

    private void showNoData() {
        noNetworkLayout.setVisibility(View.VISIBLE);
        ((TextView) (findViewById(R.id.no_network_content))).setText(R.string.no_data);
        // No settings button here, since a retry would not change an empty reply.
        findViewById(R.id.btn_network_setting).setVisibility(View.GONE);
    }

    private void showRequestFailed() {
        noNetworkLayout.setVisibility(View.VISIBLE);
        ((TextView) (findViewById(R.id.no_network_content))).setText(R.string.request_fail);
        findViewById(R.id.btn_network_setting).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_network_setting).setOnClickListener(this);
    }

    private void showLatestVersion() {
        noNetworkLayout.setVisibility(View.VISIBLE);
        noNetworkImage.setVisibility(View.INVISIBLE);
        ((TextView) (findViewById(R.id.no_network_content))).setText(R.string.latest_version);
        findViewById(R.id.btn_network_setting).setVisibility(View.GONE);
        // Blocks automatic reloads until hideNoNetwork clears the flag.
        latestVersionShown = true;
    }

    /**
     * Clears latestVersionShown along with the panel, so the next resume may reload.
     */
    private void hideNoNetwork() {
        latestVersionShown = false;
        noNetworkLayout.setVisibility(View.GONE);
    }

    /**
     * The visible loading image also marks a request in flight for reloadIfNetworkAvailable.
     */
    private void showLoading() {
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
        loadingImage.startAnimation(animation);
    }

    private void hideLoading() {
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
    }

    /**
     * Hides the content until onResult or onStatus decides what to show; without a network only
     * the error panel appears.
     */
    private void loadDetail() {
        appInfoLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        if (appItem != null) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showNetworkError();
            } else {
                hideNoNetwork();
                showLoading();
                AppVersionKey versionKey = new AppVersionKey();
                versionKey.setKey(appItem.getTitle());
                AppInfo installedInfo = InstalledAppScanner.getInstance().getAppInfo(appItem.getUrl(), this);
                // For retry count 1 the request reports version 0 with the stored title as package
                // name and the description as label, whatever is installed.
                if (appItem.getRetryCount() == 1) {
                    installedInfo.setVersionCode(0);
                    installedInfo.setVersionName("0");
                    installedInfo.setPackageName(appItem.getTitle());
                    installedInfo.setLabel(appItem.getDescription());
                }
                // With no installed info the request reports version 0.
                int versionCode = 0;
                if (installedInfo != null) {
                    versionCode = installedInfo.getVersionCode();
                    installedInfo.setAppKey(appItem.getTitle());
                }
                versionKey.setCode(versionCode);
                // This activity is the listener, so the reply arrives in onResult or onStatus.
                loader = new ApkVersionRequest(versionKey, installedInfo, this);
                loader.setListener(this);
                loader.startDefaultRequest();
            }
        }
    }

    @Override
    public void onInstallResume() {
        reloadIfNetworkAvailable();
        if (appInfo != null) {
            if (NetworkUtils.isWifiConnected(this)) {
                int status = appInfo.getVersionCode();
                // On Wi-Fi, a paused download (status 7) restarts on its own only when
                // pendingActivity names this class.
                if (status == 7 && !StringUtils.isEmpty(pendingActivity) && pendingActivity.equals(getClass().getName())) {
                    DownloadManager.getInstance().startDownload(new DetailCallback(), appInfo, AppDetailActivity.this);
                }
            }
        }
    }

    /**
     * Listener given to the download and install managers; each event updates appInfo and redraws
     * the button. It has no fields, so creating a new instance per call loses nothing.
     */
    private class DetailCallback implements TaskListener {

        @Override
        public void onStatusChanged(int status) {
            // The status is stored before redrawing because the show methods read appInfo;
            // statuses 1 and 2 are drawn by onFinished instead.
            appInfo.setVersionCode(status);
            switch (status) {
                case 3:
                    showDownloadingButton();
                    break;
                case 5:
                    showInstallingButton();
                    break;
                case 4:
                    showWaitingButton();
                    break;
                case 7:
                    showPausedButton();
                    break;
                case 6:
                    showContinueButton();
                    break;
                case 10:
                    showInstallFromFileButton();
                    break;
                case 11:
                    showFailedButton();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgress(long size, long max) {
            // max is the total and size the bytes so far, matching updateProgress.
            setMaxSize(max);
            updateProgress(size, max, true);
        }

        @Override
        public void onSizeChanged(long max) {
            setMaxSize(max);
        }

        @Override
        public void onFinished(boolean succeed, boolean needDownload) {
            // Success sets status 2, shows the final state, lowers the update count and flags the
            // result for exitPage. A failure needing a new download returns to status 1 with
            // progress cleared; otherwise status 10 offers installing the existing file.
            if (succeed) {
                resultOk = true;
                appInfo.setVersionCode(2);
                showInstalledState();
                decrementUpdateCount();
            } else {
                if (needDownload) {
                    appInfo.setVersionCode(1);
                    appInfo.setTotalBytes(0L);
                    showInstallButton();
                } else {
                    appInfo.setVersionCode(10);
                    showInstallFromFileButton();
                }
            }
            // Each outcome is persisted under the app's title.
            AppUpdateHelper.getInstance(AppDetailActivity.this).updateByKey(appInfo.getTitle(), appInfo);
        }
    }

    private void exitPage() {
        // finished is set first so replies arriving while closing are ignored, and the request
        // listener is detached as well.
        finished = true;
        if (loader != null) {
            loader.setListener((UpdateListener) null);
        }
        hideLoading();
        if (resultOk) {
            // Sent only when an install succeeded on this page.
            setResult(36);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_network_setting:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openNetworkSettings();
                    }
                }, clickDelay);
                break;
        }
    }

    @Override
    public void onResult(BaseBean bean) {
        if (!finished) {
            hideLoading();
            if (bean != null && bean instanceof AppDetailBean) {
                detailInfo = (AppDetailBean) bean;
                // The stored record is read again since it may have changed after initViews;
                // appItem is the fallback.
                UpgradeInfo2 item = AppUpdateHelper.getInstance(this).queryByKey(appKey);
                if (item == null) {
                    item = appItem;
                }
                // The icon comes from the installed package, else from the bitmap cache under the
                // PNG name of the key; if neither exists the item keeps the icon it had.
                Drawable drawable = InstalledAppScanner.getInstance().getAppIcon(item.getUrl(), this);
                if (drawable != null) {
                    item.setIcon(drawable);
                } else {
                    BitmapCache cache = BitmapCache.getInstance(this);
                    Bitmap bitmap = cache.get(ApkStorage.toPngName(appKey));
                    if (bitmap != null) {
                        item.setIcon(new BitmapDrawable(getResources(), bitmap));
                    }
                }
                // updateSingle merges the reply into the record and returns appInfo, which all
                // later button logic reads.
                appInfo = AppUpdateHelper.getInstance(this).updateSingle((com.bravimex.smartassist.features.upgrade.core.model.UpgradeInfo2) detailInfo, item);
                // For statuses 2 and 1 any task left for this title is released before the page is
                // drawn.
                if (appInfo.getVersionCode() == 2 || appInfo.getVersionCode() == 1) {
                    DownloadTask downloadTask = DownloadManager.getInstance().getTask(appInfo.getTitle());
                    if (downloadTask != null) {
                        downloadTask.release();
                    }
                }
                // needsUpdate is asked about the item's version code; when it says no update, only
                // the latest-version panel shows.
                if (!needsUpdate(item.getVersionCode())) {
                    showLatestVersion();
                } else {
                    appInfoLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    bindDetail(detailInfo);
                }
            } else {
                // A null or non-detail reply shows the no-data panel.
                showNoData();
            }
        }
    }

    @Override
    public void onStatus(int status) {
        // Any status report is treated as a failed request and shows the retry panel with the
        // settings button.
        if (!finished) {
            hideLoading();
            showRequestFailed();
        }
    }

    @Override
    public void onPackageAdded(Intent intent) {
        if (appInfo != null) {
            // The intent data holds a package URI, and its scheme-specific part is the package
            // name.
            String packageName = intent.getData().getSchemeSpecificPart();
            // Only an install started from a downloaded file (status 10) for this app's package,
            // held in getUrl, completes here; it becomes status 2 and stores the launcher activity
            // through setMd5.
            if (!StringUtils.isEmpty(packageName) && packageName.equals(appInfo.getUrl()) && appInfo.getVersionCode() == 10) {
                appInfo.setVersionCode(2);
                String activity = InstalledAppScanner.getInstance().findLauncherActivity(getPackageManager(), packageName);
                appInfo.setMd5(activity);
                AppUpdateHelper.getInstance(this).updateByKey(appInfo.getTitle(), appInfo);
                showInstalledState();
                decrementUpdateCount();
                resultOk = true;
            }
        }
    }

    /**
     * Cancels each animator started so far; the list itself is kept.
     */
    private void cancelJumpAnimations() {
        if (jumpAnimators != null && jumpAnimators.size() > 0) {
            for (JumpAnimator jumpAnimator : jumpAnimators) {
                jumpAnimator.cancel();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        int id = item.getItemId();
        switch (id) {
            // The up arrow leaves through exitPage so the result code and listener cleanup apply.
            case android.R.id.home:
                consumed = true;
                exitPage();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // Back is always consumed and routed to exitPage for the same reason.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            consumed = true;
            exitPage();
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }
}
