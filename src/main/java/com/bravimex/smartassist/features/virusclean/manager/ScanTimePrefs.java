/*
 * Holds two unrelated static helpers. One stores the last scan time in private preferences, and
 * the other copies a scan result into a ScanRiskInfo tagged with a category.
 */
package com.bravimex.smartassist.features.virusclean.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravimex.smartassist.features.virusclean.model.ScanRiskInfo;

import tmsdk.common.module.qscanner.QScanResultEntity;

/**
 * 保存病毒扫描时间及转换扫描结果的模块
 */
public class ScanTimePrefs {
    private static final String TAG = ScanTimePrefs.class.getSimpleName();

    public static void saveLastScanTime(Context context, long time) {
        SharedPreferences preferences = context.getSharedPreferences("file_name_virus_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // apply writes to disk asynchronously, but readers of the same preferences file see the
        // new value at once.
        editor.putLong("key_last_scan_time", time);
        editor.apply();
    }

    /**
     * Callers pass 0 for an app and 1 for an apk file. The id stays 0 until the record is read
     * back from the table.
     */
    public static ScanRiskInfo fromScanResult(QScanResultEntity result, int category) {
        ScanRiskInfo riskInfo = new ScanRiskInfo();
        riskInfo.setPackageName(result.packageName);
        riskInfo.setSoftName(result.softName);
        riskInfo.setVersion(result.version);
        riskInfo.setVersionCode(result.versionCode);
        riskInfo.setPath(result.path);
        riskInfo.setScanResult(result.scanResult);
        riskInfo.setVirusName(result.virusName);
        riskInfo.setVirusDiscription(result.virusDiscription);
        riskInfo.setVirusUrl(result.virusUrl);
        riskInfo.setCategory(category);  //设置扫描类型，应用或者apk
        return riskInfo;
    }
}
