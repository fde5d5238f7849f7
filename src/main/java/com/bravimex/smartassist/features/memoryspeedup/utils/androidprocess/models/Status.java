/*
 * Parcelable model of a process status file that adds no fields of its own. All parceling is done
 * by the ProcFile base class, and only CREATOR can build instances because the constructor is
 * private.
 */
package com.bravimex.smartassist.features.memoryspeedup.utils.androidprocess.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaredrummler.android.processes.models.ProcFile;

/**
 * File /proc/[pid]/status
 */
public final class Status extends ProcFile {

    ///////////////////////////////////////////////////////////////////////////
    // Overridden functions
    ///////////////////////////////////////////////////////////////////////////

    private Status(Parcel parcel) {
        super(parcel);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
