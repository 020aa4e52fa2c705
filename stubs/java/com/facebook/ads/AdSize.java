// Stand-in for Audience Network's AdSize: the two banner heights the app uses (dp).
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(250);
    public int height;

    public AdSize(int height) {
        this.height = height;
    }
}
