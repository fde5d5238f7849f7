/*
 * Shows a loading drawable whose level is advanced by handler messages. Message 2 adds step to the
 * drawable level and wraps it past 10000, forcing 0 when repeating or paused; messages 1 and 3
 * forward to onLoadBegin and onLoadEnd. Messages must be posted to the package-visible handler
 * from outside this class.
 */
package com.bravimex.smartassist.features.main.view.circleprogress;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;

public class LoadingCircleView extends ImageView {
    protected Context context;
    /**
     * Level increment per tick; with levels running 0 to 10000, one full cycle takes 50 ticks.
     */
    private int step = 200;

    private boolean finished = false;
    private boolean repeating = false;
    private boolean paused = false;

    private LoadingAnimationListener loadListener;

    /**
     * Level set on the drawable by the last tick.
     */
    int level;

    public interface LoadingAnimationListener {
        public void onLoadBegin();
        public void onLoadEnd();
    }

    public void setOnLoadAnimationListener(LoadingAnimationListener listener) {
        loadListener = listener;
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 2:
                    LogUtil.logWarn("BackgroundCircleView", "ANIMATION_ONGOING");
                    // Relies on the drawable set in the constructor being present.
                    level = getDrawable().getLevel();
                    level = level + step;
                    // Wraps past the maximum, for example 9900 + 200 gives 100; with repeating on,
                    // the level restarts at 0 and finished is set.
                    if((level - 10000 >= 0)) {
                        level = level - 10000;
                        if(repeating) {
                            finished = true;
                            level = 0;
                        }
                    }
                    // Paused holds the level at 0 on every tick, overriding the step.
                    if(paused) {
                        level = 0;
                    }
                    getDrawable().setLevel(level);
                    break;
                case 1:
                    if(loadListener != null) {
                        loadListener.onLoadBegin();
                    }
                    break;
                case 3:
                    if(loadListener != null) {
                        loadListener.onLoadEnd();
                    }
                    break;
            }
        }
    };
    public LoadingCircleView(Context context) {
        this(context, null);
    }

    public LoadingCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setImageDrawable(context.getResources().getDrawable(R.drawable.rotate_loading_circle));
    }
}
