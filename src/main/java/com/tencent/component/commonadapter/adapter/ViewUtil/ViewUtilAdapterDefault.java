/*
 * Reads screen size and density from the system display metrics on every call and uses that
 * density to convert dips to pixels.
 */
package com.tencent.component.commonadapter.adapter.ViewUtil;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Fallback when no environment class can be loaded: values come from the system display metrics.
 */
public class ViewUtilAdapterDefault implements IViewUtilAdapter {

    @Override
    public int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    @Override
    public int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    @Override
    public float getDensity() {
        return getDisplayMetrics().density;
    }

    @Override
    public int dip2px(float dip) {
        // Rounds to the nearest pixel. For example, 10 dip at density 1.5 gives 15, and 3 dip
        // gives 4.5, which rounds up to 5.
        return Math.round(dip * getDensity());
    }

    private static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
}
