package com.fendenex.gitup.util;

import android.content.Context;

import com.fendenex.gitup.data.FendenexFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the camera's thumbnails into the cache folder on a background thread, then calls the
 * listener once from that thread, also when some thumbnails failed.
 */
public class DownloadThumbTask {
    private final OnDownloadThumbListener mListener;

    /**
     * The context is not needed for the download itself.
     */
    public DownloadThumbTask(Context context, OnDownloadThumbListener listener) {
        mListener = listener;
    }

    public void download(List<FendenexFile> files) {
        final List<FendenexFile> list = new ArrayList<>(files);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (FendenexFile file : list) {
                    try {
                        DownloadFileTask.fetch(file.getRemoteThumbUrl(),
                                new File(file.getLocalCacheFilePath()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                mListener.onDownloadFinish();
            }
        }).start();
    }

    public interface OnDownloadThumbListener {
        void onDownloadFinish();
    }
}
