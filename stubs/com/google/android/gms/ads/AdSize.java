/* Stand-in for Google Mobile Ads (stubs/): a banner size in dp. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    /** Full width; 32, 50 or 90 dp high as the screen is up to 400, up to 720 or over 720 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The anchored adaptive banner for a width: 15% of the width, kept between 50 and 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, Math.round(width * 0.15f))));
    }

    int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return width < 0 ? metrics.widthPixels : Math.round(width * metrics.density);
    }

    int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (height >= 0) {
            return Math.round(height * metrics.density);
        }
        float screenHeight = metrics.heightPixels / metrics.density;
        int smartHeight = screenHeight <= 400 ? 32 : screenHeight <= 720 ? 50 : 90;
        return Math.round(smartHeight * metrics.density);
    }
}
