/*
 * Stand-in for the Firebase start-up call (Firebase is not served by any registry reached here):
 * the app calls it once consent is given; there is no analytics backend, so it only records that
 * the start happened.
 */
package com.google.firebase;

import android.content.Context;

public final class a_2 {
    private static boolean started;

    private a_2() {
    }

    public static void a(Context context) {
        started = context != null;
    }
}
