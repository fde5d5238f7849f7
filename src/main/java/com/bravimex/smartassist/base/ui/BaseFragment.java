/*
 * Base support Fragment that shows a single spinner dialog with a message and dismisses it when
 * asked and when the fragment is destroyed.
 */
package com.bravimex.smartassist.base.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.bravimex.smartassist.R;

public class BaseFragment extends Fragment {

    ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates the dialog on first use, as a spinner the user cannot cancel, and reuses it
     * afterwards. If it is already showing, it is dismissed and shown again with the new message.
     */
    public void showProgress(int stringId) {
        if (progressDialog == null) {
            // getActivity() must be non-null here, so call this only while the fragment is
            // attached.
            progressDialog = new ProgressDialog(getActivity(), R.style.CommonProgressDialog);
            progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(stringId));
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.show();
    }

    /**
     * Only dismisses; the dialog is kept for the next showProgress.
     */
    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog and drops it before super.onDestroy, so it does not outlive the
        // fragment, and a later showProgress builds a new one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

}
