/*
 * Lists, once at construction, the names of .jpg files directly inside the DCIM folder of external
 * storage, and turns a position in that list into a file URI or a full-size bitmap.
 */
package com.valmevik.headsetcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;

class PictureShowUtils {

    private String dirName = Environment.getExternalStorageDirectory() + "/DCIM/";
    String[] filenames = null;

    PictureShowUtils() {
        try {
            File file = new File(dirName);
            // file.list returns null when the folder is missing or unreadable; reading length then
            // throws, the catch sets filenames to null, and getCount reports 0.
            filenames = file.list(new ImageFilter());
            for (int i = 0; i < filenames.length; ++i) {
                System.out.println(i + ":" + filenames[i]);
            }
        } catch (Exception e) {
            filenames = null;
        }

    }

    public int getCount() {
        return filenames == null ? 0 : filenames.length;
    }

    public Bitmap getImageAt(int position) {
        // Positions at or past the end give null; a photo is decoded at full size.
        return position >= filenames.length ? null : BitmapFactory
                .decodeFile(dirName + filenames[position]);
    }

    public Uri getUriAt(int position) {
        return Uri.parse("file://" + dirName + filenames[position]);
    }

    class ImageFilter implements FilenameFilter {

        public boolean isJpg(String name) {
            // Case is ignored, so IMG.JPG passes, but names ending in .jpeg do not.
            if (!name.toLowerCase().endsWith(".jpg")) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public boolean accept(File dir, String filename) {
            return isJpg(filename);
        }
    }

}
