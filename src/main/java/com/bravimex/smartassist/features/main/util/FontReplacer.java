/*
 * Swaps the platform's static default typefaces for one font loaded from the app's assets by
 * writing the Typeface fields through reflection. applyAppFonts drives four fields, each through
 * replaceSystemFont, which loads the asset and passes it to setTypefaceField. Only lookups made
 * after the swap see the new font.
 */
package com.bravimex.smartassist.features.main.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AndroidRuntimeException;

import java.lang.reflect.Field;

public final class FontReplacer {

    public static void replaceSystemFont(Context context, String defaultFontNameToOverride,
                                         String customFontPath) {
        Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontPath);
        setTypefaceField(defaultFontNameToOverride, customFontTypeface);
    }

    protected static void setTypefaceField(String name, Typeface customTypeface) {
        try {
            // Overwrite the static Typeface field via reflection
            Field staticField = Typeface.class.getDeclaredField(name);
            staticField.setAccessible(true);
            staticField.set(null, customTypeface);
        } catch (NoSuchFieldException e) {
            // A missing field or a refused write is only logged; that field keeps its old typeface
            // and the remaining replacements still run.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void applyAppFonts(Context mContext) {
        // Requires the Application context; any other context throws before any field changes.
        if (!(mContext instanceof Application)) {
            throw new AndroidRuntimeException("must call in application");
        }
        replaceSystemFont(mContext, "DEFAULT", "fonts/Roboto-Light.ttf");
        replaceSystemFont(mContext, "MONOSPACE", "fonts/Roboto-Light.ttf");
        replaceSystemFont(mContext, "SERIF", "fonts/Roboto-Light.ttf");
        replaceSystemFont(mContext, "SANS_SERIF", "fonts/Roboto-Light.ttf");
    }
}
