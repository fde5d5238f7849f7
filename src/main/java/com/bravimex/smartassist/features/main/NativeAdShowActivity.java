/*
 * Shows a native ad, kept by the application object, in one of two prebuilt layouts on the same
 * screen: one for content ads and one for app-install ads. onCreate takes the ad, stores the show
 * time in preferences, looks up the views of both layouts, and then binds whichever ad type it
 * received. Each bind method makes its own layout visible and hides the other one. For install
 * ads, the media view height is sized from the video aspect ratio or from the first image. Either
 * close button ends the activity with an exit animation.
 */
package com.bravimex.smartassist.features.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.ads.widget.ShakeTextView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class NativeAdShowActivity extends Activity implements View.OnClickListener {
    private final String className = getClass().getSimpleName();

    /**
     * Holds this activity as a Context; bindInstallAd reads the display metrics through it.
     */
    private Context activity;
    private Context appContext;
    private MainApplication app;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    //content ad vars
    private NativeContentAdView contentAdView;    // the adview in this layout
    private ImageView contentBannerIcon;          // the big banner icon
    private ImageView contentAppIcon;             // the small banner icon
    private TextView contentHeadline;             // the headline title
    private RelativeLayout contentRatingLayout;   // the rating container
    private RatingBar contentRatingBar;           // rates show
    private TextView contentBody;                 // the body str of the ad
    private ImageView contentCloseImg;            // the close button at the top right of the ad
    private ShakeTextView contentInstallBtn;      // the instant install str of the ad

    //install ad vars
    private NativeAppInstallAdView installAdView; // the adview in this layout
    private ImageView installBannerIcon;          // the big banner icon
    private ImageView installAppIcon;             // the small banner icon
    private TextView installHeadline;             // the headline title
    private RelativeLayout installRatingLayout;   // the rating container
    private RatingBar installRatingBar;           // rates show
    private TextView installBody;                 // the body str of the ad
    private MediaView installMediaView;
    private ImageView installCloseImg;            // the close button at the top right of the ad
    private ShakeTextView installInstallBtn;      // the instant install str of the ad

    /**
     * onCreate sets at most one of these two, and that choice decides which bind method runs.
     */
    private NativeContentAd contentAd;
    private NativeAppInstallAd installAd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_native_show_layout);
        activity = this;
        appContext = activity.getApplicationContext();
        app = (MainApplication)getApplicationContext();
        // A null ad, or an ad of any other type, passes neither instanceof test, so both fields
        // stay null and no layout is bound or hidden.
        NativeAd nativeAd = app.getNativeAd();
        if(nativeAd instanceof NativeContentAd){
            contentAd = (NativeContentAd)nativeAd;
        } else if (nativeAd instanceof NativeAppInstallAd){
            installAd = (NativeAppInstallAd)nativeAd;
        }
        // The current time in epoch milliseconds goes under "last_popup_show_time" in the private
        // "assist_data" file; apply() updates the in-memory values at once and writes to disk in
        // the background.
        preferences = getSharedPreferences("assist_data", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        long popupShowTime = System.currentTimeMillis();
        preferencesEditor.putLong("last_popup_show_time", popupShowTime);
        preferencesEditor.apply();

        // Both init methods must run before either bind method, because bindContentAd and
        // bindInstallAd each change the visibility of both ad views and would otherwise hit a null
        // field.
        initContentViews();
        initInstallViews();

        if(contentAd != null){
            bindContentAd(contentAd);
        }

        if(installAd != null){
            bindInstallAd(installAd);
        }
    }

    /**
     * This activity listens for clicks on the banner, the small icon and the close image, but
     * onClick acts only on the close id, so icon clicks fall to its default branch. The install
     * button starts shaking as soon as the views are found, before any ad is bound.
     */
    private void initContentViews() {
        contentAdView = (NativeContentAdView) findViewById(R.id.ads_admod_adView);
        contentBannerIcon = (ImageView) findViewById(R.id.banner_icon);
        contentBannerIcon.setOnClickListener(this);
        contentAppIcon = (ImageView) findViewById(R.id.app_icon);
        contentAppIcon.setOnClickListener(this);
        contentHeadline = (TextView) findViewById(R.id.app_name);
        contentRatingLayout = (RelativeLayout) findViewById(R.id.rating_layout);
        contentRatingBar = (RatingBar) findViewById(R.id.app_ratingbar);
        contentBody = (TextView) findViewById(R.id.app_desc);
        contentInstallBtn = (ShakeTextView) findViewById(R.id.install_btn);
        contentInstallBtn.startShake();
        contentCloseImg = (ImageView) findViewById(R.id.close_img);
        contentCloseImg.setOnClickListener(this);
    }

    /**
     * Registers each asset view with the NativeContentAdView and then fills it from the ad; the
     * image view gets the first ad image and the logo view gets the ad logo.
     */
    private void bindContentAd(NativeContentAd nativeContentAd) {
        contentAdView.setVisibility(View.VISIBLE);
        installAdView.setVisibility(View.GONE);
        contentAdView.setHeadlineView(contentHeadline);
        contentAdView.setImageView(contentBannerIcon);
        contentAdView.setBodyView(contentBody);
        contentAdView.setCallToActionView(contentInstallBtn);
        contentAdView.setLogoView(contentAppIcon);
        ((TextView) contentAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) contentAdView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) contentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        List<NativeAd.Image> images = nativeContentAd.getImages();

        // Only the first image is used; an empty list leaves the banner with whatever drawable the
        // layout gives it.
        if (images.size() > 0) {
            images.get(0).getDrawable();
            ((ImageView) contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image icon = nativeContentAd.getLogo();

        // Without a logo, the small icon is hidden rather than left showing a default image.
        if (icon == null) {
            contentAdView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) contentAdView.getLogoView()).setImageDrawable(icon.getDrawable());
            contentAdView.getLogoView().setVisibility(View.VISIBLE);
        }

        // The ad is attached only after every asset view is registered and filled, so the ad view
        // knows all of them when it takes the ad.
        contentAdView.setNativeAd(nativeContentAd);
    }

    /**
     * Same lookup as initContentViews but for the install layout, plus the MediaView, which gets
     * no click listener.
     */
    private void initInstallViews() {
        installAdView = (NativeAppInstallAdView) findViewById(R.id.ads_admod_adView_install);
        installBannerIcon = (ImageView) findViewById(R.id.banner_icon_install);
        installBannerIcon.setOnClickListener(this);
        installMediaView = (MediaView) findViewById(R.id.ads_media_install);
        installAppIcon = (ImageView) findViewById(R.id.app_icon_install);
        installAppIcon.setOnClickListener(this);
        installHeadline = (TextView) findViewById(R.id.app_name_install);
        installRatingLayout = (RelativeLayout) findViewById(R.id.rating_layout_install);
        installRatingBar = (RatingBar) findViewById(R.id.app_ratingbar_install);
        installBody = (TextView) findViewById(R.id.app_desc_install);
        installInstallBtn = (ShakeTextView) findViewById(R.id.install_btn_install);
        installInstallBtn.startShake();
        installCloseImg = (ImageView) findViewById(R.id.close_img_install);
        installCloseImg.setOnClickListener(this);
    }

    private void bindInstallAd(NativeAppInstallAd nativeAppInstallAd){
        contentAdView.setVisibility(View.GONE);
        installAdView.setVisibility(View.VISIBLE);
        VideoController vc = nativeAppInstallAd.getVideoController();
        // The registered callbacks only pass onVideoEnd to the default implementation, so the end
        // of a video causes no extra action here.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // first,set the basic views
        installAdView.setHeadlineView(installHeadline);
        installAdView.setBodyView(installBody);
        installAdView.setCallToActionView(installInstallBtn);
        installAdView.setIconView(installAppIcon);
        installAdView.setMediaView(installMediaView);

        ((TextView) installAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) installAdView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) installAdView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // A missing icon hides the small icon view; otherwise the view shows the icon drawable.
        if (nativeAppInstallAd.getIcon() == null) {
            installAdView.getIconView().setVisibility(View.GONE);
        } else {
            installAdView.getIconView().setVisibility(View.VISIBLE);
            ((ImageView) installAdView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        }

        // size the media view from the video aspect ratio,
        // or for a picture ad from the proportions of its first image
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Inside onCreate no layout pass has run yet, so getWidth() is 0 and the screen width in
        // pixels is used.
        int w;
        if (installAdView.getWidth() > 0) {
            w = installAdView.getWidth();
        } else {
            w = dm.widthPixels;
        }

        if (vc.hasVideoContent()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) installMediaView.getLayoutParams();
            // Height is width divided by aspect ratio: with w = 1080 and a 16:9 video (about
            // 1.778), the height is 607 after truncation.
            params.height = (int) (w / vc.getAspectRatio());
            installMediaView.setLayoutParams(params);
        } else {
            List<NativeAd.Image> images = nativeAppInstallAd.getImages();
            // With neither video nor images, the media view keeps the height the layout gives it.
            if (images.size() > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) installMediaView.getLayoutParams();
                // Keeps the first image's proportions at width w: a 600 by 314 image at w = 1080
                // gives 1080 / 600 * 314 = 565.2, truncated to 565.
                params.height = scaleHeight(w, images.get(0).getDrawable().getIntrinsicWidth(), images.get(0).getDrawable().getIntrinsicHeight());
                installMediaView.setLayoutParams(params);
            }
        }
        installAdView.setNativeAd(nativeAppInstallAd);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * After finishing, no enter animation is played (0) and the leaving screen uses ads_ad_out.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.ads_ad_out);
    }

    /**
     * Both close images finish the activity; the banner and icon views also send their clicks here
     * and reach the default branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_img:
                finish();
                break;
            case R.id.close_img_install:
                finish();
            default:
                break;
        }
    }

    /**
     * Scales h by the ratio screenWidth / w in double arithmetic and then truncates, so the result
     * keeps the w:h proportions at the new width.
     */
    private int scaleHeight(int screenWidth, int w, int h) {
        return (int) (((double) screenWidth / w) * h);
    }
}
