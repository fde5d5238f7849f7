/*
 * Gets the device brand, preferring the "ro.real.brand" system property over Build.BRAND.
 */
package com.bravimex.smartassist.features.upgrade.util;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 厂商信息获取
 */
public class BrandUtils {

    private static BrandUtils instance = null;

    /**
     * Calls the non-public android.os.SystemProperties.get(key, def) by reflection; the class
     * object is passed as the receiver of this static call. Any reflection failure is printed and
     * returns null rather than def.
     */
    private static String getSystemProperty(String key,String def) {
        String value = null;
        try {
            Class<?> clasz = Class.forName("android.os.SystemProperties");
            Method method = clasz.getMethod("get", String.class, String.class);
            value = (String) method.invoke(clasz, key, def);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getBrand() {
        String brand = getSystemProperty("ro.real.brand", "");
        // A null result and an empty one both fall back to Build.BRAND.
        if (brand == null || brand.isEmpty()) {
            return Build.BRAND;
        }
        return brand;
    }

}
