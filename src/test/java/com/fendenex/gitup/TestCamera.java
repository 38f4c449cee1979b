package com.fendenex.gitup;

import android.os.Looper;

import org.junit.Assert;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stub.camera.StandInCamera;

/**
 * Starts the stand-in camera for a test and waits for work the app does on other threads.
 */
public final class TestCamera {

    /**
     * A camera serving a fresh folder with one sample photo and one sample movie; the app's
     * device address points at it.
     */
    public static StandInCamera start() throws IOException {
        File folder = Files.createTempDirectory("camera").toFile();
        StandInCamera camera = new StandInCamera(folder);
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(folder, "DCIM/PHOTO/2020_0101_000000_000.jpg"));
        Files.write(new File(folder, "DCIM/MOVIE/2020_0101_000001_000.mp4").toPath(), new byte[4096]);
        System.setProperty("fendenex.device", "127.0.0.1:" + camera.start());
        return camera;
    }

    /** Runs the main looper until done holds, failing after about 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            Assert.assertTrue("timed out", i < 1000);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
