/*
 * Returns a per-install identifier kept under "uuid" in the private "com_upgrade_data"
 * preferences. The first call makes a random UUID, encrypts it with AesBase64Util and saves the
 * encrypted text, so both the stored value and the returned value are the encrypted form.
 */
package com.bravimex.smartassist.features.upgrade.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bravimex.smartassist.features.upgrade.core.codec.AesBase64Util;

import java.util.UUID;

/**
 * 获取UUID方法
 */
public class UuidUtils {

    /**
     * 获取已保存的UUID，没有时生成并加密保存
     */
    public static String getOrCreateUuid(Context context) {
        SharedPreferences preferences = null;
        String uuid = null;
        // A null context returns null without touching preferences.
        if (context != null) {
            preferences = context.getSharedPreferences("com_upgrade_data", Context.MODE_PRIVATE);
            uuid = preferences.getString("uuid", null);
            // A missing or empty value triggers creation; if encryption throws, null is returned
            // and nothing is saved, so the next call tries again.
            if (TextUtils.isEmpty(uuid)) {
                uuid = null;
                try {
                    uuid = AesBase64Util.encrypt("REPLACE_WITH_KEY", UUID.randomUUID().toString());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("uuid", uuid);
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return uuid;
    }

}
