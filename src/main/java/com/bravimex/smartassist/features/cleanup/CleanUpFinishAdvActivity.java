/*
 * Shows the result screen after a cleanup or memory speed-up, then makes room for ads. Title,
 * size, text and color come from the saved state or the launch intent. A star animation plays
 * while a 1.6 second timer and a network ad request run side by side, sharing the flags
 * adDelayTimedOut and adLoaded. Whichever sets its flag second starts the exit animation, which
 * fades the intro and shrinks the app bar to header height. A failed or closed network ad, or a
 * resume after the exit with no ad loaded, shows three local ads instead. These are picked at
 * random from the visible menu items.
 */
package com.bravimex.smartassist.features.cleanup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.base.ui.BaseCompatActivity;
import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.ads.ui.AdLoader2;
import com.bravimex.smartassist.features.ads.ui.AdvLocalAdvView;
import com.bravimex.smartassist.features.cleanup.util.CleanupUtils;
import com.bravimex.smartassist.features.debug.DebugMainActivity;
import com.bravimex.smartassist.features.main.menu.DrawerMenuProvider;
import com.bravimex.smartassist.features.main.menu.MenuInfoParser;
import com.bravimex.smartassist.features.mobileslimming.MobileSlimmingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief 清理完成页面
 */

public class CleanUpFinishAdvActivity extends BaseCompatActivity implements AdLoader2.CloseListener{


    /**
     * The five small stars pop in from zero scale at their own delays; rightStarView grows from
     * 0.2 as the first step of the center sequence.
     */
    ImageView star1View;
    ImageView star2View;
    ImageView star3View;
    ImageView star4View;
    ImageView star5View;
    ImageView rightStarView;

    /**
     * centerLayout pulses once the right star has grown; animationContainer is scaled as a whole
     * so the animation fits the screen width.
     */
    AbsoluteLayout centerLayout;
    RelativeLayout animationContainer;

    /**
     * Made visible when the header collapse starts; it holds the result title and description
     * views.
     */
    RelativeLayout hideHeaderLayout;

    /**
     * 正在垃圾清理描述
     */
    TextView animationTextView;

    /**
     * 清理大小显示的标题
     */
    TextView resultTitleView;

    /**
     * 清理完成显示的描述
     */
    TextView resultDescriptionView;

    CollapsingToolbarLayout collapsingToolbar;

    /**
     * Faded from opaque to transparent before the app bar height animation runs.
     */
    RelativeLayout fadingLayout;

    // 退出动画开始时隐藏
    RelativeLayout contentLayout;

    /**
     * appBar's layout height is animated from the full display height down to the header dimension
     * in startExitAnimation.
     */
    AppBarLayout appBar;
    CoordinatorLayout coordinatorLayout;

    /**
     * Built in initIntentData only when cleanSizeNum is nonzero; otherwise it stays null and
     * onCreate leaves the result texts as inflated.
     */
    String sizeText = null;  // 包括数字和单位的文本
    /**
     * Raw byte count, read only from the intent; saved state restores cleanSizeNum directly
     * instead.
     */
    long cleanSize = 0;
    float cleanSizeNum = 0; // 字节大小的数字部分
    String sizeUnit = null; // 字节大小的单位


    /**
     * Both ids stay 0 when no size was passed, and are then never used because sizeText is null.
     */
    int descriptionRes = 0; // 动画完成后描述字符串的资源ID
    int descriptionDetailRes = 0; // 动画过程中描述字符串的资源ID

    /**
     * Besides the toolbar title, it picks which completion event is tracked and whether the
     * options menu is inflated.
     */
    int titleRes = 0;

    ScrollView scrollView;

    /**
     * Index of adInfoList that pickAdIndexes must not choose; -1 can never equal a drawn index, so
     * nothing is excluded.
     */
    int ignoredAdPosition = -1;

    /**
     * Applied to the collapsing toolbar, its scrim and the status and navigation bars. It falls
     * back to cleanup_bg_green when neither bundle nor intent carries it.
     */
    int bgColor = 0;  // 设置背景颜色：0 初始状态

    LinearLayout networkAdContainer;

    /**
     * Created in initAds during onCreate; onResume and onDestroy rely on it being set.
     */
    private AdLoader2 adManager;

    AdvLocalAdvView localAdView1;
    AdvLocalAdvView localAdView2;
    AdvLocalAdvView localAdView3;

    private ColorDrawable scrimDrawable;
    
    /**
     * Replaced in initAds by the visible menu items; its size becomes the range pickAdIndexes
     * draws from.
     */
    private List<MenuInfoParser.AdInfo> adInfoList = new ArrayList<MenuInfoParser.AdInfo>();

    /**
     * adDelayTimedOut is set by the timer message and adLoaded when the network ad succeeds or
     * fails. Each setter checks the other flag, so the exit starts after both, in either order.
     */
    private boolean adDelayTimedOut = false;
    private boolean adLoaded = false;
    /**
     * netAdPending marks that a network ad was shown, so the end of the header animation checks
     * its height once and then clears it.
     */
    private boolean exitAnimationStarted = false; // 是否已经开始退出动画
    private boolean netAdPending = false;
    /**
     * Created on the thread that builds the activity, so message 1 posted from the timer thread is
     * handled on the UI thread.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 广告延迟超时
                    logDebug("ad delay time out hasAdLoaded = "+adLoaded);
                    // If the ad result is still pending, onNetAdLoaded or onNetAdFailed will start
                    // the exit once it arrives.
                    adDelayTimedOut = true;
                    //广告加载完毕，开始执行退出动画
                    if (adLoaded) {
                        startExitAnimation();
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Used for warning logs; logDebug uses its own fixed tag.
     */
    String tag = CleanUpFinishAdvActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleanup_finish_adv_layout_backup);

        // Must run before initToolbar, which reads bgColor and titleRes.
        initIntentData(savedInstanceState);

        initToolbar();

        // Views must be found before the texts below are set and before startStarAnimations scales
        // them.
        initViews();

        //set ad screen
        initAds();

        initDebugEntry();


        // descriptionDetailRes is a format string taking sizeText as its argument.
        if (sizeText != null && !sizeText.isEmpty()) {
            //正在清理XXMB
            animationTextView.setText(getResources().getString(descriptionDetailRes, sizeText));
            //清理XXMB
            resultTitleView.setText(sizeText);
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf");
            resultTitleView.setTypeface(font);
            // setTextSize(float) takes scaled pixels, so 22 is 22sp.
            resultTitleView.setTextSize(22);
            //清理完成
            resultDescriptionView.setText(getResources().getString(descriptionRes));
        }

        startStarAnimations();

        // Consuming only ACTION_MOVE stops drags on the coordinator, while taps and other actions
        // still pass through.
        coordinatorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        //不影响NestedScrollView的滑动事件
        scrollView.setNestedScrollingEnabled(false);
        // Started last so the ad listeners are already installed when the timer can fire.
        startAdTimeout();


    }

    private void initViews() {

        star1View =(ImageView) findViewById(R.id.cleanup_finish_animation_star1);
        star2View =(ImageView) findViewById(R.id.cleanup_finish_animation_star2);
        star3View =(ImageView) findViewById(R.id.cleanup_finish_animation_star3);
        star4View =(ImageView) findViewById(R.id.cleanup_finish_animation_star4);
        star5View =(ImageView) findViewById(R.id.cleanup_finish_animation_star5);
        rightStarView =(ImageView) findViewById(R.id.cleanup_finish_animation_right);

        centerLayout = (AbsoluteLayout) findViewById(R.id.cleanup_finish_animation_center);
        animationContainer = (RelativeLayout) findViewById(R.id.cleanup_finish_animation_container);

        hideHeaderLayout = (RelativeLayout) findViewById(R.id.clean_up_adv_hide_header);
        fadingLayout = (RelativeLayout) findViewById(R.id.cleanup_finish_adv_fading);
        contentLayout = (RelativeLayout) findViewById(R.id.cleanup_finish_adv_content);

        animationTextView = (TextView) findViewById(R.id.cleanup_finish_animation_tv);

        resultTitleView = (TextView) findViewById(R.id.clean_up_adv_hide_header_result_title);
        resultDescriptionView = (TextView) findViewById(R.id.clean_up_adv_hide_header_result_description);


        scrollView = (ScrollView) findViewById(R.id.cleanup_finish_adv_scroll_view);

        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.clean_up_coordinator);

        // The header starts fully expanded so the later height animation collapses it from full
        // size.
        appBar.setExpanded(true);

    }

    private void startStarAnimations() {
        //计算放大系数
        float deviceWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        // The 200dp design width is scaled to deviceWidth / 1.82. Example: a 1080px screen at
        // density 3 gives 593.4 / 600, about 0.989. The text is shifted by half the change in the
        // 200dp width, here about -3.3px.
        float zoomedWidth = deviceWidth / 1.82f;
        float designedWidth = dpToPx(this, 200f);//设计宽度200dp
        float scaleTimes = zoomedWidth / designedWidth;
        animationContainer.setScaleX(scaleTimes);
        animationContainer.setScaleY(scaleTimes);
        float yOffset = (scaleTimes - 1) * designedWidth / 2;
        animationTextView.setTranslationY(yOffset);

        //缩放动画
        ObjectAnimator scaleSmallerXCenter = ObjectAnimator.ofFloat(centerLayout, "scaleX", 1f, 1.1f, 1f);
        scaleSmallerXCenter.setDuration(300);
        scaleSmallerXCenter.setInterpolator(new LinearInterpolator());
        ObjectAnimator scaleSmallerYCenter = ObjectAnimator.ofFloat(centerLayout, "scaleY", 1f, 1.1f, 1f);
        scaleSmallerYCenter.setDuration(300);
        scaleSmallerYCenter.setInterpolator(new LinearInterpolator());

        ObjectAnimator scaleSmallXStart = ObjectAnimator.ofFloat(rightStarView, "scaleX", 0.2f, 1.0f);
        scaleSmallXStart.setDuration(300);
        scaleSmallXStart.setInterpolator(new LinearInterpolator());
        ObjectAnimator scaleSmallYStart = ObjectAnimator.ofFloat(rightStarView, "scaleY", 0.2f, 1.0f);
        scaleSmallYStart.setDuration(300);
        scaleSmallYStart.setInterpolator(new LinearInterpolator());

        // ObjectAnimator capitalizes the first letter when looking up the setter, so "ScaleX"
        // reaches setScaleX just like "scaleX".
        ObjectAnimator scaleSmall1X =ObjectAnimator.ofFloat(star1View, "ScaleX", 0f, 1.0f);;//将大小从0变到1
        scaleSmall1X.setDuration(300);//设置动画的时间
        scaleSmall1X.setStartDelay(500);
        ObjectAnimator scaleSmall1Y = ObjectAnimator.ofFloat(star1View,"ScaleY",0f,1.0f);
        scaleSmall1Y.setDuration(300);
        scaleSmall1Y.setStartDelay(500);

        ObjectAnimator scaleSmall2X =ObjectAnimator.ofFloat(star2View, "ScaleX", 0f, 1.0f);;//将大小从0变到1
        scaleSmall2X.setDuration(300);//设置动画的时间
        scaleSmall2X.setStartDelay(550);
        ObjectAnimator scaleSmall2Y = ObjectAnimator.ofFloat(star2View,"ScaleY",0f,1.0f);
        scaleSmall2Y.setDuration(300);
        scaleSmall2Y.setStartDelay(550);

        ObjectAnimator scaleSmall3X =ObjectAnimator.ofFloat(star3View, "ScaleX", 0f, 1.0f);//将大小从0变到1
        scaleSmall3X.setDuration(300);//设置动画的时间
        scaleSmall3X.setStartDelay(700);
        ObjectAnimator scaleSmall3Y = ObjectAnimator.ofFloat(star3View,"ScaleY",0f,1.0f);
        scaleSmall3Y.setDuration(300);
        scaleSmall3Y.setStartDelay(700);

        ObjectAnimator scaleSmall4X =ObjectAnimator.ofFloat(star4View, "ScaleX", 0f, 1.0f);//将大小从0变到1
        scaleSmall4X.setDuration(300);//设置动画的时间
        // Star 4 has the shortest delay, so the stars appear in the order 4, 1, 2, 5, 3.
        scaleSmall4X.setStartDelay(300);
        ObjectAnimator scaleSmall4Y = ObjectAnimator.ofFloat(star4View,"ScaleY",0f,1.0f);
        scaleSmall4Y.setDuration(300);
        scaleSmall4Y.setStartDelay(300);

        ObjectAnimator scaleSmall5X =ObjectAnimator.ofFloat(star5View, "ScaleX", 0f, 1.0f);//将大小从0变到1
        scaleSmall5X.setDuration(300);//设置动画的时间
        scaleSmall5X.setStartDelay(650);
        ObjectAnimator scaleSmall5Y = ObjectAnimator.ofFloat(star5View,"ScaleY",0f,1.0f);
        scaleSmall5Y.setDuration(300);
        scaleSmall5Y.setStartDelay(650);

        // Timeline: 300ms delay, the right star grows from 300 to 600ms, then both center axes
        // pulse from 600 to 900ms. The star pops run independently alongside.
        AnimatorSet centerAnimations = new AnimatorSet();
        centerAnimations.play(scaleSmallXStart).with(scaleSmallYStart);
        centerAnimations.play(scaleSmallerXCenter).after(scaleSmallYStart);
        centerAnimations.play(scaleSmallerYCenter).after(scaleSmallYStart);
        centerAnimations.setStartDelay(300);
        centerAnimations.start();


        //开始动画
        scaleSmall1X.start();
        scaleSmall1Y.start();
        scaleSmall2X.start();
        scaleSmall2Y.start();
        scaleSmall3X.start();
        scaleSmall3Y.start();
        scaleSmall4X.start();
        scaleSmall4Y.start();
        scaleSmall5X.start();
        scaleSmall5Y.start();

    }



    private void initAds() {
        // sDefaultIndex is a shared static that pickAdIndexes reads as the number of available
        // entries.
        adInfoList = DrawerMenuProvider.getInstance().getVisibleMenuItems(this);
        LogUtil.logWarn(tag,"initAd-itemInfoList:"+adInfoList.size());
        AdvLocalAdvView.sDefaultIndex = adInfoList.size();
        networkAdContainer = (LinearLayout) findViewById(R.id.cleanup_finish_adv_network);

        adManager = new AdLoader2(this);
        // Closing the network ad calls this activity's onClosed, which swaps in local ads.
        adManager.setCloseListener(this);

        adManager.setStateListener(new AdLoader2.AdStateListener() {

            @Override
            public void onAdSuccess() {
                onNetAdLoaded();
            }

            @Override
            public void onAdFailed() {
                onNetAdFailed();
            }
        });
    }

    /**
     * Replaces the container contents with the loaded ad view and tracks the show event. It starts
     * the exit only if the timer has already fired; otherwise the handler does.
     */
    private void onNetAdLoaded() {
        netAdPending = true;
        logDebug("ad delay time out hasAdDelayOut = "+adDelayTimedOut);
        adLoaded = true;
        // 发布网络广告
        networkAdContainer.removeAllViews();
        networkAdContainer.addView(adManager.getAdRootView());
        AppHelper.trackEvent(getApplicationContext(), "Advertisement show");
        // Only the memory speed-up and cleanup titles log a completion event; other titles log
        // just the ad show.
        if(R.string.adv_mem_speed_up == titleRes){
            AppHelper.trackEvent(getApplicationContext(),"MEMORY_COMPLETE");
        }else if(R.string.cleanup_title == titleRes){
            AppHelper.trackEvent(getApplicationContext(),"CLEAN_UP_COMPLETE");
        }
        if (adDelayTimedOut) {
            startExitAnimation();
        }
    }

    /**
     * adLoaded is set even on failure so the exit animation is not held back waiting for an ad.
     */
    private void onNetAdFailed() {

        showLocalAds();
        adLoaded = true;
        if (adDelayTimedOut) {
            startExitAnimation();
        }

    }

    private void showLocalAds() {
        networkAdContainer.removeAllViews();
        // Inflated straight into networkAdContainer, so the three local ad views are looked up
        // inside it.
        LayoutInflater.from(this).inflate(R.layout.cleanup_finish_adv_local_layout, networkAdContainer, true);
        localAdView1 = (AdvLocalAdvView) networkAdContainer.findViewById(R.id.cleanup_finish_adv_1);
        localAdView2 = (AdvLocalAdvView) networkAdContainer.findViewById(R.id.cleanup_finish_adv_2);
        localAdView3 = (AdvLocalAdvView) networkAdContainer.findViewById(R.id.cleanup_finish_adv_3);

        //设置广告的Adv Type
        List<Integer> typeList = pickAdIndexes(ignoredAdPosition);
        localAdView1.setAdvType(adInfoList.get(typeList.get(0).intValue()));
        localAdView2.setAdvType(adInfoList.get(typeList.get(1).intValue()));
        localAdView3.setAdvType(adInfoList.get(typeList.get(2).intValue()));

        //通过Ad的高度决定ScrollView是否可以滑动
        float windowHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        float cleanupHeaderHeight = getResources().getDimension(R.dimen.cleanup_finish_header_height);
        float adTotalHeight = getResources().getDimension(R.dimen.ads_local_ad_height)*3
                +getResources().getDimension(R.dimen.ads_margin_bottom)*3;
        logDebug("initLocalAds adHeight = "+adTotalHeight);
        logDebug("initLocalAds startHeight - endHeigh = "+(windowHeight-cleanupHeaderHeight));
        scrollView.setNestedScrollingEnabled(adTotalHeight >= windowHeight - cleanupHeaderHeight);


    }

    private void startAdTimeout() {
        // Sleeps 1600ms off the UI thread, then posts message 1. If interrupted it only prints the
        // stack trace and sends nothing.
        new Thread(new Runnable(){

            @Override
            public void run() {
                try {
                    Thread.sleep(1600);
                    uiHandler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }}).start();


    }


    //从菜单提供的广告条目中，挑选3个，其中除去屏蔽的条目
    private List<Integer> pickAdIndexes(int ignored) {
        int first = -1;
        int second = -1;
        int third = -1;

        List<Integer> indexList = new ArrayList<Integer>();

        first = (int) (AdvLocalAdvView.sDefaultIndex * Math.random());
        while (first == ignored) {
            first = (int) (AdvLocalAdvView.sDefaultIndex * Math.random());
        }
        second = (int) (AdvLocalAdvView.sDefaultIndex * Math.random());
        while (second == ignored || first == second) {
            second = (int) (AdvLocalAdvView.sDefaultIndex * Math.random());
        }
        third = (int) (AdvLocalAdvView.sDefaultIndex * Math.random());
        while (third == ignored || third == second || first == third) {
            third = (int) (AdvLocalAdvView.sDefaultIndex * Math.random());
        }
        indexList.add(first);
        indexList.add(second);
        indexList.add(third);

        return indexList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first resume, so this is where the initial network ad request is made.
        // After the exit has begun, local ads are shown instead of requesting again.
        if (!adManager.isAdLoaded()) {
            if (!exitAnimationStarted) {
                adManager.loadConfigs();
            } else {
                showLocalAds();
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The state listener is detached before the loader is destroyed.
        networkAdContainer.removeAllViews();
        if (null != adManager) {
            adManager.setStateListener(null);
            adManager.destroy();
        }
    }

    /**
     * 开启退出动画
     */
    public void startExitAnimation() {

        // exitAnimationStarted makes this run once, whichever of the handler or the ad callbacks
        // calls first.
        if (!exitAnimationStarted) {
            exitAnimationStarted = true;
        } else {
            return;
        }

        //渐隐动画
        ObjectAnimator fading = ObjectAnimator.ofFloat(fadingLayout, "alpha", 1f, 0f);
        fading.setDuration(300);

        //高度变化动画
        final ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        final float startHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        final float endHeigh = getResources().getDimension(R.dimen.cleanup_finish_header_height);//收缩后的高度


        final ValueAnimator va = new ValueAnimator();
        va.setDuration(500);//设置持续时间
        // The single value only gives the animator an object to pass along; the evaluator ignores
        // start and end.
        va.setObjectValues(layoutParams);
        va.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                return evaluateLayoutParams(fraction,(ViewGroup.LayoutParams)startValue,(ViewGroup.LayoutParams) endValue);
            }


            public ViewGroup.LayoutParams evaluateLayoutParams(float fraction, ViewGroup.LayoutParams startValue, ViewGroup.LayoutParams endValue) {
                // 估值
                layoutParams.height = (int) (startHeight + (endHeigh - startHeight) * fraction);
                return layoutParams;
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The intro content is hidden and the result header shown as soon as the collapse
                // begins.
                contentLayout.setVisibility(View.GONE);
                hideHeaderLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //恢复导航栏颜色
                if(Build.VERSION.SDK_INT >= 21){
                    // initToolbar set the navigation bar to bgColor; after the collapse it goes
                    // back to the normal navigation bar color.
                    getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_bar_background));
                }

                // Local ads decide scrolling in showLocalAds. A network ad is checked here, once
                // its height is laid out, against the space the collapse freed.
                if (netAdPending) {
                    logDebug("isLoadNetAd advNetAdvView.getHeight() = " + networkAdContainer.getHeight());
                    logDebug("isLoadNetAd startHeight - endHeigh = " + (startHeight - endHeigh));
                    if (networkAdContainer.getHeight() >= (startHeight - endHeigh)) {
                    	logDebug("set scroll enable false");
                        scrollView.setNestedScrollingEnabled(true);
                    }
                    netAdPending = false;
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Setting the params again after the evaluator changed the height is what makes
                // the app bar relayout on each frame.
                appBar.setLayoutParams(layoutParams);
            }
        });

        AnimatorSet animations = new AnimatorSet();
        // The fade runs 300ms, then the 500ms height change, one after the other.
        animations.play(va).after(fading);
        animations.start();

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(0!=MenuInfoParser.getPreInstallTime(this) && (titleRes != R.string.adv_mem_speed_up)){
            getMenuInflater().inflate(R.menu.cleanup_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        boolean returnValue = true;
        int id = item.getItemId();
        // Mobile slimming opens its activity, home closes this screen, and every other item goes
        // to the base class.
        switch (id){
            case R.id.action_mobile_slimming:{
                Intent intent = new Intent(this,MobileSlimmingActivity.class);
                startActivity(intent);
            }
                break;
            case android.R.id.home:{
                finish(); //返回上一页面
            }
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }


    private void setScrimColor(int color) {
        // The scrim is the color the collapsing toolbar shows when collapsed; it matches bgColor
        // so collapsing causes no color change.
        scrimDrawable = new ColorDrawable(color);
        collapsingToolbar.setContentScrim(scrimDrawable);
    }


    private int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel. Example: 200dp at density 2.625 gives 525 + 0.5, truncated
        // to 525.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Saved state wins over the intent. The bundle holds the already scaled number, while the
     * intent holds raw bytes converted by CleanupUtils.getScaledSize.
     */
    private void initIntentData(Bundle savedInstance){
        logDebug("initIntentData");
        if(null != savedInstance){
            logDebug("savedInstanceState is not null");
            cleanSizeNum = savedInstance.getFloat("CleanRubbishesSize");
            if(0f != cleanSizeNum){
                sizeUnit = savedInstance.getString("CleanRubbishesUnit");
                // Values above 100 get no decimals, others one. Example: 256.4 with "MB" gives
                // "256MB", 12.34 gives "12.3MB". Formatting uses the default locale.
                sizeText = String.format(cleanSizeNum > 100 ? "%.0f" + sizeUnit : "%.1f" + sizeUnit, cleanSizeNum);//包括数字和单位的字符串
                descriptionRes = savedInstance.getInt("CleanRubbishesDescription");
                descriptionDetailRes = savedInstance.getInt("CleanRubbishesDescriptionDetail");
            }
            // Read even when no size was saved; a missing key gives 0, which skips the title and
            // both tracked events.
            titleRes = savedInstance.getInt("CleanFinishedTitle");
            ignoredAdPosition = savedInstance.getInt("CleanIgnoreLocalAds",-1);
            bgColor = savedInstance.getInt("CleanFinishBgColor",getResources().getColor(R.color.cleanup_bg_green));

        }else{
            logDebug("savedInstanceState is null and get data from intent");
            Intent intent = getIntent();
            if(null != intent){
                logDebug("intent is not null");
                cleanSize = intent.getLongExtra("CleanRubbishesSize",0);
                cleanSizeNum = CleanupUtils.getScaledSize(cleanSize);
                LogUtil.logError("CleanUpFinish", "cleanUpSizeNumInt:" + cleanSize+" ,cleanUpSizeNum:"+cleanSizeNum);
                if (0f != cleanSizeNum) {
                    sizeUnit = intent.getStringExtra("CleanRubbishesUnit");
                    sizeText = String.format(cleanSizeNum > 100 ? "%.0f" + sizeUnit : "%.1f" + sizeUnit, cleanSizeNum);//包括数字和单位的字符串
                    descriptionRes = intent.getIntExtra("CleanRubbishesDescription",0);
                    descriptionDetailRes = intent.getIntExtra("CleanRubbishesDescriptionDetail",0);
                }
                titleRes = intent.getIntExtra("CleanFinishedTitle",0);
                ignoredAdPosition = intent.getIntExtra("CleanIgnoreLocalAds",-1);
                bgColor =  intent.getIntExtra("CleanFinishBgColor",getResources().getColor(R.color.cleanup_bg_green));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        logDebug("onSaveInstanceState");

        if(0f != cleanSizeNum){
            savedInstanceState.putFloat("CleanRubbishesSize",cleanSizeNum);
            savedInstanceState.putString("CleanRubbishesUnit",sizeUnit);
            savedInstanceState.putInt("CleanRubbishesDescription",descriptionRes);
            savedInstanceState.putInt("CleanRubbishesDescriptionDetail",descriptionDetailRes);
        }

        if(titleRes != 0){
            savedInstanceState.putInt("CleanFinishedTitle",titleRes);
        }

        if(ignoredAdPosition != -1){
            savedInstanceState.putInt("CleanIgnoreLocalAds",ignoredAdPosition);
        }
        savedInstanceState.putInt("CleanFinishBgColor",bgColor);

    }

    private void initToolbar() {
        // setScrimColor at the end relies on collapsingToolbar being assigned here first.
        setupToolbar(R.id.toolbar);
        setToolbarTitle();
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.cleanup_header_collapsing_toolbar);
        collapsingToolbar.setBackgroundColor(bgColor);

       //设置状态栏和导航栏为同色
        if(Build.VERSION.SDK_INT >= 21){
            this.getWindow().setNavigationBarColor(bgColor);
            this.getWindow().setStatusBarColor(bgColor);
        }

        setScrimColor(bgColor);
    }



    private void setToolbarTitle() {
        // With no titleRes the toolbar title is left as it was.
        if (titleRes != 0) {
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if(AppHelper.useCustomToolbarTitle()){
                TextView titleText = (TextView) findViewById(R.id.toolbar_title);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(titleRes);
                // The toolbar's own title is blanked so only the custom TextView shows the title.
                toolbar.setTitle("");
            }else{
                toolbar.setTitle(titleRes);
            }


        }
    }
    private void initDebugEntry(){
        // When the file at this path exists, tapping the header icon or the animation container
        // opens the debug screen. Taps during a monkey test are ignored.
        File debugFile = new File("/mnt/sdcard/DebugApePhoneAssist.txt");
        if(debugFile.exists()){
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!ActivityManager.isUserAMonkey()){
                        Intent intent = new Intent(CleanUpFinishAdvActivity.this, DebugMainActivity.class);
                        startActivity(intent);
                    }

                }
            };
            findViewById(R.id.clean_up_adv_hide_header_icon).setOnClickListener(onClickListener);
            findViewById(R.id.cleanup_finish_animation_container).setOnClickListener(onClickListener);
        }else{
            // Without the file, no click listeners are set and nested scrolling is disabled on
            // both views.
            findViewById(R.id.clean_up_adv_hide_header_icon).setNestedScrollingEnabled(false);
            findViewById(R.id.cleanup_finish_animation_container).setNestedScrollingEnabled(false);
        }
    }

    private void logDebug(String msg){
        // Every debug message gets a fixed prefix and its own tag, separate from the tag field.
        LogUtil.logDebug("CleanUpFinishAdvAct","@####@-"+msg);
    }

    @Override
    public void onClosed() {
        //关闭网络广告后改为显示本地广告
        LogUtil.logWarn(tag,"onCloseClick");
        showLocalAds();
    }
}
