/*
 * Base class for the Robolectric tests. It sets up the phone's Bluetooth with the paired devices
 * given, launches LauncherActivity and the MainActivity it starts, and connects the app's shared
 * link to a device. The tests then play the device through a socket shadow: say() writes frames,
 * and heard() and commands() read the frames the app sent. waitFor() pumps the main looper so that
 * handler messages from the link's threads get delivered.
 */
package com.valmevik.headsetmain;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.fentalia.temperature.blue.BluetoothChatService;
import com.fentalia.temperature.blue.MainApplication;
import com.fentalia.temperature.util.Utils;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The phone's side for the tests: paired devices, the start through LauncherActivity, and the
 * watch at the other end of the RFCOMM socket.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    protected ActivityController<LauncherActivity> launcherController;
    protected LauncherActivity launcher;
    protected ActivityController<MainActivity> mainController;

    protected static BluetoothDevice device(String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    protected LauncherActivity launch(BluetoothDevice... paired) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The bonded set is what the launcher lists in its device dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(paired)));
        launcherController = Robolectric.buildActivity(LauncherActivity.class).setup();
        launcher = launcherController.get();
        return launcher;
    }

    /** Taps a mode button on the launcher and opens the main screen it starts. */
    protected MainActivity main(int modeButton) {
        launcher.findViewById(modeButton).performClick();
        // The main screen is built from the intent the launcher actually started.
        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        return mainController.get();
    }

    /** The launcher with the watch paired, the main screen, and the watch picked and connected. */
    protected MainActivity connectedMain(int modeButton) throws Exception {
        launch(device("Watch", "00:11:22:33:44:55"));
        MainActivity main = main(modeButton);
        main.findViewById(R.id.selectDevice).performClick();
        connect();
        return main;
    }

    /** Picks the first device that the latest dialog lists and waits for the link. */
    protected static void connect() throws Exception {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // 3 is BluetoothChatService.STATE_CONNECTED.
        waitFor(() -> link().getState() == 3);
    }

    protected static BluetoothChatService link() {
        // The service belongs to the application, so it outlasts the activities that use it.
        return MainApplication.sharedApplication().getChatService();
    }

    protected static void idle() {
        // Runs the queued main-looper tasks, which is where the link's handler messages are
        // handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the link's threads work until the condition holds. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // Makes up to 500 tries 10 ms apart, about five seconds of sleep, before failing with
        // timed out.
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.call()) {
                // One more idle after success lets messages posted with that change be handled
                // before the test goes on.
                idle();
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The watch's end of the socket. */
    protected static ShadowBluetoothSocket watch() throws Exception {
        return shadowOf(device("", "00:00:00:00:00:00").createRfcommSocketToServiceRecord(Utils.ANDROID_UUID));
    }

    protected static void say(int... frame) throws Exception {
        for (int b : frame) {
            // OutputStream.write keeps the low 8 bits, so ints such as 0xAA arrive as single
            // bytes.
            watch().getInputStreamFeeder().write(b);
        }
        watch().getInputStreamFeeder().flush();
    }

    /** The frames the watch has received since last asked, one array each. */
    protected static List<byte[]> heard() throws Exception {
        InputStream in = watch().getOutputStreamSink();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // Reads only the bytes already there; it does not wait for bytes still on the way.
        while (in.available() > 0) {
            all.write(in.read());
        }
        byte[] b = all.toByteArray();
        List<byte[]> frames = new ArrayList<byte[]>();
        // Steps from the first byte by the count byte plus two, without looking for 0xAA, so it
        // relies on the sink holding only whole frames.
        for (int i = 0; i < b.length; i += (b[i + 1] & 0xFF) + 2) {
            frames.add(Arrays.copyOfRange(b, i, i + (b[i + 1] & 0xFF) + 2));
        }
        return frames;
    }

    /** The command byte of each frame heard. */
    protected static List<Integer> commands() throws Exception {
        List<Integer> commands = new ArrayList<Integer>();
        for (byte[] frame : heard()) {
            // The command is the byte right after the count.
            commands.add(frame[2] & 0xFF);
        }
        return commands;
    }

    /** A step frame: steps, distance and calories as three bytes each, then the checksum. */
    protected static int[] stepFrame(int command, int steps, int distance, int calories) {
        // Count 11 covers the command, nine value bytes and the checksum. Example: 1000 steps
        // gives 0x00, 0x03, 0xE8. Each value fits its three bytes only from 0 to 16777215.
        int[] f = {0xAA, 11, command, steps >> 16, (steps >> 8) & 0xFF, steps & 0xFF,
                distance >> 16, (distance >> 8) & 0xFF, distance & 0xFF,
                calories >> 16, (calories >> 8) & 0xFF, calories & 0xFF, 0};
        for (int i = 1; i < 12; i++) {
            // XOR of every byte from the count to the last calories byte; the leading 0xAA is left
            // out.
            f[12] ^= f[i];
        }
        return f;
    }

    protected static byte[] bytes(int[] frame) {
        byte[] b = new byte[frame.length];
        for (int i = 0; i < b.length; i++) {
            // The cast keeps the low 8 bits, so 0xAA becomes -86.
            b[i] = (byte) frame[i];
        }
        return b;
    }
}
