/*
 * The app's start as it runs here: starts the stand-in camera (stubs/camera) on 127.0.0.1, points the
 * app's device setting at it, opens the manifest's launcher activity under Robolectric (the app's host)
 * and prints the views that the home screen shows. Run by the README's start command, not by the tests.
 */
package com.fendenex.gitup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import stub.camera.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        StandInCamera camera = new StandInCamera(Files.createTempDirectory("camera").toFile());
        System.setProperty("fendenex.device", "127.0.0.1:" + camera.start());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        System.out.println("Camera on " + System.getProperty("fendenex.device") + "; "
                + home.getClass().getSimpleName() + " shows:");
        print(home.findViewById(android.R.id.content), "  ");
        camera.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
