package com.fendenex.gitup.ui.ijkmedia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The live view player of the live view screen. The ijkplayer library it was made for cannot be
 * had, so Android's own VideoView plays the stream.
 */
public class IjkVideoView extends VideoView {

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens the stream at the path and plays it.
     */
    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        start();
    }

    /**
     * Stops the stream and frees the player.
     *
     * @param clearTargetState kept for the callers; the player always forgets what it was playing
     */
    public void release(boolean clearTargetState) {
        stopPlayback();
    }
}
