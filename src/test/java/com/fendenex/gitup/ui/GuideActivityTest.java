/*
 * Walks GuideActivity's fragment pages in guide_root. GuideFragment1 comes first, and continue
 * leads to GuideFragment3, which survives recreation; popping the back stack returns to page one.
 * A continue from page three opens Wi-Fi settings for a result and finishes the guide.
 */
package com.fendenex.gitup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.provider.Settings;

import com.fendenex.gitup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    /**
     * The controller is kept so the test can recreate the activity. guide is then replaced by the
     * new instance.
     */
    private final ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
    private GuideActivity guide = controller.get();

    /** Runs the pending fragment transactions and returns the page shown. */
    private Fragment page() {
        // Fragment transactions run on the main looper, so it is idled before reading the page in
        // guide_root.
        shadowOf(Looper.getMainLooper()).idle();
        return guide.getFragmentManager().findFragmentById(R.id.guide_root);
    }

    private void tapContinue() {
        page().getView().findViewById(R.id.btn_fragment_continue).performClick();
    }

    @Test
    public void continueLeadsThroughPagesToWifiSettings() {
        assertTrue(page() instanceof GuideFragment1);
        tapContinue();
        assertTrue(page() instanceof GuideFragment3);
        guide = controller.recreate().get();
        assertTrue(page() instanceof GuideFragment3);
        // Robolectric's Activity.onBackPressed only finishes; Android's first pops the back stack.
        guide.findViewById(R.id.back).performClick();
        assertTrue(guide.isFinishing());
        // resetIsFinishing undoes the finish, so the same activity can still be driven.
        shadowOf(guide).resetIsFinishing();
        guide.getFragmentManager().popBackStack();
        assertTrue(page() instanceof GuideFragment1);

        // Shows GuideFragment2 directly; its continue also leads to GuideFragment3.
        guide.gotoFragment(new GuideFragment2(), false);
        tapContinue();
        assertTrue(page() instanceof GuideFragment3);
        tapContinue();
        ShadowActivity.IntentForResult wifi = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.intent.getAction());
        assertEquals(233, wifi.requestCode);
        assertTrue(guide.isFinishing());
    }
}
