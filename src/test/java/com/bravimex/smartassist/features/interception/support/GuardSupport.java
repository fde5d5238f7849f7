package com.bravimex.smartassist.features.interception.support;

import static org.robolectric.Shadows.shadowOf;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telecom.TelecomManager;

import com.bravimex.smartassist.features.interception.Guard.provider.MobileSafeContract;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers shared by the guard tests. */
public class GuardSupport {

    /** The phone's telecom service: ending a ringing call succeeds and is counted. */
    @Implements(TelecomManager.class)
    public static class EndCallShadow extends ShadowTelecomManager {
        public static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    /**
     * Lets AsyncQueryHandler run as on a device (worker thread, result posted to the main thread)
     * instead of Robolectric's synchronous default.
     */
    @Implements(AsyncQueryHandler.class)
    public static class RealQueryShadow {
    }

    /** Runs the main looper (and its clock) until the condition holds (background loaders post back to it). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 600) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Writes the guard's settings row (what GuardSettingActivity stores). */
    public static void settings(Context ctx, boolean empty, boolean notification, boolean unknown) {
        ContentValues values = new ContentValues();
        values.put("empty", empty);
        values.put("notification", notification);
        values.put("unknown", unknown);
        if (ctx.getContentResolver().update(MobileSafeContract.SETTINGS_URI, values, null, null) == 0) {
            ctx.getContentResolver().insert(MobileSafeContract.SETTINGS_URI, values);
        }
    }

    public static List<String> column(Context ctx, Uri uri, String column) {
        List<String> out = new ArrayList<>();
        Cursor c = ctx.getContentResolver().query(uri, new String[]{column}, null, null, null);
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        c.close();
        return out;
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, UCS-2 text) as the radio hands it over. */
    public static byte[] smsPdu(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        String digits = from.replace("+", "");
        pdu.write(digits.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        byte[] time = {0x62, 0x21, 0x61, 0x01, 0x02, 0x03, 0x00};
        pdu.write(time, 0, time.length);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }
}
