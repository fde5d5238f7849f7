/*
 * Holds named SQL parameter values in a string-keyed map so they can be passed between components
 * as a Parcelable. The whole map is written with writeMap and rebuilt by CREATOR through
 * readHashMap. Equality, hashing and toString therefore all follow the map's contents.
 */
package com.bravimex.smartassist.base.sql;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;

public class SqlParameters implements Parcelable {
    /**
     * Rebuilds an instance from the map that writeToParcel wrote; the two helper methods below do
     * the work for the interface methods.
     */
    public static final Creator<SqlParameters> CREATOR = new Creator() {
        @Override
        public SqlParameters createFromParcel(Parcel in) {
            return this.readFromParcel(in);
        }

        @Override
        public SqlParameters[] newArray(int size) {
            return this.createArray(size);
        }

        public SqlParameters readFromParcel(Parcel source) {
            // A null class loader is passed, so values are restored with the default loader rather
            // than the app's own.
            HashMap parameters = source.readHashMap((ClassLoader)null);
            return new SqlParameters(parameters);
        }

        public SqlParameters[] createArray(int size) {
            return new SqlParameters[size];
        }
    };
    private HashMap<String, Object> parameters;

    public SqlParameters() {
        parameters = new HashMap<>(8);
    }

    /**
     * Adopts the given map as is, without copying it; only CREATOR calls this constructor.
     */
    private SqlParameters(HashMap<String, Object> parameters) {
        this.parameters = parameters;
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        if(object instanceof SqlParameters) {
            SqlParameters other = (SqlParameters)object;
            equal = this.parameters.equals(other.parameters);
        }

        return equal;
    }

    @Override
    public int hashCode() {
        return this.parameters.hashCode();
    }

    /**
     * Returns the stored value's toString(), or null when the name is absent or is mapped to null.
     */
    public String getParameter(String name) {
        Object object = this.parameters.get(name);
        String value = null;
        if(object != null) {
            value = object.toString();
        }

        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(this.parameters);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = this.parameters.keySet().iterator();

        while(iterator.hasNext()) {
            String name = iterator.next();
            String value = this.getParameter(name);
            if(builder.length() > 0) {
                builder.append(" ");
            }

            // Pairs are joined by single spaces in HashMap iteration order; e.g. a map with a to 1
            // and b to 2 gives "a=1 b=2" or "b=2 a=1", and a null value prints as "x=null".
            builder.append(name + "=" + value);
        }

        return builder.toString();
    }
}
