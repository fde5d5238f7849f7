/*
 * Loads one native advanced ad through the Google Mobile Ads AdLoader and hands the caller two
 * inflated views of it: a full layout and a compact one. load() first patches the WebView provider
 * and initialises MobileAds. It then registers listeners for the app-install and content formats,
 * and whichever format arrives fills both layouts, stores the ad in nativeAd and reports
 * onSuccess. A failure reports onError and disables the task. The full-layout ad view is kept in
 * installAdView or contentAdView so destroy() can release it, while cancel() only drops the
 * callback so later results reach no one.
 */
package com.bravimex.smartassist.features.ads.admob;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.ads.AdTask;
import com.bravimex.smartassist.features.ads.AdTaskCallback;
import com.bravimex.smartassist.features.ads.AdType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class AdMobNativeAdvancedTask extends AdTask {

    /**
     * Callback for the current load. cancel() clears it, and the success and failure paths check
     * it for null, so a cancelled load still finishes and still updates the loaded and enabled
     * flags, only without notifying anyone.
     */
    private AdTaskCallback listener2;
    /**
     * Only the full-layout ad views are held here, solely so destroy() can release them; the
     * compact views are never stored.
     */
    private NativeContentAdView contentAdView;
    private NativeAppInstallAdView installAdView;
    /**
     * The last ad loaded, of either format, as returned by getNativeAd(). It is null until a load
     * succeeds, and destroy() does not clear it.
     */
    private NativeAd nativeAd = null;

    public AdMobNativeAdvancedTask(Context context, String id, String admobAppId) {
        super(context, id, admobAppId);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * Only detaches the callback. An AdLoader request that was already sent still completes and
     * still overwrites nativeAd and the stored views.
     */
    @Override public void cancel() {
        listener2 = null;
    }

    /**
     * Destroys whichever full-layout view was populated and nulls it, so a second call does
     * nothing. The compact views and nativeAd are left as they are.
     */
    @Override public void destroy() {
        if (installAdView != null) {
            installAdView.destroy();
            installAdView = null;
        }
        if (contentAdView != null) {
            contentAdView.destroy();
            contentAdView = null;
        }
    }

    @Override public AdType getAdType() {
        return AdType.AdMobNativeAdvanced;
    }

    @Override public boolean isReady() {
        return false;
    }

    /**
     * Either ends at once when adUnitId is empty or starts an asynchronous request. Results arrive
     * later through the listeners registered below, never through this method.
     */
    @Override public void load(AdTaskCallback callback) {
        this.listener2 = callback;

        // adUnitId is the value that initAds() passes to MobileAds.initialize, while the loader
        // below is built with taskId. An empty value sends the error and leaves the task loaded
        // but disabled, the same end state as onAdFailedToLoad.
        if (TextUtils.isEmpty(adUnitId)) {
            if (this.listener2 != null) {
                this.listener2.onError(-1, "app id is null!!", this);
            }
            setLoaded(true);
            setEnabled(false);
        } else {
            // Must run before the AdLoader is built, because it installs the WebView provider and
            // initialises MobileAds that the request then uses.
            initAds();
            AdLoader.Builder builder = new AdLoader.Builder(context, taskId);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    LogUtil.logError("AdMobNativeAdvancedTask", "[onAppInstallAdLoaded]");
                    // The task is enabled before the callback fires but marked loaded only after
                    // it, so the callback sees an enabled task that is not yet loaded.
                    setEnabled(true);

                    // Both layouts are inflated with a null parent, so neither has been attached
                    // or laid out when it is populated below.
                    RelativeLayout bigAdView =
                            (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ads_admob_native_advanced_install_layout, null);
                    FrameLayout smallAdView =
                            (FrameLayout) LayoutInflater.from(context).inflate(R.layout.ads_admob_native_advanced_install_simple_layout,
                                    null);

                    // Both layouts bind the same ad object, and only the full one records its view
                    // for destroy().
                    populateAppInstallAdView(ad, bigAdView);
                    populateAppInstallSimpleView(ad,smallAdView);
                    nativeAd = ad;
                    if (listener2 != null) {
                        listener2.onSuccess(bigAdView,smallAdView, AdMobNativeAdvancedTask.this);
                    }
                    setLoaded(true);
                }
            });
            // Same flow as the app-install branch, with the content layouts and contentAdView
            // taking the place of the install ones.
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override public void onContentAdLoaded(NativeContentAd ad) {
                    LogUtil.logError("AdMobNativeAdvancedTask", "[onContentAdLoaded]");
                    setEnabled(true);
                    RelativeLayout contentView =
                            (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ads_admob_native_advanced_content_layout, null);

                    FrameLayout contentSmallView =
                            (FrameLayout) LayoutInflater.from(context).inflate(R.layout.ads_admob_native_advanced_content_simple_layout,
                                    null);

                    populateContentAdView(ad, contentView);
                    populateContentSimpleView(ad,contentSmallView);

                    nativeAd = ad;

                    if (listener2 != null) {
                        listener2.onSuccess(contentView,contentSmallView, AdMobNativeAdvancedTask.this);
                    }
                    setLoaded(true);
                }
            });

            // Video ads start muted; the options apply to both formats registered on this builder.
            VideoOptions videoOptions =
                    new VideoOptions.Builder().setStartMuted(true).build();

            NativeAdOptions adOptions =
                    new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                            .setAdChoicesPlacement(2)
                            .build();

            builder.withNativeAdOptions(adOptions);

            // One AdListener covers failures and open/close events for both formats. onAdOpened
            // and onAdClosed use the inherited listener field rather than listener2, so cancel()
            // does not silence them.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override public void onAdFailedToLoad(int errorCode) {
                    LogUtil.logError("AdMobNativeAdvancedTask",
                            "[onAdFailedToLoad] : errorCode = " + errorCode);
                    if (listener2 != null) {
                        listener2.onError(errorCode, "Failed to load native ad", AdMobNativeAdvancedTask.this);
                    }
                    setLoaded(true);
                    setEnabled(false);
                }

                @Override public void onAdOpened() {
                    LogUtil.logError("AdMobNativeAdvancedTask", "[onAdOpened]");
                    if (listener != null) {
                        // The click event is reported only when that inherited listener is set,
                        // and it is reported before the listener is notified.
                        AppHelper.reportEvent(context.getApplicationContext(), "Advertisement click");
                        listener.onAdClosed();
                    }
                }

                @Override public void onAdClosed() {
                    LogUtil.logError("AdMobNativeAdvancedTask", "[onAdClosed]");
                    if (listener != null) {
                        listener.onAdReset();
                    }
                }
            }).build();

            if (adLoader != null) {
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Fills the compact app-install layout. Headline, body and icon are registered with the
     * NativeAppInstallAdView before setNativeAd binds the ad, so the SDK knows every asset view at
     * bind time.
     */
    private void populateAppInstallSimpleView(NativeAppInstallAd appInstallAd, FrameLayout bigSimpleView) {
        LogUtil.logError("AdMobNativeAdvancedTask", "[populateAppInstallAdSimpleView]");
        NativeAppInstallAdView adView = (NativeAppInstallAdView)bigSimpleView.findViewById(R.id.ads_admod_adView);

        TextView titleView =  (TextView)adView.findViewById(R.id.ads_title);
        titleView.setText(appInstallAd.getHeadline());
        TextView bodyView =  (TextView)adView.findViewById(R.id.ads_body);
        bodyView.setText(appInstallAd.getBody());

        ImageView adIcon =  (ImageView)adView.findViewById(R.id.ads_icon);

        adView.setIconView(adIcon);
        adView.setHeadlineView(titleView);
        adView.setBodyView(bodyView);

        NativeAd.Image iconImage = appInstallAd.getIcon();
        // With no icon, the compact layout shows a local placeholder on a background frame. The
        // full layout hides its icon instead.
        if (iconImage == null) {
            FrameLayout iconBgFrameLayout = (FrameLayout) adView.findViewById(R.id.layout_ads_icon_bg);
            iconBgFrameLayout.setBackground(context.getResources().getDrawable(R.drawable.icon_bg));
            adIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_advertising_area));
        } else {
            adIcon.setImageDrawable(appInstallAd.getIcon().getDrawable());
        }

        adView.setNativeAd(appInstallAd);
    }

    /**
     * Fills the full app-install layout and sizes the media view so that its height follows the
     * ad's aspect ratio at the available width.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
            RelativeLayout adView) {
        NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView)adView.findViewById(R.id.ads_admod_adView);

        VideoController vc = nativeAppInstallAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // The casts below rely on ads_title, ads_body and ads_action_btn being TextViews and on
        // ads_icon being an ImageView in this layout.
        appInstallAdView.setHeadlineView(appInstallAdView.findViewById(R.id.ads_title));
        appInstallAdView.setBodyView(appInstallAdView.findViewById(R.id.ads_body));
        appInstallAdView.setCallToActionView(appInstallAdView.findViewById(R.id.ads_action_btn));
        appInstallAdView.setIconView(appInstallAdView.findViewById(R.id.ads_icon));

        MediaView mediaView = (MediaView) appInstallAdView.findViewById(R.id.ads_media);
        appInstallAdView.setMediaView(mediaView);

        ((TextView) appInstallAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) appInstallAdView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) appInstallAdView.getCallToActionView()).setText(
                nativeAppInstallAd.getCallToAction());

        if (nativeAppInstallAd.getIcon() == null) {
            appInstallAdView.getIconView().setVisibility(View.GONE);
        } else {
            appInstallAdView.getIconView().setVisibility(View.VISIBLE);
            ((ImageView) appInstallAdView.getIconView()).setImageDrawable(
                    nativeAppInstallAd.getIcon().getDrawable());
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        int adWidth = 0;
        // The view was just inflated and has not been laid out, so its width is 0 at this point
        // and the screen width from DisplayMetrics is what normally feeds the fallback below.
        int adViewWidth = appInstallAdView.getWidth();

        if (adViewWidth > 0) {
            adWidth = adViewWidth;
        } else {
            adWidth = dm.widthPixels;
        }

        // fall back to the view or screen width when no width was set
        int effectiveViewWidth = width;
        if (effectiveViewWidth <= 0) {
            effectiveViewWidth = adWidth;
        }

        // Video height comes from the controller's aspect ratio. For example, a width of 1080 and
        // a 16:9 ratio (about 1.78) give (int)(1080 / 1.78) = 607.
        if (vc.hasVideoContent()) {
            // The cast assumes that the media view's parent in this layout is a LinearLayout; any
            // other parent type throws ClassCastException here.
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) mediaView.getLayoutParams();
            lp.height = (int) (effectiveViewWidth / vc.getAspectRatio());
            mediaView.setLayoutParams(lp);
        } else {
            // For non-video ads only the first image sets the height. With no images, the media
            // view keeps the height given in its layout.
            List<NativeAd.Image> images = nativeAppInstallAd.getImages();
            if (images.size() > 0) {
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) mediaView.getLayoutParams();
                // The same ratio is applied to the image's intrinsic size. For example, a 1200x627
                // image at width 1080 gives (int)(1080.0 / 1200 * 627) = 564.
                lp.height = calcScaledHeight(effectiveViewWidth, images.get(0).getDrawable().getIntrinsicWidth(),
                        images.get(0).getDrawable().getIntrinsicHeight());
                mediaView.setLayoutParams(lp);
            }
        }

        // The ad is bound only after the media view has been sized, and the populated view is kept
        // so destroy() can release it.
        appInstallAdView.setNativeAd(nativeAppInstallAd);
        installAdView = appInstallAdView;
    }

    /**
     * Same pattern as the compact install layout, except that the ad's logo fills the icon slot
     * and is registered as the logo view. The local contentAdView shadows the field, so this view
     * is not kept for destroy().
     */
    private void populateContentSimpleView(NativeContentAd ad,FrameLayout bigContentView) {
        NativeContentAdView contentAdView = (NativeContentAdView)bigContentView.findViewById(R.id.ads_admod_adView);
        TextView titleView =  (TextView)contentAdView.findViewById(R.id.ads_title);
        titleView.setText(ad.getHeadline());
        TextView bodyView =  (TextView)contentAdView.findViewById(R.id.ads_body);
        bodyView.setText(ad.getBody());

        ImageView logoImg =  (ImageView)contentAdView.findViewById(R.id.ads_icon);

        contentAdView.setLogoView(logoImg);
        contentAdView.setHeadlineView(titleView);
        contentAdView.setBodyView(bodyView);

        NativeAd.Image logoImage = ad.getLogo();
        if (logoImage == null) {
            FrameLayout iconBgFrameLayout = (FrameLayout) contentAdView.findViewById(R.id.layout_ads_icon_bg);
            iconBgFrameLayout.setBackground(context.getResources().getDrawable(R.drawable.icon_bg));
            logoImg.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_advertising_area));
        } else {
            logoImg.setImageDrawable(logoImage.getDrawable());
        }

        contentAdView.setNativeAd(ad);
    }

    /**
     * Fills the full content layout. It registers the headline, image, body, call-to-action and
     * logo views, sizes the image view from the first image, hides the logo when there is none,
     * then binds the ad and stores the view for destroy().
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
            RelativeLayout adView) {
        NativeContentAdView contentAdView = (NativeContentAdView)adView.findViewById(R.id.ads_admod_adView);

        contentAdView.setHeadlineView(contentAdView.findViewById(R.id.ads_title));
        ImageView imageView = (ImageView)contentAdView.findViewById(R.id.ads_img);
        contentAdView.setImageView(imageView);
        contentAdView.setBodyView(contentAdView.findViewById(R.id.ads_body));
        contentAdView.setCallToActionView(contentAdView.findViewById(R.id.ads_action_btn));
        contentAdView.setLogoView(contentAdView.findViewById(R.id.ads_icon));

        ((TextView) contentAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) contentAdView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) contentAdView.getCallToActionView()).setText(
                nativeContentAd.getCallToAction());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // With no images, the image view keeps its layout size and is given no drawable.
        if (images.size() > 0) {
            Drawable imageDrawable = images.get(0).getDrawable();
            // There is no screen-width fallback on this path: scaleImageView leaves the height
            // untouched when the inherited width is 0 or less.
            scaleImageView(imageView,imageDrawable.getIntrinsicWidth(), imageDrawable.getIntrinsicHeight());

            ((ImageView) contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            contentAdView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) contentAdView.getLogoView()).setImageDrawable(
                    logoImage.getDrawable());
            contentAdView.getLogoView().setVisibility(View.VISIBLE);
        }

        contentAdView.setNativeAd(nativeContentAd);
        this.contentAdView = contentAdView;
    }

    /**
     * Runs on every load(). The provider patch returns early once WebViewFactory already holds a
     * provider.
     */
    private void initAds() {
        patchWebViewProvider();
        MobileAds.initialize(context, adUnitId);
    }

    /**
     * Creates the WebView provider through reflection and stores it in
     * WebViewFactory.sProviderInstance if it has not been set yet.
     */
    @SuppressWarnings("unchecked")
    private void patchWebViewProvider() {
        // Every failure, including a hidden field, method or class that does not exist, is caught
        // below and only logged, so load() continues either way.
        try {
            LogUtil.logDebug("hookWebView","hookWebView---------------------");
            // 这里首先判断WebViewFactory里面有一个sProviderInstance成员变量不是为空的话
            // 说明已经初始化过了可以直接return了。这里反射其实也是耗时间的，尽量做一些前判断再去反射
            final Class factoryClass = Class.forName("android.webkit.WebViewFactory");
            final Field fieldSProviderInstance = factoryClass.getDeclaredField("sProviderInstance");

            fieldSProviderInstance.setAccessible(true);
            // sProviderInstance is a static field, so Field.get ignores the string passed as its
            // target object.
            LogUtil.logDebug("hookWebView","field.get(sProviderInstance) == null  = " +(fieldSProviderInstance.get("sProviderInstance") == null));
            if (fieldSProviderInstance.get("sProviderInstance") != null) {
                LogUtil.logDebug("hookWebView","field is not null, return ");
                return;
            }

            Object sProviderInstance =null;

            // Three platform levels build the provider. At 23 and above, and at 22, the provider
            // class is given a WebViewDelegate created through its non-public no-arg constructor;
            // only the name of the lookup method differs between them. At 21, the provider uses
            // its own no-arg constructor. Below 21, nothing is built or written.
            if (Build.VERSION.SDK_INT >= 23)// 兼容6.0及以上版本
            {
                LogUtil.logDebug("hookWebView","hookWebView------23233");
                final Method getProviderClass = factoryClass.getDeclaredMethod("getProviderClass");
                getProviderClass.setAccessible(true);
                // Static method, so the target argument of invoke is ignored.
                final Class<?> providerClass = (Class<?>) getProviderClass.invoke(factoryClass);
                final Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
                final Constructor<?> providerConstructor =
                        providerClass.getConstructor(delegateClass);

                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    final Constructor<?> declaredConstructor = delegateClass.getDeclaredConstructor();
                    declaredConstructor.setAccessible(true);
                    final Object chromiumWebViewDelegate =
                            declaredConstructor.newInstance();
                    sProviderInstance = providerConstructor.newInstance(chromiumWebViewDelegate);
                }
            }
            // 兼容5.1版本
            else if (Build.VERSION.SDK_INT == 22)
            {
                LogUtil.logDebug("hookWebView","hookWebView------------222222");
                final Method getFactoryClass = factoryClass.getDeclaredMethod("getFactoryClass");
                getFactoryClass.setAccessible(true);
                final Class<?> providerClass = (Class<?>) getFactoryClass.invoke(factoryClass);
                final Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
                final Constructor<?> providerConstructor =
                        providerClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    final Constructor<?> declaredConstructor = delegateClass.getDeclaredConstructor();
                    declaredConstructor.setAccessible(true);
                    final Object chromiumWebViewDelegate =
                            declaredConstructor.newInstance();
                    sProviderInstance = providerConstructor.newInstance(chromiumWebViewDelegate);
                }
            }
            else if (Build.VERSION.SDK_INT == 21)// 这个是兼容5.0版本
            {
                LogUtil.logDebug("hookWebView","hookWebView-----------21111111111111111111");
                final Method getFactoryClass = factoryClass.getDeclaredMethod("getFactoryClass");
                getFactoryClass.setAccessible(true);
                final Class<?> providerClass = (Class<?>) getFactoryClass.invoke(factoryClass);
                sProviderInstance = providerClass.newInstance();
            }
            // The field is read again just before writing, so a provider that was set since the
            // first check is not overwritten.
            if (sProviderInstance != null) {
                LogUtil.logDebug("hookWebView","hookWebView sProviderInstance != null");
                LogUtil.logWarn("cym",sProviderInstance.toString());
                final Field fieldSProviderInstance2 = factoryClass.getDeclaredField("sProviderInstance");
                fieldSProviderInstance2.setAccessible(true);
                LogUtil.logDebug("hookWebView","field.get(sProviderInstance)== null  = " +(fieldSProviderInstance2.get("sProviderInstance") == null));
                if (fieldSProviderInstance2.get("sProviderInstance") == null) {
                    // Static field: the string target is ignored and the value is stored on the
                    // class.
                    fieldSProviderInstance2.set("sProviderInstance", sProviderInstance);
                }
            }
        } catch (Exception e) {
            LogUtil.logDebug("hookWebView","catch (Exception e)---------------------");
            e.printStackTrace();
        }
    }

    /**
     * Sets the image view's height to keep the image's aspect ratio at the inherited width, and
     * FIT_XY stretches the drawable into that box. For example, width 720 with an 800x400 image
     * gives (int)(720.0 / 800 * 400) = 360. Nothing changes for a null view or a width of 0 or
     * less.
     */
    private void scaleImageView(ImageView imageView,int imageWidth, int imageHeight) {
        if ((imageView != null) && (width > 0)) {
            int scalledHeight = (int)((double)width / imageWidth * imageHeight) ;
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = scalledHeight;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Same ratio as scaleImageView, but with the width passed in and no guard. The division is
     * done in double and then truncated toward zero.
     */
    private int calcScaledHeight(int viewWidth, int imageWidth,int imageHeight){
        int scalledHeight = (int)((double)viewWidth / imageWidth * imageHeight);
        return scalledHeight;
    }
}
