/*
 * Hosts the guide pages: it sets up the toolbar with a back button and swaps guide fragments into
 * the guide_root container. onCreate shows GuideFragment1 without a back-stack entry, and pages
 * move forward by calling gotoFragment. Back from a later page therefore returns to the previous
 * fragment, while back from the first page leaves the activity.
 */
package com.fendenex.gitup.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.fendenex.gitup.R;

/**
 * GuideActivity is all guide respect fragments parent Activity
 */

public class GuideActivity extends AppCompatActivity {
    private LinearLayout back, Line_setting;

    /* Guide Pages */
    private GuideFragment1 guideFragment1;

    /**
     * Holds the fragment most recently passed to gotoFragment.
     */
    Fragment mPendingFragment = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        back = findViewById(R.id.back);
        Line_setting = findViewById(R.id.Line_setting);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_orange, null));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_orange));
        }
        setSupportActionBar(toolbar);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The settings icon is hidden on the guide screens.
        Line_setting.setVisibility(View.INVISIBLE);

        // A recreated activity gets its pages and back stack back from the fragment manager.
        if (savedInstanceState == null) {
            gotoFragment(new GuideFragment1(), false);
        }
    }

    /**
     * replace removes whatever is in guide_root; with addToBackStack true, pressing back undoes
     * this replace.
     */
    public void gotoFragment(Fragment fragment, boolean addToBackStack) {
        mPendingFragment = fragment;

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.guide_root, mPendingFragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.commit();
    }
}
