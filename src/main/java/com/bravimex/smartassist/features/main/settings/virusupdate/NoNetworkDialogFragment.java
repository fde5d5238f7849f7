/*
 * Dialog shown when the upgrade entry is tapped without a network. It reuses the upgrade dialog's
 * layout, hides the progress bar, and shows a fixed no-network message with an OK button. No
 * confirm listener or controller is attached.
 */
package com.bravimex.smartassist.features.main.settings.virusupdate;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.mobileslimming.view.similarphotos.BaseDialogFragment;

/**
 * 病毒库不能升级、无网络的处理，弹框显示说明不能联网
 */
public class NoNetworkDialogFragment extends BaseDialogFragment {
    private TextView summaryText;
    private TextView buttonText;
    private ProgressBar progressBar;

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_upgrade_virus_dialog, null);

        // The button view is held both as positiveView and as buttonText; only its text changes
        // here.
        positiveView = (TextView) view.findViewById(R.id.upgrade_virus_dialog_button);

        summaryText = (TextView) view.findViewById(R.id.upgrade_virus_dialog_summary);
        summaryText.setText(activity.getResources().getString(R.string.settings_upgrade_virus_update_no_network));
        buttonText = (TextView) view.findViewById(R.id.upgrade_virus_dialog_button);
        buttonText.setText(activity.getResources().getString(R.string.settings_upgrade_virus_update_ok));
        progressBar = (ProgressBar) view.findViewById(R.id.upgrade_virus_dialog_progress);
        progressBar.setVisibility(View.GONE);
        summaryText.setVisibility(View.VISIBLE);

        return view;
    }
}
