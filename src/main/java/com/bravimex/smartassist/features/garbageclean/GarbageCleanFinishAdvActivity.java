/*
 * Shows the result screen after a cleanup: it plays a finish animation chosen by jumpType, then
 * shrinks the full-screen header to a fixed height to reveal network and local ads below.
 * initIntentData first fills the result fields from the launching Intent or saved state.
 * initToolbar, initViews and initAd then build the UI, start the animation and start the network
 * ad load. The animation callbacks and the ad listener both post messages to mHandler, and either
 * path can call startAdvAnimation, which runs only once. Back navigation stays blocked until that
 * collapse begins. Each onResume refills three local ad slots with random menu entries.
 */
package com.bravimex.smartassist.features.garbageclean;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.ads.ui.AdLoader2;
import com.bravimex.smartassist.features.ads.ui.AdvLocalAdvView;
import com.bravimex.smartassist.features.ads.ui.InterstitialAdHelper;
import com.bravimex.smartassist.features.ads.utils.AdUtils;
import com.bravimex.smartassist.features.garbageclean.ani.CleanFinishAniView;
import com.bravimex.smartassist.features.garbageclean.module.cleanup.CleanupUtils;
import com.bravimex.smartassist.features.main.MainApplication;
import com.bravimex.smartassist.features.main.NativeAdShowActivity;
import com.bravimex.smartassist.features.main.menu.DrawerMenuProvider;
import com.bravimex.smartassist.features.main.menu.MenuInfoParser;

import java.util.ArrayList;
import java.util.List;

public class GarbageCleanFinishAdvActivity extends AppCompatActivity {
    private AdLoader2 networkAdLoader;
    protected AdLoader2 interstitialAdLoader;
    protected InterstitialAdHelper interstitialAdHelper;

    private MainApplication app;

    /**
     * Handler message codes. MSG_AD_DELAY_TIME_OUT is only logged; each of the other three can
     * lead to startAdvAnimation.
     */
    private static final int MSG_AD_DELAY_TIME_OUT = 1;
    private static final int MSG_ANI_END = 2;
    private static final int MSG_AD_LOAD_SUCCESS = 3;
    private static final int MSG_AD_LOAD_FAIL = 4;

    private static final String TAG = "AdvActivity";

    AppBarLayout appBarLayout;
    AbsoluteLayout centerLayout;
    RelativeLayout headerHideLayout;
    RelativeLayout aniLayout;
    TextView resultTitleView;
    TextView resultDescriptionView;
    ImageView starImage1;
    ImageView starImage2;
    ImageView starImage3;
    ImageView starImage4;
    ImageView starImage5;
    ImageView rightImage;
    RelativeLayout animationContainer;
    CollapsingToolbarLayout collapsingToolbar;
    private ColorDrawable backgroundDrawable;
    private Toolbar toolbar;
    NestedScrollView scrollView;
    /**
     * Formatted size with its unit, such as 12.3MB. It stays null when the scaled size is zero,
     * and showResultText then shows the optimal text instead.
     */
    String sizeText = null;
    long rubbishSize = 0L;
    float rubbishSizeValue = 0;
    String sizeUnit = null;
    int descriptionRes = 0;
    int descriptionDetailRes = 0;
    int titleRes = 0;
    /**
     * Menu index to leave out of the three local ad slots. The default -1 leaves none out, because
     * the random picks are never negative.
     */
    int descriptionIndex = -1;
    int bgColor = 0;
    /**
     * Picks the animation, the result text and the short-stay event. It comes from the
     * CleanJumpType extra or from saved state.
     */
    int jumpType = 0;
    long oneTapItemSize = 0;
    private String titleString = "";
    CleanFinishAniView cleanFinishAniView;
    /**
     * True until startAdvAnimation runs. While it is set, both the hardware back key and the
     * toolbar up button are ignored.
     */
    private boolean backBlocked = true;

    private boolean adDelayTimedOut = false;
    /**
     * Set by the first network ad result, whether success or failure. Later listener callbacks are
     * then ignored.
     */
    private boolean adLoadDone = false;
    private boolean adLoadFailed = false;
    /**
     * Makes the header collapse run once, even though both the end-of-animation message and the
     * ad-success message can call startAdvAnimation.
     */
    private boolean adFirstShown = false;
    private boolean netAdLoaded = false;
    /**
     * Each finish callback sets this directly, 500 ms before MSG_ANI_END arrives. An ad success
     * inside that window can therefore start the header collapse first.
     */
    private boolean animationEnded = false;
    private CoordinatorLayout coordinatorLayout;
    private Context activity, appcontext;
    LinearLayout networkAdContainer;

    LinearLayout localAdContainer;
    AdvLocalAdvView localAdView1;
    AdvLocalAdvView localAdView2;
    AdvLocalAdvView localAdView3;

    TextView optimalTextView;

    private List<MenuInfoParser.AdInfo> menuItems = new ArrayList<>();
    /**
     * The elapsedRealtime value when the header collapse began. onDestroy compares against it to
     * detect a stay shorter than two seconds.
     */
    private long animationStartTime = 0;


    /**
     * The handler is built with the thread that constructs the activity, so these messages run on
     * the UI thread and can touch views. onDestroy drops all pending messages.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_AD_DELAY_TIME_OUT:
                    LogUtil.logWarn(TAG, "MSG_AD_DELAY_TIME_OUT");
                    break;
                case MSG_ANI_END:

                    LogUtil.logWarn(TAG, "MSG_ANI_END-isLoadNetAd:" + netAdLoaded);
                    animationEnded = true;
                    // Both branches call startAdvAnimation, so the header opens whether or not a
                    // network ad has arrived.
                    if (netAdLoaded) {
                        startAdvAnimation();
                    } else {
                        startAdvAnimation();
                    }
                    break;
                case MSG_AD_LOAD_SUCCESS:
                    LogUtil.logWarn(TAG, "MSG_AD_LOAD_SUCCESS-animEnd:" + animationEnded);
                    netAdLoaded = true;
                    // If the animation is still running, nothing more happens here; the later
                    // MSG_ANI_END opens the header.
                    if (animationEnded) {
                        startAdvAnimation();
                    }
                    break;

                case MSG_AD_LOAD_FAIL:
                    LogUtil.logWarn(TAG, "MSG_AD_LOAD_FAIL-animEnd:" + animationEnded);
                    netAdLoaded = false;
                    // showAdOnFailure posts this 500 ms late. It opens the header only if the
                    // animation has already finished.
                    if (animationEnded) {
                        startAdvAnimation();
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogUtil.logWarn(TAG, "onCreate");
        setContentView(R.layout.cleanup_finish_adv_layout);
        activity = this;
        appcontext = getApplicationContext();
        app = (MainApplication) getApplicationContext();

        // The order of these calls matters. initIntentData fills the title, color and jumpType
        // that initToolbar and initViews read, and initViews assigns coordinatorLayout and
        // scrollView, which are used just below.
        initIntentData(savedInstanceState);
        initToolbar();
        initViews();
        initAd();
        // Consumes move events that reach the coordinator itself, so dragging there does not
        // scroll the page.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
        coordinatorLayout.setOnTouchListener(touchListener);
        // Nested scrolling stays off until the header collapse ends, or until initLocalAds turns
        // it on after the collapse has run. This stops the app bar from being collapsed by hand
        // during the animation.
        scrollView.setNestedScrollingEnabled(false);

        Intent intent = getIntent();
        if (intent != null) {
            // Records the source extra as an analytics event.
            AppHelper.recordEvent(GarbageCleanFinishAdvActivity.this, intent.getStringExtra(AppHelper.EXTRA_FROM));
        }
        // The interstitial loader is created after initAd, and its configs are loaded only through
        // reloadAd.
        interstitialAdHelper = new InterstitialAdHelper(GarbageCleanFinishAdvActivity.this);
        interstitialAdLoader = interstitialAdHelper.createInterstitialAd();

        reloadAd();

    }


    private void initViews() {
        starImage1 = (ImageView) findViewById(R.id.cleanup_finish_animation_star1);
        starImage2 = (ImageView) findViewById(R.id.cleanup_finish_animation_star2);
        starImage3 = (ImageView) findViewById(R.id.cleanup_finish_animation_star3);
        starImage4 = (ImageView) findViewById(R.id.cleanup_finish_animation_star4);
        starImage5 = (ImageView) findViewById(R.id.cleanup_finish_animation_star5);
        rightImage = (ImageView) findViewById(R.id.cleanup_finish_animation_right);
        centerLayout = (AbsoluteLayout) findViewById(R.id.cleanup_finish_animation_center);
        animationContainer = (RelativeLayout) findViewById(R.id.cleanup_finish_animation_container);
        headerHideLayout = (RelativeLayout) findViewById(R.id.clean_up_adv_hide_header);
        aniLayout = (RelativeLayout) findViewById(R.id.clean_finish_ani_layout);
        cleanFinishAniView = (CleanFinishAniView) findViewById(R.id.clean_finish_ani_view);
        resultTitleView = (TextView) findViewById(R.id.clean_up_adv_hide_header_result_title);
        resultDescriptionView = (TextView) findViewById(R.id.clean_up_adv_hide_header_result_description);
        optimalTextView = (TextView) findViewById(R.id.tvOptimal);
        scrollView =  (NestedScrollView)findViewById(R.id.cleanup_finish_adv_scroll_view);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);


        // Assigned here apart from the other views, but still before onCreate attaches its touch
        // listener to it.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.clean_up_coordinator);
        appBarLayout.setExpanded(true);
        // Runs last because it starts the animation, and the animation callbacks touch the views
        // found above.
        initCleanCallbacks();
    }

    private void initCleanCallbacks() {
        // Every finish callback does the same four steps with a different result text. It marks
        // the animation ended, shows the text, posts MSG_ANI_END after 500 ms, and may then open
        // the full-screen native ad.
        cleanFinishAniView.setCleanFinishCallBack(new CleanFinishAniView.CleanFinishCallBack() {
            @Override
            public void onGarbageFinished() {
                animationEnded = true;
                showResultText();
                mHandler.sendEmptyMessageDelayed(MSG_ANI_END, 500);
                openNativeAdIfReady();
            }

            @Override
            public void onMemoryFinished() {
                animationEnded = true;
                showResultText();
                mHandler.sendEmptyMessageDelayed(MSG_ANI_END, 500);
                openNativeAdIfReady();
            }


            @Override
            public void onVirusFinished() {
                LogUtil.logWarn(TAG, "onVirusCleanEnd");
                animationEnded = true;
                showVirusResult();
                mHandler.sendEmptyMessageDelayed(MSG_ANI_END, 500);
                openNativeAdIfReady();
            }

            @Override
            public void onOneTapFinished() {
                animationEnded = true;
                showOneTapResult();
                mHandler.sendEmptyMessageDelayed(MSG_ANI_END, 500);
                openNativeAdIfReady();
            }
        });

        // jump types: 0 garbage, 1 memory, 2 virus, 3 one tap
        switch (jumpType) {
            // The first argument tells the view whether any size was cleaned. A jumpType outside 0
            // to 3 starts no animation, so no callback above runs and animationEnded stays false.
            case 0:
                cleanFinishAniView.showResult((rubbishSize != 0), jumpType, rubbishSizeValue, sizeUnit);
                break;
            case 1:
                cleanFinishAniView.updateResult((rubbishSize != 0), jumpType, rubbishSizeValue, sizeUnit);
                break;
            case 2:
                // Passes true when the detail resource is the phone-safe string, which is the same
                // test showVirusResult uses to choose its text.
                cleanFinishAniView.showVirusResult(descriptionDetailRes == R.string.str_virus_phone_safe);
                break;
            case 3:
                cleanFinishAniView.showCleanResult(oneTapItemSize);
                break;
            default:
                break;
        }
    }

    private void initAd() {
        // The number of visible menu items becomes the global upper bound for the random local ad
        // picks.
        menuItems = DrawerMenuProvider.getInstance().getVisibleMenuItems(GarbageCleanFinishAdvActivity.this);
        LogUtil.logWarn(TAG, "initAd-itemInfoList:" + menuItems.size());
        AdvLocalAdvView.sDefaultIndex = menuItems.size();

        networkAdContainer = (LinearLayout) findViewById(R.id.cleanup_finish_adv_network);
        localAdContainer = (LinearLayout) findViewById(R.id.cleanup_finish_adv_local);

        networkAdLoader = new AdLoader2(GarbageCleanFinishAdvActivity.this);
        networkAdLoader.setStateListener(new AdLoader2.AdStateListener() {
            @Override
            public void onAdSuccess() {
                logTrace("onAdSuccess");
                // adLoadDone makes the first result win, so a success after a failure, or a second
                // success, is dropped.
                if (!adLoadDone) {
                    showAdOnSuccess();
                }

            }

            @Override
            public void onAdFailed() {
                logTrace("onAdFailed");
                if (!adLoadDone) {
                    showAdOnFailure();
                }
            }
        });
        networkAdLoader.loadConfigs();
    }

    private void showAdOnSuccess() {

        logTrace("onAdLoadSuccess");
        adLoadFailed = false;
        logTrace("ad delay time out hasAdDelayOut = " + adDelayTimedOut);

        adLoadDone = true;
        // Clearing the container first means a repeated success never stacks two ad views.
        networkAdContainer.removeAllViews();
        networkAdContainer.addView(networkAdLoader.getAdRootView());

        AppHelper.recordEvent(getApplicationContext(), "Advertisement show");
        // The completion event depends on the title resource. The memory speed-up and cleanup
        // titles each log their own event, and any other title logs only the generic show event.
        if (R.string.adv_mem_speed_up == titleRes) {
            AppHelper.recordEvent(getApplicationContext(), "MEMORY_COMPLETE");
        } else if (R.string.cleanup_title == titleRes) {
            AppHelper.recordEvent(getApplicationContext(), "CLEAN_UP_COMPLETE");
        }
        // Sent without delay, unlike the failure message.
        mHandler.sendEmptyMessage(MSG_AD_LOAD_SUCCESS);
    }

    private void showAdOnFailure() {
        logTrace("onAdLoadFailed:" + adDelayTimedOut);
        adLoadFailed = true;
        // Failure also sets adLoadDone, so a later success from the same loader is ignored.
        adLoadDone = true;

        mHandler.sendEmptyMessageDelayed(MSG_AD_LOAD_FAIL, 500);
    }

    private void initLocalAds() {
        // Runs on every onResume, so the slot views are rebuilt and filled with a new random pick
        // each time the screen returns.
        localAdContainer.removeAllViews();
        LayoutInflater.from(this).inflate(R.layout.cleanup_finish_adv_local_layout, localAdContainer, true);
        localAdView1 = (AdvLocalAdvView) localAdContainer.findViewById(R.id.cleanup_finish_adv_1);
        localAdView2 = (AdvLocalAdvView) localAdContainer.findViewById(R.id.cleanup_finish_adv_2);
        localAdView3 = (AdvLocalAdvView) localAdContainer.findViewById(R.id.cleanup_finish_adv_3);

        // The indexes fall in 0 to sDefaultIndex - 1, and sDefaultIndex equals menuItems.size(),
        // so each get below stays in range.
        List<Integer> itemList = pickRandomAdIndexes(descriptionIndex);
        localAdView1.setAdvType(menuItems.get(itemList.get(0)));
        localAdView2.setAdvType(menuItems.get(itemList.get(1)));
        localAdView3.setAdvType(menuItems.get(itemList.get(2)));

        // The screen and ad heights computed here feed only the trace lines below.
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        float endHeigh = display.getHeight();

        float startHeight = getResources().getDimension(R.dimen.cleanup_finish_header_height);
        float ah = getResources().getDimension(R.dimen.ads_local_ad_height);
        float adHeight = ah * 3 + getResources().getDimension(R.dimen.ads_margin_bottom) * 3;

        logTrace("initLocalAds adHeight = " + adHeight);
        logTrace("initLocalAds startHeight - endHeigh = " + (endHeigh - startHeight));

        // Once the header collapse has run, a later resume turns nested scrolling back on so the
        // page keeps scrolling.
        if (adFirstShown) {
            scrollView.setNestedScrollingEnabled(true);
        }

    }

    // picks three distinct random indexes, none equal to the ignored one
    private List<Integer> pickRandomAdIndexes(int descriptionIndex) {
        // Math.random() is in [0, 1), so multiplying by the item count and truncating gives 0 to
        // count - 1. With six items and descriptionIndex 2, a draw of 0.4 gives 2.4, truncated to
        // 2, which is drawn again. Each loop ends only if enough other values remain: four items
        // when descriptionIndex is in range, or three when it is -1.
        int random = 0;
        int random1 = 0;
        int random2 = 0;

        List<Integer> itemList = new ArrayList<>();
        random = (int) (Math.random() * AdvLocalAdvView.sDefaultIndex);

        while (random == descriptionIndex) {
            random = (int) (Math.random() * AdvLocalAdvView.sDefaultIndex);
        }

        random1 = (int) (Math.random() * AdvLocalAdvView.sDefaultIndex);
        while (random1 == random || random1 == descriptionIndex) {
            random1 = (int) (Math.random() * AdvLocalAdvView.sDefaultIndex);
        }

        random2 = (int) (Math.random() * AdvLocalAdvView.sDefaultIndex);
        while (random2 == random || random2 == random1 || random2 == descriptionIndex) {
            random2 = (int) (Math.random() * AdvLocalAdvView.sDefaultIndex);
        }

        itemList.add(random);
        itemList.add(random1);
        itemList.add(random2);

        return itemList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        logTrace("onResume-isLoadNetAd:" + netAdLoaded);
        initLocalAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending MSG_ANI_END or ad messages so none of them reaches a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);

        // Closing within two seconds of the header collapse logs a short-stay event chosen by
        // jumpType. jumpType 3 and any other value map to a null tag.
        if ((SystemClock.elapsedRealtime() - animationStartTime) < 2000) {
            String shortTimeTag = null;
            switch (jumpType) {
                case 0:
                    shortTimeTag = "CLEAN_UP_SHORTTIMEOUT";
                    break;
                case 1:
                    shortTimeTag = "MEMORY_SHORTTIMEOUT";
                    break;
                case 2:
                    shortTimeTag = "ANTIVIRUS_SHORTTIMEOUT";
                    break;
                default:
                    shortTimeTag = null;
                    break;
            }
            AppHelper.recordEvent(GarbageCleanFinishAdvActivity.this, shortTimeTag);
        }
        if (networkAdLoader != null) {

            networkAdLoader.destroy();
        }
        if (interstitialAdLoader != null) {
            interstitialAdLoader.setStateListener(null);
            interstitialAdLoader.destroy();
        }

        networkAdContainer.removeAllViews();
    }

    /**
     * Can be called twice, once from MSG_ANI_END and once from MSG_AD_LOAD_SUCCESS. adFirstShown
     * lets only the first call do anything.
     */
    public void startAdvAnimation() {

        LogUtil.logWarn(TAG, "startAdvAnimation-hasAdFirstShowed:" + adFirstShown);
        if (!adFirstShown) {
            // Navigation is unblocked the moment the header starts to collapse, not when it
            // finishes.
            getSupportActionBar().setHomeButtonEnabled(true);
            backBlocked = false;

            animationStartTime = SystemClock.elapsedRealtime();
            adFirstShown = true;
            ObjectAnimator hideObjectAnimator = ObjectAnimator.ofFloat(aniLayout, "alpha", 1.0f, 0.0f);
            hideObjectAnimator.setDuration(300);

            // The app bar's own LayoutParams object is changed on each frame and applied again; no
            // new params object is built.
            final ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();

            WindowManager wm = getWindowManager();
            Display display = wm.getDefaultDisplay();
            final float endHeigh = display.getHeight();
            final float startHeight = getResources().getDimension(R.dimen.cleanup_finish_header_height);


            ValueAnimator valueAnimator = new ValueAnimator();
            valueAnimator.setDuration(500);

            valueAnimator.setObjectValues(layoutParams);
            // The evaluator ignores its start and end arguments and works only from the two
            // heights captured above.
            valueAnimator.setEvaluator(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    return interpolate(fraction, (ViewGroup.LayoutParams) startValue, (ViewGroup.LayoutParams) endValue);
                }

                public ViewGroup.LayoutParams interpolate(float fraction, ViewGroup.LayoutParams layoutParams1, ViewGroup.LayoutParams layoutParams2) {
                    // Fraction 0 gives the full display height and fraction 1 gives the header
                    // dimension. With a 1920 px display and a 600 px header, fraction 0.5 gives
                    // (600 - 1920) * 0.5 + 1920 = 1260.
                    layoutParams.height = (int) ((startHeight - endHeigh) * fraction + endHeigh);
                    return layoutParams;
                }
            });


            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The set starts this animator only after the fade, so the faded animation
                    // layout is removed here and the header text is shown while the app bar
                    // shrinks.
                    aniLayout.setVisibility(View.GONE);
                    headerHideLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The navigation and status bars switch from bgColor to the light scheme only
                    // once the header reaches its final height.
                    if (Build.VERSION.SDK_INT >= 21) {
                        getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_bar_background));
                        AppHelper.setLightStatusBar(GarbageCleanFinishAdvActivity.this, true);
                    }

                    // The page becomes scrollable by the user only from this point.
                    scrollView.setNestedScrollingEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Setting the same params object again makes the app bar lay out with its new
                    // height.
                    appBarLayout.setLayoutParams(layoutParams);

                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            // after() starts the 500 ms resize when the 300 ms fade ends, so the whole transition
            // takes about 800 ms.
            animatorSet.play(valueAnimator).after(hideObjectAnimator);
            animatorSet.start();


        }

    }

    private void applyBackgroundColor(int color) {
        // The collapsed toolbar scrim uses the same color as the header background.
        backgroundDrawable = new ColorDrawable(color);
        collapsingToolbar.setContentScrim(backgroundDrawable);
    }

    private void initIntentData(Bundle pSavedInstanceState) {
        Intent intent = null;
        logTrace("initIntentData");
        // A fresh launch reads intent extras. A recreated activity reads the keys written by
        // onSaveInstanceState, which stores the scaled size rather than the raw count.
        if (pSavedInstanceState == null) {
            logTrace("savedInstanceState is null and get data from intent");
            intent = getIntent();
            if (intent != null) {
                jumpType = intent.getIntExtra("CleanJumpType", 0);
                logTrace("intent is not null-jumpType:" + jumpType);
                rubbishSize = intent.getLongExtra("CleanRubbishesSize", 0);
                rubbishSizeValue = CleanupUtils.toScaledSize(rubbishSize);
                if (0 != rubbishSizeValue) {
                    sizeUnit = intent.getStringExtra("CleanRubbishesUnit");
                    // For example, a scaled value of 256.4 with unit MB uses %.0f and gives 256MB,
                    // while 12.34 uses %.1f and gives 12.3MB. The unit is appended to the pattern
                    // itself.
                    sizeText = String.format((rubbishSizeValue > 100 ? "%.0f" : "%.1f") + sizeUnit, rubbishSizeValue);
                    // The description resources are read only when some size was cleaned.
                    descriptionRes = intent.getIntExtra("CleanRubbishesDescription", 0);
                    descriptionDetailRes = intent.getIntExtra("CleanRubbishesDescriptionDetail", 0);
                }
                if (jumpType == 2) {
                    // Virus results need the detail resource even when no size was cleaned,
                    // because it decides between the safe text and the threat text.
                    descriptionDetailRes = intent.getIntExtra("CleanRubbishesDescriptionDetail", 0);
                }
                // The same key may hold a resource id or a plain string. getIntExtra returns the
                // default 0 when a String is stored there, which sends the code to the string
                // read.
                titleRes = intent.getIntExtra("CleanFinishedTitle", 0);
                if (titleRes == 0) {
                    titleString = intent.getStringExtra("CleanFinishedTitle");
                }
                // Defaults to -1, which leaves no local ad out.
                descriptionIndex = intent.getIntExtra("CleanIgnoreLocalAds", -1);
                bgColor = intent.getIntExtra("CleanFinishBgColor", getResources().getColor(R.color.memory_su_bg_blue));
                if (jumpType == 3) {
                    oneTapItemSize = intent.getLongExtra("CleanOneTapItemSize", 0);
                }
            }

        } else {
            logTrace("savedInstanceState is not null");
            jumpType = pSavedInstanceState.getInt("CleanJumpType", 0);
            // Restored as the already scaled float; the raw size has its own key.
            rubbishSizeValue = pSavedInstanceState.getFloat("CleanRubbishesSize");
            // This guard mirrors onSaveInstanceState, which writes these keys only when the scaled
            // size is nonzero.
            if (0 != rubbishSizeValue) {
                rubbishSize = pSavedInstanceState.getLong("CleanRubbishesRawSize");
                sizeUnit = pSavedInstanceState.getString("CleanRubbishesUnit");
                sizeText = String.format((rubbishSizeValue > 100 ? "%.0f" : "%.1f") + sizeUnit, rubbishSizeValue);
                descriptionRes = pSavedInstanceState.getInt("CleanRubbishesDescription");
                descriptionDetailRes = pSavedInstanceState.getInt("CleanRubbishesDescriptionDetail");
            }
            if (jumpType == 2) {
                descriptionDetailRes = pSavedInstanceState.getInt("CleanRubbishesDescriptionDetail");
            }
            if (jumpType == 3) {
                oneTapItemSize = pSavedInstanceState.getLong("CleanOneTapItemSize");
            }
            // getInt returns 0 when a string title was saved under this key, so the string is read
            // next.
            titleRes = pSavedInstanceState.getInt("CleanFinishedTitle");
            if (titleRes == 0) {
                titleString = pSavedInstanceState.getString("CleanFinishedTitle");
            }
            // The key is missing when -1 was in effect at save time, hence the -1 default.
            descriptionIndex = pSavedInstanceState.getInt("CleanIgnoreLocalAds", -1);
            bgColor = pSavedInstanceState.getInt("CleanFinishBgColor", getResources().getColor(R.color.memory_su_bg_blue));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logTrace("onSaveInstanceState");
        // Each conditional write here is matched by a guarded or defaulted read in initIntentData,
        // so skipped keys come back as the same zero, null or -1 values.
        if (0 != rubbishSizeValue) {
            outState.putFloat("CleanRubbishesSize", rubbishSizeValue);
            outState.putLong("CleanRubbishesRawSize", rubbishSize);
            outState.putString("CleanRubbishesUnit", sizeUnit);
            outState.putInt("CleanRubbishesDescription", descriptionRes);
            outState.putInt("CleanRubbishesDescriptionDetail", descriptionDetailRes);
        }
        if (jumpType == 2) {
            outState.putInt("CleanRubbishesDescriptionDetail", descriptionDetailRes);
        }
        if (titleRes != 0) {
            outState.putInt("CleanFinishedTitle", titleRes);
        } else {
            outState.putString("CleanFinishedTitle", titleString);
        }
        if (descriptionIndex != -1) {
            outState.putInt("CleanIgnoreLocalAds", descriptionIndex);
        }
        // Written for any nonzero count, but read back only when jumpType is 3.
        if (0 != oneTapItemSize) {
            outState.putLong("CleanOneTapItemSize", oneTapItemSize);
        }
        outState.putInt("CleanJumpType", jumpType);
        outState.putInt("CleanFinishBgColor", bgColor);
    }


    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Up navigation is ignored until startAdvAnimation clears backBlocked.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!backBlocked) {
                    finish();
                }
            }
        });

        // With a custom title, the toolbar's own title is blanked and a separate title view shows
        // the text. Both paths prefer the resource id and fall back to titleString.
        if (AppHelper.isCustomTitleNeeded()) {
            toolbar.setTitle("");
            TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
            toolbarTitle.setVisibility(View.VISIBLE);
            if (titleRes != 0) {
                toolbarTitle.setText(getResources().getString(titleRes));
            } else {
                toolbarTitle.setText(titleString);
            }
        } else if (titleRes != 0) {
            toolbar.setTitle(getResources().getString(titleRes));
        } else {
            toolbar.setTitle(titleString);
        }
        collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.cleanup_header_collapsing_toolbar);
        collapsingToolbar.setBackgroundColor(bgColor);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //set navigation and status bar color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(bgColor);
            getWindow().setStatusBarColor(bgColor);
        }
        this.applyBackgroundColor(bgColor);
    }

    private void showResultText() {

        // sizeText is null whenever the scaled size was zero, so this branch handles results where
        // nothing was cleaned.
        if (sizeText == null || sizeText.isEmpty()) {
            resultTitleView.setVisibility(View.GONE);
            resultDescriptionView.setVisibility(View.GONE);
            optimalTextView.setVisibility(View.VISIBLE);
            Typeface.createFromAsset(this.getAssets(), "fonts/Arial.ttf");
            optimalTextView.setTextSize(22);
        } else {
            resultTitleView.setText(sizeText);
            resultTitleView.setTextSize(22);
            // Only garbage and memory results set a description; other types leave the description
            // view as it was laid out.
            switch (jumpType) {
                case 0:
                    resultDescriptionView.setText(getResources().getString(R.string.cleanup_garbage_cleaned));
                    break;
                case 1:
                    resultDescriptionView.setText(getResources().getString(R.string.cleanup_memory_ram_released));
                    break;
                default:
                    break;
            }
        }
    }

    private void showVirusResult() {
        // Uses the same phone-safe test as the animation setup in initCleanCallbacks.
        if (descriptionDetailRes == R.string.str_virus_phone_safe) {
            resultTitleView.setText(getResources().getString(R.string.str_virus_secure));
            resultTitleView.setTextSize(22);
            resultDescriptionView.setText(getResources().getString(R.string.str_virus_no_threats));
        } else {
            resultTitleView.setVisibility(View.GONE);
            resultDescriptionView.setVisibility(View.GONE);
            optimalTextView.setVisibility(View.VISIBLE);
            optimalTextView.setTextSize(22);
        }
    }

    private void showOneTapResult() {
        // A zero count falls back to the optimal text; otherwise the count is passed as the format
        // argument of the string resource.
        if (oneTapItemSize != 0) {
            resultTitleView.setText(getResources().getString(R.string.one_tap_result_n_items, oneTapItemSize));
            resultTitleView.setTextSize(22);
            resultDescriptionView.setText(getResources().getString(R.string.one_tap_result_optimized));
        } else {
            resultTitleView.setVisibility(View.GONE);
            resultDescriptionView.setVisibility(View.GONE);
            optimalTextView.setVisibility(View.VISIBLE);
            optimalTextView.setTextSize(22);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("print back key, onKeyDown(),disable:" + backBlocked);
            // Returning false without calling super keeps the default back handling from starting,
            // so the key is swallowed while blocked.
            if (backBlocked) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void logTrace(String message) {

        // Uses its own tag and a marker prefix, separate from the TAG used by the LogUtil.logWarn
        // calls.
        LogUtil.logDebug("CleanUpFinishAdvAct", "@####@-" + message);
    }

    private void openNativeAdIfReady() {
        // All three conditions must hold: the pop-up frequency window has expired, the rate check
        // passes, and the application already holds a native ad. Otherwise nothing opens.
        if (AdUtils.isPopUpFrequencyExpired(appcontext) && AdUtils.shouldShowPopUpByRate(appcontext)) {
            if (app.getNativeAd() != null) {
                Intent intent = new Intent();
                intent.setClass(GarbageCleanFinishAdvActivity.this, NativeAdShowActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.ads_ad_in, R.anim.ads_alpha);

            }
        }
    }


    private void reloadAd() {

        // The null check lets the method run even when the helper returned no loader.
        if (interstitialAdLoader != null) {

            interstitialAdLoader.loadConfigs();
        }
    }


}
