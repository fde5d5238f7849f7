/*
 * Maps a byte count to a display colour that moves from startColor through midColor to endColor.
 * blendColors does this by linear blending of each channel of two #AARRGGBB strings.
 */
package com.bravimex.smartassist.features.cleanup.util;

import android.graphics.Color;

/**
 * 大小和颜色转换工具类
 */
public class ColorUtils {

    static String startColor = "#FF70b525";
    static String midColor = "#FFe7790d";
    static String endColor = "#FFe03f0d";
    static float maxNormalMb = 400f;

    public static int sizeToColor(long size) {
        // Integer division truncates to whole megabytes before the float conversion, so 1.9 MB
        // counts as 1.
        float mb = (size / 1024) / 1024;
        if (mb <= maxNormalMb) {
            // Up to 400 MB the ratio is mb/400, so 200 MB lands halfway from start to mid. Above
            // that, (mb-400)/400 is capped at 1, so 800 MB and more give endColor.
            return Color.parseColor(blendColors(startColor, midColor, mb/maxNormalMb));
        } else {
            float dlt = (mb - maxNormalMb)/maxNormalMb;
            if (dlt > 1) {
                dlt = 1;
            }
            return Color.parseColor(blendColors(midColor, endColor, dlt));
        }
    }

    /**
     * 计算两个颜色之间任意位置的颜色值
     * @param startColor
     * @param endColor
     * @param ratio
     * @return
     */
    public static String blendColors(String startColor,String endColor,float ratio){
        if(ratio > 1){
            ratio = 1;
        }
        int a1 = Integer.parseInt(startColor.substring(1, 3), 16);
        int r1 = Integer.parseInt(startColor.substring(3, 5), 16);
        int g1 = Integer.parseInt(startColor.substring(5, 7), 16);
        int b1 = Integer.parseInt(startColor.substring(7), 16);
        int a2 = Integer.parseInt(endColor.substring(1, 3), 16);
        int r2 = Integer.parseInt(endColor.substring(3, 5), 16);
        int g2 = Integer.parseInt(endColor.substring(5, 7), 16);
        int b2 = Integer.parseInt(endColor.substring(7), 16);
        // The compound assignment casts the result back to int and truncates, so a channel going
        // from 0 to 255 at ratio 0.5 gives 127.
        a1 += (a2 - a1) * ratio;
        r1 += (r2 - r1) * ratio;
        g1 += (g2 - g1) * ratio;
        b1 += (b2 - b1) * ratio;

        String a = toHex2(a1);
        String r = toHex2(r1);
        String g = toHex2(g1);
        String b = toHex2(b1);
        return "#" + a + r + g + b;
    }

    public static String toHex2(int v) {
        String hex = Integer.toHexString(v);
        // Pads to two digits so each channel keeps its place in the string.
        return hex.length() == 1 ? "0" + hex : hex;
    }
}
