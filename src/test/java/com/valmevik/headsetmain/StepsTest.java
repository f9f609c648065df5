/*
 * Checks the main screen, calendar, settings screen and storage against stored Steps rows and
 * frames from a simulated watch, using Host helpers to launch screens, feed frames and read what
 * was sent. Day keys come from one Calendar read at class load, so rows inserted by hand land in
 * the current month. The settings tests hand MainSettingActivity's result back into MainActivity
 * themselves, because the two activities are built separately.
 */
package com.valmevik.headsetmain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalia.temperature.blue.MainApplication;
import com.fentalia.temperature.model.Temperature;
import com.fentalia.temperature.util.DBHelper;
import com.fentalia.temperature.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class StepsTest extends Host {

    private static final Calendar NOW = Calendar.getInstance();
    /**
     * MONTH has the form yyyyMM and TODAY yyyyMMdd, matching the DayID key of Steps.
     * Calendar.MONTH counts from 0, hence the +1.
     */
    private static final int MONTH = NOW.get(Calendar.YEAR) * 100 + NOW.get(Calendar.MONTH) + 1;
    private static final int TODAY = MONTH * 100 + NOW.get(Calendar.DAY_OF_MONTH);

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void mainScreenShowsTodaysStepsInBothModes() throws Exception {
        launch();
        MainActivity main = main(R.id.smart_watch);
        // With no row for today the screen shows 0 and 0.0.
        assertEquals("0", text(main.findViewById(R.id.tvStep)));
        assertEquals("0.0", text(main.findViewById(R.id.tvCal)));
        U.WriteDataBase("Insert Into Steps Values(" + TODAY + ",5000,350,12345)");
        // The new row is picked up by opening the main screen again, now in headset mode. Distance
        // 350 and calories 12345 are shown divided by 100.
        main = main(R.id.pedometer_headset);
        assertEquals("5000", text(main.findViewById(R.id.tvStep)));
        assertEquals("3.5", text(main.findViewById(R.id.tvStepLength)));
        assertEquals("123.45", text(main.findViewById(R.id.tvCal)));

        // The monitor thread is private, so it is read by reflection; after pause, stop and
        // destroy it must end within two seconds.
        Field field = MainActivity.class.getDeclaredField("mThread");
        field.setAccessible(true);
        Thread monitor = (Thread) field.get(main);
        mainController.pause().stop().destroy();
        monitor.join(2000);
        assertFalse(monitor.isAlive());
    }

    @Test
    public void languageButtonFlipsThePicturesAndKeepsTheChoice() {
        launch();
        int language = Utils.getLanguage(launcher);
        MainActivity main = main(R.id.smart_watch);
        main.findViewById(R.id.languageSetting).performClick();
        // The language flips between 1 and 2, so 3 - language gives the other value. The pictures,
        // and the launcher's search button after it resumes, follow the new value.
        assertEquals(3 - language, Utils.getLanguage(launcher));
        ImageView steps = (ImageView) main.findViewById(R.id.step_1_btn);
        assertEquals(language == 1 ? R.drawable.step_1_e : R.drawable.step_1, shadowOf(steps.getDrawable()).getCreatedFromResId());
        launcherController.pause().resume();
        View search = launcher.findViewById(R.id.search_device);
        assertEquals(language == 1 ? R.drawable.ic_es_search_device : R.drawable.ic_cn_search_device, shadowOf(search.getBackground()).getCreatedFromResId());
    }

    @Test
    public void calendarShowsTheMonthAsksTheWatchAndStepsBack() throws Exception {
        MainActivity main = connectedMain(R.id.smart_watch);
        // Drains the greeting frames so the calendar's request is the first frame heard later.
        heard();
        U.WriteDataBase("Insert Into Steps Values(" + (MONTH * 100 + 1) + ",800,120,4500)");
        main.findViewById(R.id.btnCover).performClick();
        RelativeLayout month = (RelativeLayout) main.findViewById(R.id.RL0);
        // A day with a stored row shows its number and step count on two lines.
        assertEquals("1\n800", text(month.findViewWithTag("1")));

        // Opening a day with a row appends its steps, distance 120 as 1.20 and calories 4500 as
        // 45.00 as the last three children. Back then removes four views.
        month.findViewWithTag("1").performClick();
        int n = month.getChildCount();
        assertTrue(text(month.getChildAt(n - 3)).endsWith("800"));
        assertTrue(text(month.getChildAt(n - 2)), text(month.getChildAt(n - 2)).contains("1.20"));
        assertTrue(text(month.getChildAt(n - 1)).contains("45.00"));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(n - 4, month.getChildCount());

        // Day 2 has no row, so opening it sends the watch a 0x60 request for that date, and the 77
        // steps from the reply show in the same detail rows.
        month.findViewWithTag("2").performClick();
        int[] ask = {0xAA, 5, 0x60, NOW.get(Calendar.YEAR) % 100, NOW.get(Calendar.MONTH) + 1, 2};
        assertArrayEquals(U.getBytes(ask), heard().get(0));
        say(stepFrame(0xB1, 77, 880, 990));
        final RelativeLayout shown = month;
        waitFor(() -> text(shown.getChildAt(shown.getChildCount() - 3)).endsWith("77"));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);

        Calendar before = Calendar.getInstance();
        // Day 1 is set before stepping back so the result is the previous month whatever today's
        // date is.
        before.set(Calendar.DAY_OF_MONTH, 1);
        before.add(Calendar.MONTH, -1);
        // Tags 32 and 33 step one month back and forward, and child 1 shows year/month.
        month.findViewWithTag("32").performClick();
        assertEquals(before.get(Calendar.YEAR) + "/" + (before.get(Calendar.MONTH) + 1), text(month.getChildAt(1)));
        month.findViewWithTag("33").performClick();
        assertEquals(NOW.get(Calendar.YEAR) + "/" + (NOW.get(Calendar.MONTH) + 1), text(month.getChildAt(1)));
        View grid = month.getChildAt(0);
        // A drag of 100 pixels to the right across the grid also steps back a month.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 5, 0));
        assertEquals(before.get(Calendar.YEAR) + "/" + (before.get(Calendar.MONTH) + 1), text(month.getChildAt(1)));

        // The first back closes the calendar and leaves the main screen in place; the second
        // finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.findViewById(R.id.tvStep) != null);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }

    /**
     * Set by each settings call and read later to hand the settings result back to the main
     * screen.
     */
    private Intent toSettings;

    /**
     * Opens settings the way the user does. The click only records the intent, so the activity is
     * built from that intent here.
     */
    private MainSettingActivity settings(MainActivity main) {
        main.findViewById(R.id.imgSetting).performClick();
        toSettings = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MainSettingActivity.class, toSettings).setup().get();
    }

    @Test
    public void watchSettingsAreRestoredSentAndReturned() throws Exception {
        MainActivity main = connectedMain(R.id.smart_watch);
        heard();
        // The 0 and 1 stored here show as a checked box and an unchecked box, and 65 shows on the
        // step button.
        Utils.saveTIMERSHOW(main, 0);
        Utils.saveMESSAGE_NOTICE(main, 1);
        Utils.saveBUCHANG_NOTICE(main, 65);
        MainSettingActivity s = settings(main);
        assertTrue(((CheckBox) s.findViewById(R.id.check1)).isChecked());
        assertFalse(((CheckBox) s.findViewById(R.id.check2)).isChecked());
        assertTrue(((CheckBox) s.findViewById(R.id.check3)).isChecked());
        assertEquals("65", text(s.findViewById(R.id.btnStep)));

        s.findViewById(R.id.btnWeight).performClick();
        AlertDialog number = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(number).getView()).setText("72");
        number.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog queued before the next view is touched.
        idle();
        ((CheckBox) s.findViewById(R.id.check12)).setChecked(true);
        s.findViewById(R.id.btn_setting).performClick();
        assertEquals(Arrays.asList(0x51, 0x52, 0x56, 0x57, 0x53, 0x54, 0x55), commands());

        // Feeding the result back makes the main screen store step 65, weight 72 and the alarm
        // choice in the "step" preferences.
        shadowOf(main).receiveResult(toSettings, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        SharedPreferences stored = main.getSharedPreferences("step", 0);
        assertEquals(65, stored.getInt("step", 0));
        assertEquals(72, stored.getInt("weight", 0));
        assertTrue(stored.getBoolean("chk", false));

        s = settings(main);
        s.findViewById(R.id.btnStep).performClick();
        number = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(number).getView()).setText("");
        number.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With the step field empty, the 0x54 frame is left out and the rest still go in the same
        // order; the screen then finishes.
        s.findViewById(R.id.btn_setting).performClick();
        assertEquals(Arrays.asList(0x51, 0x52, 0x56, 0x57, 0x53, 0x55), commands());
        assertTrue(s.isFinishing());

        s = settings(main);
        // The alarm choice stays checked on reopening, and an empty weight returned through back
        // comes out as 0.
        assertTrue(((CheckBox) s.findViewById(R.id.check12)).isChecked());
        s.btnWeight.setText("");
        s.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(shadowOf(s).getResultIntent().getBooleanExtra("chk", false));
        assertEquals(0, shadowOf(s).getResultIntent().getIntExtra("weight", -1));
    }

    @Test
    public void headsetSettingsSendTheDisconnectFrameAndBackSendsNothing() throws Exception {
        MainActivity main = connectedMain(R.id.pedometer_headset);
        heard();
        // In headset mode check1 is absent, check12 follows the DisconnectNotify default
        // preference, and an extra 0x59 goes out after 0x52.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("DisconnectNotify", true).commit();
        MainSettingActivity s = settings(main);
        assertNull(s.findViewById(R.id.check1));
        assertTrue(((CheckBox) s.findViewById(R.id.check12)).isChecked());
        s.findViewById(R.id.btn_setting).performClick();
        assertEquals(Arrays.asList(0x51, 0x52, 0x59, 0x56, 0x57, 0x53, 0x54, 0x55), commands());

        s = settings(main);
        // Back returns the step length, 70 when nothing was saved, and sends no frame.
        s.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(s.isFinishing());
        assertEquals(70, shadowOf(s).getResultIntent().getIntExtra("step", 0));
        assertEquals(0, heard().size());
    }

    @Test
    public void disconnectSoundsTheAlarmWhenAsked() {
        launch();
        MainActivity main = main(R.id.smart_watch);
        // g_mp is static and outlives a test, so it is cleared first; without the chk choice a
        // disconnect must leave it null.
        MainActivity.g_mp = null;
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        idle();
        assertNull(MainActivity.g_mp);

        main.getSharedPreferences("step", 0).edit().putBoolean("chk", true).commit();
        // The shadow player needs media info for the warning sound before it can start it: here
        // 400 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.valmevik.headsetmain/" + R.raw.warning),
                new ShadowMediaPlayer.MediaInfo(400, 0));
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        idle();
        // The expected dialog text depends on the current language.
        assertEquals(main.getString(U.isEnglish ? R.string.econnect : R.string.connect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(MainActivity.g_mp.isPlaying());
    }

    @Test
    public void temperatureRecordsAreStoredQueriedAndDeleted() {
        DBHelper records = MainApplication.sharedApplication().getSqliteHelper();
        // queryData lists rows in insertion order, and queryData(id, 1) gives the one row after
        // id.
        records.insertdata("03 10:00", "25", "34", "34.8");
        records.insertdata("03 11:00", "26", "35", "36.1");
        records.insertdata("03 12:00", "27", "36", "37.0");
        List<Temperature> all = records.queryData();
        assertEquals(3, all.size());
        assertEquals("36.1", all.get(1).hight);
        List<Temperature> next = records.queryData(all.get(0)._id, 1);
        assertEquals(1, next.size());
        assertEquals(all.get(1)._id, next.get(0)._id);
        // deleteData returns how many rows it removed: one for an id, two for a two-id array and 0
        // for null.
        assertEquals(1, records.deleteData(all.get(0)._id));
        assertEquals(2, records.deleteData(new int[]{all.get(1)._id, all.get(2)._id}));
        assertEquals(0, records.deleteData(null));
        // A row inserted after all the deletes is found and deleted again, leaving the table
        // empty.
        records.insertdata("03 13:00", "28", "37", "38.2");
        assertEquals(1, records.deleteData(records.queryData().get(0)._id));
        assertEquals(0, records.queryData().size());
    }

    @Test
    public void frameRules() {
        assertEquals(90, U.getByte(1)[4]);
        // The expected last byte is the XOR of all bytes after 0xAA: 3 ^ 0x51 ^ 0xF0 = 0xA2.
        assertArrayEquals(bytes(new int[]{0xAA, 3, 0x51, 0xF0, 0xA2}), U.getBytes(new int[]{0xAA, 3, 0x51, 0xF0}));
        // The expected values read three bytes from the offset as an unsigned big-endian number.
        // 1, 2, 3 gives 66051, and 0xFF, 0xFF, 0xFE from offset 1 gives 0xFFFFFE.
        assertEquals(66051, U.Byte3Int(new byte[]{1, 2, 3}, 0));
        assertEquals(0xFFFFFE, U.Byte3Int(new byte[]{0, -1, -1, -2}, 1));

        launch();
        MainSettingActivity s = settings(main(R.id.smart_watch));
        // With nothing saved, the step length is 70 (0x46) and the weight 50 (0x32). Each is
        // followed by the same XOR check, for example 5 ^ 0x54 ^ 0x46 = 0x17.
        assertArrayEquals(bytes(new int[]{0xAA, 5, 0x54, 0, 0, 0x46, 0x17}), s.SteplongSetData());
        assertArrayEquals(bytes(new int[]{0xAA, 5, 0x55, 0, 0, 0x32, 0x62}), s.WeightSetData());
        // 16777216 is 2^24, one more than three bytes can hold, so no frame is built; an empty
        // weight gives none either.
        s.btnStep.setText("16777216");
        assertNull(s.SteplongSetData());
        s.btnWeight.setText("");
        assertNull(s.WeightSetData());
    }

    @Test
    public void dayCellsAndTodaysRowFollowTheStoredSteps() {
        launch();
        U.WriteDataBase("Insert Into Steps Values(" + (MONTH * 100 + 1) + ",800,120,4500)");
        MainActivity main = main(R.id.smart_watch);
        RelativeLayout cells = (RelativeLayout) main.findViewById(R.id.RL1);
        assertEquals("1\n800", text(cells.findViewWithTag("1")));
        // A day without a row shows only its number, and btnCover sits in the same layout as the
        // day cells.
        assertEquals("2", text(cells.findViewWithTag("2")));
        assertTrue(cells.indexOfChild(main.findViewById(R.id.btnCover)) >= 0);

        // A second step frame for today replaces the first instead of adding a row. The table then
        // holds rows for today and day 1, or a single row when today is day 1.
        main.doReceiveOperation(bytes(stepFrame(0xA1, 10, 20, 30)));
        main.doReceiveOperation(bytes(stepFrame(0xA1, 11, 21, 31)));
        assertEquals("11￡21￡31", U.ReadDataBase("Select StepCount,Distance,Cal From Steps where DayID=" + TODAY));
        assertEquals(TODAY == MONTH * 100 + 1 ? "1" : "2", U.ReadDataBase("Select count(*) From Steps"));
    }
}
