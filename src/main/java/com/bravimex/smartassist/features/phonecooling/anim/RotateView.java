/*
 * Spins a fan image by stepping its drawable's level, so the drawable is expected to map level to
 * rotation angle. startRotation launches a SpinThread that posts a message every 50 ms until
 * stopRotation sets stopped, and the handler advances the level on the view's thread. Each start
 * creates a new thread, so calling it twice without stopping runs two loops and doubles the speed.
 */
package com.bravimex.smartassist.features.phonecooling.anim;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;

public class RotateView extends ImageView {

    private Drawable fanDrawable;
    private boolean stopped = false;
    private int level;
    private Context context;

    public RotateView(final Context context) {
        this(context, null);
    }

    public RotateView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        LogUtil.logWarn("RotateView", "RotateView init");
        this.context = context;
        fanDrawable = this.context.getResources().getDrawable(R.drawable.rotate_fan);
        setImageDrawable(fanDrawable);
    }

    /**
     * Resetting the level to 0 returns the fan to its starting angle.
     */
    public void stopRotation() {
        this.stopped = true;
        level = 0;
        this.getDrawable().setLevel(0); //back to default
    }

    public void startRotation() {
        //Rotation animation (use thread to change getDrawable()'s level)
        this.stopped = false;
        new SpinThread().start();
    }


    /**
     * Only message 2 changes anything: it adds 600 to the current level and wraps past 10000, the
     * top of a drawable's level range. For example, 9800 becomes 10400 and then 400.
     */
    Handler spinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    level = getDrawable().getLevel();
                    level = level + 600;
                    if (level - 10000 >= 0) {
                        level = level - 10000;
                    }
                    getDrawable().setLevel(level);
                    break;
                default:
                    break;
            }
        }


    };

    /**
     * Posts a step every 50 ms, which is 12000 levels per second, so one full turn takes about
     * 0.83 s. The loop ends once stopped is set; startRotation resets it to false.
     */
    class SpinThread extends Thread {

        @Override
        public void run() {
            super.run();
            spinHandler.sendEmptyMessage(1);
            try {
                while (!stopped) {
                    Thread.sleep(50);
                    spinHandler.sendEmptyMessage(2);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            spinHandler.sendEmptyMessage(3);
        }
    }

}
