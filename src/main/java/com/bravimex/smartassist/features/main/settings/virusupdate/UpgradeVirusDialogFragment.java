/*
 * Dialog that runs a virus-library check and update and shows the outcome. onCreate creates an
 * UpgradeVirusController, makes this dialog its listener and starts the check, while
 * createContentView shows a progress bar until a result arrives. A false check result ends in
 * either a latest-version message or an error message. A true result waits for onUpdateFinished2,
 * which shows the new version and notifies the CompletionListener. Pressing the button cancels the
 * update.
 */
package com.bravimex.smartassist.features.main.settings.virusupdate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.base.log.LogUtil;
import com.bravimex.smartassist.features.mobileslimming.view.similarphotos.BaseDialogFragment;

/**
 *  病毒库升级
 */
public class UpgradeVirusDialogFragment extends BaseDialogFragment
        implements UpgradeVirusController.UpdateStateListener, BaseDialogFragment.OnConfirmListener {

    private TextView summaryText;
    private TextView buttonText;
    private ProgressBar progressBar;
    private UpgradeVirusController controller;

    public interface CompletionListener {
        void onCompleted();
    }
    private CompletionListener listener;

    /**
     * Sets the CompletionListener, which is called only from onUpdateFinished2.
     */
    public void setCancelListener(CompletionListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_upgrade_virus_dialog, null);

        positiveView = (TextView) view.findViewById(R.id.upgrade_virus_dialog_button);

        summaryText = (TextView) view.findViewById(R.id.upgrade_virus_dialog_summary);
        buttonText = (TextView) view.findViewById(R.id.upgrade_virus_dialog_button);
        progressBar = (ProgressBar) view.findViewById(R.id.upgrade_virus_dialog_progress);
        progressBar.setVisibility(View.VISIBLE);
        summaryText.setVisibility(View.GONE);

        setConfirmListener(this);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The controller is created here, so its Handler delivers the callbacks below on this
        // thread, where they update the views.
        controller = new UpgradeVirusController();
        controller.setListener(this);
        controller.startCheck();
    }

    @Override
    public void onUpdateResult(boolean state) {
        LogUtil.logWarn("UpgradeVirusDialogFragment", "state:" + state);
        // nothing to update: show the check result
        if (!state) {
            progressBar.setVisibility(View.GONE);
            summaryText.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            // If check events were reported but the result was null, the error message is shown
            // instead of the latest-version text.
            if (controller.isUpdateAvailable()) {
                builder.append(activity.getResources().getString(R.string.common_update_toast_error_message));
            } else {
                builder.append(activity.getResources().getString(R.string.settings_upgrade_virus_latest_version));
                builder.append("\n");
                builder.append(activity.getResources().getString(R.string.settings_upgrade_virus_version_number));
                builder.append(VirusLibraryInfo.getVirusLibraryVersion());
            }
            summaryText.setText(builder.toString());
            buttonText.setText(activity.getResources().getString(R.string.settings_upgrade_virus_update_ok));
        }
    }

    @Override
    public void onUpdateStarted2() {
    }

    @Override
    public void onUpdateFinished2() {
            progressBar.setVisibility(View.GONE);
            summaryText.setVisibility(View.VISIBLE);

            StringBuilder builder = new StringBuilder();
            String latestVersionText = activity.getResources().getString(R.string.settings_upgrade_virus_update_latest_version);
            String versionLabel = activity.getResources().getString(R.string.settings_upgrade_virus_version_number);
            String libraryVersion = VirusLibraryInfo.getVirusLibraryVersion();
            builder.append(latestVersionText).append("\n").append(versionLabel).append(libraryVersion);
            summaryText.setText(builder.toString());
            buttonText.setText(activity.getResources().getString(R.string.settings_upgrade_virus_update_ok));
        // The settings fragment uses this to refresh the version in the upgrade entry's summary.
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public void onConfirm() {
        // Cancels any check or update still running in the UpdateManager.
        controller.cancelUpdate();
    }
}
