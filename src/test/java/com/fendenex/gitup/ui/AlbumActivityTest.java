/*
 * Drives AlbumActivity against a StandInCamera serving a temporary folder. The tests check the
 * command strings the camera receives, the grid's files and cells, selection, download and delete,
 * and the round trip through AlbumLargePictureActivity. setUp writes four photos and one movie,
 * starts the camera and points the fendenex.device system property at its port; tearDown stops it.
 * Tests open the activity through open(), which waits for the grid or the empty tip, and read
 * cells through item(), which lays out the grid first. item, confirm and sorted are
 * package-visible so AlbumLocalActivityTest reuses them.
 */
package com.fendenex.gitup.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.fendenex.gitup.R;
import com.fendenex.gitup.TestCamera;
import com.fendenex.gitup.data.FendenexFile;
import com.fendenex.gitup.util.ToolUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.camera.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    /**
     * Root of the files the camera serves: photos under DCIM/PHOTO, movies under DCIM/MOVIE.
     */
    private File folder;
    private StandInCamera camera;

    /** A camera holding photos a..d.jpg (listed in that order) and one movie. */
    @Before
    public void setUp() throws Exception {
        folder = Files.createTempDirectory("camera").toFile();
        camera = new StandInCamera(folder);
        for (String name : new String[]{"a", "b", "c", "d"}) {
            // Each photo holds distinct bytes, which lets the download checks compare copies byte
            // for byte.
            Files.write(photo(name + ".jpg").toPath(), ("photo " + name).getBytes());
        }
        Files.write(new File(folder, "DCIM/MOVIE/m.mp4").toPath(), new byte[64]);
        System.setProperty("fendenex.device", "127.0.0.1:" + camera.start());
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    @Test
    public void opensInPlaybackWithThumbnailsNewestFirstAndBackRestoresTheMode() throws Exception {
        AlbumActivity album = open(AlbumActivity.ALBUM_MODE_PHOTO);
        // The camera lists a..d in that order, and the album shows them reversed.
        assertEquals(Arrays.asList("d.jpg", "c.jpg", "b.jpg", "a.jpg"), names(album));
        assertEquals(4, album.recyclerView.getAdapter().getItemCount());
        // The first two commands come before any thumbnail fetch. The six in all are these two
        // plus one cmd=4001 request per photo (2 + 4), as the loop below checks.
        assertEquals(Arrays.asList("custom=1&cmd=3001&par=2", "custom=1&cmd=3015"), camera.commands.subList(0, 2));
        assertEquals(6, camera.commands.size());
        for (FendenexFile file : album.mFendenexFileList) {
            assertTrue(camera.commands.contains("/DCIM/PHOTO/" + file.getFileName() + "?custom=1&cmd=4001"));
            // Each fetched thumbnail was written to the file's local cache path.
            assertTrue(new File(file.getLocalCacheFilePath()).length() > 0);
        }
        // A photo cell has no video badge.
        assertEquals(View.INVISIBLE, item(album, 0, R.id.iv_video_tag).getVisibility());

        album.findViewById(R.id.back).performClick();
        TestCamera.await(album::isFinishing);
        // Back sends cmd=3001 again with par=0, as the seventh command at index 6.
        assertEquals("custom=1&cmd=3001&par=0", camera.commands.get(6));

        // The video album keeps only movies, all badged; cached thumbnails are not fetched again.
        album = open(AlbumActivity.ALBUM_MODE_VIDEO);
        assertEquals(Arrays.asList("m.mp4"), names(album));
        assertEquals(View.VISIBLE, item(album, 0, R.id.iv_video_tag).getVisibility());
        // Index 9 follows from the count: commands 0..5 came from the photo album, 6 from back, 7
        // and 8 are the video album's opening pair, and 9 is the single movie's thumbnail fetch.
        assertEquals("/DCIM/MOVIE/m.mp4?custom=1&cmd=4001", camera.commands.get(9));
        open(AlbumActivity.ALBUM_MODE_PHOTO);
        // Reopening the photo album adds only its two opening commands (10 and 11). The four photo
        // thumbnails are already cached, so no cmd=4001 follows.
        assertEquals(12, camera.commands.size());
    }

    @Test
    public void selectModeTogglesMarksDownloadsAndDeletesHighestFirst() throws Exception {
        AlbumActivity album = open(AlbumActivity.ALBUM_MODE_PHOTO);
        View all = album.findViewById(R.id.iv_select_all);
        // Select-all stays disabled until select mode is opened.
        assertFalse(all.isEnabled());
        album.findViewById(R.id.iv_select_open).performClick();
        assertTrue(all.isEnabled() && album.findViewById(R.id.iv_delete_select).isEnabled());
        all.performClick();
        assertEquals(Arrays.asList(true, true, true, true), marks(album));
        // A second press of select-all clears every mark.
        all.performClick();
        // In the newest-first grid, positions 1 and 3 are c.jpg and a.jpg. Position 0 is tapped
        // twice, marked and then unmarked.
        for (int position : new int[]{1, 3, 0, 0}) {
            item(album, position, R.id.iv_item).performClick();
        }
        assertEquals(Arrays.asList(false, true, false, true), marks(album));

        album.findViewById(R.id.iv_download_select).performClick();
        TestCamera.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Download completed", ShadowToast.getTextOfLatestToast());
        // Only the marked files, a.jpg and c.jpg, land in the download folder, and the loop below
        // checks they match the camera's bytes.
        assertEquals(Arrays.asList("a.jpg", "c.jpg"), sorted(ToolUtil.getDownloadDir().list()));
        for (String name : new String[]{"a.jpg", "c.jpg"}) {
            assertArrayEquals(Files.readAllBytes(photo(name).toPath()),
                    Files.readAllBytes(ToolUtil.genNewDownloadFile(name).toPath()));
        }

        album.findViewById(R.id.iv_delete_select).performClick();
        confirm();
        TestCamera.await(() -> names(album).size() == 2 && !album.mProgressDialog.isShowing());
        // Delete sends one cmd=4003 per marked file with an A:\ path using backslashes. a.jpg
        // (position 3) goes before c.jpg (position 1), so the highest position is deleted first.
        assertEquals(Arrays.asList("custom=1&cmd=4003&str=A:\\DCIM\\PHOTO\\a.jpg",
                "custom=1&cmd=4003&str=A:\\DCIM\\PHOTO\\c.jpg"), camera.commands.subList(8, 10));
        assertEquals(Arrays.asList("d.jpg", "b.jpg"), names(album));
        // The files are gone from the camera's folder as well.
        assertEquals(Arrays.asList("b.jpg", "d.jpg"), sorted(new File(folder, "DCIM/PHOTO").list()));
        // The rows that remain come back unmarked.
        assertEquals(Arrays.asList(false, false), marks(album));
    }

    @Test
    public void tappedFileOpensLargeWhereDownloadSavesAndDeleteDropsTheRow() throws Exception {
        AlbumActivity album = open(AlbumActivity.ALBUM_MODE_PHOTO);
        // Position 1 is c.jpg. Outside select mode, a tap starts the large view for a result.
        IntentForResult started = tap(album, 1);
        assertEquals(AlbumActivity.REQUEST_CODE, started.requestCode);
        assertEquals(AlbumLargePictureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("c.jpg", started.intent.<FendenexFile>getParcelableExtra("FendenexFile").getFileName());

        AlbumLargePictureActivity large = Robolectric.buildActivity(AlbumLargePictureActivity.class, started.intent).setup().get();
        assertNotNull(((ImageView) large.findViewById(R.id.iv_large_pic)).getDrawable());
        large.findViewById(R.id.iv_download_select).performClick();
        TestCamera.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertArrayEquals(Files.readAllBytes(photo("c.jpg").toPath()),
                Files.readAllBytes(ToolUtil.genNewDownloadFile("c.jpg").toPath()));
        large.findViewById(R.id.back).performClick();
        assertEquals(AlbumActivity.RESULT_CODE_NOTHING, shadowOf(large).getResultCode());
        // receiveResult hands the large view's result to the album. RESULT_CODE_NOTHING leaves all
        // four rows.
        shadowOf(album).receiveResult(started.intent, AlbumActivity.RESULT_CODE_NOTHING, null);
        assertEquals(4, names(album).size());

        // A fresh large view on the same intent, this time used to delete.
        large = Robolectric.buildActivity(AlbumLargePictureActivity.class, started.intent).setup().get();
        large.findViewById(R.id.iv_delete_select).performClick();
        confirm();
        assertEquals(AlbumActivity.RESULT_CODE_DELETE, shadowOf(large).getResultCode());
        TestCamera.await(() -> !photo("c.jpg").exists());
        // The last command the camera received is the delete for c.jpg.
        assertEquals("custom=1&cmd=4003&str=A:\\DCIM\\PHOTO\\c.jpg", camera.commands.get(camera.commands.size() - 1));
        shadowOf(album).receiveResult(started.intent, AlbumActivity.RESULT_CODE_DELETE, shadowOf(large).getResultIntent());
        // The RESULT_CODE_DELETE result with the large view's intent drops c.jpg from the list and
        // keeps the newest-first order.
        assertEquals(Arrays.asList("d.jpg", "b.jpg", "a.jpg"), names(album));
        // The rows after the dropped one were bound again with their new positions.
        assertEquals("b.jpg", tap(album, 1).intent.<FendenexFile>getParcelableExtra("FendenexFile").getFileName());

        // The Line_setting1 view opens the local album.
        album.findViewById(R.id.Line_setting1).performClick();
        assertEquals(AlbumLocalActivity.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyOrFailedReplyShowsTheEmptyTip() throws Exception {
        // Emptying DCIM/PHOTO leaves the camera no photo to list.
        for (File file : new File(folder, "DCIM/PHOTO").listFiles()) {
            file.delete();
        }
        AlbumActivity album = open(AlbumActivity.ALBUM_MODE_PHOTO);
        assertEquals(View.VISIBLE, album.findViewById(R.id.tv_tip).getVisibility());
        album.findViewById(R.id.iv_select_open).performClick();
        // With no files, opening select mode leaves select-all disabled.
        assertFalse(album.findViewById(R.id.iv_select_all).isEnabled());

        // Binding port 0 and then closing the socket gives a port with nothing listening, so the
        // album's request fails. The tip shows, and no adapter is ever set.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("fendenex.device", "127.0.0.1:" + socket.getLocalPort());
        album = open(AlbumActivity.ALBUM_MODE_PHOTO);
        assertEquals(View.VISIBLE, album.findViewById(R.id.tv_tip).getVisibility());
        assertNull(album.recyclerView.getAdapter());
    }

    private File photo(String name) {
        return new File(folder, "DCIM/PHOTO/" + name);
    }

    /** Opens the album and waits until it shows its grid or its empty tip. */
    private static AlbumActivity open(int mode) throws InterruptedException {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().putExtra(AlbumActivity.ALBUM_MODE, mode)).setup().get();
        // Done only once the progress dialog is gone and either an adapter is set or the tip is
        // visible, which covers a listing as well as an empty or failed reply.
        TestCamera.await(() -> !album.mProgressDialog.isShowing() && (album.recyclerView.getAdapter() != null
                || album.findViewById(R.id.tv_tip).getVisibility() == View.VISIBLE));
        return album;
    }

    private static List<String> names(AlbumActivity album) {
        List<String> names = new ArrayList<>();
        for (FendenexFile file : album.mFendenexFileList) {
            names.add(file.getFileName());
        }
        return names;
    }

    private static List<Boolean> marks(AlbumActivity album) {
        List<Boolean> marks = new ArrayList<>();
        // Reads each cell's selected-mark overlay in adapter order.
        for (int i = 0; i < album.recyclerView.getAdapter().getItemCount(); i++) {
            marks.add(item(album, i, R.id.iv_item_selected).getVisibility() == View.VISIBLE);
        }
        return marks;
    }

    private static IntentForResult tap(AlbumActivity album, int position) {
        item(album, position, R.id.iv_item).performClick();
        return shadowOf(album).getNextStartedActivityForResult();
    }

    /** A view of the grid cell at the position, after a layout pass. */
    static View item(Activity activity, int position, int id) {
        RecyclerView grid = activity.findViewById(R.id.rcv_album);
        // Without requestLayout, a measure and layout at an unchanged size can be skipped, which
        // would leave cells bound to the old data.
        grid.requestLayout();
        grid.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Presses the positive button of the latest alert dialog. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button click posted before the caller checks the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        // File.list gives names in no set order, so sorting makes the listings comparable.
        list.sort(null);
        return list;
    }
}
