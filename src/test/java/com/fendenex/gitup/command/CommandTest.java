package com.fendenex.gitup.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.fendenex.gitup.TestCamera;
import com.fendenex.gitup.data.ModuleState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.camera.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {
    private StandInCamera camera;

    @Before
    public void setUp() throws IOException {
        camera = TestCamera.start();
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    @Test
    public void repliesAreParsed() throws IOException {
        camera.battery = 5;
        // Battery 5 and setting 9004 set to 2 are the values the replies below must give back, as
        // text.
        camera.settings.put(9004, 2);
        assertEquals("5", ((QueryCommand.Response) new QueryCommand(3019).run()).mList.get(0).mValue);
        assertEquals("2", ((QueryDeviceModeCommand.Response) new QueryDeviceModeCommand().run()).mList.get(0).mValue);
        assertEquals("GIT2_V1.6", ((QueryDeviceVersionCommand.Response) new QueryDeviceVersionCommand().run()).mList.get(0).mString);

        Map<String, String> state = new HashMap<>();
        for (ModuleState s : ((QueryDeviceStateCommand.Response) new QueryDeviceStateCommand().run()).mList) {
            state.put(s.mModuleName, s.mState);
        }
        // Equal sizes mean every setting of the camera came back under its own Cmd number, since
        // the map would merge repeated numbers.
        assertEquals(camera.settings.size(), state.size());
        assertEquals("2", state.get("9004"));
        assertEquals("0", state.get("2016"));

        List<ModuleState> files = ((QueryRemoteFileListCommand.Response) new QueryRemoteFileListCommand().run()).mList;
        // The photo comes first, then the movie; 4096 is the byte count TestCamera.start wrote for
        // the movie.
        assertEquals(2, files.size());
        assertEquals("2020_0101_000000_000.jpg", files.get(0).mFileName);
        assertEquals("A:\\DCIM\\PHOTO\\2020_0101_000000_000.jpg", files.get(0).mPath);
        assertEquals("A:\\DCIM\\MOVIE\\2020_0101_000001_000.mp4", files.get(1).mPath);
        assertEquals("4096", files.get(1).mSize);
    }

    @Test
    public void commandsRunInOrderOnTheCommandThread() throws Exception {
        final List<Thread> threads = new ArrayList<>();
        CommandTask.getInstance().executeNetworkTask(new Runnable() {
            @Override
            public void run() {
                try {
                    threads.add(Thread.currentThread());
                    new SetupCommand(2002, 1).run();
                    new ChangeDeviceModeCommand(1).run();
                    new ControlLiveviewCommand(0).run();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Only this second Future is awaited. The single command thread runs tasks in the order
        // given, so the first task has finished too, and its additions to threads are visible
        // here.
        CommandTask.getInstance().executeNetworkTask(new Runnable() {
            @Override
            public void run() {
                try {
                    threads.add(Thread.currentThread());
                    new DeleteOneFileCommand("A:\\DCIM\\PHOTO\\2020_0101_000000_000.jpg").run();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }).get();
        assertNotSame(Looper.getMainLooper().getThread(), threads.get(0));
        assertSame(threads.get(0), threads.get(1));
        assertEquals(List.of("custom=1&cmd=2002&par=1", "custom=1&cmd=3001&par=1",
                "custom=1&cmd=2015&par=0", "custom=1&cmd=4003&str=A:\\DCIM\\PHOTO\\2020_0101_000000_000.jpg"), camera.commands);
        assertEquals(1, (int) camera.settings.get(2002));
        // Mode 1 in command 3001's numbering (video) reads back as 3 in command 3016's numbering.
        assertEquals(3, camera.mode);
        assertFalse(camera.liveview);
        // The deleted photo is gone, leaving only the movie.
        List<ModuleState> files = ((QueryRemoteFileListCommand.Response) new QueryRemoteFileListCommand().run()).mList;
        assertEquals(1, files.size());
        assertTrue(files.get(0).mPath.endsWith(".mp4"));
    }

    @Test
    public void unreachableDeviceThrowsIOException() throws IOException {
        // Port 0 picks a free port; closing the socket leaves nothing listening there, so the
        // command's connection is refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        // The next setUp's TestCamera.start sets this property anew.
        System.setProperty("fendenex.device", "127.0.0.1:" + socket.getLocalPort());
        try {
            new QueryDeviceVersionCommand().run();
            fail("no IOException");
        } catch (IOException expected) {
        }
    }
}
