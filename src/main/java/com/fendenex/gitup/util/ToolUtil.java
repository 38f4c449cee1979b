package com.fendenex.gitup.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Folders and paths of the app's files on external storage: downloaded files go to the download
 * folder, their thumbnails to a cache folder under the app's package name. A downloaded file
 * "a.mp4" has the cached thumbnail "a.mp4.jpg".
 */
public class ToolUtil {
    private static final String DOWNLOAD_DIR = "DCIM/Fendenex";
    private static final String CACHE_DIR = "Android/data/com.fendenex.gitup/cache";
    private static final String CACHE_SUFFIX = ".jpg";

    /**
     * @return the download folder, made when missing
     */
    public static File getDownloadDir() {
        return getDir(DOWNLOAD_DIR);
    }

    /**
     * @return the thumbnail cache folder, made when missing
     */
    private static File getCacheDir() {
        return getDir(CACHE_DIR);
    }

    private static File getDir(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * @return the file of that name in the download folder; it is not created
     */
    public static File genNewDownloadFile(String name) {
        return new File(getDownloadDir(), name);
    }

    /**
     * @return the file of that name in the cache folder; it is not created
     */
    public static File genNewCacheFile(String name) {
        return new File(getCacheDir(), name);
    }

    /**
     * Turns a downloaded file's path into the path of its cached thumbnail.
     */
    public static String realFilePath2CacheFilePath(String realPath) {
        return genNewCacheFile(new File(realPath).getName() + CACHE_SUFFIX).getAbsolutePath();
    }

    /**
     * Turns a cached thumbnail's path back into the path of its downloaded file.
     */
    public static String cacheFilePath2RealFilePath(String cachePath) {
        String name = new File(cachePath).getName();
        if (name.endsWith(CACHE_SUFFIX)) {
            name = name.substring(0, name.length() - CACHE_SUFFIX.length());
        }
        return genNewDownloadFile(name).getAbsolutePath();
    }

    /**
     * Deletes the file and tells the media scanner, so the system's media index drops it.
     */
    public static void deleteFile(Context context, String path) {
        File file = new File(path);
        file.delete();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * @return the display size in pixels
     */
    public static Point getWindowScreenSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }
}
