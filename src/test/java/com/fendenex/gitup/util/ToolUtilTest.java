package com.fendenex.gitup.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fendenex.gitup.TestCamera;
import com.fendenex.gitup.data.FendenexFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import stub.camera.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class ToolUtilTest {
    /**
     * The download test expects the camera to hold both files: the movie as 4096 zero bytes and
     * the photo as a JPEG.
     */
    private static final String PHOTO = "2020_0101_000000_000.jpg";
    private static final String MOVIE = "2020_0101_000001_000.mp4";

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInCamera camera;
    private String base;

    @Before
    public void setUp() throws Exception {
        camera = TestCamera.start();
        // fendenex.device holds the host and port of the camera server, as Start also sets it.
        base = "http://" + System.getProperty("fendenex.device") + "/DCIM/";
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    @Test
    public void pathsTurnBothWaysAndDeleteTellsTheScanner() throws Exception {
        File real = ToolUtil.genNewDownloadFile(MOVIE);
        // A real download path maps to the cache path FendenexFile gives for the same name: inside
        // the app's package folder, with .jpg appended, e.g. ...000.mp4.jpg.
        String cache = ToolUtil.realFilePath2CacheFilePath(real.getAbsolutePath());
        assertEquals(new FendenexFile(MOVIE, "A:\\DCIM\\MOVIE\\" + MOVIE, 1).getLocalCacheFilePath(), cache);
        assertTrue(cache.contains("com.fendenex.gitup") && cache.endsWith(MOVIE + ".jpg"));
        assertEquals(real.getAbsolutePath(), ToolUtil.cacheFilePath2RealFilePath(cache));
        assertTrue(ToolUtil.getDownloadDir().isDirectory());

        // One byte makes the file exist so that the deletion can be observed.
        Files.write(real.toPath(), new byte[1]);
        // deleteFile must remove the file and send the media-scanner broadcast for its URI, the
        // first broadcast in this test.
        ToolUtil.deleteFile(context, ToolUtil.cacheFilePath2RealFilePath(cache));
        assertFalse(real.exists());
        Intent scan = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(real), scan.getData());
    }

    @Test
    public void downloadsRawFilesIntoTheDownloadFolder() throws Exception {
        // Both URLs go in one call; the completion toast is awaited once, and each file lands in
        // the download folder under its plain name.
        new DownloadFileTask(context).download(Arrays.asList(base + "PHOTO/" + PHOTO, base + "MOVIE/" + MOVIE));
        TestCamera.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Download completed", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[4096], Files.readAllBytes(ToolUtil.genNewDownloadFile(MOVIE).toPath()));
        byte[] photo = Files.readAllBytes(ToolUtil.genNewDownloadFile(PHOTO).toPath());
        // FF D8 is the JPEG start-of-image marker, so the photo arrived as a JPEG.
        assertEquals((byte) 0xFF, photo[0]);
        assertEquals((byte) 0xD8, photo[1]);

        // The camera answers this path with 404, so the task toasts a failure and leaves no file
        // behind.
        new DownloadFileTask(context).download(base + "PHOTO/missing.jpg");
        TestCamera.await(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ToolUtil.genNewDownloadFile("missing.jpg").exists());
    }

    @Test
    public void thumbnailsEndInOneFinishEvenWhenOneFails() throws Exception {
        FendenexFile photo = new FendenexFile(PHOTO, "A:\\DCIM\\PHOTO\\" + PHOTO, 1)
                .setRemoteRawUrl(base + "PHOTO/" + PHOTO);
        FendenexFile missing = new FendenexFile("missing.jpg", "A:\\DCIM\\PHOTO\\missing.jpg", 1)
                .setRemoteRawUrl(base + "PHOTO/missing.jpg");
        AtomicInteger finished = new AtomicInteger();
        // missing comes first, so its failure happens before the good download, and the callback
        // must still fire once for the whole list.
        new DownloadThumbTask(context, finished::incrementAndGet).download(Arrays.asList(missing, photo));
        TestCamera.await(() -> finished.get() > 0);
        // The pause gives a second callback time to arrive before the count is checked.
        Thread.sleep(200);
        assertEquals(1, finished.get());
        // The thumbnail is fetched with cmd=4001 on the file's own path and saved at its local
        // cache path; the failed one leaves no cache file.
        assertTrue(camera.commands.contains("/DCIM/PHOTO/" + PHOTO + "?custom=1&cmd=4001"));
        assertTrue(new File(photo.getLocalCacheFilePath()).length() > 0);
        assertFalse(new File(missing.getLocalCacheFilePath()).exists());
    }
}
