/*
 * Tests AlbumLocalActivity, which lists the files in the download folder. Each test writes files
 * there with set modification times and cached thumbnails, then checks order, video badges,
 * selection, deletion and the large view. It reuses item, confirm and sorted from
 * AlbumActivityTest. The first test reopens the album after put(), because files added after
 * open() are not asserted to appear.
 */
package com.fendenex.gitup.ui;

import static com.fendenex.gitup.ui.AlbumActivityTest.confirm;
import static com.fendenex.gitup.ui.AlbumActivityTest.item;
import static com.fendenex.gitup.ui.AlbumActivityTest.sorted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fendenex.gitup.R;
import com.fendenex.gitup.util.ToolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AlbumLocalActivityTest {

    @Test
    public void listsNewestFirstWithVideoBadgesAndDeletesTheSelectedFiles() throws Exception {
        AlbumLocalActivity album = open();
        // Before any file is put, the empty tip is visible.
        assertEquals(View.VISIBLE, album.findViewById(R.id.tv_tip).getVisibility());

        // Modification times of 1000..4000 ms give d (4000), b (3000), c (2000), a (1000), newest
        // first.
        File a = put("a.jpg", 1000), b = put("b.mp4", 3000), c = put("c.jpg", 2000), d = put("d.jpg", 4000);
        album = open();
        // mFileThumbUrlList holds the cache paths from cache(), not the real file paths.
        assertEquals(Arrays.asList(cache(d), cache(b), cache(c), cache(a)), album.mFileThumbUrlList);
        // Only b.mp4, at position 1, carries the video badge.
        assertEquals(Arrays.asList(false, true, false, false), visible(album, R.id.iv_video_tag));
        assertEquals(View.GONE, album.findViewById(R.id.tv_tip).getVisibility());

        album.findViewById(R.id.iv_select_open).performClick();
        // Marks positions 1 and 3, which are b.mp4 and a.jpg.
        item(album, 1, R.id.iv_item).performClick();
        item(album, 3, R.id.iv_item).performClick();
        assertEquals(Arrays.asList(false, true, false, true), visible(album, R.id.iv_item_selected));
        album.findViewById(R.id.iv_delete_select).performClick();
        confirm();
        // The delete removes the real files, leaving c and d. Their rows drop, and the remaining
        // marks are cleared.
        assertEquals(Arrays.asList("c.jpg", "d.jpg"), sorted(ToolUtil.getDownloadDir().list()));
        assertEquals(Arrays.asList(cache(d), cache(c)), album.mFileThumbUrlList);
        assertEquals(Arrays.asList(false, false), visible(album, R.id.iv_item_selected));

        // Select-all marks both remaining rows. Deleting them empties the folder and the grid, and
        // the tip shows again.
        album.findViewById(R.id.iv_select_all).performClick();
        album.findViewById(R.id.iv_delete_select).performClick();
        confirm();
        assertEquals(0, ToolUtil.getDownloadDir().list().length);
        assertEquals(0, album.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, album.findViewById(R.id.tv_tip).getVisibility());
    }

    @Test
    public void largeVideoPlaysAndDeleteRemovesTheRealFileAndTheRow() throws Exception {
        File movie = put("m.mp4", 2000), photo = put("p.jpg", 1000);
        AlbumLocalActivity album = open();
        item(album, 0, R.id.iv_item).performClick();
        IntentForResult started = shadowOf(album).getNextStartedActivityForResult();
        // Position 0 is the newer movie (2000). Its tap starts the large view with request code 23
        // and the cache path in the LocalFile extra.
        assertEquals(23, started.requestCode);
        assertEquals(cache(movie), started.intent.getStringExtra("LocalFile"));

        AlbumLargePictureActivity large = Robolectric.buildActivity(AlbumLargePictureActivity.class, started.intent).setup().get();
        // Download is disabled for a local file.
        assertFalse(large.findViewById(R.id.iv_download_select).isEnabled());
        View tag = large.findViewById(R.id.iv_video_tag);
        assertEquals(View.VISIBLE, tag.getVisibility());
        tag.performClick();
        Intent play = shadowOf(large).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        // The play intent uses the real file's Uri, not the cache path, with type video/mp4.
        assertEquals(Uri.fromFile(movie), play.getData());

        large.findViewById(R.id.iv_delete_select).performClick();
        confirm();
        assertFalse(movie.exists());
        // After the delete, the large view finishes with result code -8. Handing that result and
        // its intent to the album leaves only the photo.
        assertEquals(-8, shadowOf(large).getResultCode());
        shadowOf(album).receiveResult(started.intent, -8, shadowOf(large).getResultIntent());
        assertEquals(Arrays.asList(cache(photo)), album.mFileThumbUrlList);
        assertEquals(1, album.recyclerView.getAdapter().getItemCount());
    }

    private static AlbumLocalActivity open() {
        return Robolectric.buildActivity(AlbumLocalActivity.class).setup().get();
    }

    /** A downloaded file modified at the time, with its cached thumbnail. */
    private static File put(String name, long time) throws IOException {
        File file = ToolUtil.genNewDownloadFile(name);
        Files.write(file.toPath(), name.getBytes());
        file.setLastModified(time);
        // Writes a 64x48 all-black JPEG at the cache path, so each row has a readable thumbnail.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(cache(file)));
        return file;
    }

    private static String cache(File file) {
        // Maps a real path to the thumbnail cache path, the form the album's list holds.
        return ToolUtil.realFilePath2CacheFilePath(file.getAbsolutePath());
    }

    private static List<Boolean> visible(AlbumLocalActivity album, int id) {
        List<Boolean> list = new ArrayList<>();
        for (int i = 0; i < album.recyclerView.getAdapter().getItemCount(); i++) {
            list.add(item(album, i, id).getVisibility() == View.VISIBLE);
        }
        return list;
    }
}
