/*
 * Shows the about screen, with the app version, a button that starts an upgrade check, and an
 * underlined link that opens the privacy clause. Before checking, the update button confirms two
 * things: the upgrade permissions are granted, and the app may install packages. If either is
 * missing, it requests the permissions or opens the unknown-sources settings instead. The check
 * runs in the background through an UpgradeManager created at the end of onCreate. Its callback
 * reaches the activity only through a weak reference and reports the outcome as a toast or an
 * upgrade dialog. Activity results are forwarded to the same manager, and five quick taps on the
 * info area reveal the core package version.
 */
package com.bravimex.smartassist.features.main;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.ui.BaseActivity;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.upgrade.util.NetworkUtils;
import com.bravimex.smartassist.features.main.privacyclause.PrivacyAgreement;
import com.common.upgrade.manager.CheckCallback;
import com.common.upgrade.manager.UpgradeManager;

import java.lang.ref.WeakReference;

public class AboutActivity extends BaseActivity {
    /**
     * Created last in onCreate, after the views are wired, so checkNewVersion2 and
     * onActivityResult test it for null before use.
     */
    private UpgradeManager upgradeManager = null;

    /**
     * Counts consecutive info taps. The handler below clears it one second after the latest tap.
     */
    private int clickCount = 0;
    private Handler handler = new Handler();

    /**
     * Request code for the unknown-sources settings screen. Its result also reaches
     * onActivityResult, which hands it to the upgrade manager.
     */
    private final int unknownSourcesRequestCode = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setupViews();

        AppHelper.setupActivity(this, true);
        AppHelper.trackEvent("INFO");
        upgradeManager = UpgradeManager.create(this, getPackageName(), getString(R.string.app_name));
    }

    private void setupViews() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView textView = (TextView) findViewById(R.id.text_version);
        // The version name is prefixed with "V" and passed as the format argument of the
        // app_version string.
        textView.setText(getString(R.string.app_version, "V" + AppHelper.getVersionName(this)));

        textView = (TextView) findViewById(R.id.btn_update);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.trackEvent("INFO_MANAGER_CHECK");
                // Checks only when both conditions hold. If installs are allowed but permissions
                // are missing, it requests them with code 0. Otherwise it sends the user to the
                // install-sources settings.
                if (AppHelper.hasPermissions(AboutActivity.this, AppHelper.UPGRADE_PERMISSIONS)
                        && canInstallPackages()) {
                    showUpdateChecking();
                    checkNewVersion2(AboutActivity.this);
                } else if (canInstallPackages()) {
                    AppHelper.requestPermissions(AboutActivity.this, AppHelper.UPGRADE_PERMISSIONS, 0);
                } else {
                    // Reached only when canInstallPackages is false, which happens only above API
                    // 25, so the version guard inside always passes here.
                    openUnknownSourcesSettings();
                }
            }
        });
        setupPrivacyLink();
    }

    private void setupPrivacyLink() {
        TextView textView = (TextView) findViewById(R.id.btn_privacy);
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.privacy_clause));
        // The clickable span covers the whole string, so a tap anywhere on the text opens the
        // privacy clause.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                PrivacyAgreement.openPrivacyClause(AboutActivity.this);
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A highlight colour of 0 (transparent) hides the tap highlight on the span.
        // LinkMovementMethod below is what lets the span receive clicks.
        textView.setHighlightColor(0);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, but the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 检测更新前显示提示
     */
    private void showUpdateChecking() {
        AppHelper.showToast(R.string.about_update_checking);
    }

    /**
     * 检查更新失败
     */
    private void showUpdateCheckFailed() {
        AppHelper.showToast(R.string.about_update_check_fail);
    }

    /**
     * 当前已经是最新版本
     */
    private void showCheckNewest() {
        AppHelper.showToast(R.string.about_check_newest);
    }

    /**
     * 检测新版本（后台方式）
     */
    private void checkNewVersion2(AboutActivity context) {
        // The check finishes on its own schedule, so the callback holds the activity weakly. If
        // the activity has been collected, get() returns null and every UI step is skipped.
        final WeakReference activityRef = new WeakReference(context);
        context.getApplicationContext();
        if (upgradeManager == null) {
            LogUtil.logDebug("AboutActivity", "checkNewVersion(), upgradeManager get failed.");
            return;
        }

        upgradeManager.checkNewVersionInBackground(new CheckCallback() {
            @Override
            public void onCheckFinished(boolean hasUpgrade, long nextCheckTime) {
                LogUtil.logWarn("AboutActivity", "checkNewVersion(), success, hasUpgrade=" + hasUpgrade
                        + ", flag=" + nextCheckTime);
                // With an upgrade, the manager shows its own dialog using nextCheckTime. Without
                // one, the activity shows the up-to-date toast.
                AboutActivity context = (AboutActivity) activityRef.get();
                if (context != null) {
                    if (hasUpgrade) {
                        upgradeManager.showBackgroundUpgradeDialog(context, nextCheckTime);
                    } else {
                        context.showCheckNewest();
                    }
                }
            }

            @Override
            public void onError(String reason) {
                LogUtil.logWarn("AboutActivity", "checkNewVersion(), fail, reason=" + reason);
                AboutActivity context = (AboutActivity) activityRef.get();
                if (context != null) {
                    // On an error, the toast depends on connectivity: a connected device gets the
                    // up-to-date message, and an offline one gets the check-failed message.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        context.showCheckNewest();
                    } else {
                        context.showUpdateCheckFailed();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every result goes to the upgrade manager first, whatever its request code, and then to
        // the superclass.
        if (upgradeManager != null) {
            upgradeManager.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void infoClick(View v) {
        clickCount++;
        // Each tap cancels the pending reset and schedules a new one, so taps must come less than
        // 1000 ms apart. For example, taps at 0, 400, 800, 1200 and 1600 ms reach 5, but a 1100 ms
        // gap resets the count before the next tap.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickCount = 0;
            }
        }, 1000);
        if (clickCount == 5) {
            String version = null;
            PackageManager manager = getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo("com.bravimex.smartassist", 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The second package name is tried only when the first lookup failed. If neither
            // package exists, nothing is shown, but the count is still reset.
            if (version == null){
                try {
                    PackageInfo info = manager.getPackageInfo("com.myos.smartassist", 0);
                    version = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (version != null) {
                AppHelper.showText("Inner Core: V" + version);
            }
            clickCount = 0;
        }
    }

    private boolean canInstallPackages() {
        // SDK above 25 means API 26 or later, where installing needs per-app permission. Earlier
        // versions always report true.
        if (Build.VERSION.SDK_INT > 25) {
            return getPackageManager().canRequestPackageInstalls();
        } else {
            return true;
        }
    }

    private void openUnknownSourcesSettings() {
        if (Build.VERSION.SDK_INT > 25) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            startActivityForResult(intent, unknownSourcesRequestCode);
        }
    }
}
