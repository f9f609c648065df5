/*
 * Checks the launcher's behaviour. Its mode buttons set U.headSetMode and open the main screen.
 * The search button shows its progress bar until two seconds pass on the main looper. The
 * paired-device dialog lists name and address, and a pick connects the link. No paired device and
 * Bluetooth off are both handled. Back with confirm closes the link and kills the process.
 */
package com.valmevik.headsetmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LauncherTest extends Host {

    @Test
    public void modeButtonsOpenTheMainScreenAndSearchShowsProgress() {
        launch();
        launcher.findViewById(R.id.smart_watch).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertFalse(U.headSetMode);
        launcher.findViewById(R.id.pedometer_headset).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(U.headSetMode);

        View progress = launcher.findViewById(R.id.search_device_progressbar);
        assertEquals(View.GONE, progress.getVisibility());
        launcher.findViewById(R.id.search_device_btn).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Moves the main looper's clock two seconds ahead, by which time the progress bar is
        // hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void pairedDevicesAreListedAndAPickConnects() throws Exception {
        BluetoothDevice second = device("Headset", "66:77:88:99:AA:BB");
        launch(device("Watch", "00:11:22:33:44:55"), second);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Prompt", shadowOf(dialog).getTitle().toString());
        ListAdapter rows = dialog.getListView().getAdapter();
        assertEquals(2, rows.getCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            View row = rows.getView(i, null, null);
            // Each row shows the device name in text1 and its address in text2.
            shown.append(((TextView) row.findViewById(android.R.id.text1)).getText())
                    .append(((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        assertTrue(shown.toString(), shown.indexOf("Watch00:11:22:33:44:55") >= 0 && shown.indexOf("Headset66:77:88:99:AA:BB") >= 0);

        // The dialog's order is not fixed, so the pick is whichever row holds the second device.
        int pick = rows.getItem(0).equals(second) ? 0 : 1;
        shadowOf(dialog).clickOnItem(pick);
        waitFor(() -> link().getState() == 3);
        assertEquals(second, link().getBluetoothDevice());

        // Recreating the launcher leaves the link up with the same device, since the service
        // belongs to the application.
        launcherController.recreate();
        assertEquals(3, link().getState());
        assertEquals(second, link().getBluetoothDevice());
    }

    @Test
    public void noPairedDeviceToastsAndBluetoothOffOffersItsSettings() {
        launch();
        // launch() with no device given pairs none.
        assertEquals("No paired devices", ShadowToast.getTextOfLatestToast());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Asked again with Bluetooth off, the launcher offers the Bluetooth settings instead of a
        // list.
        launcher.showDevicelistDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
    }

    @Test
    public void backAsksToQuitAndConfirmClosesTheLink() {
        launch();
        // After launch the link is listening (state 1, STATE_LISTEN).
        assertEquals(1, link().getState());
        launcher.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message depends on U.isEnglish, so the expected string is picked the same way.
        assertEquals(launcher.getString(U.isEnglish ? R.string.equit_desc : R.string.quit_desc), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 0 is STATE_NONE: both the link and the listener are closed.
        assertEquals(0, link().getState());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
