/*
 * Stand-in for the Firebase start-up call (Firebase is not served by any registry reached here):
 * the app calls it once consent is given; there is no analytics backend, so it only records that
 * the start happened.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static boolean started;

    private FirebaseApp() {
    }

    public static void initializeApp(Context context) {
        started = context != null;
    }
}
