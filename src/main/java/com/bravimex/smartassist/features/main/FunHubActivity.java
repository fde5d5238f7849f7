/*
 * Shows a local HTML games page in a WebView, passing locale, country, brand and device id as
 * query parameters. The page talks back through a JavaScript object registered as "control". When
 * the page reports a tap, the interface checks whether the game package is installed. If it is,
 * the game is opened through the core package by broadcast, through a deep link, or by a plain
 * launch. If it is not, the link the page supplied is opened. Failed taps produce a toast that
 * depends on network state.
 */
package com.bravimex.smartassist.features.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.base.ui.BaseActivity;
import com.bravimex.smartassist.common.app.AppManager;
import com.bravimex.smartassist.common.app.AppUtils;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.common.DeviceInfo;
import com.bravimex.smartassist.features.upgrade.util.NetworkUtils;

public class FunHubActivity extends BaseActivity {
    private WebView webView;

    /**
     * Asset page. buildGameUrl appends the query string to it.
     */
    private final String gameUrl = "file:///android_asset" + "/FunHub/game.html";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funhub);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        FrameLayout fl_web = (FrameLayout) findViewById(R.id.web_funhub);
        // The WebView uses the application context. onDestroy removes its views and destroys it.
        webView = new WebView(getApplicationContext());
        fl_web.addView(webView);
        String url = buildGameUrl();
        loadGamePage(webView, url);
        AppHelper.setupActivity(this, true);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void loadGamePage(WebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The interface gets the application context, not the activity. This is why the intents it
        // starts carry FLAG_ACTIVITY_NEW_TASK.
        webView.addJavascriptInterface(new GameJsInterface(getApplicationContext()), "control");
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private String buildGameUrl() {
        // For example ?lang=<lang>&type=2&country=<country>&vendor=<brand>&androidId=<id>. The
        // fixed type=2 is part of every request.
        String getDeviceInfo = String.format("?lang=%s&type=2&country=%s&vendor=%s&androidId=%s",
                DeviceInfo.getLanguage(),
                DeviceInfo.getCountry(),
                DeviceInfo.getBrand(),
                DeviceInfo.getAndroidId(getApplicationContext()));
        String url = gameUrl + getDeviceInfo;
        LogUtil.logWarn("FunHubActivity", "getWebViewLocalPath, resultPath=" + url);
        return url;
    }

    @Override
    protected void onDestroy() {
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    /**
     * 类名作为Log输出TAG
     */
    private static final String CLS_NAME = "FunHubActivity";

    /**
     * Static, so it keeps no reference to the activity, only the context passed in.
     */
    private static class GameJsInterface {
        Context mContext;

        public GameJsInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void onTapFunHub(final String googlePlayUrl, final String randomJumpPoint) {
            // Installed means the package is a key in AppManager's map of third-party apps.
            if (AppManager.getInstance().getThirdPartyApps().containsKey("com.bravimex.ufogames")) {
                LogUtil.logError(CLS_NAME, "onTapFunHub(), FunHub has installed. randomJumpPoint=" + randomJumpPoint);
                String urlStr = "FunHub://details?id=" + randomJumpPoint;
                // When the core package is present, the game is started by a broadcast limited to
                // that package by setPackage, carrying the game package and the jump point as
                // extras.
                if (AppManager.getInstance().getAllApps().containsKey(AppHelper.getCorePackageName())) {
                    Intent it = new Intent("com.bravimex.smartassist.START_APPLICATION");
                    it.putExtra("package", "com.bravimex.ufogames");
                    it.putExtra("gameId", randomJumpPoint);
                    it.setPackage(AppHelper.getCorePackageName());
                    mContext.sendBroadcast(it);
                    LogUtil.logError(CLS_NAME, "onTapFunHub(), has core, use core to open FunHub ");
                } else if (!TextUtils.isEmpty(randomJumpPoint)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.bravimex.ufogames");
                    intent.setData(Uri.parse(urlStr));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        LogUtil.logError(CLS_NAME, "onTapFunHub(), ActivityNotFoundException", anfe);
                        AppUtils.startApplication2(mContext, "com.bravimex.ufogames");
                    } catch (Exception e) {
                        LogUtil.logError(CLS_NAME, "onTapFunHub(), Exception", e);
                        AppUtils.startApplication2(mContext, "com.bravimex.ufogames");
                    }
                } else {
                    AppUtils.startApplication2(mContext, "com.bravimex.ufogames");
                }
            } else {
                LogUtil.logError(CLS_NAME, "onTapFunHub(), FunHub not install, install first. randomJumpPoint="
                        + randomJumpPoint);
                // The URL supplied by the page is opened with ACTION_VIEW in a new task, since the
                // context is not an activity.
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setData(Uri.parse(googlePlayUrl));
                mContext.startActivity(it);
            }
        }

        @JavascriptInterface
        public void onTapFail(final String message) {
            // When online, the tap failure is shown as a bad-URL message. When offline, it is
            // shown as a disconnection message. The page's message is only logged.
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, android.R.string.httpErrorBadUrl, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(mContext, R.string.network_disconnect, Toast.LENGTH_SHORT).show();
            }
            LogUtil.logWarn(CLS_NAME, "JSInterface.onTapFail(), error=" + message);
        }
    }

}
