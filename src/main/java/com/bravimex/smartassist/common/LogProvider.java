/*
 * Content provider whose only working entry point is call(). Through it, uid 1000 can switch debug
 * logging on or off and read the saved switch. Insert, query, update, delete and getType each
 * throw UnsupportedOperationException. setDebug changes LogUtil's live flag and also persists it
 * with saveSwitch. getDebug reads back the persisted value through readSwitch rather than the live
 * flag.
 */
package com.bravimex.smartassist.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravimex.smartassist.base.log.LogUtil;

public class LogProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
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
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    
    /**
     * These are the method names matched in call(); any other name falls through to super.call.
     */
    private static String setDebugMethod = "setDebug";
    private static String getDebugMethod = "getDebug";
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Bundle boundle = null;
        if (setDebugMethod.equals(method)) {
            // only the system uid (1000) may change the debug switch
            if (Binder.getCallingUid() != 1000) {
                return boundle;
            }
            // Only the exact string "true" enables logging; null or any other arg disables it.
            if ("true".equals(arg)) {
                LogUtil.setLogEnabled(true);
                LogUtil.saveSwitch(getContext(), true);
            } else {
                LogUtil.setLogEnabled(false);
                LogUtil.saveSwitch(getContext(), false);
            }
        } else if (getDebugMethod.equals(method)) {
            // Callers other than uid 1000 receive null instead of a bundle.
            if (Binder.getCallingUid() == 1000) {
                boundle = new Bundle();
                // The "result" key holds the persisted switch as returned by readSwitch.
                boundle.putBoolean("result", LogUtil.readSwitch(getContext()));
            }
            return boundle;
        }
        // setDebug also reaches this line after applying the change, so its reply is whatever the
        // base implementation returns.
        return super.call(method, arg, extras);
    }
}
