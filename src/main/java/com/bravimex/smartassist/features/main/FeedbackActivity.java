/*
 * Hosts a local HTML feedback form in a WebView. It loads the form with device details and, if one
 * is found, an account email as query parameters. The page can close the activity through a
 * JavaScript bridge. Its file inputs open the image picker via FileChooserClient, and
 * onActivityResult passes the chosen file back to the page. onCreate loads the page before
 * requesting permissions, and the page is reloaded once every requested permission is granted. A
 * separate static helper composes a feedback email, with calls less than a second apart dropped.
 */
package com.bravimex.smartassist.features.main;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.ui.BaseActivity;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.common.DeviceInfo;
import com.bravimex.smartassist.common.FileUtils;

import java.io.File;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity {

    /**
     * Requested in onCreate with code 0. If any one of them is denied, onRequestPermissionsResult
     * closes the activity.
     */
    public static final String[] requiredPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.GET_ACCOUNTS};

    private WebView webView;

    /**
     * Static, so the one-second throttle in sendFeedbackEmail2 applies across all callers, not per
     * activity.
     */
    private static long lastFeedbackTime = 0L;
    private final String feedbackUrl = "file:///android_asset" + "/feedback/index.html";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FrameLayout webContainer = findViewById(R.id.web_feedback);
        // The WebView is built with the application context and added to the layout container.
        // onDestroy removes its child views and destroys it.
        webView = new WebView(getApplicationContext());
        // A fixed zoom of 100 keeps the page text at its designed size, whatever the system font
        // scale.
        webView.getSettings().setTextZoom(100);
        webContainer.addView(webView);
        String url = buildFeedbackUrl();
        loadFeedbackPage(webView, url);

        // The page is already loading at this point. If the permissions are granted, it is loaded
        // again with a freshly built URL.
        AppHelper.requestPermissions(this, requiredPermissions, 0);
        AppHelper.setupActivity(this, true);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void loadFeedbackPage(WebView mWebView, String url) {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        mWebView.setWebViewClient(new WebViewClient());
        // The page calls onActivityClose on the object registered as "js" to finish this activity.
        mWebView.addJavascriptInterface(new JsBridge(), "js");
        // Stored in a field because onActivityResult reads the pending callbacks from this client.
        fileChooserClient = new FileChooserClient(this);
        mWebView.setWebChromeClient(fileChooserClient);
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied entry closes the screen. Empty arrays skip the loop and still reload the
        // page.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
        }
        String url = buildFeedbackUrl();
        webView.loadUrl(url);
        LogUtil.logWarn("FeedbackActivity", "onRequestPermissionsResult successfully");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 101 is the one FileChooserClient uses when it starts the image picker.
        if (requestCode == 101) {
            if (fileChooserClient.filePathCallback != null) {
                // A missing intent or a result other than OK is treated as no selection, and null
                // is delivered to the callback.
                Uri selFileUri = data != null && resultCode == RESULT_OK ? data.getData() : null;
                if (selFileUri != null) {
                    String selFilePath = FileUtils.getPath(getApplicationContext(), selFileUri);
                    Uri resultUri = Uri.fromFile(new File(selFilePath));
                    fileChooserClient.filePathCallback.onReceiveValue(resultUri);
                } else {
                    fileChooserClient.filePathCallback.onReceiveValue(null);
                }
            }

            if (fileChooserClient.filePathCallbackLollipop != null) {
                Uri selFileUri = data != null && resultCode == RESULT_OK ? data.getData() : null;
                if (selFileUri != null) {
                    String selFilePath = FileUtils.getPath(getApplicationContext(), selFileUri);
                    Uri resultUri = Uri.fromFile(new File(selFilePath));
                    fileChooserClient.filePathCallbackLollipop.onReceiveValue(new Uri[]{resultUri});
                } else {
                    fileChooserClient.filePathCallbackLollipop.onReceiveValue(null);
                }
            }
            // Both callbacks are cleared after each result, so a later chooser starts with nothing
            // pending.
            fileChooserClient.filePathCallback = null;
            fileChooserClient.filePathCallbackLollipop = null;
        }
    }

    private class JsBridge {
        @JavascriptInterface
        public void onActivityClose() {
            FeedbackActivity.this.finish();
        }
    }

    private FileChooserClient fileChooserClient;

    public static class FileChooserClient extends WebChromeClient {
        public ValueCallback<Uri> filePathCallback;
        public ValueCallback<Uri[]> filePathCallbackLollipop;
        Activity activity;

        public FileChooserClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true means this client takes over the chooser, and the callback is kept
            // until the picker result arrives in onActivityResult.
            filePathCallbackLollipop = filePathCallback;
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(i, 101);
            return true;
        }
    }

    private String buildFeedbackUrl() {
        // Values are inserted as they are by String.format, giving for example
        // ?userId=<id>&brand=<brand>&model=<model>&lang=<lang>, with &email=<address> appended
        // only when an account matched.
        String getDeviceInfo = String.format("?userId=%s&brand=%s&model=%s&lang=%s",
                DeviceInfo.getAndroidId(getApplicationContext()),
                DeviceInfo.getBrand(),
                DeviceInfo.getModel(),
                DeviceInfo.getLanguage());
        String accountEmail = getAccountEmail();
        if (!TextUtils.isEmpty(accountEmail)) {
            getDeviceInfo += String.format("&email=%s", accountEmail);
        }
        String url = feedbackUrl + getDeviceInfo;

        return url;
    }

    /**
     * Returns the first account name that matches the email pattern, in the order AccountManager
     * lists the accounts. If no account matches, it returns null.
     */
    public String getAccountEmail() {
        AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccounts();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Child views are removed and the WebView destroyed before the superclass teardown.
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Calls less than 1000 ms after the last accepted one are logged and ignored. The timestamp
     * changes only on accepted calls, so calls at 0, 600 and 1100 ms send at 0 and 1100. Any
     * exception, for example when no app handles mailto, is caught and dropped.
     */
    public static void sendFeedbackEmail2(Context context) {
        try {
            long now = SystemClock.elapsedRealtime();
            if (now - lastFeedbackTime < 1000) {
                LogUtil.logWarn("FeedbackActivity", "sendFeedbackEmail(), click too frequently.");
            } else {
                lastFeedbackTime = now;
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:support@feedback.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s [%s]",
                        context.getString(R.string.app_name), context.getString(R.string.feedback)));
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }
}
