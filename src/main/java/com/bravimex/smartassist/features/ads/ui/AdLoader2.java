/*
 * Loads a native ad for one placement and returns a layout that holds it. A load starts with
 * loadAdsForScene or loadConfigs, which fetch remote configs into configListener; that builds the
 * ordered source list for the current placement, then asks AdIP2Location for a country id, whose
 * listener runs reloadAds. reloadAds passes a chain of gates (country, configs, network, show
 * switch, two-day window, click block, marker close, monkey runs) and only then builds an
 * AdManager over the list. Results reach callers through notifyAdLoaded or notifyAdFailed, and the
 * loaded view is placed in the inflated root by getAdRootView or getSimpleAdView.
 */
package com.bravimex.smartassist.features.ads.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.ads.AdLoadCallback;
import com.bravimex.smartassist.features.ads.AdManager;
import com.bravimex.smartassist.features.ads.AdPlacement;
import com.bravimex.smartassist.features.ads.AdSlot;
import com.bravimex.smartassist.features.ads.AdTask;
import com.bravimex.smartassist.features.ads.AdType;
import com.bravimex.smartassist.features.ads.utils.AdUtils;
import com.bravimex.smartassist.features.ads.cmc.networkconfig.AdBaseConfigs;
import com.bravimex.smartassist.features.ads.cmc.networkconfig.AdIP2Location;
import com.bravimex.smartassist.features.ads.cmc.networkconfig.AdIP2Location.IP2LocationListener;
import com.bravimex.smartassist.features.ads.cmc.networkconfig.AdNWConfigs;
import com.bravimex.smartassist.features.ads.cmc.networkconfig.AdNWConfigs.NWConfigsListener;
import com.bravimex.smartassist.features.ads.model.AdConfigs;

import java.util.ArrayList;
import java.util.Date;

public class AdLoader2 {

    private static final String TAG = "AdLoader";
    /**
     * Inflated once in each constructor; adContainer and adMarker are looked up inside it only
     * when initAdsManager runs, so they stay null until then.
     */
    private RelativeLayout adRootView;
    private RelativeLayout adContainer;
    private ImageView adMarker;
    /**
     * Set from the IP-to-location result; reloadAds refuses to load while it is null or empty.
     */
    private String countryId;
    private int adWidth;
    private AdManager adsManager;
    private Context context;
    /**
     * Ordered ad sources for adScene, rebuilt from scratch each time configs arrive; empty when no
     * configs have been received.
     */
    private ArrayList<AdSlot> adList;
    private AdConfigs adConfigs;
    private AdPlacement adScene = AdPlacement.CLEAN_FINISH;

    /**
     * Set when the user taps the ad marker; while true every reloadAds ends in a failure, and only
     * destroy clears it.
     */
    private boolean isClickAdClosed = false;
    private AdDisplayListener displayListener;
    private AdStateListener stateListener;

    /**
     * Last main view delivered by AdManager; getAdRootView puts it into the container.
     */
    private View adView;
    /**
     * Second view from the same load, shown only through getSimpleAdView.
     */
    private View secondaryAdView; // simple ad
    /**
     * Switch for showing the simple view AD.
     */
    private boolean isSimpleViewAdShown = false;

    /**
     * Receives the first config request. A valid AdConfigs result updates the simple-ad switch and
     * the source list; any valid result, even one that is not AdConfigs, then triggers the country
     * lookup, so reloadAds may run on configs kept from an earlier call. A null result or invalid
     * type reports failure at once and ends the chain.
     */
    private NWConfigsListener configListener = new NWConfigsListener() {
        @Override
        public void getConfigFinished(Object result, AdBaseConfigs.ValueType type) {
            if(result != null && AdBaseConfigs.ValueType.invalid != type) {
                if (result instanceof AdConfigs) {
                    adConfigs = (AdConfigs) result;

                    // A missing simple-ad entry turns the simple view off rather than keeping an
                    // earlier value.
                    if (adConfigs.getIsShowSimpleAD() == null) {
                        LogUtil.logWarn(TAG, "mAdConfigs.getPaHomePageAd() is null!!");
                        isSimpleViewAdShown = false;
                    } else {
                        isSimpleViewAdShown = adConfigs.getIsShowSimpleAD().isValue();
                    }
                    LogUtil.logWarn(TAG, "getConfigFinished mIsShowSimpleViewAD:" + isSimpleViewAdShown);

                    // Must run after adConfigs is assigned, since the list is read from it for the
                    // current adScene.
                    buildAdList();

                    if (adConfigs.getIsShowAds() != null) {
                        LogUtil.logWarn(TAG, "nwConfigsListener, isShowAds: /n "
                                + adConfigs.toString());
                    } else {
                        LogUtil.logWarn(TAG, "nwConfigsListener, mAdConfigs.getIsShowAds is null.");
                    }
                }

                AdIP2Location.getCountryId(context.getApplicationContext(), ip2LocationListener);
            }else{
                notifyAdFailed();
            }
        }
    };
    /**
     * Second step of the chain: a valid result is stored even when it is null or empty, and
     * reloadAds then rejects it.
     */
    private IP2LocationListener ip2LocationListener = new IP2LocationListener(){
        @Override
        public void requestFinished(String result, AdBaseConfigs.ValueType type) {
            if(AdBaseConfigs.ValueType.invalid != type){
                AdLoader2.this.countryId = result;

                LogUtil.logWarn(TAG, "IP2Location.getCountryId, countryId:" + result);
                reloadAds();
            }else{
                notifyAdFailed();
            }
        }
    };


    /**
     * Told when AdManager resets the ad, after the container has been cleared.
     */
    public interface CloseListener {
        void onClosed();
    }
    private CloseListener closeListener;

    public void setCloseListener(CloseListener l){
        closeListener = l;
    }

    public AdLoader2(Context context) {
        this.context = context;
        // The ad width is the screen width minus twice each margin dimension; with a 1080 px
        // screen, a 16 px ad margin and an 8 px icon margin it is 1080 - 32 - 16 = 1032 px. Each
        // dimension is cast to int on its own, so its fraction is dropped before subtracting.
        this.adWidth = context.getResources().getDisplayMetrics().widthPixels
                - (int)context.getResources().getDimension(R.dimen.cleanup_ads_ads_margin_left)
                - (int)context.getResources().getDimension(R.dimen.cleanup_ads_ads_margin_left)
                - (int)context.getResources().getDimension(R.dimen.ads_icon_margin_left)
                - (int)context.getResources().getDimension(R.dimen.ads_icon_margin_left);
        adScene = AdPlacement.CLEAN_FINISH;
        adRootView = (RelativeLayout)LayoutInflater.from(this.context).inflate(R.layout.ads_network_ads_layout, null, false);
    }

    public AdLoader2(Context context, AdPlacement adPos) {
        this.context = context;
        this.adWidth = context.getResources().getDisplayMetrics().widthPixels
                - (int)context.getResources().getDimension(R.dimen.cleanup_ads_ads_margin_left)
                - (int)context.getResources().getDimension(R.dimen.cleanup_ads_ads_margin_left)
                - (int)context.getResources().getDimension(R.dimen.ads_icon_margin_left)
                - (int)context.getResources().getDimension(R.dimen.ads_icon_margin_left);
        this.adScene = adPos;
        adRootView = (RelativeLayout) LayoutInflater.from(
                this.context).inflate(R.layout.ads_network_ads_layout,
                null, false);
    }

    /**
     * Takes the width as given, for callers that want a size other than the margin-reduced screen
     * width.
     */
    public AdLoader2(Context context, int adWidth, AdPlacement adPos){
        this.context = context;
        this.adWidth = adWidth;
        this.adScene = adPos;
        adRootView = (RelativeLayout)LayoutInflater.from(this.context).inflate(R.layout.ads_network_ads_layout, null, false);
    }

    /**
     * Puts the last loaded main ad into the container before returning the root; before a load has
     * built the container, the root comes back with nothing added.
     */
    public View getAdRootView(){
        showAdView(adView);
        return adRootView;
    }

    /**
     * This function only load configs files
     */
    public void loadConfigs() {
        // get config files
        AdIP2Location.setUpateDuring(this.context.getApplicationContext(), Long.MAX_VALUE);
        // The first request runs with the refresh interval at Long.MAX_VALUE and reports to
        // configListener, and only it drives loading; the interval is then set to one day
        // (86400000 ms) and a second request is sent whose result is ignored. The country lookup
        // interval stays at Long.MAX_VALUE.
        AdNWConfigs.setUpateDuring(context.getApplicationContext(), Long.MAX_VALUE);
        AdNWConfigs.getNWConfigs(context.getApplicationContext(), AdConfigs.class, configListener);
        // Set configs refresh interval back (one day)
        AdNWConfigs.setUpateDuring(context.getApplicationContext(), 86400000L);
        // Update agin to check configs change in background.
        AdNWConfigs.getNWConfigs(context.getApplicationContext(), AdConfigs.class, new NWConfigsListener() {
            @Override
            public void getConfigFinished(Object result, AdBaseConfigs.ValueType type) {
                // Background check. Do nothing.
            }
        });
    }

    /**
     * Same config sequence as loadConfigs, but first sets the placement that buildAdList reads
     * when configListener fires, so the scene must be set before results arrive.
     */
    public void loadAdsForScene(AdPlacement adScene) {
        this.adScene = adScene;

        // get config files
        AdIP2Location.setUpateDuring(this.context.getApplicationContext(), Long.MAX_VALUE);
        AdNWConfigs.setUpateDuring(context.getApplicationContext(), Long.MAX_VALUE);
        AdNWConfigs.getNWConfigs(context.getApplicationContext(), AdConfigs.class, configListener);

        // Set configs refresh interval back (one day)
        AdNWConfigs.setUpateDuring(context.getApplicationContext(), 86400000L);

        // Update agin to check configs change in background.
        AdNWConfigs.getNWConfigs(context.getApplicationContext(), AdConfigs.class, new NWConfigsListener() {
            @Override
            public void getConfigFinished(Object result, AdBaseConfigs.ValueType type) {
                // Background check. Do nothing.
            }
        });
    }

    /**
     * Drops the current AdManager and stops configListener from receiving config results; clearing
     * isClickAdClosed lets a later load pass the marker-close gate again.
     */
    public void destroy() {
        if (adsManager != null) {
            adsManager.destroyAds();
            adsManager = null;
        }
        AdNWConfigs.removeListener(configListener);
        isClickAdClosed = false;
    }

    /**
     * Each placement maps to its own order list: CLEAN_FINISH to the first, HOME_PAGE to the
     * second, and so on up to INTERSTITIAL on the sixth. A placement with no branch, or a missing
     * entry in configs, passes a null string to AdUtils.parseAdSources.
     */
    private void buildAdList() {
        adList = new ArrayList<AdSlot>();
        String AdsList = null;

        if (adConfigs != null) {
            if (adScene == AdPlacement.CLEAN_FINISH) {
                if (adConfigs.getAdsOrderList() != null) {
                    AdsList = adConfigs.getAdsOrderList().getValue();
                }
            } else if (adScene == AdPlacement.HOME_PAGE) {
                if (adConfigs.getAdsOrderList2() != null) {
                    AdsList = adConfigs.getAdsOrderList2().getValue();
                }
            } else if (adScene == AdPlacement.ONE_TAB) {
                if (adConfigs.getAdsOrderList3() != null) {
                    AdsList = adConfigs.getAdsOrderList3().getValue();
                }
            } else if (adScene == AdPlacement.SUPER_POWER) {
                if (adConfigs.getAdsOrderList4() != null) {
                    AdsList = adConfigs.getAdsOrderList4().getValue();
                }
            } else if (adScene == AdPlacement.OPEN_SCREEN) {
                if (adConfigs.getAdsOrderList5() != null) {
                    AdsList = adConfigs.getAdsOrderList5().getValue();
                }
            } else if (adScene == AdPlacement.INTERSTITIAL) {
                if (adConfigs.getAdsOrderList6() != null) {
                    AdsList = adConfigs.getAdsOrderList6().getValue();
                }
            }
            adList.addAll(AdUtils.parseAdSources(context, AdsList, adConfigs));
        }
    }

    /**
     * The gates run in a fixed order and the first one that fails reports failure and returns, so
     * AdManager is built only when every check passes.
     */
    private void reloadAds() {
        if (TextUtils.isEmpty(countryId) || adConfigs == null) {
            logTrace("reloadAdsAfterGetNWConfigs mCountryId = null & mAdConfigs == null return");
            notifyAdFailed();
            return;
        }

        if ( ! isNetworkConnected(context.getApplicationContext())) {
            logTrace("reloadAdsAfterGetNWConfigs return -- !isNetWorkConnected");
            notifyAdFailed();
            return;
        }

        if (adConfigs.getIsShowAds() == null) {
            logTrace("reloadAdsAfterGetNWConfigs return -- mAdConfigs.getIsShowAds() == null");
            notifyAdFailed();
            return;
        }

        if ( ! adConfigs.getIsShowAds().isValue()) {
            logTrace("reloadAdsAfterGetNWConfigs return -- !mAdConfigs.getIsShowAds().isValue()");
            notifyAdFailed();
            return;
        }

        if ( ! isNeedShowAdsByTime2()) {
            logTrace("reloadAdsAfterGetNWConfigs return -- !isNeedShowAdsByTime()");
            notifyAdFailed();
            return;
        }

        if (isBlockedAfterClick()) {
            logTrace("reloadAdsAfterGetNWConfigs return -- isNeedBlockAdShow()");
            notifyAdFailed();
            return;
        }

        if (isClickAdClosed) {
            logTrace("reloadAdsAfterGetNWConfigs return -- mIsClickAdClose");
            notifyAdFailed();
            return;
        }

        // isUserAMonkey is true while the Android monkey test tool drives the device, so such runs
        // never request ads.
        if (ActivityManager.isUserAMonkey()) {
            logTrace("reloadAdsAfterGetNWConfigs return -- System is running monkey");
            notifyAdFailed();
            return;
        }

        initAdsManager();
    }

    /**
     * The first call stores the current time as first use and returns true; later calls return
     * false once two days (172800000 ms) have passed. Example: first use on day 0 and a check on
     * day 3 gives 259200000 ms, so ads are hidden. Math.abs makes a clock set back by two days
     * count the same way.
     */
    private boolean isNeedShowAdsByTime2(){
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        long firstUseTime = sp.getLong("first_use_time", 0);

        if(firstUseTime == 0){
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("first_use_time", System.currentTimeMillis());
            editor.apply();
        }

        long dur = Math.abs(System.currentTimeMillis() - firstUseTime);

        boolean result = true;

        // Hide ads once two days have passed since the first use.
        if(firstUseTime != 0 && dur >= 172800000L){
            result = false;
        }

        LogUtil.logWarn(TAG, "firstUseTime:" + new Date(firstUseTime).toString() + "  Dur:" + dur);

        return result;
    }

    /**
     * Blocks while the time since the last recorded click is below the configured value, which is
     * in seconds; needs adConfigs non-null, as reloadAds checks first. With a value of 60 and a
     * click 30 s ago, 30000 < 60000 gives true. With no stored click the time read is 0, so dur is
     * the full current epoch time; a missing config gives a limit of 0, which never blocks.
     */
    private boolean isBlockedAfterClick(){
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        long lastClickTime = sp.getLong("last_click_ad_time", 0);
        long dur = Math.abs(System.currentTimeMillis() - lastClickTime);

        long localTime = 0;

        if(adConfigs.getBlockAdDurAfterClick() != null) {
            localTime = adConfigs.getBlockAdDurAfterClick().getValue() * 1000L;
        }

        LogUtil.logWarn(TAG, "In isNeedBlockAdShow, dur:" + dur + ", BlockAdDurAfterClick:" + localTime);

        return dur < localTime;
    }

    /**
     * Writes the time that isBlockedAfterClick reads; it is called from the onAdClosed callback.
     */
    private void recordAdClickTime() {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        sp.edit().putLong("last_click_ad_time",
                System.currentTimeMillis()).apply();
    }

    /**
     * Connected only when an active network exists, is available and reports CONNECTED; if any of
     * these is missing the result is false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean haveConnected = false;

        ConnectivityManager connectManager =
                (ConnectivityManager)context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
        if ((activeNetInfo != null) &&
                activeNetInfo.isAvailable() &&
                (activeNetInfo.getState() == NetworkInfo.State.CONNECTED)) {
            haveConnected = true;
        }
        return haveConnected;
    }

    private void initAdsManager() {
        // An empty or missing source list ends here and reports a failure.
        if (adList == null || adList.size() == 0) {
            notifyAdFailed();
            return;
        }

        // A previous manager is destroyed first, so two managers never fill the same container.
        if (adsManager != null) {
            adsManager.destroyAds();
            adsManager = null;
        }

        // The views are looked up only here, so showAdView and updateAdState return early until a
        // load has passed every gate.
        adMarker = (ImageView) adRootView.findViewById(R.id.ad_marker);
        adContainer = (RelativeLayout) adRootView.findViewById(R.id.ads_container);

        adsManager = new AdManager(context, adContainer, adWidth, adList);

        adsManager.setCallback(new AdLoadCallback() {

            @Override
            public void onAdLoaded(View v_ad, View secondaryAdView, AdTask task) {
                LogUtil.logError(TAG, "mAdsManager, onSuccess");
                // Success
                if (v_ad != null) {
                    // A null view is ignored without a report, so the listeners get neither
                    // success nor failure for it.
                    adView = v_ad;
                    AdLoader2.this.secondaryAdView = secondaryAdView; // simple ADs

                    updateAdState(true);

                    notifyAdLoaded(task);

                    logTrace("onSuccess");
                }

            }

            @Override
            public void onAdFailed(int code, String message) {
                LogUtil.logError(TAG, "mAdsManager, onError, errorCode:"
                        + code + ", errorMessage:" + message);

                notifyAdFailed();

                logTrace("onError");
            }

            @Override
            public void onAdReset() {
                updateAdState(false);
                adContainer.removeAllViews();

                if(closeListener != null){
                    closeListener.onClosed();
                }

                LogUtil.logError(TAG, "mAdsManager, onClose");
                logTrace("onClose");
            }

            @Override
            public void onAdClosed() {
                recordAdClickTime();
                logTrace("onClicked");
            }

        });
        // The callback is attached before load so it is in place for the result.
        adsManager.load();
        LogUtil.logError(TAG, "initAdsManager, after mAdsManager.loadAd.");

        // A tap on the marker closes the ad for the rest of this loader's life, until destroy.
        adMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdMarkerClick();
            }
        });
    }

    /**
     * False until a load has built an AdManager, and again after destroy or a marker tap.
     */
    public boolean isAdLoaded() {
        return adsManager == null ? false : adsManager.isReady();
    }
    /**
     * Clears the container first so it holds one ad at a time; the view fills the width and wraps
     * its height.
     */
    private void showAdView(View v_ad) {
        if(adContainer == null) {
            LogUtil.logError(TAG, "setADView, mAdContainer is null.");
            return;
        }

        if(v_ad == null) {
            LogUtil.logError(TAG, "setADView, view is null.");
            return;
        }

        // Add a view to ADs frame
        adContainer.removeAllViews();

        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        adContainer.addView(v_ad,vlp);
    }

    /**
     * Returns the root view showing the simple ad, or null when it is disabled or not loaded.
     */
    public View getSimpleAdView(){
        View result = null;
        if ( ! isSimpleViewAdShown) {
            LogUtil.logWarn(TAG, "getSimpleADView mIsShowSimpleViewAD is false!!!");
        } else if (secondaryAdView != null){
            // Uses the same container as the main ad, so this replaces the main view inside the
            // shared root.
            showAdView(secondaryAdView);

            result = adRootView;
        }
        return result;
    }
    /**
     * Returns early until initAdsManager has looked up both the container and the marker.
     */
    private void updateAdState(boolean show) {
        if (adContainer == null || adMarker == null) {
            return;
        }

        if(adsManager != null) {
            AdType type = adsManager.getAdType();

            if (type == AdType.RsHubNative) {
            }
        }

        if(countryId != null && countryId.equals("CN")) {
        }
    }

    /**
     * Clears and destroys the ad and sets isClickAdClosed, so every reloadAds fails until destroy
     * resets it.
     */
    private void onAdMarkerClick(){
        updateAdState(false);
        adContainer.removeAllViews();

        if(adsManager != null) {
            adsManager.destroyAds();
            adsManager = null;
        }
        isClickAdClosed = true;
    }

    public void setDisplayListener(AdDisplayListener l){
        this.displayListener = l;
    }

    public void setStateListener(AdStateListener l){
        this.stateListener = l;
    }

    /**
     * The state listener is told first, then the display listener through onAdLoaded; the display
     * listener's own onAdSuccess is not called here.
     */
    public void notifyAdLoaded(AdTask task){
        // Notify simple ADs state.
        if(stateListener != null){
            stateListener.onAdSuccess();
        }

        if(displayListener != null){
            displayListener.onAdLoaded(task);
        }
    }

    /**
     * Both listeners get onAdFailed, the state listener first; either may be null.
     */
    public void notifyAdFailed(){
        // Notify simple ADs state.
        if(stateListener != null){
            stateListener.onAdFailed();
        }

        if(displayListener != null){
            displayListener.onAdFailed();
        }
    }

    private void logTrace(String s) {
        LogUtil.logInfo(TAG, "@####@-" + s);
    }

    public interface AdStateListener {
        public void onAdSuccess();
        public void onAdFailed();
    }

    /**
     * A display listener receives the AdTask on success, so callers can inspect which source
     * filled the ad.
     */
    public interface AdDisplayListener extends AdStateListener {
        public void onAdLoaded(AdTask task);
    }
}
