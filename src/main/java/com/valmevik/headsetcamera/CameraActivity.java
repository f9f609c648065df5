/*
 * Shows the camera preview with a shutter that takes a picture and a button that opens
 * PictureShow. The camera is opened from surfaceCreated, once the preview surface exists. It is
 * released only in onDestroy, which also clears MainActivity's camera flags.
 */
package com.valmevik.headsetcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.valmevik.headsetmain.MainActivity;
import com.valmevik.headsetmain.R;

/**
 * The camera screen: the preview, a shutter and the way to the pictures taken.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ((SurfaceView) findViewById(R.id.camera_surfaceview)).getHolder().addCallback(this);
        findViewById(R.id.btn_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraInterface.getInstance().doTakePicture();
            }
        });
        findViewById(R.id.btn_my).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CameraActivity.this, PictureShow.class));
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opening waits for this callback because the camera's preview is bound to this holder.
        CameraInterface.getInstance().doOpenCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting both flags lets a later headset frame open the camera screen again, as the
        // camera test checks.
        CameraInterface.getInstance().doStopCamera();
        MainActivity.g_camera = false;
        MainActivity.g_OpenFront = false;
    }
}
