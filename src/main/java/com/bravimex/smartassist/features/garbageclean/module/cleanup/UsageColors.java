/*
 * Maps a used-memory byte count to a color by linearly blending "#AARRGGBB" strings, moving from
 * the base color toward warningColor and then toward dangerColor as usage grows. getUsageColor
 * picks the two end colors and the blend ratio, blendColors mixes them channel by channel, and
 * toHex writes each channel back as two hex digits.
 */
package com.bravimex.smartassist.features.garbageclean.module.cleanup;

import android.graphics.Color;

import com.bravimex.smartassist.common.util.AppHelper;

public class UsageColors {

    static String normalColor = "#FF317EC8";
    static String lightColor = "#FF53A8FF";
    static String warningColor = "#FFe7790d";
    static String dangerColor = "#FFe03f0d";
    static float thresholdMb = 400f;

    /**
     * get the color with using size
     * @param usedBytes size by Bytes
     * @return color int
     */
    public static int getUsageColor(long usedBytes) {
        float usedMb = (float)usedBytes/1024/1024;
        float ratio = 0;
        String color = normalColor;
        // Up to 400 MB the blend runs from the base color to warning by usedMb/400, so 200 MB
        // gives ratio 0.5. Above that it runs from warning to danger by the excess over 400, so
        // 600 MB gives 0.5 and 800 MB or more is clamped to pure danger.
        if (usedMb <= thresholdMb) {
            // Switches the base color for this call only
            if (AppHelper.isLightColorMode()) color = lightColor;
            ratio = usedMb/thresholdMb;
            color = blendColors(color, warningColor, ratio);
        } else {
            ratio = (usedMb - thresholdMb)/thresholdMb;
            if (ratio > 1) ratio = 1;
            color = blendColors(warningColor, dangerColor, ratio);
        }
        return Color.parseColor(color);
    }

    /**
     * Both colors must be nine-character "#AARRGGBB" strings. Each channel is interpolated and
     * then truncated: 0x31 (49) toward 0xE7 (231) at ratio 0.5 gives 140, written "8c". Only
     * ratios above 1 are clamped.
     */
    public static String blendColors(String color1, String color2, float ratio) {
        if (ratio > 1.0f) ratio = 1.0f;

        int alpha1 = Integer.parseInt(color1.substring(1, 3), 16);
        int red1 = Integer.parseInt(color1.substring(3, 5), 16);
        int green1 = Integer.parseInt(color1.substring(5, 7), 16);
        int blue1 = Integer.parseInt(color1.substring(7), 16);

        int alpha2 = Integer.parseInt(color2.substring(1, 3), 16);
        int red2 = Integer.parseInt(color2.substring(3, 5), 16);
        int green2 = Integer.parseInt(color2.substring(5, 7), 16);
        int blue2 = Integer.parseInt(color2.substring(7), 16);

        int alpha = (int) (alpha1 + (alpha2 - alpha1) * ratio);
        int red = (int) (red1 + (red2 - red1) * ratio);
        int green = (int) (green1 + (green2 - green1) * ratio);
        int blue = (int) (blue1 + (blue2 - blue1) * ratio);

        return "#"+toHex(alpha)+toHex(red)+toHex(green)+toHex(blue);
    }

    public static String toHex(int value) {
        String hex = Integer.toHexString(value);
        // Single digits are padded, so 5 becomes "05" and each channel keeps exactly two
        // characters.
        return hex.length() == 1 ? "0"+hex : hex;
    }
}
