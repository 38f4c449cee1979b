/*
 * Stand-in for MTool.getWindowScreenSize of the com.michael.mtool helper library, which is not
 * served: gives the display size like the library did.
 */
package com.michael.mtool;

import android.app.Activity;
import android.graphics.Point;

public class MTool {

    /**
     * @return the display size in pixels
     */
    public static Point getWindowScreenSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }
}
