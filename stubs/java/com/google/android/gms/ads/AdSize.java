// Stand-in for the Google Mobile Ads SDK: an ad size in dp.
package com.google.android.gms.ads;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int getWidth() { return width; }
    int getHeight() { return height; }
}
