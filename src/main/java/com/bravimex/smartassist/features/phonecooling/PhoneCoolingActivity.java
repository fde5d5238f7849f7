/*
 * Runs the phone cooling screen, where a finish animation fills a full-height header that then
 * shrinks to reveal a result area with a countdown and ad slots. The CleanFinishAniView callback
 * records the cleaned amount and posts MSG_ANI_END to the handler half a second later. The handler
 * calls showResult, which the finishAnimStarted flag makes one-shot, so later ad messages cannot
 * replay the header shrink. A non-zero amount starts a 30-second countdown with a spinning icon.
 * Its finish, or a zero amount, swaps in the optimal icon and may open a full-screen native ad,
 * while initAd loads a network ad and each onResume refills three local ad slots picked at random.
 */
package com.bravimex.smartassist.features.phonecooling;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.ui.BaseCompatActivity;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.ads.utils.AdUtils;
import com.bravimex.smartassist.features.ads.ui.AdLoader2;
import com.bravimex.smartassist.features.ads.ui.AdvLocalAdvView;
import com.bravimex.smartassist.features.ads.ui.InterstitialAdHelper;
import com.bravimex.smartassist.features.main.MainApplication;
import com.bravimex.smartassist.features.main.NativeAdShowActivity;
import com.bravimex.smartassist.features.main.menu.DrawerMenuProvider;
import com.bravimex.smartassist.features.main.menu.MenuInfoParser;
import com.bravimex.smartassist.features.phonecooling.anim.CleanFinishAniView;
import com.bravimex.smartassist.features.phonecooling.anim.FlipAnimation;
import com.bravimex.smartassist.features.phonecooling.anim.RotateView;

import java.util.ArrayList;
import java.util.List;

/**
 * phone cooling activity
 */
public class PhoneCoolingActivity extends BaseCompatActivity {

    private static final String TAG = "PhoneCoolingActivity";

    /**
     * Codes the handler switches on; startDelayTimer posts MSG_AD_DELAY_TIME_OUT and the finish
     * animation callback posts MSG_ANI_END.
     */
    private static final int MSG_AD_DELAY_TIME_OUT = 1;
    private static final int MSG_ANI_END = 2;
    private static final int MSG_AD_LOAD_SUCCESS = 3;
    private static final int MSG_AD_LOAD_FAIL = 4;

    CleanFinishAniView cleanFinishView;
    AbsoluteLayout cleanupAnimationCenter;
    RelativeLayout hideHeaderLayout;
    RelativeLayout aniLayout;
    TextView cleanupAnimationText;
    TextView resultTitle;
    TextView resultDescription;
    TextView optimalText;
    AppBarLayout appBar;
    CollapsingToolbarLayout collapsingToolbar;
    LinearLayout networkLayout;
    LinearLayout localLayout;
    AdvLocalAdvView localAdView1;
    AdvLocalAdvView localAdView2;
    AdvLocalAdvView localAdView3;
    NestedScrollView scrollView;

    private Context appContext;
    private MainApplication app;
    protected InterstitialAdHelper adLoader;
    protected AdLoader2 adController;
    private ColorDrawable contentScrim;

    /**
     * Filled by the onComplete callback; cleanedValue decides between the countdown and the
     * optimal state, and whether onSaveInstanceState stores the cleanup values.
     */
    String resultText = null;
    long cleanedSize = 0;
    float cleanedValue = 0;
    String cleanedUnit = null;
    int descriptionRes = 0;
    int descriptionDetailRes = 0;
    int titleRes = 0;
    /**
     * -1 means no excluded slot, since pickAdIndexes draws indexes from 0 upward and can never
     * produce -1.
     */
    int ignoreLocalAdsRes = -1;
    int statusBarColor = 0;
    int navigationBarColor = 0;
    /**
     * Replaced with the drawer menu list in initAd, which onCreate runs before the first onResume
     * indexes into it through initLocalAds.
     */
    private List<MenuInfoParser.AdInfo> adItemList = new ArrayList<MenuInfoParser.AdInfo>();
    private boolean adDelayTimedOut = false;
    // adv is ready to show or not.
    private boolean adReady = false;
    /**
     * Set on the first showResult call so the fade and shrink run once, however many paths reach
     * it.
     */
    private boolean finishAnimStarted = false;
    // anim is end or not.
    private boolean animEnded = false;
    private boolean netAdLoaded = false;

    private CountDownTimer countDownTimer;
    private AdLoader2 netAdController;
    private RotateView rotateView;
    private CoordinatorLayout coordinator;

    /**
     * handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // ad time out msg
                case MSG_AD_DELAY_TIME_OUT :
                    LogUtil.logError(TAG, "MSG_AD_DELAY_TIME_OUT");
                    break;
                // anim end msg
                case MSG_ANI_END :
                    LogUtil.logError(TAG, "MSG_ANI_END-isLoadNetAd:" + netAdLoaded);
                    animEnded = true;
                    if (netAdLoaded) {
                        showResult();
                    } else {
                        showResult();
                    }
                    // Zero means nothing was cleaned or the animation was dismissed before
                    // onComplete, so the countdown is skipped and the optimal state is shown at
                    // once.
                    if (cleanedValue != 0) {
                        countDownTimer.start();
                        rotateView.startRotation();
                    } else {
                        openNativeAd();
                        resultTitle.setVisibility(View.INVISIBLE);
                        resultDescription.setVisibility(View.INVISIBLE);
                        optimalText.setVisibility(View.VISIBLE);
                        rotateView.setImageDrawable(getResources().getDrawable(R.drawable.clean_optimal));
                    }
                    AppHelper.onEvent("PHONECOOLER_COMPLETE");
                    break;
                // ad load success msg
                case MSG_AD_LOAD_SUCCESS :
                    LogUtil.logError(TAG, "MSG_AD_LOAD_SUCCESS-animEnd:" + animEnded);
                    // If the animation has not ended yet, nothing is shown here; the later
                    // MSG_ANI_END calls showResult instead.
                    netAdLoaded = true;
                    // anim is end,lets show result
                    if (animEnded) {
                        showResult();
                    }
                    break;
                // ad load fail msg
                case MSG_AD_LOAD_FAIL :
                    LogUtil.logError(TAG, "MSG_AD_LOAD_FAIL-animEnd:" + animEnded);
                    netAdLoaded = false;
                    // anim is end,lets show result
                    if (animEnded) {
                        showResult();
                    }
                    break;
            }
        }
    };

    /**
     * oncreate
     * @param savedInstanceState saved instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set view content
        setContentView(R.layout.layout_phone_cooling);
        appContext = getApplicationContext();
        // The cast requires the application class to be MainApplication, otherwise it throws
        // ClassCastException at startup.
        app = (MainApplication) getApplicationContext();
        // The interstitial is created and its configs loaded before any view is bound, so loading
        // overlaps the finish animation.
        adLoader = new InterstitialAdHelper(this);
        adController = adLoader.createInterstitialAd();
        preloadAd();
        bindViews();

        AppHelper.onEvent("PHONECOOLER_MANAGER");
        statusBarColor = this.getResources().getColor(R.color.common_statusbar_bg);
        navigationBarColor = this.getResources().getColor(R.color.common_navigationbar_bg);
        initToolbar();
        initAd();
        // Returning true for ACTION_MOVE consumes drag events that reach the coordinator itself;
        // every other action returns false and is handled as usual.
        coordinator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        scrollView.setNestedScrollingEnabled(true);
        startDelayTimer();
        // The finish view starts in its closed state, and its completion later drives the result
        // flow through the callback set in bindViews.
        cleanFinishView.showClosedState();
        // Runs 31 seconds in one-second ticks; each tick shows mTime and then decrements it, so
        // the first tick shows 30.
        countDownTimer = new CountDownTimer(31 * 1000, 1000) {
            int mTime = 30;
            @Override
            public void onTick(long millisUntilFinished) {
                String contentString = getResources().getString(R.string.phone_cooling_count_down, String.valueOf(mTime));
                // lastIndexOf finds the number inside the formatted string, and the span enlarges
                // it 1.5 times: two characters for values like 30, one for values like 9.
                int startIndex = contentString.lastIndexOf(String.valueOf(mTime));
                SpannableString contentSpan = new SpannableString(contentString);
                if (mTime > 9) {
                    contentSpan.setSpan(new RelativeSizeSpan(1.5f), startIndex, startIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    contentSpan.setSpan(new RelativeSizeSpan(1.5f), startIndex, startIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                resultTitle.setText(contentSpan);
                mTime--;
            }

            @Override
            public void onFinish() {
                openNativeAd();
                resultTitle.setVisibility(View.INVISIBLE);
                resultDescription.setVisibility(View.INVISIBLE);
                optimalText.setVisibility(View.VISIBLE);
                rotateView.stopRotation();
                FlipAnimation flipAnimation = new FlipAnimation();
                flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rotateView.setImageDrawable(getResources().getDrawable(R.drawable.clean_optimal));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rotateView.startAnimation(flipAnimation);
                AppHelper.onEvent("PHONECOOLER_COUNTDOWN");
            }
        };
    }
    /**
     * Looks up every view the screen uses and registers the finish animation callback whose
     * results feed the handler; it needs setContentView to have run first.
     */
    private void bindViews() {
        cleanupAnimationCenter = (AbsoluteLayout) findViewById(R.id.cleanup_finish_animation_center);
        hideHeaderLayout = (RelativeLayout) findViewById(R.id.phone_cooling_hide_header);
        aniLayout = (RelativeLayout) findViewById(R.id.phone_cooling_ani_layout);
        cleanupAnimationText = (TextView) findViewById(R.id.cleanup_finish_animation_tv);
        resultTitle = (TextView) findViewById(R.id.phone_cooling_hide_header_result_title);
        resultDescription = (TextView) findViewById(R.id.phone_cooling_hide_header_result_description);
        optimalText = (TextView) findViewById(R.id.phone_cooling_tvOptimal);
        scrollView = (NestedScrollView) findViewById(R.id.phone_cooling_view);
        networkLayout = (LinearLayout) findViewById(R.id.phone_cooling_network);
        localLayout = (LinearLayout) findViewById(R.id.phone_cooling_local);
        appBar = (AppBarLayout) findViewById(R.id.phone_cooling_bar);
        coordinator = (CoordinatorLayout) findViewById(R.id.phone_cooling_coordinator);
        rotateView = (RotateView) findViewById(R.id.phone_cooling_hide_header_icon);
        cleanFinishView = (CleanFinishAniView) findViewById(R.id.phone_cooling_ani_view);

        cleanFinishView.setCleanFinishCallBack(new CleanFinishAniView.CleanFinishCallBack() {
            @Override
            public void onComplete(long cleanSize, float realInt, String realUnit) {
                // Marks the animation done so later ad-load messages may call showResult directly.
                animEnded = true;
                cleanedSize = cleanSize;
                cleanedValue = realInt;
                cleanedUnit = realUnit;
                if (cleanedValue > 0) {
                    // Values above 100 drop the decimals and smaller ones keep one, e.g. 150.4
                    // with unit MB gives "150MB" and 12.34 gives "12.3MB"; the unit is appended to
                    // the format pattern itself.
                    String fmt = cleanedValue > 100 ? "%.0f" : "%.1f";
                    resultText = String.format(fmt + cleanedUnit, cleanedValue);
                } else {
                    resultText = "";
                }
                // The 500 ms delay lets the finish animation settle before the handler switches to
                // the result state.
                handler.sendEmptyMessageDelayed(MSG_ANI_END, 500);
            }

            @Override
            public void onDismiss() {
                // No amount is recorded here, so cleanedValue keeps its earlier value (0 if
                // onComplete never ran), and the handler then takes the optimal branch.
                animEnded = true;
                handler.sendEmptyMessageDelayed(MSG_ANI_END, 500);
            }

            @Override
            public void onSkip() {
                LogUtil.logError(TAG, "onVirusCleanEnd");
                // Unlike the other two callbacks, this one only marks the animation ended and
                // posts no MSG_ANI_END.
                animEnded = true;
            }
        });

        // Starts expanded so the finish animation has the full header height.
        appBar.setExpanded(true);
    }

    /**
     * init these ads
     */
    private void initAd() {
        LogUtil.logError(TAG, "initAd");
        List<MenuInfoParser.AdInfo> itemInfoList = DrawerMenuProvider.getInstance().getVisibleMenuItems(this);
        adItemList = itemInfoList;
        LogUtil.logError(TAG, "initAd-itemInfoList:" + itemInfoList.size());
        // The static list size becomes the upper bound for the random picks in pickAdIndexes;
        // being static, it is shared with any other user of AdvLocalAdvView.
        AdvLocalAdvView.sDefaultIndex = itemInfoList.size();
        // A separate loader from the interstitial; its listener routes success to onAdLoaded and
        // failure to onAdFailed.
        netAdController = new AdLoader2(this);
        netAdController.setStateListener(new AdLoader2.AdStateListener() {
            @Override
            public void onAdSuccess() {
                onAdLoaded();
            }

            @Override
            public void onAdFailed() {
                PhoneCoolingActivity.this.onAdFailed();
            }
        });
        netAdController.loadConfigs();
    }

    /**
     * adv is loaded
     */
    private void onAdLoaded() {
        logDebug("onAdSuccess");
        // Clearing first keeps a single ad view in the network slot if success is reported more
        // than once.
        networkLayout.removeAllViews();
        networkLayout.addView(netAdController.getAdRootView());
        netAdLoaded = true;
        logDebug("ad delay time out hasAdDelayOut = " + adDelayTimedOut);
        // already load one ad,if has ad delay time out lets show these
        adReady = true;
        AppHelper.onEvent(getApplicationContext(), "Advertisement show");
        // The completion event depends on titleRes matching one of two string resources; with any
        // other value only the ad-shown event is logged.
        if (R.string.adv_mem_speed_up == titleRes) {
            AppHelper.onEvent(getApplicationContext(), "MEMORY_COMPLETE");
        } else if (R.string.cleanup_title == titleRes) {
            AppHelper.onEvent(getApplicationContext(), "CLEAN_UP_COMPLETE");
        }
        // Shows the result early only when the ad delay has already timed out.
        if (adDelayTimedOut) {
            showResult();
        }
    }

    /**
     * adv load fail
     */
    private void onAdFailed() {
        logDebug("onAdFailed");
    }

    /**
     * inital local ads
     */
    private void initLocalAds() {
        // Clearing first matters because onResume calls this on every resume, and inflating again
        // would otherwise stack more copies.
        localLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.cleanup_finish_adv_local_layout, localLayout, true);
        // we have three ads default
        localAdView1 = (AdvLocalAdvView) localLayout.findViewById(R.id.cleanup_finish_adv_1);
        localAdView2 = (AdvLocalAdvView) localLayout.findViewById(R.id.cleanup_finish_adv_2);
        localAdView3 = (AdvLocalAdvView) localLayout.findViewById(R.id.cleanup_finish_adv_3);

        // Three distinct indexes into adItemList, none equal to ignoreLocalAdsRes.
        List<Integer> adIndexes = pickAdIndexes(ignoreLocalAdsRes);

        localAdView1.setAdvType(adItemList.get(adIndexes.get(0)));
        localAdView2.setAdvType(adItemList.get(adIndexes.get(1)));
        localAdView3.setAdvType(adItemList.get(adIndexes.get(2)));

        // These heights are computed only for the debug log lines below.
        float startHeight = getWindowManager().getDefaultDisplay().getHeight();
        float endHeigh = getResources().getDimension(R.dimen.cleanup_finish_header_height);

        float adHeight = getResources().getDimension(R.dimen.ads_local_ad_height) * 3 + getResources().getDimension(R
                .dimen.ads_margin_bottom) * 3;
        logDebug("initLocalAds adHeight = " + adHeight);
        logDebug("initLocalAds startHeight - endHeigh = " + (startHeight - endHeigh));

        scrollView.setNestedScrollingEnabled(true);
    }

    /**
     * post the ad delay time out message after a short wait
     */
    private void startDelayTimer() {
        // A background thread sleeps 1.6 seconds and then posts through the handler, so the
        // message is still handled on the main thread; onDestroy drops it if it is still pending.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1600);
                    handler.sendEmptyMessage(MSG_AD_DELAY_TIME_OUT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Rejection sampling: each draw is uniform over 0 to sDefaultIndex-1 and is redrawn until it
     * differs from ignoreIndex and from earlier picks. For example, with size 5 and ignore -1,
     * draws of 2, then 2 (redrawn) then 4, then 0 give [2, 4, 0]. The loops end only when at least
     * three allowed indexes exist.
     */
    private List<Integer> pickAdIndexes(int ignoreIndex) {
        List<Integer> result = new ArrayList<Integer>();
        // Math.random is in [0, 1), so truncating the product gives 0 to size-1.
        int index1 = (int) (AdvLocalAdvView.sDefaultIndex * Math.random());
        while (index1 == ignoreIndex) {
            index1 = (int) (AdvLocalAdvView.sDefaultIndex * Math.random());
        }
        int index2 = (int) (AdvLocalAdvView.sDefaultIndex * Math.random());
        while (index2 == ignoreIndex || index1 == index2) {
            index2 = (int) (AdvLocalAdvView.sDefaultIndex * Math.random());
        }

        int index3 = (int) (AdvLocalAdvView.sDefaultIndex * Math.random());
        while (index3 == ignoreIndex || index3 == index2 || index1 == index3) {
            index3 = (int) (AdvLocalAdvView.sDefaultIndex * Math.random());
        }
        result.add(index1);
        result.add(index2);
        result.add(index3);
        return result;
    }

    /**
     * init local ad
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume re-randomizes the three local slots, for example after
        // returning from the native ad screen.
        initLocalAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages such as a delayed MSG_ANI_END so the handler cannot touch views
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        if (netAdController != null) {
            // The listener is cleared before destroy so a late load result cannot call back into
            // this activity.
            netAdController.setStateListener(null);
            netAdController.destroy();
        }
        if (adController != null) {
            adController.setStateListener(null);
            adController.destroy();
        }
        networkLayout.removeAllViews();
        // Always non-null here because onCreate creates the timer.
        countDownTimer.cancel();
        if (rotateView != null) {
            rotateView.stopRotation();
        }
    }

    /**
     * show the main
     */
    public void showResult() {
        // One-shot guard, since the animation end, ad success and ad failure paths can each call
        // this.
        if (finishAnimStarted) {
            return;
        }
        finishAnimStarted = true;
        // Fades the animation layer for 300 ms before the header shrinks.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(aniLayout, "alpha", 1, 0).setDuration(300);

        final ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        final float startHeight = getWindowManager().getDefaultDisplay().getHeight();
        final float endHeigh = getResources().getDimension(R.dimen.cleanup_finish_header_height);

        // The evaluator writes the height straight into the shared layout params. For example,
        // with a 1920 px screen and a 600 px header, fraction 0.5 gives 1920 + 0.5 × (600 - 1920)
        // = 1260.
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(500);
        valueAnimator.setObjectValues(layoutParams);
        valueAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                layoutParams.height =
                        (int) (startHeight + ((fraction) * (endHeigh - startHeight)));
                return layoutParams;
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Runs once the fade has finished, swapping the animation layer for the result
                // header just as the shrink begins.
                aniLayout.setVisibility(View.GONE);
                hideHeaderLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // After the shrink, the navigation bar color is switched and the system bar style
                // applied with true, the opposite of the false set in initToolbar.
                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_bar_background));
                    AppHelper.applySystemBarStyle(PhoneCoolingActivity.this, true);
                }
                if (netAdLoaded) {
                    logDebug("isLoadNetAd advNetAdvView.getHeight() = " + networkLayout.getHeight());
                    logDebug("isLoadNetAd startHeight - endHeigh = " + (startHeight - endHeigh));
                    // Compares the network ad's height with the space freed by the shrink.
                    if (networkLayout.getHeight() >= (startHeight - endHeigh)) {
                        logDebug("set scroll enable false");
                        scrollView.setNestedScrollingEnabled(true);
                    }
                    // Reset so this block runs once per loaded ad.
                    netAdLoaded = false;
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Reapplying the same mutated params object on each frame is what makes
                        // the app bar request a new layout.
                        appBar.setLayoutParams(layoutParams);
                    }
                });

        AnimatorSet animatorSet = new AnimatorSet();
        // The shrink plays after the fade, about 800 ms in total.
        animatorSet.play(valueAnimator).after(objectAnimator);
        animatorSet.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen; every other item goes to the base class.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        logDebug("onSaveInstanceState");
        // Cleanup values are stored only when something was cleaned, the title only when set, and
        // the ignore index only when it is not -1, while the status bar color is stored every
        // time.
        if (0 != cleanedValue) {
            savedInstanceState.putFloat("CleanRubbishesSize", cleanedValue);
            savedInstanceState.putString("CleanRubbishesUnit", cleanedUnit);
            savedInstanceState.putInt("CleanRubbishesDescription", descriptionRes);
            savedInstanceState.putInt("CleanRubbishesDescriptionDetail", descriptionDetailRes);
        }
        if (titleRes != 0) {
            savedInstanceState.putInt("CleanFinishedTitle", titleRes);
        }
        if (-1 != ignoreLocalAdsRes) {
            savedInstanceState.putInt("CleanIgnoreLocalAds", ignoreLocalAdsRes);
        }
        savedInstanceState.putInt("CleanFinishBgColor", statusBarColor);
    }

    /**
     * init toolbar
     */
    private void initToolbar() {
        // On API 21 and above the bars take the common colors and the style flag false while the
        // header is full height.
        setupToolbar(R.id.phone_cooling_toolbar);
        // status bar change color api min 21
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(navigationBarColor);
            getWindow().setStatusBarColor(statusBarColor);
            AppHelper.applySystemBarStyle(this, false);
        }
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.phone_cooling_collapsing_toolbar);
        initScrimColor(statusBarColor);
    }

    private void initScrimColor(int srimColor) {
        // The collapsed toolbar scrim uses the status bar color so the two blend when collapsed.
        contentScrim = new ColorDrawable(srimColor);
        collapsingToolbar.setContentScrim(contentScrim);
    }
    private void logDebug(String msg) {
        // Debug output goes out at warn level with a fixed marker prefix so it is easy to filter.
        LogUtil.logWarn(TAG, "@####@-" + msg);
    }

    /****************************************************************************
     * ads open
     ****************************************************************************/
    private void preloadAd() {
        // Starts loading the interstitial's configs; the null check covers a failed creation in
        // onCreate.
        if (adController != null) {
            adController.loadConfigs();
        }
    }

    /**
     * open native ad
     */
    private void openNativeAd() {
        // The rate check runs only once the frequency window has expired, because &&
        // short-circuits, and the screen opens only if the application also holds a native ad.
        boolean allowPopUp = AdUtils.isPopUpFrequencyExpired(appContext)
                && AdUtils.shouldShowPopUpByRate(appContext);
        if (allowPopUp && app.getNativeAd() != null) {
            Intent intent = new Intent();
            intent.setClass(this, NativeAdShowActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.ads_ad_in, R.anim.ads_alpha);
        }
    }
}
