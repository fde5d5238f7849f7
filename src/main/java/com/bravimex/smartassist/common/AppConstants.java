/*
 * Permission name groups that screens pass whole to the permission checks and requests.
 * GUARD_PERMISSIONS is joined with the storage pair in AppHelper.getRequiredPermissions, so a name
 * added there becomes one whose refusal closes the asking screen.
 */
package com.bravimex.smartassist.common;

import android.Manifest;

/**
 * Permission groups requested by the screens.
 */
public class AppConstants {
    /**
     * Same two names, in the same order, as AppHelper.STORAGE_PERMISSIONS.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] CALL_LOG_PERMISSIONS = {
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};

    public static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS};

    public static final String[] SMS_PERMISSIONS = {Manifest.permission.READ_SMS};

    public static final String[] DEFAULT_PERMISSIONS = {
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE};

    /** What the call guard needs: call state, ending calls, call log and contacts. */
    public static final String[] GUARD_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
            Manifest.permission.ANSWER_PHONE_CALLS};
}
