/*
 * Exercises HomeActivity: its launcher entry, the turning banner, the popup menu opened by the
 * back image or the menu key, the navigation items, the double back press to exit, and the connect
 * button. Connect leads to LiveviewActivity, or to GuideActivity when the camera's reply can't be
 * read or nothing answers. setUp resets Glide's static instance, builds a fresh activity and
 * drains any intent already started, so each click() returns only its own intent.
 */
package com.fendenex.gitup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fendenex.gitup.R;
import com.fendenex.gitup.TestCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

import stub.camera.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The address that both the support and the social menu items open.
     */
    private static final String COMMUNITY = "https://www.vendor.example/";

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Glide is one static instance; a load a past test left unfinished would hold the banner.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // Reached by reflection with setAccessible whatever its visibility; the null receiver fits
        // a static method.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Discards any intent already started by setup, so later checks see only intents from
        // clicks.
        shadowOf(home).getNextStartedActivity();
    }

    /** Clicks the view and returns the intent it started. */
    private Intent click(View view) {
        view.performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Presses and releases the hardware menu key. */
    private void menuKey() {
        // The key is sent as a down event followed by an up event.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    }

    private static void idleFor(int ms) {
        // Advances the main looper's clock by ms and runs the tasks posted for that span, such as
        // the banner's timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void launcherOpensHomeWithTurningBanner() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fendenex.gitup");
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_title_logo).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.Line_setting).getVisibility());
        for (int id : new int[]{R.id.nav_item_2, R.id.nav_item_3, R.id.nav_item_4, R.id.home_connect_device}) {
            assertTrue(home.findViewById(id).isShown());
        }
        // Among the permissions the launch requests is storage write.
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        ViewGroup banner = home.findViewById(R.id.banner);
        // The banner's children are read by position: the image first, the page indicator second.
        TextView indicator = (TextView) banner.getChildAt(1);
        ImageView image = (ImageView) banner.getChildAt(0);
        TestCamera.await(() -> image.getDrawable() != null);
        Drawable first = image.getDrawable();
        assertEquals("1/4", indicator.getText().toString());
        // After 3 s the banner turns to page 2 of 4 and loads a different image.
        idleFor(3000);
        assertEquals("2/4", indicator.getText().toString());
        TestCamera.await(() -> image.getDrawable() != null && image.getDrawable() != first);
        // While paused, 6 s pass without a turn.
        controller.pause();
        idleFor(6000);
        assertEquals("2/4", indicator.getText().toString());
    }

    @Test
    public void menuImageAndMenuKeyToggleTheMenu() {
        home.findViewById(R.id.back).performClick();
        PopupWindow menu = shadowOf(home.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // The menu key closes the menu the back image opened. The loop then reopens it with the
        // key before clicking each item.
        menuKey();
        assertFalse(menu.isShowing());
        View items = menu.getContentView();
        for (int id : new int[]{R.id.menu_media, R.id.menu_facebook, R.id.menu_support, R.id.menu_home, R.id.menu_close}) {
            menuKey();
            assertTrue(menu.isShowing());
            Intent started = click(items.findViewById(id));
            assertFalse(menu.isShowing());
            if (id == R.id.menu_media) {
                assertEquals(AlbumLocalActivity.class.getName(), started.getComponent().getClassName());
            } else if (id == R.id.menu_facebook || id == R.id.menu_support) {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(COMMUNITY, started.getDataString());
            } else {
                assertNull(started);
            }
        }
    }

    @Test
    public void navItemsOpenAlbumAndPages() {
        Intent album = click(home.findViewById(R.id.nav_item_2));
        assertEquals(AlbumLocalActivity.class.getName(), album.getComponent().getClassName());
        // The album opened from the navigation bar carries show_icon set to false.
        assertFalse(album.getBooleanExtra("show_icon", true));
        assertEquals("https://www.instagram.com/example_vendor/",
                click(home.findViewById(R.id.nav_item_3)).getDataString());
        assertEquals("https://www.facebook.com/examplevendor/",
                click(home.findViewById(R.id.nav_item_4)).getDataString());
    }

    @Test
    public void backClosesMenuThenExitsOnSecondPressWithin2s() {
        home.findViewById(R.id.back).performClick();
        // The first back press only closes the open menu and shows no toast.
        home.onBackPressed();
        assertFalse(shadowOf(home.getApplication()).getLatestPopupWindow().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        home.exitTime -= 2100; // the toast was 2.1 s ago
        // This press falls outside the 2 s window, so it restarts the window instead of finishing.
        // The press right after it exits.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void connectOpensLiveviewOrGuide() throws Exception {
        // The finally stops the camera, so the last connect finds nothing listening and falls back
        // to the guide.
        StandInCamera camera = TestCamera.start();
        try {
            connect(LiveviewActivity.class);
            // Reaching live view goes through command 3012.
            assertTrue(camera.commands.contains("custom=1&cmd=3012"));
            camera.version = "<"; // a reply the parser can't read: no entry
            connect(GuideActivity.class);
        } finally {
            camera.stop();
        }
        connect(GuideActivity.class);
    }

    /** Taps connect and checks the progress dialog and the screen it leads to. */
    private void connect(Class<?> next) throws InterruptedException {
        home.findViewById(R.id.home_connect_device).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Connect completes asynchronously, so the test waits for the started activity and then
        // idles the looper so the dialog's dismissal runs.
        TestCamera.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertEquals(next.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
