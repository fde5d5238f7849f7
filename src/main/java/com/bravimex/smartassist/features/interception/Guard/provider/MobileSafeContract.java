package com.bravimex.smartassist.features.interception.Guard.provider;

import android.net.Uri;

/**
 * Content URIs and column projections of the interception provider.
 */
public class MobileSafeContract {
    public static final String AUTHORITY = "com.bravimex.smart.interception";
    public static final String BLACKLISTS_NAME = "blacklists";
    public static final Uri BLACKLISTS_URI = Uri.parse("content://" + AUTHORITY + "/" + BLACKLISTS_NAME);

    public static final String SETTINGS_NAME = "settings";
    public static final Uri SETTINGS_URI = Uri.parse("content://" + AUTHORITY + "/" + SETTINGS_NAME);

    public static final String KEYWORDS_NAME = "keywords";
    public static final Uri KEYWORDS_URI = Uri.parse("content://" + AUTHORITY + "/" + KEYWORDS_NAME);

    public static final String MESSAGES_NAME = "messages";
    public static final Uri MESSAGES_URI = Uri.parse("content://" + AUTHORITY + "/" + MESSAGES_NAME);

    public static final String CALLLOGS_NAME = "calllogs";
    public static final Uri CALLLOGS_URI = Uri.parse("content://" + AUTHORITY + "/" + CALLLOGS_NAME);

    public static final String[] BLACKLIST_COLUMNS = {
            DatabaseHelper._ID,
            DatabaseHelper.BLACKLIST_NAME,
            DatabaseHelper.BLACKLIST_NUMBER,
            DatabaseHelper.BLACKLIST_LOCATION
    };

    /**
     * Unlike the other projections, this one leaves out _id, so cursors built from it carry only
     * the three option columns.
     */
    public static final String[] SETTINGS_COLUMNS = {
            DatabaseHelper.SETTING_EMPTY,
            DatabaseHelper.SETTING_NOTIFICATION,
            DatabaseHelper.SETTING_UNKNOWN
    };

    public static final String[] KEYWORD_COLUMNS = {
            DatabaseHelper._ID,
            DatabaseHelper.KEYWORD
    };

    public static final String[] MESSAGE_COLUMNS = {
            DatabaseHelper._ID,
            DatabaseHelper.MESSAGE_ADDRESS,
            DatabaseHelper.MESSAGE_PERSON,
            DatabaseHelper.MESSAGE_BODY,
            DatabaseHelper.MESSAGE_READ,
            DatabaseHelper.MESSAGE_DATE,
            DatabaseHelper.MESSAGE_TYPE,
            DatabaseHelper.MESSAGE_SERVICE_CENTER
    };

    public static final String[] CALLLOG_COLUMNS = {
            DatabaseHelper._ID,
            DatabaseHelper.CALL_NUMBER,
            DatabaseHelper.CALL_TYPE,
            DatabaseHelper.CALL_NAME,
            DatabaseHelper.CALL_DATE,
            DatabaseHelper.CALL_LOCATION
    };
}
