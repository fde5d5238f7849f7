/*
 * Builds the two HTTP requests of the token feature from the shared TokenConfig: a whitelist
 * request and a token request. Both come from the same private ApiRequest subclass, whose
 * prepare() copies scheme, authority and method from that config, so they differ only in path and
 * in the value of their single "uuid" parameter. Each builder checks its inputs first and throws
 * IllegalArgumentException instead of building a request with an empty value.
 */
package com.bravimex.jwt.token.core;

import android.text.TextUtils;

import com.bravimex.jwt.util.StringHash;
import com.bravimex.jwt.net.ApiRequest;
import com.bravimex.jwt.token.TokenConfig;

import java.util.Locale;

/**
 * Feature: token
 *
 * Request factory, Build two API requests
 */
public class RequestFactory {
    private static final String TAG = RequestFactory.class.getName();

    /**
     * Fetched once when the class loads and shared by both builders and by prepare().
     */
    private static TokenConfig options = TokenConfig.getInstance();

    /**
     * Build whitelist request.
     *
     * @return the api request
     */
    public static ApiRequest buildWhitelistRequest() {
        String path = options.getPathWhitelist();
        String application = options.getApplication();
        String appKey = options.getAppKey();

        // TextUtils.isEmpty treats null and "" alike, so a missing or blank value fails here; the
        // message prints all three values.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(application) || TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException(String.format(Locale.ENGLISH,
                    "Build whitelist option error, Parameter can not be empty! [path: %s, application: %s, key: %s]", path, application, appKey));
        }

        // The uuid sent is the hash of application and appKey joined with no separator, e.g. "app"
        // and "k1" hash the string "appk1".
        return new WhitelistRequest()
                .setPath(path)
                .addParam("uuid", StringHash.hash(application + appKey));
    }

    /**
     * Build token request.
     *
     * @param uuid the uuid
     * @return the api request
     */
    public static ApiRequest buildTokenRequest(String uuid) {
        String pathUuid = options.getPathUuid();
        if (TextUtils.isEmpty(pathUuid) || TextUtils.isEmpty(uuid)) {
            throw new IllegalArgumentException(String.format(Locale.ENGLISH,
                    "Build token option error, Parameter can not be empty! [path: %s, uuid: %s]", pathUuid, uuid));
        }

        // Reuses WhitelistRequest, so the token request gets the same scheme, authority and method
        // as the whitelist request.
        return new WhitelistRequest()
                .setPath(pathUuid)
                .addParam("uuid", uuid);
    }

    private static class WhitelistRequest extends ApiRequest {
        public WhitelistRequest() {
            super();
        }

        @Override
        public ApiRequest prepare() {
            scheme = options.getScheme();
            authority = options.getAuthority();
            method = options.getMethod();

            return this;
        }
    }
}
