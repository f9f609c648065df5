/*
 * Lets the user edit settings for a paired device, saves them through Utils, and sends them to the
 * device as byte frames. initViews loads the stored values into check boxes and buttons, and
 * initListener opens edit dialogs for step length and weight. When the complete button is pressed,
 * four handlers run in turn; each saves its values and writes frames through the application's
 * chat service. A frame starts with 0xAA, then a length byte, a command byte and the payload, and
 * most end in an XOR checksum. Both the complete button and the back key return step, weight and
 * the static chked flag as the activity result.
 */
package com.valmevik.headsetmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fentalia.temperature.blue.MainApplication;
import com.fentalia.temperature.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainSettingActivity extends Activity {

    /**
     * btnStep and btnWeight show the step length and weight as text, and that text is what gets
     * parsed, saved and sent; btnComplete triggers every send.
     */
    Button btnStep, btnWeight, btnSetWatch, btnSetNotice, btnSetStep, btnSetOthers, btnComplete;
    // check1、check2 为时间显示方式
    CheckBox check1 = null, check2 = null, check3 = null, check4 = null,
            check5 = null, check6 = null, check7 = null,
            check10 = null, check11 = null, check12 = null;
    /**
     * Static, so its value outlives this instance; it mirrors check12 and is refreshed at each
     * point check12 may change before it goes into the result intent as "chk".
     */
    private static boolean chked = false;

    /**
     * Read only by getSendToMCUForSetting, which turns each entry into one payload byte.
     */
    ArrayList<Integer> array = new ArrayList<Integer>();
    /**
     * Assigned at the end of onCreate; the Set* methods read it, and they only run from click
     * handlers, after onCreate has finished.
     */
    public MainSettingActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // U.headSetMode picks the layout, and the same flag later decides which controls come from
        // the layout and which are built in code.
        setContentView(U.headSetMode ? R.layout.pedometer_headset_settings : R.layout.activity_main_setting);
        // These two buttons must be looked up before initViews, because initViews sets their text
        // and backgrounds.
        btnStep = (Button) findViewById(R.id.btnStep);
        btnWeight = (Button) findViewById(R.id.btnWeight);

        initViews();
        initListener();
        context = this;
    }

    public void SetTimer(int index) {
        Utils.saveTIMERSHOW(context, index);
    }

    public void SetMESSAGE_NOTICE(int index) {
        Utils.saveMESSAGE_NOTICE(context, index);
    }

    public void SetWEIXIN_NOTICE(int index) {
        Utils.saveWEIXIN_NOTICE(context, index);
    }

    public void SetQQ_NOTICE(int index) {
        Utils.saveQQ_NOTICE(context, index);
    }

    public void SetWEIJIE_NOTICE(int index) {
        Utils.saveWEIJIE_NOTICE(context, index);
    }

    public void SetJIBU_NOTICE(int index) {
        Utils.saveJIBU_NOTICE(context, index);
    }

    public void SetSHOUSUOLANYA_NOTICE(int index) {
        Utils.saveSHOUSUOLANYA_NOTICE(context, index);
    }

    public void SetDUANXIAN_NOTICE(int index) {
        Utils.saveDUANXIAN_NOTICE(context, index);
    }

    public void SetTONGBUSHIJIAN_NOTICE(int index) {
        Utils.saveTONGBUSHIJIAN_NOTICE(context, index);
    }

    /**
     * check2 checked stores time display mode 1, otherwise 0, then sends the watch display frame
     * built from the same box.
     */
    public void ShouBiaoShezhi() {
        if (check2.isChecked()) {
            SetTimer(1);
        } else {
            SetTimer(0);
        }

        byte[] getwatch = getWatchSetData();

        if (getwatch != null) {
            MainApplication.sharedApplication().getChatService().write(getwatch);
        }
    }

    /**
     * Stores the message and missed-call flags as 1 or 0 and then sends a single frame that
     * carries both.
     */
    public void TongZhiShezhi() {
        if (check3.isChecked()) {
            SetMESSAGE_NOTICE(1);
        } else {
            SetMESSAGE_NOTICE(0);
        }

        if (check6.isChecked()) {
            SetWEIJIE_NOTICE(1);
        } else {
            SetWEIJIE_NOTICE(0);
        }

        byte[] getnotise = getNoticeSetData();

        if (getnotise != null) {
            MainApplication.sharedApplication().getChatService().write(getnotise);
        }
    }

    /**
     * Without headset mode the check12 state is saved as the time sync flag. In headset mode it is
     * sent as a disconnect notify frame and kept in the "DisconnectNotify" preference instead.
     */
    public void QiTaShezhi() {
        chked = check12.isChecked();

        if (!U.headSetMode) {
            SetTONGBUSHIJIAN_NOTICE(chked ? 1 : 0);
        } else {
            MainApplication.sharedApplication().getChatService().write(getDisconnectNotifyData(chked));
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("DisconnectNotify", chked).commit();
        }


        // The time frame is sent whatever check12 says; the date frame below is sent only when
        // check12 is checked.
        byte[] gettimer = null;
        try {
            gettimer = getSysTimeSetData();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (gettimer != null) {
            MainApplication.sharedApplication().getChatService().write(gettimer);
        }

        byte[] getdate = null;
        try {
            getdate = getSysTimeSetDate();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        if (chked && getdate != null) {
            MainApplication.sharedApplication().getChatService().write(getdate);
        }
    }

    /**
     * Command 0x59 with 0xF0 for on or 0x0F for off. The last byte equals the XOR of bytes 1 to 3:
     * 0x03^0x59^0xF0 = 0xAA and 0x03^0x59^0x0F = 0x55.
     */
    private byte[] getDisconnectNotifyData(boolean enable) {

        byte[] buffer = new byte[5];

        buffer[0] = (byte) 0xAA;
        buffer[1] = 0x03;
        buffer[2] = 0x59;
        if (enable) {
            buffer[3] = (byte) 0xF0;
            buffer[4] = (byte) 0xAA;
        } else {
            buffer[3] = (byte) 0x0F;
            buffer[4] = (byte) 0x55;
        }
        return buffer;
    }

    /**
     * Sends three frames in order: step unit, step length and weight. The last two are skipped
     * when their button text is empty.
     */
    public void JiBuzhi() {

        if (check7.isChecked()) {
            SetJIBU_NOTICE(1);
        } else {
            SetJIBU_NOTICE(0);
        }

        byte[] getstep = getStepSetData();

        if (getstep != null) {
            MainApplication.sharedApplication().getChatService().write(getstep);
        }

        byte[] steplong = SteplongSetData();
        if (steplong != null) {
            MainApplication.sharedApplication().getChatService().write(steplong);
        }

        byte[] weight = WeightSetData();
        if (weight != null) {
            MainApplication.sharedApplication().getChatService().write(weight);
        }

    }

    /**
     * Each button opens U's edit dialog and puts the returned string on the button, where
     * SteplongSetData and WeightSetData read it.
     */
    private void initListener() {
        btnStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                U.showEditDialog(MainSettingActivity.this, new U.EditDialogListener() {
                    @Override
                    public void onReturn(String str) {
                        btnStep.setText(str);
                    }
                });
            }
        });


        btnWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                U.showEditDialog(MainSettingActivity.this, new U.EditDialogListener() {
                    @Override
                    public void onReturn(String str) {
                        btnWeight.setText(str);
                    }
                });
            }
        });
    }

    private void initViews() {
        check12 = (CheckBox) findViewById(R.id.check12);
        chked = check12.isChecked();

        // In headset mode the layout has no watch or notice controls. Invisible views that are
        // never attached stand in for them, so ShouBiaoShezhi, TongZhiShezhi and the English
        // background code can call them without null checks.
        if (!U.headSetMode) {
            check1 = (CheckBox) findViewById(R.id.check1);
            check2 = (CheckBox) findViewById(R.id.check2);
            check3 = (CheckBox) findViewById(R.id.check3);
            check6 = (CheckBox) findViewById(R.id.check6);
            btnSetWatch = (Button) findViewById(R.id.btn_watch_setting);
            btnSetNotice = (Button) findViewById(R.id.btn_notice_setting);
        } else {
            check1 = new CheckBox(this);
            check1.setVisibility(View.INVISIBLE);
            check2 = new CheckBox(this);
            check2.setVisibility(View.INVISIBLE);

            check3 = new CheckBox(this);
            check3.setVisibility(View.INVISIBLE);

            check6 = new CheckBox(this);
            check6.setVisibility(View.INVISIBLE);

            btnSetWatch = new Button(this);
            btnSetWatch.setVisibility(View.INVISIBLE);

            btnSetNotice = new Button(this);
            btnSetNotice.setVisibility(View.INVISIBLE);

            // In headset mode check12 starts from the stored disconnect preference, but the time
            // sync check further down can still turn it on.
            check12.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DisconnectNotify", false));
        }
        chked = check12.isChecked();
        check7 = (CheckBox) findViewById(R.id.check7);

        btnComplete = (Button) findViewById(R.id.btn_setting);
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Runs the four senders in this order, so the device gets watch, notice, time/date
                // and step frames in sequence before the activity closes.
                ShouBiaoShezhi();
                TongZhiShezhi();
                QiTaShezhi();
                JiBuzhi();
                String s1 = (String) btnStep.getText();
                String w1 = (String) btnWeight.getText();
                Intent intent = new Intent();
                // An emptied button text gives 0 here; SteplongSetData and WeightSetData have
                // neither saved nor sent it.
                intent.putExtra("step", U.iOSParseInt(s1));
                intent.putExtra("weight", U.iOSParseInt(w1));
                intent.putExtra("chk", chked);
                MainSettingActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
        btnSetStep = (Button) findViewById(R.id.btn_step_setting);
        btnSetOthers = (Button) findViewById(R.id.btn_other_setting);

        if (U.isEnglish) {
            check1.setBackgroundResource(R.drawable.show_rotate_time_e_selector);
            check2.setBackgroundResource(R.drawable.show_num_time_e_selector);
            check3.setBackgroundResource(R.drawable.msg_notice_e_selector);
            check6.setBackgroundResource(R.drawable.no_receive_call_e_selector);
            check7.setBackgroundResource(R.drawable.step_unit_e_selector);

            btnStep.setBackgroundResource(R.drawable.btn_step_e_selector);
            btnWeight.setBackgroundResource(R.drawable.btn_weight_e_selector);

            check12.setBackgroundResource(!U.headSetMode ? R.drawable.phone_time_e_selector :
                    R.drawable.ic_es_disconnect_notify_selector);

            btnComplete.setBackgroundResource(R.drawable.setting_selector2_e);

            btnSetWatch.setBackgroundResource(R.drawable.btn_watch_setting_e_selector);
            btnSetNotice.setBackgroundResource(R.drawable.btn_notice_setting_e_selector);
            btnSetStep.setBackgroundResource(R.drawable.btn_step_setting_e_selector);
            btnSetOthers.setBackgroundResource(R.drawable.btn_other_setting_e_selector);
        }

        // A stored value of 0 selects check1 and any other value selects check2. The pair always
        // starts with exactly one box checked.
        if (Utils.getTIMERSHOW(this) == 0) {
            check1.setChecked(true);
            check2.setChecked(false);
        } else {
            check1.setChecked(false);
            check2.setChecked(true);
        }

        // A stored 0 is treated as unset and shown as 70; weight below falls back to 50 the same
        // way.
        int buchang = Utils.getBUCHANG_NOTICE(this);
        if (buchang == 0) {
            buchang = 70;
        }

        String ss = Integer.toString(buchang);
        btnStep.setText(ss);

        int tizhong = Utils.getTIZHONG_NOTICE(this);

        if (tizhong == 0) {
            tizhong = 50;
        }
        String ss1 = Integer.toString(tizhong);
        btnWeight.setText(ss1);


        if (Utils.getMESSAGE_NOTICE(this) == 1) {
            check3.setChecked(true);
        }

        if (Utils.getWEIJIE_NOTICE(this) == 1) {
            check6.setChecked(true);
        }

        if (Utils.getJIBU_NOTICE(this) == 1) {
            check7.setChecked(true);
        }


        if (Utils.getTONGBUSHIJIAN_NOTICE(this) == 1) {
            check12.setChecked(true);
        }
        chked = check12.isChecked();


        // Keeps check1 and check2 opposite. The echo call to setChecked leaves check1 in the state
        // it already has, so CompoundButton does not fire again and the two listeners do not loop.
        check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    check2.setChecked(false);
                } else {
                    check2.setChecked(true);
                }
            }
        });


        check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    check1.setChecked(false);
                } else {
                    check1.setChecked(true);
                }
            }
        });
    }

    /**
     * Formats the current time with a 12-hour hh field and returns the string; the parse step does
     * not change the result.
     */
    public String getSystemTime() throws ParseException {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd  hh:mm:ss");
        String date = sDateFormat.format(new Date());
        Date d1 = sDateFormat.parse(date);
        int hours = d1.getHours();
        return date;
    }


    /**
     * Fixed 14-byte frame with command 0x0C. Entry i of array becomes byte i+2, set to 1 only when
     * the entry equals 1. More than 12 entries would run past the buffer.
     */
    public byte[] getSendToMCUForSetting() {

        byte[] data = new byte[14];
        data[0] = (byte) 0xAA;
        data[1] = (byte) 0x0C;

        for (short i = 0; i < array.size(); i++) {
            int K = array.get(i);
            if (K == 1) {
                data[i + 2] = 1;
            } else {
                data[i + 2] = 0;
            }
        }
        return data;
    }


    /**
     * Command 0x51, payload 0xF0 when check2 is off and 0x0F when it is on.
     */
    public byte[] getWatchSetData() {
        byte[] buffer = new byte[5];
        byte Sel = (byte) 0xF0;

        if (check2.isChecked()) {
            Sel = (byte) 0x0F;
        }
        buffer[0] = (byte) 0xAA;
        buffer[1] = 0x03;
        buffer[2] = 0x51;
        buffer[3] = Sel;
        // XOR of length, command and payload, leaving out the 0xAA header. For example,
        // 0x03^0x51^0xF0 = 0xA2 and 0x03^0x51^0x0F = 0x5D.
        byte Com = (byte) ((buffer[1]) ^ (buffer[2]) ^ (buffer[3]));
        buffer[4] = Com;
        return buffer;
    }

    /**
     * Command 0x52 with two payload bytes: 0x10 or 0x11 for the message notice, and 0x40 or 0x41
     * for the missed-call notice. With both off the checksum is 0x04^0x52^0x10^0x40 = 0x06.
     */
    public byte[] getNoticeSetData() {
        byte[] buffer = new byte[6];
        byte msg = (byte) 0x10;///0x11 开启//0x10 关闭
        if (check3.isChecked()) {
            msg = 0x11;
        }
        byte notreceive = (byte) 0x40;
        if (check6.isChecked()) {
            notreceive = 0x41;
        }
        buffer[0] = (byte) 0xAA;
        buffer[1] = 0x04;
        buffer[2] = 0x52;
        buffer[3] = msg;
        buffer[4] = notreceive;
        byte Com = (byte) ((buffer[1]) ^ (buffer[2]) ^ (buffer[3]) ^ (buffer[4]));
        buffer[5] = Com;
        return buffer;
    }

    /**
     * Command 0x53, with check7 choosing 0x0F over 0xF0. With it unchecked the checksum is
     * 0x03^0x53^0xF0 = 0xA0.
     */
    public byte[] getStepSetData() {

        byte[] buffer = new byte[5];

        byte Sel = (byte) 0xF0;
        if (check7.isChecked()) {
            Sel = (byte) 0x0F;
        }
        buffer[0] = (byte) 0xAA;
        buffer[1] = 0x03;
        buffer[2] = 0x53;
        buffer[3] = Sel;
        byte Com = (byte) ((buffer[1]) ^ (buffer[2]) ^ (buffer[3]));
        buffer[4] = Com;
        return buffer;
    }

    public byte[] SteplongSetData() {
        String s = (String) btnStep.getText();
        //如果输入框辞职为空，不保存！！！
        if (s.length() == 0)
            return null;
        // Integer.parseInt throws NumberFormatException on non-numeric text, which would stop the
        // completion handler. The value is saved before the size check below, so an oversized
        // value is stored but not sent.
        int stepLength = Integer.parseInt(s);
        Utils.saveBUCHANG_NOTICE(context, stepLength);
        Log.e("TAGH", "aaaaa nima");
        // Negative numbers give eight hex digits and values above 0xFFFFFF give seven, so both
        // return null at the length check.
        String hexString = Integer.toHexString(stepLength);
        //做个处理，最多6个字节，不能超过
        if (hexString.length() > 6)
            return null;
        //不够六个字节的，补0
        if (hexString.length() == 1)
            hexString = "00000" + hexString;
        else if (hexString.length() == 2)
            hexString = "0000" + hexString;
        else if (hexString.length() == 3)
            hexString = "000" + hexString;
        else if (hexString.length() == 4)
            hexString = "00" + hexString;
        else if (hexString.length() == 5)
            hexString = "0" + hexString;
        // The six padded hex digits split into high, middle and low bytes. For example, 70 gives
        // "46", padded to "000046", which yields 0x00, 0x00, 0x46 and checksum
        // 0x05^0x54^0x00^0x00^0x46 = 0x17.
        String temp1 = hexString.substring(0, 2);
        String temp2 = hexString.substring(2, 4);
        String temp3 = hexString.substring(4, 6);
        byte front = (byte) Integer.parseInt(temp1, 16);
        byte center = (byte) Integer.parseInt(temp2, 16);
        byte back = (byte) Integer.parseInt(temp3, 16);
        byte[] buffer = new byte[7];
        buffer[0] = (byte) 0xAA;
        buffer[1] = 0x05;
        buffer[2] = 0x54;
        buffer[3] = front;
        buffer[4] = center;
        buffer[5] = back;

        byte Com = (byte) ((buffer[1]) ^ (buffer[2]) ^ (buffer[3])
                ^ (buffer[4]) ^ (buffer[5]));
        buffer[6] = Com;
        return buffer;
    }


    /**
     * Same encoding as SteplongSetData but with command 0x55. The default 50 becomes 0x00, 0x00,
     * 0x32 with checksum 0x05^0x55^0x32 = 0x62.
     */
    public byte[] WeightSetData() {
        String s = (String) btnWeight.getText();
        //如果输入框辞职为空，不保存！！！
        if (s.length() == 0)
            return null;
        int weight = Integer.parseInt(s);
        Utils.saveTIZHONG_NOTICE(context, weight);
        Log.e("TAGH", "aaaaa nima");
        String hexString = Integer.toHexString(weight);
        //做个处理，最多6个字节，不能超过
        if (hexString.length() > 6)
            return null;
        //不够六个字节的，补0
        if (hexString.length() == 1)
            hexString = "00000" + hexString;
        else if (hexString.length() == 2)
            hexString = "0000" + hexString;
        else if (hexString.length() == 3)
            hexString = "000" + hexString;
        else if (hexString.length() == 4)
            hexString = "00" + hexString;
        else if (hexString.length() == 5)
            hexString = "0" + hexString;
        String temp1 = hexString.substring(0, 2);
        String temp2 = hexString.substring(2, 4);
        String temp3 = hexString.substring(4, 6);
        byte front = (byte) Integer.parseInt(temp1, 16);
        byte center = (byte) Integer.parseInt(temp2, 16);
        byte back = (byte) Integer.parseInt(temp3, 16);
        byte[] buffer = new byte[7];
        buffer[0] = (byte) 0xAA;
        buffer[1] = 0x05;
        buffer[2] = 0x55;
        buffer[3] = front;
        buffer[4] = center;
        buffer[5] = back;

        byte Com = (byte) ((buffer[1]) ^ (buffer[2]) ^ (buffer[3])
                ^ (buffer[4]) ^ (buffer[5]));
        buffer[6] = Com;
        return buffer;
    }

    /**
     * Command 0x56 with the hour on a 24-hour clock, then minute and second, taken from the device
     * clock at call time. U.getBytes turns the int array into the frame bytes.
     */
    public byte[] getSysTimeSetData() throws ParseException {
        // 时 分 秒
        Calendar cal = Calendar.getInstance();
        int myHour = cal.get(Calendar.HOUR_OF_DAY);
        int myMin = cal.get(Calendar.MINUTE);
        int mySec = cal.get(Calendar.SECOND);
        int[] data = new int[6];
        data[0] = 0xAA;
        data[1] = 0x05;
        data[2] = 0x56;
        data[3] = myHour;
        data[4] = myMin;
        data[5] = mySec;
        return U.getBytes(data);
    }

    /**
     * Command 0x57 carrying year minus 1900, month counted from 1, day of month and a weekday
     * number.
     */
    public byte[] getSysTimeSetDate() throws ParseException {
        Calendar cal = Calendar.getInstance();
        // 获取年份（1900年的偏移值）
        int myYear = cal.get(Calendar.YEAR) - 1900;
        // 获取月份
        int myMonth = cal.get(Calendar.MONTH) + 1;
        // 获取日
        int myDay = cal.get(Calendar.DATE);
        int get = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar's DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this maps Sunday to
        // 7 and Monday through Saturday to 1 through 6; index 0 is never read.
        int week[] = new int[]{7, 7, 1, 2, 3, 4, 5, 6};
        int myWeek = week[get];
        int[] data = new int[7];
        data[0] = 0xAA;
        data[1] = 0x06;
        data[2] = 0x57;
        data[3] = myYear;
        data[4] = myMonth;
        data[5] = myDay;
        data[6] = myWeek;
        return U.getBytes(data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        // Returns the same result extras as the complete button, but nothing is saved or sent, so
        // the device keeps its earlier settings.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String s1 = (String) btnStep.getText();
            String w1 = (String) btnWeight.getText();
            Intent intent = new Intent();
            intent.putExtra("step", U.iOSParseInt(s1));
            intent.putExtra("weight", U.iOSParseInt(w1));
            intent.putExtra("chk", chked);
            MainSettingActivity.this.setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
