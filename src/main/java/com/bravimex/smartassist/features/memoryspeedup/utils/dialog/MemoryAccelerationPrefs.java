/*
 * Shows a title-less confirm dialog about memory acceleration and keeps two flags in the private
 * "memory_speed_file" preferences: the dialog's remind choice and the accelerated marker, both
 * read back through static helpers. On confirm, the saved checkbox decides between opening the
 * memory screen and turning intelligent acceleration off while scheduling the daily alarm. Cancel
 * only closes the dialog.
 */
package com.bravimex.smartassist.features.memoryspeedup.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.main.settings.SettingsKeyUtils;
import com.bravimex.smartassist.features.memoryspeedup.MemorySuMainActivity;
import com.bravimex.smartassist.features.memoryspeedup.utils.MemorySpeedupAlarmScheduler;

public class MemoryAccelerationPrefs extends Dialog implements View.OnClickListener {
    private static final String TAG = MemoryAccelerationPrefs.class.getSimpleName();

    private CheckBox checkBox;
    /**
     * Static, so each construction overwrites it, and the open dialog uses whichever context was
     * passed last.
     */
    private static Context mContext;

    public MemoryAccelerationPrefs(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext.getApplicationContext());
        View vi = layoutInflater.inflate(R.layout.memory_su_auto_accelerate_dialog_layout, null);

        setContentView(vi);
        TextView textView = vi.findViewById(R.id.notify_message);
        checkBox = vi.findViewById(R.id.checkbox_not_ask);
        // Starts from the stored remind choice, which is false when it was never saved.
        checkBox.setChecked(getRemindState(mContext));
        TextView negtiveBtn = vi.findViewById(R.id.memory_remind_dialog_negative);
        TextView positiveBtn = vi.findViewById(R.id.memory_remind_dialog_positive);

        textView.setText(R.string.memory_dialog_content_force);
        negtiveBtn.setOnClickListener(this);
        positiveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.memory_remind_dialog_positive:
                // The checkbox state is stored on confirm whichever branch follows, so the next
                // dialog opens with the same tick.
                saveRemindState(mContext, checkBox.isChecked());
                if (!checkBox.isChecked()) {
                    Intent intent = new Intent(mContext, MemorySuMainActivity.class);
                    // NEW_TASK lets the start work when the context is not an Activity, such as an
                    // application or service context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    // With the box ticked the screen is not opened; instead intelligent
                    // acceleration is switched off and the daily alarm is scheduled.
                    SettingsKeyUtils.setIntelligentAccelerationEnabled(mContext, false);
                    MemorySpeedupAlarmScheduler.scheduleDailyAlarm(mContext);
                }

                dismiss();
                break;
            case R.id.memory_remind_dialog_negative:
                // Cancel leaves the stored remind choice untouched.
                dismiss();
                break;
        }
    }

    /**
     * save the state of the remind dialog
     *
     * @param isRemind : true if the remind dialog box is not displayed
     */
    public static void saveRemindState(Context context, boolean isRemind) {
        SharedPreferences settings = context.getSharedPreferences("memory_speed_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("key_remind_memory_state", isRemind);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new value.
        editor.apply();
    }

    /**
     * get the state of the remind dialog
     *
     * @return true if the remind dialog box is not displayed
     */
    public static boolean getRemindState(Context context) {
        SharedPreferences settings = context.getSharedPreferences("memory_speed_file", Context.MODE_PRIVATE);
        return settings.getBoolean("key_remind_memory_state", false);
    }

    /**
     * Whether the daily check has already asked to speed up during the current low-memory spell.
     * Cleared when memory recovers or the intelligent acceleration switch changes.
     */
    public static void setAccelerated(Context context, boolean accelerated) {
        SharedPreferences settings = context.getSharedPreferences("memory_speed_file", Context.MODE_PRIVATE);
        settings.edit().putBoolean("key_accelerated", accelerated).apply();
    }

    public static boolean isAccelerated(Context context) {
        // Defaults to false, so a fresh install counts as not yet asked.
        return context.getSharedPreferences("memory_speed_file", Context.MODE_PRIVATE).getBoolean("key_accelerated", false);
    }
}
