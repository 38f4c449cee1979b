/*
 * Inflates the first guide page and makes its continue button ask the host GuideActivity to show
 * GuideFragment3, adding that step to the back stack so back returns here. getActivity() is cast
 * directly, so the host must be a GuideActivity.
 */
package com.fendenex.gitup.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendenex.gitup.R;

/**
 * Guide Fragment1
 */

public class GuideFragment1 extends Fragment {
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide1, container, false);

        view.findViewById(R.id.btn_fragment_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GuideActivity) getActivity()).gotoFragment(new GuideFragment3(), true);
            }
        });
        return view;
    }
}
