/*
 * Drives the link to a simulated watch end to end. Each test opens the main screen or launcher
 * through Host helpers, writes raw frames with say and reads what the app wrote with heard. It
 * then checks the screen, the Steps table and the link's state. Where the result comes from
 * another thread's work, the test polls with waitFor instead of asserting at once.
 */
package com.valmevik.headsetmain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.fentalia.temperature.blue.BluetoothChatService;
import com.fentalia.temperature.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class LinkTest extends Host {

    @Test
    public void connectingFromTheMainScreenGreetsTheWatch() throws Exception {
        connectedMain(R.id.smart_watch);
        assertEquals("Watch:connected", ShadowToast.getTextOfLatestToast());
        List<byte[]> frames = heard();
        Calendar now = Calendar.getInstance();
        // The first frame sent after connecting carries the date: a two-digit year and a 1-12
        // month, since Calendar.MONTH counts from 0.
        int[] date = {0xAA, 5, 0x71, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
        assertArrayEquals(U.getBytes(date), frames.get(0));
        List<Integer> commands = new ArrayList<Integer>();
        // Each later frame is rebuilt from its own command byte at index 3 and must match exactly,
        // so only the order of commands is left to compare.
        for (byte[] frame : frames.subList(1, frames.size())) {
            assertArrayEquals(U.getByte(frame[3]), frame);
            commands.add(frame[3] & 0xFF);
        }
        assertEquals(Arrays.asList(0x15, 0x25, 0x35, 0x45, 0x55, 0x65, 0x75), commands);
    }

    @Test
    public void aStepFrameReachesTheMainScreenAndIsStored() throws Exception {
        final MainActivity main = connectedMain(R.id.smart_watch);
        // The screen shows distance and calories divided by 100 (275 gives 2.75, 1234 gives
        // 12.34), while the Steps row keeps the raw numbers joined by ￡.
        say(stepFrame(0xA1, 4321, 275, 1234));
        waitFor(() -> "4321".equals(((TextView) main.findViewById(R.id.tvStep)).getText().toString()));
        assertEquals("2.75", ((TextView) main.findViewById(R.id.tvStepLength)).getText().toString());
        assertEquals("12.34", ((TextView) main.findViewById(R.id.tvCal)).getText().toString());
        assertEquals("4321￡275￡1234", U.ReadDataBase("Select StepCount,Distance,Cal From Steps"));

        // The last value XORs every byte after the 0xAA header and is built by hand here.
        say(0xAA, 5, 0xA4, 0xF0, 0x04, 0xE2, 5 ^ 0xA4 ^ 0xF0 ^ 0x04 ^ 0xE2);
        waitFor(() -> main.arrayTemps.size() == 1);
        assertEquals(-12.5f, main.arrayTemps.get(0), 0);
    }

    @Test
    public void theStreamIsCutIntoWholeFrames() throws Exception {
        launch(device("Watch", "00:11:22:33:44:55"));
        connect();
        final List<byte[]> read = framesRead();
        int[] one = stepFrame(0xA1, 1, 2, 3), two = stepFrame(0xB1, 4, 5, 6);
        // The first frame arrives in two writes, 5 values then 8, with a pause so they reach the
        // reader separately. The three loose bytes that follow must be dropped, and the final
        // 26-value write must still yield two frames, giving exactly four frames in order.
        say(Arrays.copyOf(one, 5));
        Thread.sleep(100);
        say(Arrays.copyOfRange(one, 5, 13));
        say(0x01, 0x02, 0x03);
        say(two);
        int[] both = Arrays.copyOf(one, 26);
        System.arraycopy(two, 0, both, 13, 13);
        say(both);
        waitFor(() -> read.size() == 4);
        assertArrayEquals(bytes(one), read.get(0));
        assertArrayEquals(bytes(two), read.get(1));
        assertArrayEquals(bytes(one), read.get(2));
        assertArrayEquals(bytes(two), read.get(3));

        // Once the socket is closed, a write must put nothing on the wire.
        link().CloseSocket();
        link().write(U.getByte(0x15));
        assertEquals(0, heard().size());
    }

    @Test
    public void aDroppedLinkOrAFailedConnectListensAgain() throws Exception {
        BluetoothDevice watch = device("Watch", "00:11:22:33:44:55");
        launch(watch);
        connect();
        // Ending the input stream drops the link, which must fall back to state 1 and forget the
        // device.
        watch().getInputStreamFeeder().close();
        waitFor(() -> link().getState() == 1);
        assertNull(link().getBluetoothDevice());

        // The socket is closed before connect, and the attempt is expected to end in state 1 as
        // well.
        watch.createRfcommSocketToServiceRecord(Utils.ANDROID_UUID).close();
        link().connect(watch, Utils.ANDROID_UUID);
        waitFor(() -> link().getState() == 1);
    }

    /** The frames the link hands on from now, as the main screen's receiver gets them. */
    private static List<byte[]> framesRead() {
        // Filled on the main looper as broadcasts arrive. Other message types on the same action
        // are ignored, and the receiver stays registered for the rest of the test.
        final List<byte[]> frames = new ArrayList<byte[]>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("type", -1) == MainActivity.MESSAGE_READ) {
                    frames.add(intent.getByteArrayExtra("data"));
                }
            }
        }, new IntentFilter(BluetoothChatService.ACTION));
        return frames;
    }
}
