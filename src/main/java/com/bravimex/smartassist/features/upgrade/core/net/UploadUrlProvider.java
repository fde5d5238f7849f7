package com.bravimex.smartassist.features.upgrade.core.net;

import com.bravimex.smartassist.features.upgrade.util.StringUtils;

public class UploadUrlProvider {

    /**
     * Returns the APK upload endpoint URL built on a fixed host.
     */
    public static String getUploadUrl() {
        String host = "".trim();
        if (StringUtils.isEmpty(host)) {
            host = "https://service.example" + "/uploadapk";
        } else {
            host = "https://service.example" + ":/uploadapk";
        }
        return host;
    }
}
