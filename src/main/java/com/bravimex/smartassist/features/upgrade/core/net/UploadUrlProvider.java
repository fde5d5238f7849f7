package com.bravimex.smartassist.features.upgrade.core.net;

import com.bravimex.smartassist.features.upgrade.util.StringUtils;

public class UploadUrlProvider {

    /**
     * System property naming a local update server ("host:port", plain http) in place of the
     * fixed host.
     */
    public static final String HOST_PROPERTY = "upgrade.server.host";

    public static String getLocalHost() {
        return System.getProperty(HOST_PROPERTY, "").trim();
    }

    /**
     * Returns the APK upload endpoint URL built on the fixed host, or on the local server when
     * one is set.
     */
    public static String getUploadUrl() {
        String host = getLocalHost();
        if (StringUtils.isEmpty(host)) {
            host = "https://service.example" + "/uploadapk";
        } else {
            host = "http://" + host + "/uploadapk";
        }
        return host;
    }
}
