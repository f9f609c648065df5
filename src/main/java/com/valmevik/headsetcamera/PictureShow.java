/*
 * Shows the JPEG photos in the DCIM folder as a grid of thumbnails and opens a tapped one in any
 * app that views images. The grid's ImageAdapter lists the folder once through its own
 * PictureShowUtils. The click listener gets the tapped photo's file URI back from the grid, which
 * asks that adapter.
 */
package com.valmevik.headsetcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.valmevik.headsetmain.R;

public class PictureShow extends Activity {

    private PictureShowUtils mAllImages;
    GridView mPictureSlideView;
    boolean mPausing = false;
    boolean mLayoutComplete;

    public PictureShow() {
        mAllImages = new PictureShowUtils();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_show);

        mPictureSlideView = (GridView) findViewById(R.id.grid);
        // The list is fixed once the adapter is built, so photos saved later show only when the
        // screen is created again.
        mPictureSlideView.setAdapter(new ImageAdapter(this));

        mPictureSlideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Any exception from building or starting the intent, such as no app being
                    // able to view images, is printed and the grid stays open.
                    intent.setDataAndType(
                            (Uri) mPictureSlideView.getItemAtPosition(position),
                            "image/*");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public class ImageAdapter extends BaseAdapter {
        Context mContext;
        PictureShowUtils mPictureShowUtils;

        public ImageAdapter(Context c) {
            mContext = c;
            mPictureShowUtils = new PictureShowUtils();
        }

        @Override
        public int getCount() {
            return mPictureShowUtils.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mPictureShowUtils.getUriAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0, so the click handler works by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv;
            if (convertView == null)
                iv = new ImageView(mContext);
            else
                iv = (ImageView) convertView;
            // The photo is decoded sampled down to about the column's width, not at full size.
            String path = mPictureShowUtils.getUriAt(position).getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size; for an unreadable file outWidth is -1 and the
            // sample size falls back to 1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Example: a 4000-pixel-wide photo in a 200-pixel column gives 20, which the decoder
            // rounds down to 16, about 250 pixels wide.
            options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, ((GridView) parent).getRequestedColumnWidth()));
            options.inJustDecodeBounds = false;
            iv.setImageBitmap(BitmapFactory.decodeFile(path, options));
            return iv;
        }
    }

}
