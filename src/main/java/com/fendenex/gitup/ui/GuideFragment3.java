/*
 * Shows the last guide screen, whose continue button opens the system Wi-Fi settings and then
 * closes the hosting activity.
 */
package com.fendenex.gitup.ui;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendenex.gitup.R;

public class GuideFragment3 extends Fragment{
    private final String TAG =  "xxx";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide3,container,false);

        view.findViewById(R.id.btn_fragment_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The request is started from the hosting activity, so any result for code 233
                    // goes to that activity's onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),233);
                }catch (ActivityNotFoundException e){
                    // If no app handles the Wi-Fi settings action, the error is only logged and
                    // the click goes on to finish().
                    e.printStackTrace();
                    Log.d(TAG, "Wi-Fi setting action is not match, then go to Settings page");

                }
                // Runs on both paths, so the guide activity closes whether or not the settings
                // screen opened.
                getActivity().finish();
            }
        });



        return view;
    }

}
