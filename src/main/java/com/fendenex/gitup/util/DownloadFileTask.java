package com.fendenex.gitup.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Downloads the camera's raw files into the download folder on a background thread, then tells
 * the user in a toast whether every file arrived. Errors are shown, never thrown at the caller.
 */
public class DownloadFileTask {
    private final Context mContext;

    public DownloadFileTask(Context context) {
        mContext = context.getApplicationContext();
    }

    public void download(String url) {
        download(Collections.singletonList(url));
    }

    /**
     * Each URL is saved under its own file name, e.g. ".../DCIM/PHOTO/a.jpg" as "a.jpg".
     */
    public void download(List<String> urls) {
        final List<String> list = new ArrayList<>(urls);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                for (String url : list) {
                    String name = url.substring(url.lastIndexOf('/') + 1);
                    try {
                        fetch(url, ToolUtil.genNewDownloadFile(name));
                    } catch (IOException e) {
                        e.printStackTrace();
                        ok = false;
                    }
                }
                final String text = ok ? "Download completed" : "Download failed";
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Saves the body of a GET of the URL into the file; a file left half written is removed.
     */
    static void fetch(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            }
        } finally {
            connection.disconnect();
        }
    }
}
