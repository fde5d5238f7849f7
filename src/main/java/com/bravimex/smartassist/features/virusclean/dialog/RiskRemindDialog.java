/*
 * Shows a dialog about one risky app from a scan result and names it by softName in a formatted
 * hint. The constructor tries to load the app's icon through PackageManager, and onCreate inflates
 * the layout and wires both buttons to onClick. The left button only closes the dialog. The right
 * one closes it too, and when MenuInfoParser reports a pre-install time of 0 it first starts the
 * system uninstall screen for the package through FileAndAppManager.
 */
package com.bravimex.smartassist.features.virusclean.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravimex.smartassist.R;
import com.bravimex.smartassist.features.main.menu.MenuInfoParser;
import com.bravimex.smartassist.features.virusclean.manager.FileAndAppManager;

import java.util.ArrayList;
import java.util.List;

import tmsdk.common.module.qscanner.QScanResultEntity;

public class RiskRemindDialog extends Dialog implements View.OnClickListener{

    private QScanResultEntity entry;
    private Context context;
    private Drawable appIcon;

    public RiskRemindDialog(Context context, QScanResultEntity entry) {
        super(context);
        this.context = context;
        this.entry = entry;

        PackageManager pm = context.getPackageManager();
        // If the package is not found or loading fails, the exception is only printed and appIcon
        // stays null.
        try {
            ApplicationInfo ai = pm.getApplicationInfo(entry.packageName,
                    PackageManager.GET_META_DATA);
            appIcon = ai.loadIcon(pm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View viewDialog = LayoutInflater.from(context).inflate(R.layout.virus_remind_layout, null);
        setContentView(viewDialog);
        TextView riskHint = (TextView) viewDialog.findViewById(R.id.risk_soft_hint);
        final String strExitRiskSoftHint = context.getResources().getString(R.string.str_exit_risk_hint_text);
        // String.format fills the resource's placeholder with softName. A null softName is printed
        // as the text null.
        riskHint.setText(String.format(strExitRiskSoftHint, entry.softName));
        TextView tvLeft = (TextView) viewDialog.findViewById(R.id.tv_left);
        TextView tvRight = (TextView) viewDialog.findViewById(R.id.tv_right);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                dismiss();
                break;
            case R.id.tv_right:
                FileAndAppManager fileManager = FileAndAppManager.getInstance(context);
                long preInstallTime = MenuInfoParser.getPreInstallTime(context);
                // Only a pre-install time of 0 starts the uninstall screen, and that happens
                // before the dialog is dismissed.
                if (0 == preInstallTime) {
                    fileManager.uninstallApp(context, entry.packageName);
                    dismiss();
                }else{
                    dismiss();
                    List<String> list = new ArrayList<String>();
                    list.add(entry.packageName);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("uninstallist", (ArrayList<String>)list);
                }
                break;
            default:
                break;
        }

    }
}
