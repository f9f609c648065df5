/*
 * Drives the camera screen under Robolectric, on a phone with a back camera (id 0), a front camera
 * (id 1) and mounted storage. The first test opens the screen from the main screen and from
 * headset frames, switches cameras and takes pictures by frame and by shutter. It then checks that
 * closing the screen clears the flags. The other tests check that the pictures screen and
 * PictureShowUtils list only .jpg files in DCIM, and that a tap opens one in a viewer.
 */
package com.valmevik.headsetcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.ImageView;

import com.valmevik.headsetmain.Host;
import com.valmevik.headsetmain.MainActivity;
import com.valmevik.headsetmain.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics make the JPEG written and decoded here a real image.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends Host {

    private final File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");

    @Before
    public void phone() {
        // the phone's back and front cameras, and its storage
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The flag is static, so it is reset to keep an earlier test from leaving it set.
        MainActivity.g_camera = false;
    }

    /** Opens the camera screen that the main screen started, its surface ready. */
    private ActivityController<CameraActivity> cameraScreen(MainActivity main) {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, started).setup();
        SurfaceView surface = (SurfaceView) screen.get().findViewById(R.id.camera_surfaceview);
        // The test calls surfaceCreated on each registered callback itself, which is what makes
        // CameraActivity open the camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return screen;
    }

    private int pictures() {
        String[] names = dcim.list();
        // A folder that does not exist yet counts as no pictures.
        return names == null ? 0 : names.length;
    }

    @Test
    public void theCameraOpensFromTheMainScreenAndTheHeadset() throws Exception {
        MainActivity main = connectedMain(R.id.pedometer_headset);
        // A tap on imageView2 starts the camera screen, which is closed again before the headset
        // path is tried.
        main.findViewById(R.id.imageView2).performClick();
        cameraScreen(main).pause().stop().destroy();

        // A frame as cut() expects: 0xAA, count 3, then three bytes. The last byte is the XOR of
        // the count and the two bytes before it, as stepFrame computes: 3 ^ 0xA8 ^ 0xF0 = 0x5B.
        say(0xAA, 3, 0xA8, 0xF0, 0x5B);
        waitFor(() -> MainActivity.g_camera);
        ActivityController<CameraActivity> screen = cameraScreen(main);
        // Camera 0 is the back camera registered in phone().
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        say(0xAA, 3, 0xA8, 0xF0, 0x5B);
        say(0xAA, 3, 0xA8, 0xF1, 0x5A);
        waitFor(() -> MainActivity.g_OpenFront);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The repeated open frame, sent while the screen was up, started no second screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // After this frame the test waits for the first picture to appear.
        say(0xAA, 3, 0xA8, 0x0F, 0xA4);
        waitFor(() -> pictures() == 1);
        // The pause makes the shutter's picture name differ from the first, since names are cut at
        // the millisecond.
        Thread.sleep(5);
        screen.get().findViewById(R.id.btn_shutter).performClick();
        // The count is checked right after the click, so the picture callback ran within
        // takePicture here.
        assertEquals(2, pictures());
        assertTrue(dcim.list()[0].endsWith(".jpg"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        screen.get().findViewById(R.id.btn_shutter).performClick();
        // With storage unmounted, the shutter takes nothing.
        assertEquals(2, pictures());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        screen.pause().stop().destroy();
        // onDestroy cleared both flags, so the next open frame starts the screen once more.
        assertFalse(MainActivity.g_camera || MainActivity.g_OpenFront);
        say(0xAA, 3, 0xA8, 0xF0, 0x5B);
        waitFor(() -> MainActivity.g_camera);
        cameraScreen(main);
    }

    @Test
    public void picturesListTheFolderJpegsAndATapViewsOne() throws Exception {
        // Only a.jpg and B.JPG should be listed: the filter ignores case but needs the name to end
        // in .jpg.
        dcim.mkdirs();
        for (String name : new String[]{"a.jpg", "B.JPG", "c.png", "d.jpg.txt"}) {
            new File(dcim, name).createNewFile();
        }
        try (FileOutputStream photo = new FileOutputStream(new File(dcim, "a.jpg"))) {
            // A real full-size JPEG, so the grid's cell shows whether the picture was scaled down.
            Bitmap.createBitmap(3264, 2448, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        launch();
        MainActivity main = main(R.id.smart_watch);
        main.findViewById(R.id.imageView2).performClick();
        CameraActivity camera = cameraScreen(main).get();
        camera.findViewById(R.id.btn_my).performClick();
        Intent started = shadowOf(camera).getNextStartedActivity();
        PictureShow show = Robolectric.buildActivity(PictureShow.class, started).setup().get();
        GridView grid = (GridView) show.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        String listed = grid.getAdapter().getItem(0) + " " + grid.getAdapter().getItem(1);
        assertTrue(listed, listed.contains("/DCIM/a.jpg") && listed.contains("/DCIM/B.JPG"));
        // The list order is not fixed, so the index of a.jpg comes from whether it appears before
        // the space in the joined names.
        ImageView cell = (ImageView) grid.getAdapter().getView(listed.indexOf("a.jpg") < listed.indexOf(" ") ? 0 : 1, null, grid);
        // The decoded cell is at most twice the column width, so the picture was scaled and not
        // loaded at 3264 pixels.
        assertTrue(((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() <= 2 * grid.getRequestedColumnWidth());

        grid.performItemClick(null, 0, 0);
        Intent view = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The grid's items are the same URIs that the viewer intent carries.
        assertEquals(grid.getAdapter().getItem(0), view.getData());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void theFilterTakesJpegsOnlyAndAMissingFolderListsNothing() {
        // No DCIM folder has been made in this test, so nothing is counted.
        assertEquals(0, new PictureShowUtils().getCount());
        PictureShowUtils.ImageFilter filter = new PictureShowUtils().new ImageFilter();
        assertTrue(filter.accept(dcim, "x.Jpg"));
        assertFalse(filter.accept(dcim, "x.jpeg"));
        // A bare jpg with no dot before it is refused.
        assertFalse(filter.accept(dcim, "jpg"));
    }
}
