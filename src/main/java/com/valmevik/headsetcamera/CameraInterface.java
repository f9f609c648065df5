/*
 * One shared instance owns at most one open Camera and the surface holder its preview draws on.
 * doOpenCamera stores the holder and opens the back camera. doOpenFrontCamera swaps to the front
 * camera on that stored holder, so it depends on doOpenCamera having run. Pictures go to the DCIM
 * folder under U.getSDPath(), and doStopCamera releases the camera.
 */
package com.valmevik.headsetcamera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.valmevik.headsetmain.MainActivity;
import com.valmevik.headsetmain.U;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Owns the open camera and its preview on the camera screen's surface, for that screen and for
 * the headset's camera frames.
 */
public class CameraInterface {

    private static CameraInterface mCameraInterface;
    private Camera mCamera;
    private SurfaceHolder mHolder;

    /**
     * Created on first use under the class lock, so every caller shares the same camera.
     */
    public static synchronized CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    /** Opens the back camera with its preview on the holder's surface. */
    public void doOpenCamera(SurfaceHolder holder) {
        mHolder = holder;
        open(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /** Opens the front camera in place of the open one, on the same surface. */
    public void doOpenFrontCamera(int i) {
        if (open(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
            MainActivity.g_OpenFront = true;
        }
    }

    /**
     * Writes a picture into the DCIM folder, named from the time, and resumes the preview. Takes
     * none while the storage is not mounted.
     */
    public void doTakePicture() {
        if (mCamera == null || U.getSDPath() == null) {
            return;
        }
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File dir = new File(U.getSDPath() + "/DCIM/");
                dir.mkdirs();
                // Names have millisecond resolution, so two pictures get separate files only when
                // taken in different milliseconds.
                String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg";
                try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                    out.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The preview stops once a picture is taken, so it is started again for the next
                // shot.
                camera.startPreview();
            }
        });
    }

    public void doStopCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Scans the cameras for the first one facing the given way and opens it, releasing the camera
     * already open first. When no camera matches, it returns false and leaves the open camera as
     * it was.
     */
    private boolean open(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                doStopCamera();
                mCamera = Camera.open(id);
                try {
                    mCamera.setPreviewDisplay(mHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCamera.startPreview();
                return true;
            }
        }
        return false;
    }
}
