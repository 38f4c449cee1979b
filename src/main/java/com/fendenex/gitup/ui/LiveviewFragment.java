/*
 * Plays a live stream in a VLCVideoView, taking the stream address from the fragment's arguments
 * and stopping playback when the view is torn down.
 */
package com.fendenex.gitup.ui;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendenex.gitup.R;
import com.fendenex.gitup.VLCVideoView;

public class LiveviewFragment extends Fragment {
    public static final String DOMAIN_TAG = "domain";
    VLCVideoView videoView;
    private String liveviewDomain;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_liveview, container, false);

        // The fragment must be created with an arguments bundle; the string under DOMAIN_TAG is
        // parsed as the stream URI.
        liveviewDomain = getArguments().getString(DOMAIN_TAG);

        videoView = view.findViewById(R.id.videoView);
        // With no domain string the video view is left without a path.
        if (liveviewDomain != null) {
            videoView.setVideoPath(Uri.parse(liveviewDomain));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        videoView.stopPlayback();

    }
}
