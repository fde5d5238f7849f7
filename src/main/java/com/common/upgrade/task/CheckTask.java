package com.common.upgrade.task;

import android.content.Context;
import android.text.TextUtils;

import com.bravimex.jwt.net.ApiRequest;
import com.bravimex.jwt.net.httpclient.HttpTransportImpl;
import com.bravimex.jwt.token.TokenConfig;
import com.bravimex.jwt.token.TokenManager;
import com.bravimex.jwt.token.TokenRequest;
import com.bravimex.smartassist.features.upgrade.util.AppInfo;
import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.core.report.DownloadStatusReporter;
import com.common.upgrade.utils.UpgradeLogger;

import org.json.JSONObject;

import java.io.Reader;
import java.io.StringWriter;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Asks the upgrade server, with a signed token request, whether a newer version of the product
 * exists. The result is the server's answer, or null when it could not be had.
 */
public class CheckTask implements Callable<UpgradeInfo> {
    /** Points the check at another upgrade server (host:port, over http), for runs on this machine. */
    public static final String HOST_PROPERTY = "smartassist.upgrade.host";

    private final Context context;
    private final String productId;
    private final String channelId;

    /** The reporter is the caller's; a check itself reports nothing. */
    public CheckTask(Context context, String productId, String channelId, DownloadStatusReporter reporter) {
        this.context = context.getApplicationContext();
        this.productId = productId;
        this.channelId = channelId;
    }

    @Override
    public UpgradeInfo call() throws Exception {
        // The token config is shared with the store client, so the upgrade server is set again here.
        final TokenConfig config = TokenConfig.getInstance();
        String localHost = System.getProperty(HOST_PROPERTY);
        if (!TextUtils.isEmpty(localHost)) {
            config.setScheme(ApiRequest.Protocol.HTTP);
            config.setAuthority(localHost);
        } else {
            config.setAuthority("upgrade.example");
        }
        config.setPathWhitelist("uploadapk/auth/whitelist");
        config.setPathUuid("uploadapk/auth/uuid");
        // A fresh token: a stored one may be the store server's.
        if (TextUtils.isEmpty(TokenManager.getInstance().resolveToken(2))) {
            UpgradeLogger.getInstance().error("CheckTask", "no token");
            return null;
        }
        ApiRequest request = new TokenRequest() {
            @Override
            public ApiRequest prepare() {
                scheme = config.getScheme();
                authority = config.getAuthority();
                return this;
            }
        };
        request.setPath("/uploadapk/check");
        request.addParam("productId", productId);
        request.addParam("channelId", channelId == null ? "" : channelId);
        request.addParam("versionCode", String.valueOf(AppInfo.getVersionCode(context)));
        request.addParam("language", Locale.getDefault().toString());
        HttpTransportImpl transport = new HttpTransportImpl(request.prepare().addSignatureHeaders());
        try {
            Reader reader = transport.execute();
            if (reader == null) {
                return null;
            }
            StringWriter body = new StringWriter();
            char[] buffer = new char[1024];
            for (int n; (n = reader.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return new UpgradeInfo(new JSONObject(body.toString()));
        } finally {
            transport.close();
        }
    }
}
