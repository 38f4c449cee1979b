package com.fendenex.gitup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.fendenex.gitup.R;
import com.fendenex.gitup.TestCamera;
import com.fendenex.gitup.command.CommandTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import stub.camera.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The camera started for this test; its commands list logs each request in arrival order, and
     * its settings map is what it answers from.
     */
    private StandInCamera camera;

    @Before
    public void setUp() throws Exception {
        camera = TestCamera.start();
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    /** Opens settings as the live view does; status holds setting/value pairs. */
    private SettingsActivity open(int mode, int... status) {
        // status is read in pairs, so open(2, 1002, 2, 2002, 5) gives {1002=2, 2002=5}; a repeated
        // key keeps its last value, and an odd count throws on the missing value.
        HashMap<Integer, Integer> map = new HashMap<>();
        for (int i = 0; i < status.length; i += 2) {
            map.put(status[i], status[i + 1]);
        }
        Intent intent = new Intent().putExtra("mode", mode).putExtra("status", map).putExtra("version", "GIT2_V1.6");
        // setup() runs the activity through create, start, resume and visible, so the rows are
        // filled before the first assertion.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static String right(SettingsActivity a, int row) {
        // Each row is an included layout with its own tv_right, so the lookup goes into the row
        // first; a row without tv_right throws NullPointerException.
        return ((TextView) a.findViewById(row).findViewById(R.id.tv_right)).getText().toString();
    }

    /** A finger's tap on the view, then the main looper runs the click. */
    private static void tap(View v) {
        // Both events share one timestamp, so the view sees a tap and not a long press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // A view posts its click on ACTION_UP instead of running it at once, so the main looper
        // must drain before the click's effect is visible.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitCommand(String query) throws Exception {
        // Commands reach the camera asynchronously, so this waits until the log contains the exact
        // decoded query; a root request is logged as its query alone.
        TestCamera.await(() -> camera.commands.contains("custom=1&cmd=" + query));
    }

    private static int color(View v) {
        // Throws ClassCastException if the background is not a plain ColorDrawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void rowsShowPassedValuesAndOtherModeIsDisabled() throws Exception {
        // 1002=2 is the third photo size (16M, 12M, 8M, 5M, 3M), so the photo row shows 8M.
        SettingsActivity a = open(2, 1002, 2, 2002, 5, 9406, 1);
        assertEquals("8M", right(a, R.id.item_photo_resolution));
        assertEquals("1080 16:9,60", right(a, R.id.item_video_resolution));
        assertEquals("Off", right(a, R.id.item_video_cyclic));
        assertEquals("60Hz", right(a, R.id.item_frequency));
        assertEquals("Off", right(a, R.id.item_auto_power_off));
        assertTrue(a.findViewById(R.id.item_photo_resolution).isEnabled());
        // Mode 2 disables the video rows, including their switches, and leaves the video group
        // header white while the photo group's header is coloured.
        assertFalse(a.findViewById(R.id.item_video_resolution).isEnabled());
        assertFalse(a.findViewById(R.id.item_video_date_stamp).findViewById(R.id.sw_item).isEnabled());
        assertEquals(Color.WHITE, color(a.findViewById(R.id.item_group_video)));
        assertFalse(Color.WHITE == color(a.findViewById(R.id.item_group_photo)));
        // No dialog has been shown in this test yet, so a null latest dialog proves the tap on the
        // disabled row opened none.
        tap(a.findViewById(R.id.item_video_resolution));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pickerOpensAtValueAndOkSendsChoice() throws Exception {
        // The camera's own value matches the passed one, so its 1003 capacity reply is counted at
        // 8M.
        camera.settings.put(1002, 2);
        SettingsActivity a = open(2, 1002, 2);
        // the camera holds one photo: 3300 fit at 8M, 8800 at 3M
        TestCamera.await(() -> right(a, R.id.item_photo_available_number).equals("3299"));
        tap(a.findViewById(R.id.item_photo_resolution));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WheelPicker wheel = dialog.findViewById(R.id.wheelPicker);
        // The wheel opens at the row's current value, position 2 for 8M; position 4 is 3M.
        assertEquals(2, wheel.getCurrentItemPosition());
        wheel.setSelectedItemPosition(4);
        // OK closes the dialog, changes the row at once, sends 1002 with par=4, and then asks the
        // capacity again, which now answers 8799.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("3M", right(a, R.id.item_photo_resolution));
        awaitCommand("1002&par=4");
        TestCamera.await(() -> right(a, R.id.item_photo_available_number).equals("8799"));
    }

    @Test
    public void switchesSendOneAndZeroAndVersionsShow() throws Exception {
        // Each case holds a mode, a setting passed as 1 so its switch starts checked, and the
        // setting of a second switch that starts unchecked; clicking both therefore sends par=0
        // for the first and par=1 for the second.
        int[][] cases = {{2, 9002, 9403}, {3, 2008, 2007}};
        for (int[] c : cases) {
            SettingsActivity a = open(c[0], c[1], 1);
            assertEquals("1.2.0", right(a, R.id.item_app_version));
            assertEquals("GIT2_V1.6", right(a, R.id.item_fw_version));
            // The same switch roles sit on different rows per mode: photo date stamp and beep in
            // mode 2, video date stamp and recording audio in mode 3.
            int first = c[0] == 2 ? R.id.item_photo_date_stamp : R.id.item_video_date_stamp;
            int second = c[0] == 2 ? R.id.item_beep : R.id.item_video_recording_audio;
            Switch on = a.findViewById(first).findViewById(R.id.sw_item);
            assertTrue(on.isChecked());
            // performClick toggles a Switch synchronously, so no looper drain is needed; the
            // commands still arrive later, hence the waits.
            on.performClick();
            a.findViewById(second).findViewById(R.id.sw_item).performClick();
            // Both cases share one camera and the check is containment in the whole log, so the
            // order of the two commands is not tested.
            awaitCommand(c[1] + "&par=0");
            awaitCommand(c[2] + "&par=1");
        }
    }

    @Test
    public void videoModeStopsLiveViewUntilBack() throws Exception {
        // Opening in video mode makes the activity turn the camera's live view off.
        SettingsActivity video = open(3);
        awaitCommand("2015&par=0");
        video.onBackPressed();
        // In video mode finishing is not immediate, unlike photo mode below, so the test waits for
        // it before checking that the live-view restore was the last command.
        TestCamera.await(video::isFinishing);
        assertEquals("custom=1&cmd=2015&par=1", camera.commands.get(camera.commands.size() - 1));

        // Cleared so the photo-mode check sees only the second activity's commands.
        camera.commands.clear();
        SettingsActivity photo = open(2);
        photo.onBackPressed();
        assertTrue(photo.isFinishing());
        // Waits on an empty task given to CommandTask.getInstance() before reading the log; the
        // expected log holds only the 1003 capacity query, so photo mode sends no live-view
        // command on open or back.
        CommandTask.getInstance().executeNetworkTask(() -> { }).get();
        assertEquals("[custom=1&cmd=1003]", camera.commands.toString());
    }
}
