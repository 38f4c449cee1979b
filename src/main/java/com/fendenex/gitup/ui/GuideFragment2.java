/*
 * Shows the second guide screen; its continue button asks the hosting GuideActivity to swap in the
 * third guide screen.
 */
package com.fendenex.gitup.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendenex.gitup.R;

public class GuideFragment2 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide2, container, false);

        // The cast means this fragment must be hosted by GuideActivity; each click builds a fresh
        // GuideFragment3 and passes the true flag through to gotoFragment unchanged.
        view.findViewById(R.id.btn_fragment_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GuideActivity)getActivity()).gotoFragment(new GuideFragment3(),true);
            }
        });

        return view;
    }
}
