/*
 * Tests LiveviewActivity and LiveviewFragment against a StandInCamera started for each test. The
 * tests check which commands are sent and in what order, how the camera's mode and numbered
 * settings appear in status texts, icons and menus, and which screens open with which extras.
 * Tests set camera.mode, camera.settings, camera.battery or camera.version before open(), which
 * builds the activity and calls settle().
 */
package com.fendenex.gitup.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.fendenex.gitup.R;
import com.fendenex.gitup.TestCamera;
import com.fendenex.gitup.command.CommandTask;
import com.fendenex.gitup.command.QueryCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.camera.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class LiveviewActivityTest {
    private StandInCamera camera;
    private ActivityController<LiveviewActivity> controller;
    private LiveviewActivity activity;

    @Before
    public void setUp() throws IOException {
        camera = TestCamera.start();
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    /** Opens the live view and waits for its first refresh. */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(LiveviewActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Waits until the commands queued so far and the refresh they lead to are done. */
    private void settle() throws Exception {
        // Relies on CommandTask running network tasks one after another: the future of an empty
        // task queued last completes only after those queued before it.
        CommandTask.getInstance().executeNetworkTask(() -> { }).get();
        shadowOf(getMainLooper()).idle();
        // Waits for the latest dialog to close, which marks the end of the refresh the commands
        // started.
        TestCamera.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps a menu button and returns the content of the popup it shows. */
    private View menu(int button) {
        click(button);
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The radio button of one row of a menu's list. */
    private static RadioButton row(View menu, int list, int position) {
        RecyclerView rv = menu.findViewById(list);
        // A 5000x500 exact layout gives the list room to attach its rows before the holder lookup.
        rv.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 5000, 500);
        return (RadioButton) rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> sentFrom(int from) {
        // Works on a copy, so commands arriving later don't change the returned slice.
        List<String> all = new ArrayList<>(camera.commands);
        return all.subList(from, all.size());
    }

    @Test
    public void resumeShowsTheCameraState() throws Exception {
        camera.mode = 3;
        camera.settings.put(2002, 3);
        camera.settings.put(9201, 2);
        camera.settings.put(2016, 1);
        camera.battery = 5;
        open();
        // A resume sends exactly these six queries, in this order.
        assertEquals(List.of("custom=1&cmd=3012", "custom=1&cmd=3016", "custom=1&cmd=3014",
                "custom=1&cmd=9007", "custom=1&cmd=9008", "custom=1&cmd=3019"), camera.commands);
        assertEquals("Time-lapse", text(R.id.tv_status_1));
        // Setting 2002=3 reads back as 4:3 and 1440P, matching the second resolution table in
        // videoResolutionTablesMapBothWays.
        assertEquals("4:3", text(R.id.tv_status_2));
        assertEquals("1440P", text(R.id.tv_status_3));
        assertEquals("1s", text(R.id.tv_status_4));
        ImageView mode = activity.findViewById(R.id.iv_show_menu_mode);
        assertEquals(R.drawable.ic_movie_timelapse_bottom, shadowOf(mode.getDrawable()).getCreatedFromResId());
        // With battery at 5, the battery icon runs its animation.
        assertTrue(((AnimationDrawable) ((ImageView) activity.findViewById(R.id.iv_battery)).getDrawable()).isRunning());
        // In mode 3 the record button starts selected and the time-lapse tip is visible.
        assertTrue(activity.findViewById(R.id.iv_record).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_time_lapse_tip).getVisibility());
        assertEquals(LiveviewActivity.LIVE_VIEW_DOMAIN_VIDEO,
                shadowOf((VideoView) activity.findViewById(R.id.liveview_layout)).getVideoPath());
    }

    @Test
    public void modeSwitchSendsTheModeAndRefreshes() throws Exception {
        open();
        // In the default mode the mode switch starts selected and status 2 shows 16M.
        assertTrue(activity.findViewById(R.id.iv_mode_change).isSelected());
        assertEquals("16M", text(R.id.tv_status_2));
        click(R.id.iv_mode_change);
        settle();
        // The switch sends 3001 with par=1. The refresh then clears the switch's selection and
        // shows 16:9 and 4K.
        assertTrue(camera.commands.contains("custom=1&cmd=3001&par=1"));
        assertFalse(activity.findViewById(R.id.iv_mode_change).isSelected());
        assertEquals("16:9", text(R.id.tv_status_2));
        assertEquals("4K", text(R.id.tv_status_3));
        assertEquals(LiveviewActivity.LIVE_VIEW_DOMAIN_VIDEO,
                shadowOf((VideoView) activity.findViewById(R.id.liveview_layout)).getVideoPath());
    }

    @Test
    public void detailModeMenuSendsItsSetting() throws Exception {
        open();
        // Each detail mode sends its own setting, and the refresh updates status texts 1 and 3.
        menu(R.id.iv_show_menu_mode).findViewById(R.id.rb_photo_selftimer).performClick();
        settle();
        assertEquals("Self-timer", text(R.id.tv_status_1));
        assertEquals("3s", text(R.id.tv_status_3));
        menu(R.id.iv_show_menu_mode).findViewById(R.id.rb_photo_timelapse).performClick();
        settle();
        assertEquals("Time-lapse", text(R.id.tv_status_1));
        assertEquals("0.5s", text(R.id.tv_status_3));
        menu(R.id.iv_show_menu_mode).findViewById(R.id.rb_photo_normal).performClick();
        settle();
        assertEquals("Normal", text(R.id.tv_status_1));
        List<String> sent = new ArrayList<>(camera.commands);
        // The picks reached the camera in the order tapped: self-timer's 9004, then time-lapse's
        // 9003=1, then normal's 9003=0.
        assertTrue(sent.indexOf("custom=1&cmd=9004&par=1") < sent.indexOf("custom=1&cmd=9003&par=1"));
        assertTrue(sent.indexOf("custom=1&cmd=9003&par=1") < sent.indexOf("custom=1&cmd=9003&par=0"));
    }

    @Test
    public void parameterMenuPickSendsItsSetting() throws Exception {
        open();
        View menu = menu(R.id.iv_show_menu_param);
        // Row 0 of the first list starts checked.
        assertTrue(row(menu, R.id.rcv1, 0).isChecked());
        int from = camera.commands.size();
        row(menu, R.id.rcv1, 2).performClick();
        click(R.id.iv_show_menu_param); // closed before the refresh
        settle();
        // The row-2 pick sends 1002 with par=2 as the first command after it, and status 2 becomes
        // 8M. Reopening the menu shows row 2 checked.
        assertEquals("custom=1&cmd=1002&par=2", sentFrom(from).get(0));
        assertEquals("8M", text(R.id.tv_status_2));
        assertTrue(row(menu(R.id.iv_show_menu_param), R.id.rcv1, 2).isChecked());

        // A resetting command that fails leaves no lists, so the menu stays closed.
        camera.stop();
        // With the camera stopped, the self-timer pick fails and shows the Fail toast.
        menu(R.id.iv_show_menu_mode).findViewById(R.id.rb_photo_selftimer).performClick();
        settle();
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
        click(R.id.iv_show_menu_param);
        // The param menu button then shows no popup.
        assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void recordButtonRecordsShootsAndCountsDown() throws Exception {
        camera.mode = 3;
        open();
        View record = activity.findViewById(R.id.iv_record);
        click(R.id.iv_record);
        settle();
        assertTrue(record.isSelected());
        click(R.id.iv_record);
        settle();
        assertFalse(record.isSelected());
        List<String> sent = new ArrayList<>(camera.commands);
        // The first record tap sends 2001 with par=1 and the second with par=0.
        assertTrue(sent.indexOf("custom=1&cmd=2001&par=1") < sent.indexOf("custom=1&cmd=2001&par=0"));

        camera.settings.put(9004, 3); // 10 s
        // After the mode switch, a record tap sends 1001 first and counts down. 9004=3 is the 10 s
        // count, which passes through 9.
        click(R.id.iv_mode_change);
        settle();
        int from = camera.commands.size();
        click(R.id.iv_record);
        settle();
        assertEquals("custom=1&cmd=1001", sentFrom(from).get(0));
        assertTrue(record.isSelected());
        // Leaving mid-count and coming back restarts the count from the camera's, at its pace.
        TestCamera.await(() -> text(R.id.tv_record_count).equals("9"));
        controller.pause().resume();
        settle();
        TestCamera.await(() -> text(R.id.tv_record_count).isEmpty() && !record.isSelected());
        // A QueryCommand for 9007, run directly against the camera, reads 0 once the countdown
        // ends.
        assertEquals("0", ((QueryCommand.Response) new QueryCommand(9007).run()).mList.get(0).mValue);
    }

    @Test
    public void albumAndSettingsOpenForTheModeAndMenusAreRebuilt() throws Exception {
        camera.mode = 3;
        open();
        click(R.id.iv_album);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // In mode 3 the album opens with album_mode 1; after the switch to mode 2 it opens with 0.
        assertEquals(1, album.getIntExtra("album_mode", -1));

        camera.mode = 2;
        controller.pause();
        // A result delivered while paused blanks status 2 until the resume refreshes it.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, null);
        assertEquals("", text(R.id.tv_status_2));
        controller.resume();
        settle();
        RecyclerView sizes = menu(R.id.iv_show_menu_param).findViewById(R.id.rcv1);
        // In mode 2 the first param list is rebuilt with five rows.
        assertEquals(5, sizes.getAdapter().getItemCount());
        click(R.id.iv_album);
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("album_mode", -1));

        click(R.id.Line_setting);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Settings receive the mode, a map holding 2002 at 0, and the version string the camera
        // reported.
        assertEquals(2, settings.getIntExtra(LiveviewActivity.DEVICE_MODE, -1));
        assertEquals(0, ((Map<?, ?>) settings.getSerializableExtra(LiveviewActivity.DEVICE_STATUS)).get(2002));
        assertEquals("GIT2_V1.6", settings.getStringExtra(LiveviewActivity.FW_VERSION));
    }

    @Test
    public void fragmentPlaysItsDomainUntilItsViewGoes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveviewFragment fragment = new LiveviewFragment();
        Bundle arguments = new Bundle();
        arguments.putString(LiveviewFragment.DOMAIN_TAG, "rtsp://127.0.0.1/xxx.mov");
        fragment.setArguments(arguments);
        // commitNow attaches the fragment at once, so its view exists on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowVideoView video = shadowOf((VideoView) fragment.getView());
        assertEquals("rtsp://127.0.0.1/xxx.mov", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Removing the fragment takes its view away, and playback stops.
        host.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }

    /** A resolution pick sends setting 2002 by one table, and the refresh shows it by the other. */
    @Test
    public void videoResolutionTablesMapBothWays() throws Exception {
        camera.mode = 3;
        open();
        View menu = menu(R.id.iv_show_menu_param);
        // Row a of rcv1 picks the aspect. Each row of rcv2 then sends the 2002 value at the same
        // index; for example, 4:3's 1080P sends 7.
        String[] aspects = {"16:9", "4:3"};
        String[][] labels = {{"4K", "1440P", "1296P", "1080P", "720P", "WVGA", "VGA"}, {"4K", "1440P", "1080P"}};
        int[][] values = {{0, 2, 4, 5, 8, 11, 12}, {1, 3, 7}};
        for (int a = 0; a < 2; a++) {
            row(menu, R.id.rcv1, a).performClick();
            assertEquals(labels[a].length, ((RecyclerView) menu.findViewById(R.id.rcv2)).getAdapter().getItemCount());
            for (int i = 0; i < labels[a].length; i++) {
                RadioButton resolution = row(menu, R.id.rcv2, i);
                assertEquals(labels[a][i], resolution.getText().toString());
                int from = camera.commands.size();
                resolution.performClick();
                settle();
                // Every resolution pick is wrapped between 2015 with par=0 and 2015 with par=1.
                assertEquals(List.of("custom=1&cmd=2015&par=0", "custom=1&cmd=2002&par=" + values[a][i],
                        "custom=1&cmd=2015&par=1"), sentFrom(from).subList(0, 3));
                assertEquals(aspects[a], text(R.id.tv_status_2));
                assertEquals(labels[a][i], text(R.id.tv_status_3));
            }
        }
        // Values 6, 9 and 10 are in neither table. The refresh still shows them under 16:9 as
        // 1080P, 720P and 720P.
        int[] others = {6, 9, 10};
        String[] shown = {"1080P", "720P", "720P"};
        for (int i = 0; i < others.length; i++) {
            camera.settings.put(2002, others[i]);
            controller.pause().resume();
            settle();
            assertEquals("16:9", text(R.id.tv_status_2));
            assertEquals(shown[i], text(R.id.tv_status_3));
        }
        RecyclerView resolutions = menu(R.id.iv_show_menu_param).findViewById(R.id.rcv2);
        // After those values, the resolution list holds the 16:9 table's seven rows.
        assertEquals(7, resolutions.getAdapter().getItemCount());
    }

    @Test
    public void shutterListFollowsTheFirmwareVersion() throws Exception {
        camera.settings.put(9001, 2);
        // The same 9001=2 shows 2s for the first version string, and 1/1000s for the second and
        // for one with no suffix. The version string doubles as the assertion message.
        String[][] cases = {{"GIT2_V1.5", "2s"}, {"GIT2_V1.6", "1/1000s"}, {"GIT2", "1/1000s"}};
        for (String[] c : cases) {
            camera.version = c[0];
            // Each case builds a new activity, so the version is read again.
            open();
            assertEquals(c[0], c[1], text(R.id.tv_status_3));
        }
    }
}
