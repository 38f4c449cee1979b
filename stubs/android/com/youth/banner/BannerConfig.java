/*
 * Stand-in for BannerConfig of the com.youth.banner library, which is not served: the indicator
 * position that HomeActivity uses, as an Android Gravity value.
 */
package com.youth.banner;

import android.view.Gravity;

public class BannerConfig {
    public static final int CENTER = Gravity.CENTER_HORIZONTAL;
}
