/*
 * Launch screen that either asks for the privacy agreement or moves straight on to the next
 * activity. On creation it resets PrivacyAgreement.tmsInitialized and reads the stored acceptance
 * flag. If the agreement is accepted, it lays the window out edge to edge and then either forwards
 * at once, when no open-screen ad ids are configured, or shows the ad layout and, when ads are not
 * allowed, forwards after one second. If it is not accepted, the confirm button stores acceptance
 * and forwards. Every forward initializes app services, picks the target from the launching
 * intent's action and finishes this activity.
 */
package com.bravimex.smartassist.features.main.openscreen;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.ads.utils.AdUtils;
import com.bravimex.smartassist.features.garbageclean.GarbageCleanMainActivity;
import com.bravimex.smartassist.features.main.MainActivity;
import com.bravimex.smartassist.features.main.privacyclause.PrivacyAgreement;

public class OpenScreenActivity extends AppCompatActivity {

    /**
     * Set only in the ad-layout branch of onCreate; it stays null when the plain layout is shown.
     */
    private ViewGroup splashContainer;
    private TextView skipView;
    private boolean resumeReady = true;
    private long launchTime = -1;
    /**
     * Cleared in onPause and set at the end of each onResume, so it is true only between a resume
     * and the next pause.
     */
    public boolean isResumed = false;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity. A
     * message with what 0 forwards to the next screen, and other codes are ignored.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtil.logError("OpenScreenActivity", "mHandler, LOGO_MAIN_ACTIVITY_MSG.");
                    gotoMainActivity();
                    break;
            }
        };
    };

    /**
     * Posted with a delay in onCreate and removed in onDestroy, so a pending forward cannot fire
     * after the activity is destroyed.
     */
    private Runnable gotoMainRunnable = new Runnable() {
        public void run() {
            gotoMainActivity();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each launch, so the flag becomes true again only when initAppServices runs and
        // the SDK init succeeds.
        PrivacyAgreement.tmsInitialized = false;
        if (PrivacyAgreement.isAgreementAccepted(this)) {
            // On API 21 and later, translucent flags are cleared and content is laid out under
            // hidden system bars with transparent bar backgrounds. API 19 and 20 only get a
            // translucent navigation bar, and older versions keep the default window.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= 19) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }

            String adId = AdUtils.getOpenScreenAdId(this);
            String appId = AdUtils.getGdtAppId(this);
            // A null or empty value for either id means no ad can be shown, so the plain layout is
            // set and the user is forwarded immediately, without a transition animation.
            if (adId == null || "".equals(adId) ||
                    appId == null || "".equals(appId)) {
                setContentView(R.layout.layout_open_screen);
                gotoMainActivityNoAnim();
            } else {
                setContentView(R.layout.layout_open_screen_ad);
                splashContainer = (ViewGroup) findViewById(R.id.splash_container);
                skipView = (TextView) findViewById(R.id.skip_view);

                skipView.setVisibility(View.INVISIBLE);

                // A forward is scheduled after 1000 ms only when ads are disallowed; when they are
                // allowed, this method schedules nothing.
                if (!AdUtils.isOpenScreenAdAllowed(this)) {
                    mainHandler.postDelayed(gotoMainRunnable, 1000);
                }
            }

        } else {
            // Agreement not yet accepted: show the clause link and wait for the confirm tap.
            // Nothing forwards before that tap.
            setContentView(R.layout.layout_open_screen);
            setupPrivacyClause();
            TextView confirmView = (TextView) findViewById(R.id.confirm_privacy_clause);
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acceptance is persisted before forwarding, so the next launch takes the
                    // accepted branch.
                    PrivacyAgreement.setAgreementAccepted(OpenScreenActivity.this, true);
                    gotoMainActivity();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeReady = true;
        if (isResumed) {
            gotoMainIfResumed();
        }
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Forwards only if isResumed is already true; otherwise it just sets the flag, so a second
     * call forwards.
     */
    private void gotoMainIfResumed() {
        if (isResumed) {
            gotoMainActivity();
        } else {
            isResumed = true;
        }
    }

    private void setupPrivacyClause() {
        TextView agreementText = (TextView) findViewById(R.id.agreement_privacy_clause);
        // The whole clause string becomes one clickable link, because the span runs from 0 to its
        // length.
        SpannableString spanableInfo = new SpannableString(getResources().getString(R.string.privacy_clause));
        spanableInfo.setSpan(new ClickableSpan() {
                                 @Override
                                 public void updateDrawState(TextPaint ds) {
                                     super.updateDrawState(ds);
                                     // Replaces the default link colour with the fixed ARGB value
                                     // and keeps the underline.
                                     ds.setColor(Color.parseColor("#C4FFFFFF"));
                                     ds.setUnderlineText(true);
                                 }

                                 @Override
                                 public void onClick(View widget) {
                                     resumeReady = false;
                                     // Opens the clause page on top of this screen, which stays in
                                     // place until the user confirms.
                                     PrivacyAgreement.openPrivacyClause(OpenScreenActivity.this);
                                 }
                             }, 0, spanableInfo.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the press background drawn on tap. LinkMovementMethod is
        // what makes the span respond to taps at all.
        agreementText.setHighlightColor(Color.TRANSPARENT);
        agreementText.setText(spanableInfo);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Routes exactly like gotoMainActivity but leaves the default transition; used when no ad is
     * configured.
     */
    private void gotoMainActivityNoAnim() {
        LogUtil.logWarn("OpenScreenActivity", "gotoMainActivity");
        PrivacyAgreement.initAppServices(this);

        Intent oriIntent = getIntent();
        Intent intent;
        // A launch with the cleanup action goes to GarbageCleanMainActivity with is_from_action
        // set to true. A null intent or any other action goes to MainActivity.
        if (null == oriIntent) {
            intent = new Intent(this, MainActivity.class);
        } else if ("com.bravimex.cleanup.action.START_MAINACT".equals(oriIntent.getAction())) {
            intent = new Intent(this, GarbageCleanMainActivity.class);
            intent.putExtra("is_from_action", true);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // Request code 10 matches the check in onActivityResult, and finish() right after removes
        // this screen from the back stack.
        startActivityForResult(intent, 10);
        finish();
    }

    private void gotoMainActivity() {
        LogUtil.logWarn("OpenScreenActivity", "gotoMainActivity");
        PrivacyAgreement.initAppServices(this);

        Intent oriIntent = getIntent();
        Intent intent;
        if (null == oriIntent) {
            intent = new Intent(this, MainActivity.class);
        } else if ("com.bravimex.cleanup.action.START_MAINACT".equals(oriIntent.getAction())) {
            intent = new Intent(this, GarbageCleanMainActivity.class);
            intent.putExtra("is_from_action", true);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivityForResult(intent, 10);
        // Placed between the start call and finish() so that the zoom animations apply to this
        // switch.
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for the forward request (code 10) finishes this screen; other request codes
        // only reach the base class.
        if (10 == requestCode) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending delayed forward so that it cannot start the next activity after
        // destruction.
        mainHandler.removeCallbacks(gotoMainRunnable);
        super.onDestroy();
    }

}
