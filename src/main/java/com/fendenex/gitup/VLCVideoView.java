package com.fendenex.gitup;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The live view player of LiveviewFragment. The libvlc library it was made for cannot run here,
 * so Android's own VideoView plays the stream; stopPlayback() stops it.
 */
public class VLCVideoView extends VideoView {

    public VLCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens the stream at the URI and plays it.
     */
    public void setVideoPath(Uri uri) {
        setVideoURI(uri);
        start();
    }
}
