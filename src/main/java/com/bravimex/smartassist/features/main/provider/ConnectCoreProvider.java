/*
 * Only call() returns data. query, getType and insert return null, and delete and update report 0
 * rows, so the data methods change and return nothing. Callers read the values by key from the
 * returned Bundle.
 */
package com.bravimex.smartassist.features.main.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bravimex.smartassist.common.util.AppHelper;
import com.bravimex.smartassist.features.main.settings.SettingsKeyUtils;

/**
 * Exposes the auto-freeze settings and the skin package to other components through call().
 */

public class ConnectCoreProvider extends ContentProvider {
    private static final String logTag = ConnectCoreProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // A new Bundle is always returned. An unknown method name gets it back empty rather than
        // null, so callers must handle missing keys.
        Bundle result = new Bundle();
        if (method.equals("getAutoFreezeState")) {
            // The enabled flag goes under state and the not-used period setting under monthPeriod;
            // both are read from SettingsKeyUtils on each call, with no caching.
            result.putBoolean("state", SettingsKeyUtils.isAutoFreezingEnabled(getContext()));
            result.putString("monthPeriod", SettingsKeyUtils.getNotUsedTimeSetting(getContext()));
        } else if (method.equals("getSkinPackage")) {
            // Stored under skinPkg exactly as AppHelper.getSkinPackage returns it.
            result.putString("skinPkg", AppHelper.getSkinPackage());
        }
        return result;
    }

}
