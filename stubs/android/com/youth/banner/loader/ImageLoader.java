/*
 * Stand-in for ImageLoader of the com.youth.banner library, which is not served: how the banner
 * puts one of its images into its ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, Object path, ImageView imageView);
}
