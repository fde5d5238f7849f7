/*
 * Content provider whose only working entry point is call(). A logEvent call with a non-empty
 * argument is passed to AppHelper.reportEvent as the event name, so other components or processes
 * can report events through a provider call. Every query, getType, insert, delete and update
 * request throws UnsupportedOperationException.
 */
package com.bravimex.smartassist.features.main.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bravimex.smartassist.common.util.AppHelper;

public class AnalyticsProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Bundle bundle;
        // Any other method name, or logEvent with a null or empty argument, falls through to
        // ContentProvider.call, which returns null by default.
        if ("logEvent".equals(method) && !TextUtils.isEmpty(arg)) {
            AppHelper.reportEvent(getContext(), arg);
            // A logged event returns no result bundle.
            bundle = null;
        } else {
            bundle = super.call(method, arg, extras);
        }
        return bundle;
    }
}
