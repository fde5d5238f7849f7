/*
 * Parcelable model of a process's cgroup file that adds a list of control groups to the state kept
 * by the library's ProcFile base class. Instances are built only through CREATOR, because the
 * single constructor is private.
 */
package com.bravimex.smartassist.features.memoryspeedup.utils.androidprocess.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaredrummler.android.processes.models.ControlGroup;
import com.jaredrummler.android.processes.models.ProcFile;

import java.util.ArrayList;

/**
 * File /proc/[pid]/cgroup
 */
public final class Cgroup extends ProcFile {

    /* ArrayList of control groups, that connects with current process */
    public final ArrayList<ControlGroup> controlGroups;

    ///////////////////////////////////////////////////////////////////////////
    // Overridden functions
    ///////////////////////////////////////////////////////////////////////////

    private Cgroup(Parcel parcel) {
        // The base class reads its own fields first, and the control-group list follows, in the
        // same order writeToParcel uses.
        super(parcel);
        this.controlGroups = parcel.createTypedArrayList(ControlGroup.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base data, so the constructor must read it last.
        dest.writeTypedList(this.controlGroups);
    }

    public static final Parcelable.Creator<Cgroup> CREATOR = new Creator<Cgroup>() {

        @Override
        public Cgroup createFromParcel(Parcel source) {
            return new Cgroup(source);
        }

        @Override
        public Cgroup[] newArray(int size) {
            return new Cgroup[size];
        }
    };
}
