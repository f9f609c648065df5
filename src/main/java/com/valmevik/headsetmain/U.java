/*
 * Static helpers and app-wide state shared by the rest of the app. They build command byte frames
 * ending in an XOR checksum, decode three-byte unsigned values, place views by absolute pixel
 * margins in a RelativeLayout, run SQL through the shared myDbHelper, show confirm and
 * numeric-input dialogs, and locate external storage. myDbHelper must be assigned before
 * ReadDataBase or WriteDataBase is called, because both open and close db1 through it. The input
 * dialog picks English or Chinese labels from isEnglish.
 */
package com.valmevik.headsetmain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.Calendar;

public class U {
    static final String DB_NAME = "nddk3.sqlite";
    static final String DB_PATH = "/data/data/com.valmevik.headsetmain/databases/";
    static DataBaseHelper myDbHelper;
    static Calendar nowCal;
    static SQLiteDatabase db1;
    static float WIDTH;
    static float HEIGHT;
    static float scale;
    static int page = 0;
    static boolean isEnglish = false;
    static boolean headSetMode = false;

    public interface EditDialogListener {
        void onReturn(String str);
    }

    static byte[] getByte(int cmd) {
        // Produces five bytes: the four given values plus a checksum of 3 ^ 88 ^ cmd. For cmd 0
        // the last byte is 91.
        return getBytes(new int[]{170, 3, 88, cmd});
    }

    // The extra last byte is the XOR of all bytes except the first.
    static byte[] getBytes(int[] args) {
        int cnt = args.length;
        // The new array starts zero-filled, so the checksum slot begins at 0. Each cast keeps only
        // the low eight bits of its int. For {1, 2, 3} the result is {1, 2, 3, 1}, since 2 ^ 3 =
        // 1.
        byte[] result = new byte[args.length + 1];
        for (int i = 0; i < cnt; i++) {
            result[i] = (byte) args[i];
            if (i > 0) {
                result[result.length - 1] = (byte) (result[result.length - 1] ^ result[i]);
            }
        }
        return result;
    }

    // Reads three bytes starting at i as an unsigned big-endian value.
    static int Byte3Int(byte[] b, int i) {
        // Needs at least i + 3 bytes in b. For bytes 0x01, 0x00, 0xFF the result is 65536 + 0 +
        // 255 = 65791.
        return (toUnsigned(b[i]) * 256 * 256) + (toUnsigned(b[i + 1]) * 256) + toUnsigned(b[i + 2]);
    }

    private static int toUnsigned(byte a) {
        // Maps -128..-1 to 128..255, so -1 becomes 255.
        return a < 0 ? a + 256 : a;
    }

    static void SetFrame(Button v, float x, float y, float w, float h, int color, String text, String tag) {
        v.setBackgroundColor(color);
        v.setPadding(0, 0, 0, 0);
        v.setText(text);
        // Sized in pixels. Multi-line text uses a third of the height so two lines fit.
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.contains("\n") ? h / 3.0f : h / 2.0f);
        v.setTag(tag);
        SetFrame(v, x, y, w, h);
    }

    static void SetFrame(View v, float x, float y, float w, float h) {
        // Fractional sizes and offsets are truncated to whole pixels. The view must sit in a
        // RelativeLayout for these params to apply.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) w, (int) h);
        params.setMargins((int) x, (int) y, 0, 0);
        v.setLayoutParams(params);
    }

    static int iOSParseInt(String S) {
        // A null, empty or non-numeric string such as "12a" returns 0 rather than throwing.
        int i = 0;
        try {
            i = Integer.parseInt(S);
            return i;
        } catch (NumberFormatException e) {
            return i;
        }
    }

    static String ReadDataBase(String sql) {
        db1 = myDbHelper.getReadableDatabase();
        Cursor curCSR = db1.rawQuery(sql, null);
        int rowCount = curCSR.getCount();
        StringBuilder temp = new StringBuilder();
        // On an empty result rowCount is 0, so the loop never reads the cursor.
        curCSR.moveToFirst();
        for (int i = 0; i < rowCount; i++) {
            int colCount = curCSR.getColumnCount();
            for (int j = 0; j < colCount; j++) {
                // Every row starts with one separator and every later column with the other. For
                // rows (a,b) and (c,d) the text is a, sep2, b, sep1, c, sep2, d, and callers split
                // on both separators.
                temp.append((j == 0 ? "￠" : "￡") + curCSR.getString(j));
            }
            curCSR.moveToNext();
        }
        curCSR.close();
        db1.close();
        // Drops only the leading row separator. An empty result returns "" because substring is
        // not reached.
        return temp.toString().equals("") ? "" : temp.substring(1);
    }

    static void WriteDataBase(String sql) {
        db1 = myDbHelper.getWritableDatabase();
        db1.execSQL(sql);
        db1.close();
    }

    public static void showAlertDialog(CharSequence msg, Context ctx, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Cannot be cancelled by back or an outside touch. The neutral button just dismisses, and
        // the positive button forwards to the listener only when one is given.
        builder.setMessage(msg).setCancelable(false).setTitle("提示").setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.onClick(dialog, id);
                }
            }
        });
        AlertDialog alert = builder.create();
        // Any exception from show is printed and swallowed, so the caller continues without a
        // dialog.
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showEditDialog(Context ctx, final EditDialogListener listener) {
        final EditText edit = new EditText(ctx);
        // Only digits are typed, but the value reaches onReturn as a string. Left blank it is "",
        // which iOSParseInt turns into 0.
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(ctx).setTitle(isEnglish ? "Please Input" : "请输入").setIcon(android.R.drawable.ic_dialog_info).setView(edit).setPositiveButton(isEnglish ? "Confirm" : "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    listener.onReturn(edit.getText().toString());
                    dialog.dismiss();
                }
            }
        }).setNegativeButton(isEnglish ? "Cancel" : "取消", null).show();
    }

    public static boolean hasSDCard() {
        // Any state other than mounted, such as read-only, counts as no card.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    public static String getSDPath() {
        File sdDir = null;
        if (hasSDCard()) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        // null while the storage is not mounted
        return sdDir == null ? null : sdDir.toString();
    }
}
