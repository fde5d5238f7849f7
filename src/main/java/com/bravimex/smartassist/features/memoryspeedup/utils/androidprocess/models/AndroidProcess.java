/*
 * Holds a process name and pid and carries them across a Parcel. The only constructor reads from a
 * Parcel, so instances come from CREATOR or from subclasses.
 */
package com.bravimex.smartassist.features.memoryspeedup.utils.androidprocess.models;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class AndroidProcess implements Parcelable {

    /* Process name */
    public final String name;

    /* Process id */
    public final int pid;

    ///////////////////////////////////////////////////////////////////////////
    // Overridden functions
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the constructor's reads, name string first and then the pid
        // int, or the fields come back swapped or corrupt.
        dest.writeString(this.name);
        dest.writeInt(this.pid);
    }

    protected AndroidProcess(Parcel in) {
        this.name = in.readString();
        this.pid = in.readInt();
    }

    public static final Creator<AndroidProcess> CREATOR = new Creator<AndroidProcess>() {
        @Override
        public AndroidProcess createFromParcel(Parcel source) {
            return new AndroidProcess(source);
        }

        @Override
        public AndroidProcess[] newArray(int size) {
            return new AndroidProcess[size];
        }
    };
}
